/*
 * When voice playback finishes, posts a VoiceAnimationEvent with false on the default EventBus and
 * marks the player as no longer playing.
 */
package com.dradenix.tcl.activity.main;

import com.dradenix.tcl.data.event.VoiceAnimationEvent;
import com.dradenix.tcl.voice.PlayerUtil;
import com.dradenix.tcl.voice.VoicePlayer;

import de.greenrobot.event.EventBus;

class VoiceFinishedListener implements VoicePlayer.OnVoiceFinishedListener {
    final WeatherFragment fragment;

    VoiceFinishedListener(WeatherFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        EventBus.getDefault().post(new VoiceAnimationEvent(false));
        PlayerUtil.setPlaying(false);
    }
}
