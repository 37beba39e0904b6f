/*
 * Download callback for one sprite icon file. On failure it deletes Constants.WEATHER_AD_SPRITE
 * plus spriteName, which is the same directory the background callback cleans. Success is only
 * logged, and unzip is ignored.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.util.DownloadSucessInterface;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.log.MojiLog;

class SpriteIconDownloadCallback implements DownloadSucessInterface {

    final WeatherUpdater updater;
    final String spriteName;

    SpriteIconDownloadCallback(WeatherUpdater updater, String spriteName) {
        this.updater = updater;
        this.spriteName = spriteName;
    }

    @Override
    public void onDownloadSuccess() {
        MojiLog.debug("devlog", "downloadSpriteIconSuccess");
    }

    @Override
    public void onDownloadFailed() {
        // Only this one file is removed, so other sprites in the directory survive.
        FileUtil.deleteFile(Constants.WEATHER_AD_SPRITE + spriteName);
    }

    @Override
    public void onUnzipSuccess(String path) {
    }

}
