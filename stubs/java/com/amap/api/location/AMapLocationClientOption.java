/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption, with the
 * obfuscated setter names the app calls: c = need address, b = once location, d = active Wi-Fi
 * scan, a = accept mock locations.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean wifiActiveScan = true;
    private boolean mockEnable = false;
    /**
     * Fixed at 2000 ms with no setter, so every request asks for updates at that rate, whereas the
     * SDK's option lets the app set the interval.
     */
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /** setNeedAddress: fill the address parts of each fix. */
    public AMapLocationClientOption c(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** setOnceLocation: stop after the first fix. */
    public AMapLocationClientOption b(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** setWifiActiveScan: the platform provider scans by itself, so this is only kept. */
    public AMapLocationClientOption d(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    /** setMockEnable: accept fixes from mock providers. */
    public AMapLocationClientOption a(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    boolean isMockEnable() {
        return mockEnable;
    }

    long getInterval() {
        return interval;
    }
}
