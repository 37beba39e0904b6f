/*
 * Download callback for one sprite background file. Success is only logged, unzip is ignored, and
 * a failed download deletes that file from the sprite directory.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.util.DownloadSucessInterface;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.log.MojiLog;

class SpriteBgDownloadCallback implements DownloadSucessInterface {

    final WeatherUpdater updater;
    final String bgName;

    SpriteBgDownloadCallback(WeatherUpdater updater, String bgName) {
        this.updater = updater;
        this.bgName = bgName;
    }

    @Override
    public void onDownloadSuccess() {
        MojiLog.debug("devlog", "downloadSpriteBgSuccess");
    }

    @Override
    public void onDownloadFailed() {
        // The path is plain concatenation, so the constant must end with a separator or bgName
        // must begin with one.
        FileUtil.deleteFile(Constants.WEATHER_AD_SPRITE + bgName);
    }

    @Override
    public void onUnzipSuccess(String path) {
    }

}
