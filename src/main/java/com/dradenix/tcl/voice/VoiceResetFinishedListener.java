/*
 * Clears the shared playing flag once the voice player reports finishing.
 */
package com.dradenix.tcl.voice;

final class VoiceResetFinishedListener implements VoicePlayer.OnVoiceFinishedListener {
    @Override
    public void onFinished() {
        PlayerUtil.setPlaying(false);
    }
}
