/*
 * Fade step that VoicePlayer posts repeatedly; each run calls adjustVolume once.
 */
package com.dradenix.tcl.voice;

class VolumeAdjustRunnable implements Runnable {
    final VoicePlayer player;

    VolumeAdjustRunnable(VoicePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.adjustVolume();
    }
}
