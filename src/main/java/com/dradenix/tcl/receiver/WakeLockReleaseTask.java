/*
 * Runnable that AlarmReceiver posts 500 ms after its alarm notification; running it releases the
 * AlarmAlertWakeLock acquired there.
 */
package com.dradenix.tcl.receiver;

import com.dradenix.tcl.util.alarm.AlarmAlertWakeLock;

class WakeLockReleaseTask implements Runnable {
    final AlarmReceiver receiver;

    WakeLockReleaseTask(AlarmReceiver alarmreceiver){
        receiver = alarmreceiver;
    }
    @Override
    public void run(){
        AlarmAlertWakeLock.release();
    }
}
