/*
 * Downloads one voice file on its own thread through DownLoadFile.download, naming it after the
 * url's last segment.
 */
package com.dradenix.tcl.util;

import com.dradenix.tcl.util.log.MojiLog;

import java.io.File;

/**
 * 下载语音广告文件到语音目录，文件名为 url 的最后一段
 */
public class DownLoadVoiceFile extends Thread {

    private final String mUrl;
    private final String mDestDir;

    public DownLoadVoiceFile(String url, String destDir) {
        mUrl = url;
        mDestDir = destDir;
    }

    @Override
    public void run() {
        File target = new File(mDestDir, DownLoadFile.getFileName(mUrl));
        boolean success = DownLoadFile.download(mUrl, target);
        // There is no callback; the result is only logged.
        MojiLog.debug("DownLoadVoiceFile", "download " + mUrl + (success ? " done" : " failed"));
    }
}
