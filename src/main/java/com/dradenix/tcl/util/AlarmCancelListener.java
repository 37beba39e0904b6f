/*
 * Handles cancellation of an alarm dialog by turning off the given alarm, if there is one, then
 * sending SET_ALARM_SHOW with "3" and dismissing the dialog.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;

/**
 * Desc: 取消闹钟对话框的监听者
 */
class AlarmCancelListener implements DialogInterface.OnCancelListener {

    final CDialogManager dialogManager;
    final AlarmData alarmData;

    AlarmCancelListener(final CDialogManager dialogManager, final AlarmData alarmData) {

        this.dialogManager = dialogManager;
        this.alarmData = alarmData;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {

        // With no alarm data, only the disable step is skipped; the event and the dismiss still
        // happen.
        if (null != alarmData) {

            // Passing false disables the alarm with this id, using the dialog manager's context.
            AlarmsData.enableAlarm(dialogManager.context, alarmData.id, false);
        }

        EventManager.getInstance().send(EVENT_TAG.SET_ALARM_SHOW, "3");
        dialogInterface.dismiss();
    }

}
