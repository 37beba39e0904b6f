/*
 * Shows voice-broadcast prompts through a single Dialog field. Each show method first dismisses
 * whatever that field holds, builds a CustomDialog with its button listeners, and passes it to
 * showDialog. showDialog skips finishing Activities and gives non-Activity contexts an overlay
 * window type. DownloadManager also uses the static setWindowType for its own dialogs.
 */
package com.dradenix.tcl.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dradenix.tcl.R;
import com.dradenix.tcl.activity.main.AddCityFragmentActivity;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.log.MojiLog;
import com.dradenix.tcl.view.CustomDialog;

/**
 * 语音播报相关的提示对话框，同一时间只显示一个。
 * 也可以在Service中使用，此时对话框以系统悬浮窗的形式显示。
 */
public class CDialogManager {
    private static final String TAG = CDialogManager.class.getSimpleName();

    final Context context;
    private Dialog dialog;

    public CDialogManager(Context context) {
        this.context = context;
    }

    /**
     * 语音数据缺失：确定下载语音资源包VoiceRes.zip，取消或返回时关闭这个闹钟(alarm为null时不关闭)
     */
    public void show(int msgResId, AlarmData alarm) {
        dismiss();
        dialog = new CustomDialog.Builder(context)
                .setTitle(R.string.voice_title_notify)
                .setMessage(msgResId)
                .setPositiveButton(R.string.ok, new VoiceResDownloadClickListener(this))
                .setNegativeButton(R.string.cancel, new AlarmCancelClickListener(this, alarm))
                .setCancelable(true)
                .create();
        // The back key cancels the dialog because it is cancelable. Cancelling goes to this
        // listener rather than to the negative button's click listener, so both paths are handed
        // the alarm.
        dialog.setOnCancelListener(new AlarmCancelListener(this, alarm));
        showDialog(dialog);
    }

    /**
     * 还没有设置城市时播报：提示先添加城市
     */
    public void showNoCityDialog() {
        dismiss();
        dialog = new CustomDialog.Builder(context)
                .setTitle(R.string.voice_title_notify)
                .setMessage(R.string.voice_no_city)
                .setPositiveButton(R.string.add_city, new AddCityClickListener(context))
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create();
        showDialog(dialog);
    }

    public void dismiss() {
        // Any exception from dismissing is logged and swallowed. The field is cleared either way,
        // so the next show starts fresh.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                MojiLog.warn(TAG, e);
            }
        }
        dialog = null;
    }

    private void showDialog(Dialog d) {
        // Nothing is shown for a finishing Activity. The field still holds the built dialog, which
        // dismiss then finds not showing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        setWindowType(d, context);
        d.show();
    }

    /**
     * 不是Activity的context没有窗口令牌，对话框要用系统悬浮窗类型
     */
    @SuppressWarnings("deprecation")
    static void setWindowType(Dialog d, Context context) {
        // Must run before show(). Apps on API 26 and later must use TYPE_APPLICATION_OVERLAY for
        // overlay windows, so the type depends on the SDK level.
        if (!(context instanceof Activity)) {
            d.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * 打开添加城市界面，新城市作为第一个城市
     */
    static class AddCityClickListener implements DialogInterface.OnClickListener {
        final Context context;

        AddCityClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes before the new screen starts, so the manager's field points at a
            // closed dialog until the next show or dismiss.
            dialog.dismiss();
            Intent addCityIntent = new Intent(context, AddCityFragmentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("cityindex", 0);
            bundle.putBoolean("isNoDisplayLocation", true);
            addCityIntent.putExtras(bundle);
            // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context, such as a
            // Service, starts an Activity.
            if (!(context instanceof Activity)) {
                addCityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(addCityIntent);
        }
    }
}
