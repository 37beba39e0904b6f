/*
 * Download callback for coupon files. Success is only logged, failure deletes the whole
 * Constants.WEATHER_AD_COUPON directory, and unzip events are ignored.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.data.Constants;
import com.dradenix.tcl.util.DownloadSucessInterface;
import com.dradenix.tcl.util.FileUtil;
import com.dradenix.tcl.util.log.MojiLog;

class CouponDownloadCallback implements DownloadSucessInterface {

    final WeatherUpdater updater;

    CouponDownloadCallback(WeatherUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onDownloadSuccess() {
        MojiLog.debug("devlog", "downloadCouponSuccess");
    }

    @Override
    public void onDownloadFailed() {
        // The whole directory is cleared here, not a single named file as in the sprite callbacks.
        FileUtil.deleteDirectory(Constants.WEATHER_AD_COUPON);
    }

    @Override
    public void onUnzipSuccess(String path) {

    }

}
