/*
 * Runs the same combine-and-play steps after preparation, but passes true to combineForecastVoice.
 * On any failure it broadcasts the stop_play_voice action, the same action VoicePlayer sends when
 * a fade reaches zero volume, before showing the error toast.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.R;
import com.dradenix.tcl.util.log.MojiLog;

final class StopOnErrorPrepareListener implements VoiceContentMgr.OnPrepareFileListener {
    final Context context;

    StopOnErrorPrepareListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPrepareResult(boolean success) {
        MojiLog.debug("tl", "onPrepareFinish: " + success);
        // A null shared player is handled like a failed preparation: nothing is combined, and only
        // the stop broadcast and toast go out.
        if (success && PlayerUtil.voicePlayer != null) {
            VoiceContentMgr.CombineResult result = VoiceContentMgr.getInstance(Gl.getAppContext()).combineForecastVoice(true);
            VoiceContentMgr.CombineResult bkgResult = VoiceContentMgr.getInstance(Gl.getAppContext()).combineBackgroundVoice();
            boolean fileResult = PlayerUtil.voicePlayer.prepareFiles();
            if (result.status == 0 && bkgResult.status == 0 && fileResult) {
                //Start PlayVoice
                PlayerUtil.voicePlayer.startPlayback();
                PlayerUtil.setPlaying(true);
            } else {
                // Unlike the outer failure branch, this one also logs the error.
                Intent intent = new Intent();
                intent.setAction("com.dradenix.tcl.stop_play_voice");
                context.sendBroadcast(intent);
                MojiLog.error(PlayerUtil.TAG, "voice_play_error 3");
                Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("com.dradenix.tcl.stop_play_voice");
            context.sendBroadcast(intent);
            Toast.makeText(context, context.getResources().getString(R.string.voice_play_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPrepared() {

    }
}
