/*
 * Shows the stored voice alarms and keeps the list in step with AlarmsData. refreshAlarms reloads
 * the list into AlarmTimeAdapter and then updates the hint; it runs at start, on restart, whenever
 * a time dialog closes and after a delete. Switch and weekday changes are saved at once from
 * RowListener without a reload. Which rows are open lives in the adapter's expandedIds, keyed by
 * alarm id, so it survives reloads, and the opening animation is handed to a pre-draw listener.
 * The setup hooks depend on one another: initListeners needs the buttons found in initEvents, and
 * initData needs the adapter made in initWindow.
 */
package com.dradenix.tcl.activity.settings;

import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.BaseFragmentActivity;
import com.dradenix.tcl.util.DownloadManager;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;
import com.dradenix.tcl.view.CustomDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 语音闹钟设置：闹钟列表(时间、开关、重复的星期)，点击行尾展开或收起，点击时间用TimePicker设置，
 * 标题栏可添加闹钟，"更多"菜单可更新语音资源和查看说明。
 */
public class VoiceSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
        DialogInterface.OnDismissListener {

    /**
     * 语音资源包，从"更多"菜单更新
     */
    private static final String VOICE_RES_FILE = "VoiceRes.zip";

    /**
     * Built on the first showMenu call and reused after that; the menu-item click cases come only
     * from its content, so it already exists when they run.
     */
    PopupWindow menuPopup;
    /**
     * 没有开启的闹钟时显示的提示
     */
    View alarmHintView;
    /**
     * Used by the row-opening animation: quick at first, slowing as the row reaches its open
     * height.
     */
    final TimeInterpolator expandInterpolator = new DecelerateInterpolator();

    /**
     * Package-visible because expand and collapse attach their pre-draw listeners to this list's
     * ViewTreeObserver.
     */
    ListView alarmList;
    private AlarmTimeAdapter adapter;
    private View addButton;
    private View moreButton;
    /**
     * Holds whichever dialog was shown last, time or help, so that onDestroy can close it; showing
     * another dialog replaces the reference.
     */
    private Dialog dialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_voice_setting);
    }

    @Override
    protected void initEvents() {
        // The add and more buttons live in this inflated view, which addTitleBarView places in the
        // title bar; they must be found here before initListeners wires them.
        View menuView = LayoutInflater.from(this).inflate(R.layout.voice_setting_menu, null);
        addButton = menuView.findViewById(R.id.fl_voice_setting_add_voice);
        moreButton = menuView.findViewById(R.id.fl_voice_setting_more_selection);
        findTitleViews();
        addTitleBarView(menuView);
        titleName.setText(R.string.voice_setting_title);
    }

    @Override
    protected void initWindow() {
        alarmList = (ListView) findViewById(R.id.lv_voice_alarm);
        alarmHintView = findViewById(R.id.tv_voice_alarm_hint);
        // Created here, before initData's refreshAlarms, which needs it.
        adapter = new AlarmTimeAdapter(this);
        alarmList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        refreshAlarms();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 闹钟可能在别处被改变，例如一次性闹钟响过后被关闭
        refreshAlarms();
    }

    @Override
    protected void onDestroy() {
        // A popup or dialog still showing when the activity is destroyed is reported as a leaked
        // window, so both are closed first.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    final void refreshAlarms() {
        // The list is replaced before updateHint runs, because the hint reads the adapter's new
        // list.
        adapter.setAlarms(AlarmsData.getAlarms(this));
        updateHint();
    }

    final void updateHint() {
        // The hint shows whenever no alarm is enabled, and also when the list is empty.
        alarmHintView.setVisibility(adapter.hasEnabledAlarm() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (!Util.canClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fl_voice_setting_add_voice:
                showTimeDialog(new AlarmData());
                break;
            case R.id.fl_voice_setting_more_selection:
                showMenu();
                break;
            case R.id.fl_voice_setting_more_check_update:
                // The popup is closed before acting, so it is not left over the download or the
                // help dialog.
                menuPopup.dismiss();
                new DownloadManager(this, VOICE_RES_FILE).start();
                break;
            case R.id.fl_voice_setting_more_help:
                menuPopup.dismiss();
                showHelpDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the same popup as the more button and is consumed; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 时间对话框关闭后重新读取闹钟，新设置的时间和开关随之显示
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        refreshAlarms();
    }

    /**
     * 设置闹钟时间，确定后由AlarmTimeSetListener开启并保存；alarm的id为-1时新增
     */
    final void showTimeDialog(AlarmData alarm) {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_custom_time_picker_dialog, null);
        TimePicker picker = (TimePicker) layout.findViewById(R.id.timePicker);
        // The picker follows the system 12/24-hour setting, the same check bindTime uses, so the
        // dialog and the row show the time in one format.
        picker.setIs24HourView(DateFormat.is24HourFormat(this));
        picker.setCurrentHour(alarm.hour);
        picker.setCurrentMinute(alarm.minutes);
        dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.alarm_set_time)
                .setContentView(layout)
                .setPositiveButton(R.string.ok, new AlarmTimeSetListener(this, picker, alarm))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create();
        // The activity itself is the dismiss listener, so however this dialog closes, the list is
        // reloaded.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    private void showHelpDialog() {
        // Unlike the time dialog it has no dismiss listener, so closing it leaves the list as it
        // is.
        dialog = new CustomDialog.Builder(this)
                .setTitle(R.string.voice_title_notify)
                .setMessage(R.string.voice_setting_notify_content)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.show();
    }

    /**
     * "更多"菜单，再次点击或按菜单键时关闭
     */
    private void showMenu() {
        if (menuPopup == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.voice_setting_more_selection_win, null);
            content.findViewById(R.id.fl_voice_setting_more_check_update).setOnClickListener(this);
            content.findViewById(R.id.fl_voice_setting_more_help).setOnClickListener(this);
            // Focus in touch mode lets the content receive key events for MenuKeyDismissListener
            // while the popup is up.
            content.setFocusableInTouchMode(true);
            content.setOnKeyListener(new MenuKeyDismissListener(this));
            // The last argument makes the popup focusable, so while it shows, keys go to its
            // content rather than to onKeyDown.
            menuPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 有背景时点击外部才会关闭
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPopup.setOutsideTouchable(true);
            menuPopup.setAnimationStyle(R.style.popup_window_anim);
        }
        // Each call flips the popup: a second tap or menu key press closes it.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.showAsDropDown(moreButton);
        }
    }

    /**
     * 闹钟列表。可同时展开多行，展开和收起都有动画
     */
    static class AlarmTimeAdapter extends BaseAdapter {
        /**
         * 星期名，下标0是星期一
         */
        private static final int[] DAY_NAMES = {R.string.widget_week_monday, R.string.widget_week_tuesday,
                R.string.widget_week_wendesday, R.string.widget_week_thursday, R.string.widget_week_friday,
                R.string.widget_week_saturday, R.string.widget_week_sunday};
        /**
         * Checkbox ids in the same Monday-first order as DAY_NAMES, so index i means the same day
         * in dayButtons, DAY_NAMES and daysOfWeek.
         */
        private static final int[] DAY_BUTTONS = {R.id.alarm_set_radioButton1, R.id.alarm_set_radioButton2,
                R.id.alarm_set_radioButton3, R.id.alarm_set_radioButton4, R.id.alarm_set_radioButton5,
                R.id.alarm_set_radioButton6, R.id.alarm_set_radioButton7};

        final VoiceSettingActivity outer;
        /**
         * 展开区域的下边距，即行尾展开/收起按钮的高度，取自行布局
         */
        int bottomMargin;
        private final LayoutInflater inflater;
        /**
         * The adapter's own list; setAlarms clears and refills it rather than keeping the caller's
         * list.
         */
        private final List<AlarmData> alarms = new ArrayList<AlarmData>();
        /**
         * Keyed by alarm id rather than by position, so open rows stay open across setAlarms
         * reloads; rows are added and removed only by expand, collapse and delete.
         */
        private final Set<Integer> expandedIds = new HashSet<Integer>();

        AlarmTimeAdapter(VoiceSettingActivity outer) {
            this.outer = outer;
            this.inflater = LayoutInflater.from(outer);
        }

        void setAlarms(List<AlarmData> list) {
            alarms.clear();
            alarms.addAll(list);
            // Every visible row is bound again, which also resets any row caught mid-animation.
            notifyDataSetChanged();
        }

        boolean hasEnabledAlarm() {
            for (AlarmData alarm : alarms) {
                if (alarm.enabled) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The alarm's own id, the same key that expandedIds uses.
            return alarms.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A new row has its views looked up once and gets one RowListener for all its
            // controls; a reused row gets them back from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_time_item, parent, false);
                holder = new ItemHolder();
                holder.alarmItem = convertView;
                holder.summaryArea = convertView.findViewById(R.id.alarm_item_summary);
                holder.timeText = (TextView) convertView.findViewById(R.id.alarm_itme_textView_time);
                holder.amText = (TextView) convertView.findViewById(R.id.alarm_item_textView_am);
                holder.onOff = (CompoundButton) convertView.findViewById(R.id.alarm_item_switch);
                holder.remainText = (TextView) convertView.findViewById(R.id.alarm_item_textView_remain);
                holder.expandArea = convertView.findViewById(R.id.expand_area);
                holder.labelText = (TextView) convertView.findViewById(R.id.alarm_item_textView_lable);
                holder.deleteButton = convertView.findViewById(R.id.alarm_item_delete);
                holder.fadeContent = convertView.findViewById(R.id.alarm_item_fade_content);
                holder.repeatText = (TextView) convertView.findViewById(R.id.alarm_item_textView_repeat);
                holder.collapseExpand = convertView.findViewById(R.id.collapse_expand);
                holder.arrow = convertView.findViewById(R.id.arrow);
                for (int i = 0; i < 7; i++) {
                    holder.dayButtons[i] = (CompoundButton) convertView.findViewById(DAY_BUTTONS[i]);
                }
                holder.listener = new RowListener(holder);
                holder.timeText.setOnClickListener(holder.listener);
                holder.summaryArea.setOnClickListener(holder.listener);
                holder.collapseExpand.setOnClickListener(holder.listener);
                holder.deleteButton.setOnClickListener(holder.listener);
                // Read from a freshly inflated row, before any animation has changed its margin,
                // so it is the layout's own value; every row comes from the same layout, so each
                // read gives the same number.
                bottomMargin = ((FrameLayout.LayoutParams) holder.expandArea.getLayoutParams()).bottomMargin;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Binding runs for new and reused rows alike, so a reused row never keeps the previous
            // alarm's state.
            bind(holder, alarms.get(position));
            return convertView;
        }

        private void bind(ItemHolder holder, AlarmData alarm) {
            // RowListener edits holder.alarm, so it must point at this row's alarm before any
            // control can fire.
            holder.alarm = alarm;
            bindTime(holder);
            // The listener is removed while the switch is set from data; otherwise setChecked
            // would call onCheckedChanged and save the alarm on every bind.
            holder.onOff.setOnCheckedChangeListener(null);
            holder.onOff.setChecked(alarm.enabled);
            holder.onOff.setOnCheckedChangeListener(holder.listener);
            for (int i = 0; i < 7; i++) {
                // The same detach, set and reattach for each weekday box, box i reading day i of
                // daysOfWeek.
                holder.dayButtons[i].setOnCheckedChangeListener(null);
                holder.dayButtons[i].setChecked(alarm.daysOfWeek.isSet(i));
                holder.dayButtons[i].setOnCheckedChangeListener(holder.listener);
            }
            holder.labelText.setText(alarm.getLabel(outer));
            bindState(holder);

            // 复用的行可能停在动画中途，按展开状态重新设好
            boolean expanded = expandedIds.contains(alarm.id);
            ViewGroup.LayoutParams lp = holder.alarmItem.getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ((FrameLayout.LayoutParams) holder.expandArea.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
            // Open rows show the expand area, hide the summary and turn the arrow to 180 degrees,
            // the same state AlarmOpenAnimatorListener ends on; closed rows get the reverse.
            holder.expandArea.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // Alpha goes back to 1 because the opening animation leaves the summary fully faded.
            holder.fadeContent.setAlpha(1f);
            holder.fadeContent.setVisibility(expanded ? View.GONE : View.VISIBLE);
            holder.arrow.setRotation(expanded ? 180 : 0);
        }

        private void bindTime(ItemHolder holder) {
            AlarmData alarm = holder.alarm;
            if (DateFormat.is24HourFormat(outer)) {
                // In 24-hour mode both fields are zero-padded: 7:05 shows as 07:05.
                holder.timeText.setText(String.format("%02d:%02d", alarm.hour, alarm.minutes));
                holder.amText.setVisibility(View.GONE);
            } else {
                // Hour 0 shows as 12 with the AM string and hour 13 as 1 with PM, so 13:05 becomes
                // 1:05; minutes stay two digits.
                int hour12 = alarm.hour % 12 == 0 ? 12 : alarm.hour % 12;
                holder.timeText.setText(String.format("%d:%02d", hour12, alarm.minutes));
                // Index 0 of the default locale's am/pm strings is AM and index 1 is PM, chosen by
                // whether the hour is before noon.
                holder.amText.setText(new DateFormatSymbols().getAmPmStrings()[alarm.hour < 12 ? 0 : 1]);
                holder.amText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 重复方式和距下次播报的时间，随开关和星期变化
         */
        private void bindState(ItemHolder holder) {
            AlarmData alarm = holder.alarm;
            holder.repeatText.setText(getRepeatText(alarm.daysOfWeek));
            // The countdown shows only for an enabled alarm whose next time is positive; otherwise
            // it is hidden.
            if (alarm.enabled && alarm.time > 0) {
                holder.remainText.setText(getRemainText(alarm.time));
                holder.remainText.setVisibility(View.VISIBLE);
            } else {
                holder.remainText.setVisibility(View.GONE);
            }
        }

        private String getRepeatText(AlarmData.DaysOfWeek days) {
            // A code matched by a case gets one fixed string; any other code lists the set days in
            // Monday-first order with single spaces between them, for example Monday and Wednesday
            // give those two names.
            switch (days.getCoded()) {
                case 0:
                    return outer.getString(R.string.alarm_repeat_once);
                case 127:
                    return outer.getString(R.string.alarm_repeat_everyday);
                case 31:
                    return outer.getString(R.string.working_day);
                case 96:
                    return outer.getString(R.string.weekend);
                default:
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (days.isSet(i)) {
                            if (sb.length() > 0) {
                                sb.append(' ');
                            }
                            sb.append(outer.getString(DAY_NAMES[i]));
                        }
                    }
                    return sb.toString();
            }
        }

        /**
         * 例如"8小时5分钟后播报"，不足一分钟时用单独的文字
         */
        private String getRemainText(long time) {
            // Anything below one minute, including a time already past, takes the short text.
            long delta = time - Calendar.getInstance().getTimeInMillis();
            if (delta < 60 * 1000L) {
                return outer.getString(R.string.alarm_remainder_less_than_one_minute);
            }
            // With 8 h 5 min 30 s left, totalMinutes is 485, giving 8 hours and 5 minutes and
            // dropping the seconds; exactly 2 hours leaves the minute part out.
            long totalMinutes = delta / (60 * 1000L);
            long hours = totalMinutes / 60;
            long minutes = totalMinutes % 60;
            StringBuilder sb = new StringBuilder();
            if (hours > 0) {
                sb.append(hours).append(outer.getString(R.string.voice_hour));
            }
            if (minutes > 0) {
                sb.append(minutes).append(outer.getString(R.string.voice_minute));
            }
            sb.append(outer.getString(R.string.alarm_remainder_time_tail));
            return sb.toString();
        }

        /**
         * 展开：先让展开区域可见以量出展开后的高度，动画由AlarmOpenPreDrawListener在下一次绘制前开始
         */
        private void expand(ItemHolder holder) {
            // The id is recorded first, so a rebind during the animation already shows the row
            // open.
            expandedIds.add(holder.alarm.id);
            // Read while the expand area is still hidden, this is the closed height the pre-draw
            // listener shrinks the row back to.
            int startHeight = holder.alarmItem.getHeight();
            holder.expandArea.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = outer.alarmList.getViewTreeObserver();
            // Attached to the list's observer, so it runs before the next frame, after the row has
            // been measured with the area shown.
            vto.addOnPreDrawListener(new AlarmOpenPreDrawListener(this, vto, holder, startHeight));
        }

        /**
         * 收起：先隐藏展开区域以量出收起后的高度，动画由AlarmExpandPreDrawListener在下一次绘制前开始
         */
        private void collapse(ItemHolder holder) {
            // Mirrors expand: the id is dropped, the closed layout is applied at once, and the
            // pre-draw listener gets the open height as its start.
            expandedIds.remove(holder.alarm.id);
            int startHeight = holder.alarmItem.getHeight();
            holder.expandArea.setVisibility(View.GONE);
            // The summary comes back before measuring, so the closed height includes it.
            holder.fadeContent.setVisibility(View.VISIBLE);
            ViewTreeObserver vto = outer.alarmList.getViewTreeObserver();
            vto.addOnPreDrawListener(new AlarmExpandPreDrawListener(this, vto, holder, startHeight));
        }

        /**
         * 一行闹钟的点击、开关和星期选择
         */
        class RowListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            final ItemHolder holder;

            RowListener(ItemHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // The time text opens the dialog on this very alarm object; the summary area and
                // the arrow button fall through to toggle the row.
                if (v == holder.timeText) {
                    outer.showTimeDialog(holder.alarm);
                } else if (v == holder.deleteButton) {
                    // The id leaves expandedIds before the reload, so no open state is kept for a
                    // deleted alarm.
                    expandedIds.remove(holder.alarm.id);
                    AlarmsData.deleteAlarm(outer, holder.alarm.id);
                    outer.refreshAlarms();
                } else if (expandedIds.contains(holder.alarm.id)) {
                    collapse(holder);
                } else {
                    expand(holder);
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                AlarmData alarm = holder.alarm;
                if (button == holder.onOff) {
                    // The change is made on the alarm object held in the adapter's list, so the
                    // row and the list agree without a reload.
                    alarm.enabled = isChecked;
                } else {
                    // Only the box that fired changes its day, with index i meaning the same day
                    // in dayButtons and daysOfWeek.
                    for (int i = 0; i < 7; i++) {
                        if (button == holder.dayButtons[i]) {
                            alarm.daysOfWeek.set(i, isChecked);
                        }
                    }
                }
                // 保存时重新计算下次播报的时间并重新设置闹钟
                AlarmsData.saveAlarm(outer, alarm);
                // Only the repeat and countdown texts are redrawn; the controls already show the
                // new state.
                bindState(holder);
                // Flipping a switch can change whether any alarm is enabled, so the hint is
                // checked again.
                outer.updateHint();
            }
        }

        /**
         * One per inflated row, kept in the row's tag; the views stay fixed while alarm changes on
         * every bind.
         */
        static class ItemHolder {
            AlarmData alarm;
            /**
             * 整行，动画时改变它的高度
             */
            View alarmItem;
            View summaryArea;
            TextView timeText;
            TextView amText;
            CompoundButton onOff;
            TextView remainText;
            /**
             * 展开后显示的星期选择、标签和删除，父布局是FrameLayout
             */
            View expandArea;
            TextView labelText;
            View deleteButton;
            final CompoundButton[] dayButtons = new CompoundButton[7];
            /**
             * 收起时显示的重复方式，展开时淡出
             */
            View fadeContent;
            TextView repeatText;
            View collapseExpand;
            View arrow;
            /**
             * Made once per row and reused across binds; it reads holder.alarm when an event
             * arrives, not when it is created.
             */
            RowListener listener;
        }
    }
}
