/*
 * Starts and stops voice broadcasts from two entry points that differ only in the prepare listener
 * and the isSequence flag. Both go through prepare, which releases any earlier player, makes a new
 * VoicePlayer on the application context, copies the front ad into place and asks VoiceContentMgr
 * to prepare the segments. The static voicePlayer and the playing flag are shared by all callers.
 * The stop methods swap the player's finished listener, then stop or release the player depending
 * on whether playback had begun, and clear the field.
 */
package com.dradenix.tcl.voice;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.data.weather.Advertisement;
import com.dradenix.tcl.data.weather.CityWeatherInfo;
import com.dradenix.tcl.data.weather.WeatherData;
import com.dradenix.tcl.util.CDialogManager;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.Util;
import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 语音播报入口：闹钟播报(startPlay)和主界面的播报按钮(play)。一次只有一个VoicePlayer，
 * 片段下载完成后由各自的OnPrepareFileListener合成并开始播放。
 */
public class PlayerUtil {
    static final String TAG = PlayerUtil.class.getSimpleName();

    /**
     * 当前的播放器，停止或释放后为null。准备监听器在下载结束时检查它
     */
    static VoicePlayer voicePlayer;

    /**
     * 正在响的闹钟通知的id(闹钟id+500)，由AlarmReceiver设置
     */
    public static int notificationId;

    /**
     * True only between setPlaying(true), which is called outside this class, and the next prepare
     * or stop; stopPlayer reads it to choose between stop and releasePlayers.
     */
    private static boolean playing;

    public static boolean isPlaying() {
        return playing;
    }

    public static void setPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    /**
     * 闹钟播报：播报内容包括报时片段，失败时广播com.dradenix.tcl.stop_play_voice关闭闹钟界面
     */
    public static void startPlay(Context context, VoicePlayer.OnVoiceFinishedListener listener) {
        MojiLog.debug(TAG, "startPlay");
        // isSequence is true here and false for the button; apart from the prepare listener, that
        // is the only difference between the two entry points.
        prepare(context, listener, new StopOnErrorPrepareListener(context), true);
    }

    /**
     * 播报按钮：缺少的片段由VoiceDownloadTask从天气数据给出的域名下载，然后播放，并驱动播报动画
     */
    public static void play(Activity activity, CDialogManager dialogManager, VoicePlayer.OnVoiceFinishedListener listener) {
        MojiLog.debug(TAG, "play");
        prepare(activity, listener, new AnimatedPrepareListener(activity), false);
    }

    /**
     * 闹钟界面的停止：停止播放，不再通知原来的结束监听
     */
    public static void stopPlay() {
        MojiLog.debug(TAG, "stopPlay");
        // Unlike stop, this neither cancels the alarm notification nor sends the stop broadcast.
        stopPlayer(new VoiceResetFinishedListener());
    }

    /**
     * 主界面的停止：同时取消闹钟通知，并关闭可能还开着的闹钟界面
     */
    public static void stop(Context context) {
        MojiLog.debug(TAG, "stop");
        // Zero means no alarm notification is showing; the field is reset so that a second stop
        // does not cancel it again.
        if (notificationId != 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            notificationId = 0;
        }
        Intent intent = new Intent("com.dradenix.tcl.stop_play_voice");
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        stopPlayer(new VoiceStopFinishedListener());
    }

    /**
     * 停止播放并换上给定的结束监听
     */
    private static void stopPlayer(VoicePlayer.OnVoiceFinishedListener finishedListener) {
        if (voicePlayer != null) {
            // The listener is swapped before stop, so any finish callback that stopping triggers
            // reaches the replacement and not the listener given at start.
            voicePlayer.setOnFinishedListener(finishedListener);
            if (playing) {
                voicePlayer.stop();
            } else {
                // 还在下载或合成，播放器尚未加载
                voicePlayer.releasePlayers();
            }
            voicePlayer = null;
        }
        // This runs even when no player exists, so the flag is false on every path out.
        setPlaying(false);
    }

    /**
     * 播放结束后释放播放器及其缓存文件
     */
    public static void release() {
        if (voicePlayer != null) {
            voicePlayer.releasePlayers();
            voicePlayer = null;
        }
    }

    private static void prepare(Context context, VoicePlayer.OnVoiceFinishedListener listener,
                                VoiceContentMgr.OnPrepareFileListener prepareListener, boolean isSequence) {
        // The player and the ad copy use the application context, which outlives the caller;
        // prepareVoiceFiles still receives the caller's own context.
        Context appContext = context.getApplicationContext();
        // 上一次的播放器先释放，它会删除缓存的mp3，所以片头广告要在之后复制
        if (voicePlayer != null) {
            voicePlayer.releasePlayers();
        }
        setPlaying(false);
        voicePlayer = new VoicePlayer(appContext, listener);
        copyFrontAd(appContext);
        VoiceContentMgr.getInstance(appContext).prepareVoiceFiles(context, isSequence, prepareListener);
    }

    /**
     * 语音资源：下载目录中已有语音片段
     */
    public static boolean hasVoiceResource() {
        // listFiles returns null when the directory is missing, so a fresh install gives false;
        // any entry counts, a subdirectory included.
        File[] files = new File(VoiceConstants.VOICE_DOWNLOAD_DIR).listFiles();
        return files != null && files.length > 0;
    }

    /**
     * 把已下载的片头广告voice_0复制为VoicePlayer读取的Front_ad.mp3，没有广告时不复制
     */
    private static void copyFrontAd(Context context) {
        // The ad comes from the city last shown, looked up by the index Gl keeps.
        CityWeatherInfo info = WeatherData.getCityInfo(Gl.getLastForceCityIndex());
        if (info == null || info.mAdvertisement == null) {
            return;
        }
        Advertisement.AdInfo adInfo = info.mAdvertisement.getAdInfo(Advertisement.TYPE_VOICE_FRONT);
        if (adInfo == null || adInfo.item == null || Util.isEmpty(adInfo.item.url)) {
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = VoiceContentMgr.getInstance(context).getAdStream(VoiceConstants.VOICE_0_PATH, adInfo.item.url);
            if (in == null) {
                return;
            }
            // MODE_PRIVATE truncates any Front_ad.mp3 left from before.
            out = context.openFileOutput("Front_ad.mp3", Context.MODE_PRIVATE);
            FileUtil.copy(in, out);
            out.flush();
        } catch (Exception e) {
            MojiLog.warn(TAG, e);
            // A failed copy deletes the file, so no partly written ad is left for the player.
            context.deleteFile("Front_ad.mp3");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                MojiLog.warn(TAG, e);
            }
        }
    }
}
