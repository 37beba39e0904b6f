/*
 * Dialog button handler that, when pressed, turns off the alarm it was built with, broadcasts
 * SET_ALARM_SHOW with "2", and then closes the dialog.
 */
package com.dradenix.tcl.util;

import android.content.DialogInterface;

import com.dradenix.tcl.event.EVENT_TAG;
import com.dradenix.tcl.event.EventManager;
import com.dradenix.tcl.util.alarm.AlarmData;
import com.dradenix.tcl.util.alarm.AlarmsData;

class AlarmCancelClickListener implements DialogInterface.OnClickListener {
    final CDialogManager dialogManager;
    final AlarmData alarm;

    AlarmCancelClickListener(CDialogManager manager, AlarmData data) {
        dialogManager = manager;
        alarm = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null alarm skips only the disable step; the event is still sent and the dialog still
        // dismissed.
        if (alarm != null) {
            AlarmsData.enableAlarm(dialogManager.context, alarm.id, false);
        }
        EventManager.getInstance().send(EVENT_TAG.SET_ALARM_SHOW, "2");
        dialog.dismiss();
    }
}
