/*
 * Plays a combined voice forecast from app-private files, optionally preceded by a front ad and
 * mixed with a background track, and ends with a fade-out. prepareFiles builds one MediaPlayer per
 * existing file, startPlayback prepares them asynchronously, and onPrepared starts each one as it
 * becomes ready. A finished front ad hands over to the forecast; a finished forecast either
 * schedules a timed fade of the music stream or stops at once. stopAll is the common exit: it
 * unregisters the call listener, cancels pending tasks, releases players, deletes the files,
 * restores volume and notifies finishedListener.
 */
package com.dradenix.tcl.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;

/***
 * 负责播放语音特报内容
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    static final String TAG = VoicePlayer.class.getSimpleName();
    private final Context context;
    private MediaPlayer backgroundPlayer;
    private MediaPlayer forecastPlayer;
    private MediaPlayer frontAdPlayer;
    private AudioManager audioManager;
    private final TelephonyManager telephonyManager;
    /**
     * Music-stream volume that stopAll writes back. It is captured when the forecast completes, so
     * a fade can lower the stream and still end at the level read at that moment.
     */
    private int savedVolume;
    private boolean pausedByCall;
    /**
     * Set to false by startForecastPlayback and to true by stopAll. It blocks a new fade and stops
     * the fade loop from rescheduling itself.
     */
    private boolean stopped;
    /**
     * True while a fade is scheduled, so stopAll(true) keeps the volume saved before the fade
     * instead of reading the lowered one.
     */
    private boolean fading;
    private final CallStateListener callStateListener = new CallStateListener();
    private OnVoiceFinishedListener finishedListener;
    /***
     * Config: to add background voice.
     */
    private boolean hasBackground = true;
    private boolean hasFrontAd;
    /**
     * Created on the constructing thread, so the fade and stop tasks run on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final Runnable volumeAdjustTask = new VolumeAdjustRunnable(this);
    private final Runnable stopTask = new StopPlayRunnable(this);

    public VoicePlayer(Context context, OnVoiceFinishedListener listener) {
        this.context = context;
        this.finishedListener = listener;
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void setOnFinishedListener(OnVoiceFinishedListener listener) {
        this.finishedListener = listener;
    }

    /**
     * Returns false without building anything when Voice_forecast.mp3 is absent; the front-ad and
     * background files are optional. Any exception releases the players built so far, which also
     * deletes the cached files, and returns false.
     */
    public boolean prepareFiles() {
        try {
            if (!context.getFileStreamPath("Voice_forecast.mp3").exists()) {
                return false;
            }
            forecastPlayer = createPlayer("Voice_forecast.mp3");
            //Front ad file
            File frontFile = context.getFileStreamPath("Front_ad.mp3");
            if (frontFile != null && frontFile.exists()) {// exists
                MojiLog.debug(TAG, "frontFile.exists()");
                frontAdPlayer = createPlayer("Front_ad.mp3");
                hasFrontAd = true;
            } else {// not exist
                hasFrontAd = false;
            }
            // hasBackground starts true and is only ever cleared, so after one run without
            // Voice_bg.mp3 this instance skips the background track for good.
            if (hasBackground) {
                if (context.getFileStreamPath("Voice_bg.mp3").exists()) {
                    backgroundPlayer = createPlayer("Voice_bg.mp3");
                } else {
                    hasBackground = false;
                }
            }
            // audioManager is only assigned once all players are built, which is why the volume
            // restore in stopAll checks it for null.
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            return true;

        } catch (Exception e) {
            MojiLog.error(TAG, "init mediaPlayer error", e);
            releasePlayers();
        }
        return false;
    }

    public void startPlayback() {
        // With a front ad, only the ad is prepared; the forecast and background wait until
        // onCompletion sees the ad finish. If hasFrontAd is true but the ad player is null,
        // nothing starts.
        if (hasFrontAd) {
            if (frontAdPlayer != null) {
                MojiLog.debug(TAG, "Start mFrontAdPlayer");
                frontAdPlayer.prepareAsync();
            }
        } else {
            startForecastPlayback();
        }

    }

    /**
     * 开始播放语音段落
     */
    public void startForecastPlayback() {
        // prepareAsync returns at once and each player starts in onPrepared, so the background and
        // forecast begin independently as each one becomes ready.
        if (hasBackground && backgroundPlayer != null) {
            backgroundPlayer.prepareAsync();
        }
        if (forecastPlayer != null) {
            forecastPlayer.prepareAsync();
        }
        // Registers the call-state listener; stopAll unregisters it.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        stopped = false;
    }

    public void stop() {
        stopAll(true);
    }

    /**
     * With restoreVolume true and no fade scheduled, the current volume is read just before it is
     * written back, so it stays as is. Otherwise the value saved before the fade is restored. This
     * always releases the players, deletes the cached files and notifies the listener.
     */
    public void stopAll(boolean restoreVolume) {
        if (restoreVolume && !fading) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        fading = false;
        // The call listener is removed and both pending tasks are cancelled before the players are
        // touched, so no fade step or delayed stop runs against released players.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        handler.removeCallbacks(volumeAdjustTask);
        handler.removeCallbacks(stopTask);
        stopped = true;

        if (forecastPlayer != null && forecastPlayer.isPlaying()) {
            forecastPlayer.stop();
        }
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
        }
        if (frontAdPlayer != null && frontAdPlayer.isPlaying()) {
            frontAdPlayer.stop();
        }
        // Cleared so that a later startPlayback without a new prepareFiles goes straight to the
        // forecast.
        hasFrontAd = false;
        // releasePlayers also deletes the three cached mp3 files, so prepareFiles returns false
        // until Voice_forecast.mp3 is written again.
        releasePlayers();
        if (audioManager != null) {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        notifyFinished();
    }

    public void releasePlayers() {
        if (forecastPlayer != null) {
            forecastPlayer.release();
            forecastPlayer = null;
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        if (frontAdPlayer != null) {
            frontAdPlayer.release();
            frontAdPlayer = null;
        }
        deleteCachedFiles();
    }

    /**
     * Only the forecast and front-ad players count. During the fade, when only the background
     * track is playing, this returns false.
     */
    public boolean isPlaying() {
        return ((forecastPlayer != null) && (forecastPlayer.isPlaying()))
                || ((frontAdPlayer != null) && (frontAdPlayer.isPlaying()));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Each player is started as soon as its asynchronous prepare completes.
        mp.start();
    }

    /***
     * @Brief after the forecast finishes, fade out the background voice and schedule a stop;
     * after the front ad finishes, start the forecast
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //voice play finish
        MojiLog.debug(TAG, "onCompletion");
        // The fade starts only while a background track is still playing. Lowering begins at 2000
        // ms and a hard stop is set for 4000 ms, so the 120 ms loop gets at most 17 steps (2000,
        // 2120, … 3920 ms) before stopTask stops everything and puts back savedVolume. With no
        // background, or after a stop, playback ends at once through stop().
        if (mp == forecastPlayer) {
            //save current volume
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (backgroundPlayer != null && backgroundPlayer.isPlaying() && !stopped) {
                fading = true;
                handler.postDelayed(volumeAdjustTask, 2000);
                handler.postDelayed(stopTask, 4000);
                // The changestate broadcast, with change set to true, goes out when the fade is
                // scheduled, not when it ends.
                Intent playinVoiceIntent = new Intent();
                playinVoiceIntent.setAction("com.dradenix.tcl.broadcast.changestate");
                playinVoiceIntent.putExtra("change", true);
                context.sendBroadcast(playinVoiceIntent);
            } else {
                MojiLog.debug(TAG, "onCompletion stop true");
                stop();
            }
        } else if (mp == frontAdPlayer) {
            // A finished front ad starts the forecast, the background track and the call listener.
            startForecastPlayback();
        }
    }

    /***
     * adjust volume step by step
     */
    final void adjustVolume() {
        // Each call lowers the music stream by one step and posts itself again 120 ms later. When
        // the stream reads 0, it stops everything, which restores savedVolume, and broadcasts
        // stop_play_voice. For example, a volume of 5 is lowered at 2000, 2120, 2240, 2360 and
        // 2480 ms and reads 0 at 2600 ms.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        MojiLog.debug(TAG, "volume = " + streamVolume);
        if (streamVolume == 0) {
            MojiLog.debug(TAG, "adjustLowerVolume stop false");
            stopAll(false);
            //broadcast that voice playback has stopped
            Intent intent = new Intent();
            intent.setAction("com.dradenix.tcl.stop_play_voice");
            context.sendBroadcast(intent);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
            if (!stopped) {
                // Removing before posting keeps at most one pending step in the queue.
                handler.removeCallbacks(volumeAdjustTask);
                handler.postDelayed(volumeAdjustTask, 120);
            }
        }
    }

    private MediaPlayer createPlayer(String filename) throws Exception {
        // The stream is closed once setDataSource has returned, which MediaPlayer allows. The
        // returned player still needs prepareAsync. A null descriptor yields a player with no data
        // source and no listeners.
        FileInputStream fis = context.openFileInput(filename);
        MediaPlayer player = new MediaPlayer();
        if (fis != null) {
            if (fis.getFD() != null) {
                player.setDataSource(fis.getFD());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
            }
            fis.close();
        }
        return player;
    }

    public void notifyFinished() {
        if (finishedListener != null) {
            MojiLog.debug(TAG, "mFinishedListener != null");
            finishedListener.onFinished();
        }
    }

    private void deleteCachedFiles() {
        // Deletes the forecast, background and front-ad files. A failed delete is only logged, and
        // not even that for the front ad.
        File forecastFile = context.getFileStreamPath("Voice_forecast.mp3");
        if (forecastFile != null && forecastFile.exists()) {
            if (!forecastFile.delete()) {
                MojiLog.warn(TAG, "File delete failed");
            }
        }
        File bkgFile = context.getFileStreamPath("Voice_bg.mp3");
        if (bkgFile != null && bkgFile.exists()) {
            if (!bkgFile.delete()) {
                MojiLog.warn(TAG, "File delete failed");
            }
        }
        File frontFile = context.getFileStreamPath("Front_ad.mp3");
        if (frontFile != null && frontFile.exists()) {
            frontFile.delete();
        }
    }

    /**
     * @Brief 播放器暂停
     */
    private void pausePlayers() {
        // Only the forecast and background players are paused; a front ad keeps playing through a
        // call.
        if (forecastPlayer != null && forecastPlayer.isPlaying()) {
            forecastPlayer.pause();
        }
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /***
     * @Brief 播放器开始播放
     */
    private void resumePlayers() {
        // Starts each non-null forecast and background player, whether or not it was playing
        // before the call.
        if (forecastPlayer != null) {
            forecastPlayer.start();
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.start();
        }
    }

    /**
     * @Brief 来电电话状态监听
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook both mark the pause as caused by a call. Idle resumes only when
            // that mark is set, so an idle event with no earlier call changes nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall) {
                        resumePlayers();
                        pausedByCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //来电，暂停播放
                    pausedByCall = true;
                    pausePlayers();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    pausedByCall = true;
                    pausePlayers();
                    break;
            }
        }

    }

    public interface OnVoiceFinishedListener {
        void onFinished();
    }
}
