/*
 * Handles the end of voice-file preparation by building the forecast and background files and
 * starting the shared voice player, with no animation events. Any failure is logged and shown as a
 * toast. A cancelled download reaches the empty onPrepared and does nothing.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.log.MojiLog;

final class PlayPrepareListener implements VoiceContentMgr.OnPrepareFileListener {
    final Context context;

    PlayPrepareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPrepareResult(boolean success) {
        //combine playback files
        if (success) {
            // Each step runs even if the one before failed. Playback starts and the playing flag
            // is set only when both statuses are 0 and prepareFiles returned true.
            VoiceContentMgr.CombineResult result = VoiceContentMgr.getInstance(Gl.getAppContext()).combineForecastVoice(false);
            VoiceContentMgr.CombineResult bkgResult = VoiceContentMgr.getInstance(Gl.getAppContext()).combineBackgroundVoice();
            boolean fileResult = PlayerUtil.voicePlayer.prepareFiles();
            if (result.status == 0 && bkgResult.status == 0 && fileResult) {
                //start playVoice
                PlayerUtil.voicePlayer.startPlayback();
                PlayerUtil.setPlaying(true);
            } else {
                MojiLog.error(PlayerUtil.TAG, "voice_play_error 1");
                Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
            }

        } else {
            MojiLog.error(PlayerUtil.TAG, "voice_play_error 1");
            Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPrepared() {

    }
}
