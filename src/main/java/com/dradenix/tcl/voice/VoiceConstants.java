/*
 * Builds every voice directory from one root under Constants.sMojiDir; two of them are aliases
 * that tie a separate writer and reader to the same folder.
 */
package com.dradenix.tcl.voice;

import com.dradenix.tcl.data.Constants;

/**
 * 语音播报用到的目录，都在SD卡的应用目录下，每个路径都以"/"结尾，可直接拼接文件名
 */
public final class VoiceConstants {

    /**
     * The class holds only constants; the private constructor keeps it from being instantiated.
     */
    private VoiceConstants() {
    }

    /**
     * 语音数据根目录
     */
    public static final String VOICE_DIR = Constants.sMojiDir + "voice/";

    /**
     * 下载的语音片段（逐个下载，或由语音资源包VoiceRes.zip解压得到）
     */
    public static final String VOICE_DOWNLOAD_DIR = VOICE_DIR + "download/";

    /**
     * VoiceDownloadTask的下载目录。VoiceContentMgr从VOICE_DOWNLOAD_DIR读取下载的片段，所以两者必须相同
     */
    public static final String VOICE_FILE_DIR = VOICE_DOWNLOAD_DIR;

    /**
     * 合成前复制出的片段
     */
    public static final String VOICE_CACHE_DIR = VOICE_DIR + "cache/";

    /**
     * 片头语音广告voice_0，播放前复制为应用私有的Front_ad.mp3
     */
    public static final String VOICE_0_PATH = VOICE_DIR + "ad0/";

    /**
     * 片尾语音广告voice_1
     */
    public static final String VOICE_1_PATH = VOICE_DIR + "ad1/";

    /**
     * 合成时读取片尾广告的目录，WeatherUpdater把voice_1下载到VOICE_1_PATH，所以两者必须相同
     */
    public static final String AD_DIR = VOICE_1_PATH;
}
