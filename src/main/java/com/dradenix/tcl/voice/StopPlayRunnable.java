/*
 * Delayed task that VoicePlayer posts 4000 ms after the forecast ends; it stops everything and
 * puts back the volume saved at that moment.
 */
package com.dradenix.tcl.voice;

import com.dradenix.tcl.util.log.MojiLog;

class StopPlayRunnable implements Runnable {
    final VoicePlayer player;

    StopPlayRunnable(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        MojiLog.debug(VoicePlayer.TAG, "CloseAlertActivity stop false");
        player.stopAll(false);
    }
}
