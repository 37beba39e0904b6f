/*
 * Reacts to the end of voice-file preparation by building the playback files and starting the
 * shared voice player, and posts VoiceAnimationEvent on the EventBus around that work. A true
 * event goes out before the combine steps begin. A false event follows any failed step, a failed
 * preparation, or a cancelled download, which arrives through onPrepared.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.data.event.VoiceAnimationEvent;
import com.dradenix.tcl.util.log.MojiLog;

import de.greenrobot.event.EventBus;

final class AnimatedPrepareListener implements VoiceContentMgr.OnPrepareFileListener {
    final Context context;

    AnimatedPrepareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPrepareResult(boolean success) {
        MojiLog.debug("tl", "onPrepareFinish: " + success);
        if (success) {
            EventBus.getDefault().post(new VoiceAnimationEvent(true));
            // Both combine calls and prepareFiles all run before any result is checked. Playback
            // starts only when both statuses are 0 and prepareFiles returned true; otherwise the
            // false event cancels the true one posted above.
            VoiceContentMgr.CombineResult result = VoiceContentMgr.getInstance(Gl.getAppContext()).combineForecastVoice(false);
            VoiceContentMgr.CombineResult bkgResult = VoiceContentMgr.getInstance(Gl.getAppContext()).combineBackgroundVoice();
            boolean fileResult = PlayerUtil.voicePlayer.prepareFiles();
            if (result.status == 0 && bkgResult.status == 0 && fileResult) {
                //start playVoice
                PlayerUtil.voicePlayer.startPlayback();
                PlayerUtil.setPlaying(true);
            } else {
                EventBus.getDefault().post(new VoiceAnimationEvent(false));
                MojiLog.error(PlayerUtil.TAG, "voice_play_error 2");
                Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
            }

        } else {
            EventBus.getDefault().post(new VoiceAnimationEvent(false));
            Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPrepared() {
        // Called instead of onPrepareResult after a cancelled download, so only the false
        // animation event is sent.
        EventBus.getDefault().post(new VoiceAnimationEvent(false));
    }
}
