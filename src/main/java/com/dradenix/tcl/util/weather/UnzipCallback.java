/*
 * Acts only on unzip: it stores the md5 it receives as the default weather background md5 in Gl
 * and logs it. Both download callbacks do nothing.
 */
package com.dradenix.tcl.util.weather;

import com.dradenix.tcl.Gl;
import com.dradenix.tcl.util.DownloadSucessInterface;
import com.dradenix.tcl.util.log.MojiLog;

class UnzipCallback implements DownloadSucessInterface {

    final WeatherUpdater updater;

    UnzipCallback(WeatherUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onDownloadSuccess() {

    }

    @Override
    public void onDownloadFailed() {

    }

    @Override
    public void onUnzipSuccess(String md5) {
        Gl.setWeatherBgDefaultMd5(md5);
        MojiLog.debug("devlog", "unzipsucess:" + md5);
    }
}
