/*
 * Controls the weather notification: whether it is shown, whether the extended view is used, and
 * which text and background colors it takes, each stored through Gl. initData clamps the stored
 * color indexes to the option arrays, fills the labels and toggles, and only then attaches the
 * toggle listeners. Row clicks either forward to a toggle or open a color dialog built by
 * showColorDialog, whose ColorOptionClickListener rows store the choice. Color changes, the extend
 * toggle and turning the notification on all cancel notification 100 and then start NotifyService
 * again if the notification is enabled; turning it off stops the service instead.
 */
package com.dradenix.tcl.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.service.NotifyService;
import com.dradenix.tcl.util.NotificationUtil;
import com.dradenix.tcl.util.ResUtil;
import com.dradenix.tcl.util.UiUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.util.ArrayList;

/**
 * 通知栏设置界面
 */
public class NotifySettingActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Rows of the settings list: weatherRow and extendRow forward taps to their toggles, while
     * colorRow and backColorRow open the color dialog.
     */
    private RelativeLayout weatherRow;
    private RelativeLayout colorRow;
    private RelativeLayout backColorRow;
    private ToggleButton weatherToggle;
    private RelativeLayout extendRow;
    private ToggleButton extendToggle;
    private TextView colorValueText;
    private TextView backColorValueText;
    private ImageView dividerImage;
    /**
     * The dialog opened most recently by showColorDialog; ColorOptionClickListener dismisses it
     * through this field, so each new opening replaces it.
     */
    Dialog colorDialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_setting_notify);
    }

    @Override
    protected void initEvents() {
        findTitleViews();
        titleName.setText(R.string.Setting_notify_weather);
    }

    @Override
    protected void initWindow() {
        weatherRow = (RelativeLayout) findViewById(R.id.rl_weather);
        colorRow = (RelativeLayout) findViewById(R.id.rl_color);
        backColorRow = (RelativeLayout) findViewById(R.id.rl_back_color);
        ImageView notifyLine1 = (ImageView) findViewById(R.id.iv_notify_line1);
        ImageView notifyLine2 = (ImageView) findViewById(R.id.iv_notify_line2);

        dividerImage = (ImageView) findViewById(R.id.iv_devider);
        extendRow = (RelativeLayout) findViewById(R.id.rl_extend);

        weatherToggle = (ToggleButton) findViewById(R.id.checkbox_notify_weather);
        weatherToggle.setChecked(false);
        colorValueText = (TextView) findViewById(R.id.tv_color);
        backColorValueText = (TextView) findViewById(R.id.tv_back_color);
        extendToggle = (ToggleButton) findViewById(R.id.checkbox_extend);

        // Below API level 16 the extend row and its divider are hidden, so the extend toggle
        // cannot be reached there.
        if (Build.VERSION.SDK_INT < 16) {
            dividerImage.setVisibility(View.GONE);
            extendRow.setVisibility(View.GONE);
        }
        // When Util.isNotifyColorHidden() is true, both color rows and their separator lines are
        // hidden, although initData still fills in their labels.
        if (Util.isNotifyColorHidden()) {
            notifyLine1.setVisibility(View.GONE);
            notifyLine2.setVisibility(View.GONE);
            colorRow.setVisibility(View.GONE);
            backColorRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        weatherRow.setOnClickListener(this);

        colorRow.setOnClickListener(this);
        backColorRow.setOnClickListener(this);

        extendRow.setOnClickListener(this);
        // The toggles' listeners are attached at the end of initData, after their stored state is
        // shown, so opening the screen does not restart NotifyService.
    }

    @Override
    protected void initData() {
        // A stored index can be larger than the current option array. In that case it is reset to
        // 0, notification 100 is cancelled and NotifyService is restarted if enabled. For example,
        // with 4 text colors and a stored index of 5, 5 > 3, so index 0 is stored and shown.
        int colorIndex = Gl.getNotifyColorIndex();
        String[] array = Gl.getAppContext().getResources().getStringArray(R.array.notify_color_type);
        if (colorIndex > array.length - 1) {
            Gl.setNotifyColorIndex(0);
            NotificationUtil.cancelNotification(100);
            if (Gl.isNotifyCheckbox()) {
                Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
            }
            colorIndex = 0;
        }
        colorValueText.setText(array[colorIndex]);

        // The background color index is checked against its own array in the same way.
        int backColorIndex = Gl.getNotifyBackColor();
        String[] backColorarray = Gl.getAppContext().getResources().getStringArray(R.array.notify_back_color_type);
        if (backColorIndex > backColorarray.length - 1) {
            Gl.setNotifyBackColor(0);
            NotificationUtil.cancelNotification(100);
            if (Gl.isNotifyCheckbox()) {
                Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
            }
            backColorIndex = 0;
        }
        backColorValueText.setText(backColorarray[backColorIndex]);
        //通知栏天气
        if (Gl.isNotifyCheckbox()) {
            weatherToggle.setChecked(true);
        } else {
            weatherToggle.setChecked(false);
        }
        //通知栏视图
        if (Gl.isExtendNotification()) {
            extendToggle.setChecked(true);
        } else {
            extendToggle.setChecked(false);
        }
        weatherToggle.setOnCheckedChangeListener(this);
        extendToggle.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MojiLog.verbose("NotifySettingActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MojiLog.verbose("NotifySettingActivity", "onPause");
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless Util.canClick() allows them. performClick flips the toggle, so
        // onCheckedChanged runs just as it would for a direct tap.
        if (Util.canClick()) {
            if (v == weatherRow) {
                weatherToggle.performClick();
            } else if (v == extendRow) {
                extendToggle.performClick();
            } else if (v == colorRow) {
                showColorDialog(0);
            } else if (v == backColorRow) {
                showColorDialog(1);
            }
        }
    }

    /**
     * Turning the weather notification on cancels notification 100 and then restarts NotifyService
     * after re-reading the flag just stored. Turning it off stops NotifyService first and then
     * cancels the notification.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == weatherToggle) {
            Gl.setNotifyCheckbox(isChecked);
            if (isChecked) {
                NotificationUtil.cancelNotification(100);
                if (Gl.isNotifyCheckbox()) {
                    Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
                }
            } else {
                Gl.getAppContext().stopService(new Intent(Gl.getAppContext(), NotifyService.class));
                NotificationUtil.cancelNotification(100);
            }
        } else if (buttonView == extendToggle) {
            // The extend flag is written and the toggle is set from the stored value. The
            // notification is cancelled, and NotifyService is restarted only when the weather
            // notification is on; otherwise the new flag just waits in Gl.
            Gl.setExtendNotification(isChecked);
            if (Gl.isExtendNotification()) {
                extendToggle.setChecked(true);
            } else {
                extendToggle.setChecked(false);
            }
            NotificationUtil.cancelNotification(100);
            if (Gl.isNotifyCheckbox()) {
                Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
            }
        }
    }

    /**
     * where selects the option set: 0 is text color (notify_color_type, colorValueText,
     * getNotifyColorIndex) and 1 is background color (notify_back_color_type, backColorValueText,
     * getNotifyBackColor). One row per option is inflated into the RadioGroup, and the row whose
     * index equals the stored value starts out checked.
     */
    private void showColorDialog(int where) {
        View colorLayout = View.inflate(NotifySettingActivity.this, R.layout.dialog_notify_colorlist, null);
        RadioGroup dialgoList = (RadioGroup) colorLayout.findViewById(R.id.dialog_list);
        RelativeLayout dialogCancelLayout = (RelativeLayout) colorLayout.findViewById(R.id.dialog_cancel);
        TextView dialogTitleName = (TextView) colorLayout.findViewById(R.id.dialog_title_name);
        dialogCancelLayout.setOnClickListener(new DismissDialogListener(this));

        View itemView;
        RadioButton buttonView;
        ArrayList<RadioButton> list = new ArrayList<RadioButton>();

        String[] array = new String[100];
        TextView textView = new TextView(NotifySettingActivity.this);
        if (where == 0) {
            array = Gl.getAppContext().getResources().getStringArray(R.array.notify_color_type);
            textView = colorValueText;
            dialogTitleName.setText(R.string.notify_color_setting);
        } else if (where == 1) {
            array = Gl.getAppContext().getResources().getStringArray(R.array.notify_back_color_type);
            textView = backColorValueText;
            dialogTitleName.setText(R.string.notify_back_color_setting);
        }
        int n = array.length;
        for (int j = 0; j < n; j++) {
            itemView = View.inflate(NotifySettingActivity.this, R.layout.dialog_setting_item, null);
            TextView nameView = (TextView) itemView.findViewById(R.id.dialog_item_name);
            buttonView = (RadioButton) itemView.findViewById(R.id.dialog_item_raidobutton);
            // All rows share one list that keeps growing during this loop. Every listener holds
            // that same list, so by the time any row is clicked it contains all n buttons.
            list.add(buttonView);
            nameView.setText(array[j]);
            // The row and its radio button each get a listener with the same mode, index, list,
            // label and options, so a tap on either runs the same handling.
            itemView.setOnClickListener(new ColorOptionClickListener(where, j, list, textView, array));
            if (where == 0) {
                if (Gl.getNotifyColorIndex() == j) {
                    buttonView.setChecked(true);
                }
            } else {
                if (where == 1) {
                    if (Gl.getNotifyBackColor() == j) {
                        buttonView.setChecked(true);
                    }
                }
            }
            // The last row hides its divider so no line is drawn below the final option.
            if (j == n - 1) {
                itemView.findViewById(R.id.dialog_item_divider).setVisibility(View.GONE);
            }
            buttonView.setOnClickListener(new ColorOptionClickListener(where, j, list, textView, array));
            // Row height is 45 dp converted to pixels using the display density; at density 2.0,
            // for example, each row is 90 px.
            dialgoList.addView(itemView, j, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, (int) (45 * ResUtil.getDensity())));
        }
        colorDialog = new Dialog(NotifySettingActivity.this, R.style.Daily_datail_windws);
        colorDialog.setContentView(colorLayout);
        colorDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams alabuttonView = colorDialog.getWindow().getAttributes();
        // Dialog width is the screen width minus 15 dp; on a 1080 px wide screen at density 3.0
        // that gives 1080 - 45 = 1035 px.
        alabuttonView.width = UiUtil.getScreenWidth() - (int) (15 * ResUtil.getDensity());
        colorDialog.show();
    }

    /**
     * Handles a tap on one option row. mode and index identify the setting and the option,
     * radioButtons is the dialog's shared button list, valueView is the label on the settings
     * screen, and options holds the label strings.
     */
    private class ColorOptionClickListener implements View.OnClickListener {
        private final ArrayList<RadioButton> radioButtons;
        private final int mode;
        private final int index;
        private final TextView valueView;
        private final String[] options;

        public ColorOptionClickListener(int where, int thisPosition, ArrayList<RadioButton> list, TextView textView, String[] array) {
            this.mode = where;
            this.index = thisPosition;
            this.radioButtons = list;
            this.valueView = textView;
            this.options = array;
        }

        @Override
        public void onClick(View v) {
            if (Util.canClick()) {
                MojiLog.debug("NotifySettingActivity", "index=" + index);
                if (mode == 0) {
                    // Picking the option already stored changes nothing; with index 2 stored, for
                    // example, tapping row 2 skips this block and only dismisses the dialog.
                    if (Gl.getNotifyColorIndex() != index) {
                        // The radio buttons sit inside inflated rows rather than directly in the
                        // RadioGroup, so the group does not keep them exclusive; this loop checks
                        // the chosen button and clears the rest by hand.
                        for (int i = 0; i < radioButtons.size(); i++) {
                            if (i == index) {
                                radioButtons.get(i).setChecked(true);
                            } else {
                                radioButtons.get(i).setChecked(false);
                            }
                        }
                        // The event carries the index as a string and is sent before Gl stores it.
                        // Then notification 100 is cancelled, NotifyService is restarted if the
                        // notification is on, and the screen label is updated.
                        EventManager.getInstance().send(EVENT_TAG.SET_NOTIFY_TEXT_COLOR, String.valueOf(index));
                        Gl.setNotifyColorIndex(index);
                        NotificationUtil.cancelNotification(100);
                        if (Gl.isNotifyCheckbox()) {
                            Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
                        }
                        valueView.setText(options[index]);
                    }
                } else if (mode == 1) {
                    if (Gl.getNotifyBackColor() != index) {
                        for (int i = 0; i < radioButtons.size(); i++) {
                            if (i == index) {
                                radioButtons.get(i).setChecked(true);
                            } else {
                                radioButtons.get(i).setChecked(false);
                            }
                        }
                        // Same sequence for the background color, using its own event tag and Gl
                        // setter.
                        EventManager.getInstance().send(EVENT_TAG.SET_NOTIFY_BACK_COLOR, String.valueOf(index));
                        Gl.setNotifyBackColor(index);
                        NotificationUtil.cancelNotification(100);
                        if (Gl.isNotifyCheckbox()) {
                            Gl.getAppContext().startService(new Intent(Gl.getAppContext(), NotifyService.class));
                        }
                        valueView.setText(options[index]);
                    }
                }
                // The dialog is dismissed whether or not the choice changed, but only when
                // Util.canClick() allowed the click.
                colorDialog.dismiss();
            }
        }
    }
}
