/*
 * Runnable that ends a voice alarm session: it dismisses the service's dialog, releases the
 * screen, re-enables the keyguard and stops the service, undoing what VoicePlayAlarmService set up
 * when it started.
 */
package com.dradenix.tcl.service;

import com.dradenix.tcl.util.log.UserLog;

class AlarmStopTask implements Runnable {
    
    final VoicePlayAlarmService  service;

    AlarmStopTask(VoicePlayAlarmService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.dialogManager != null) {
            service.dialogManager.dismiss();
            service.keyguardMgr.releaseScreen();
            
            service.keyguardMgr.reenableKeyguard();

            // stop self
            service.stopSelf();
            UserLog.debug("VoicePlayAlarmService", "VoicePlayAlarmService stop");
        }
        
    }

}
