package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (see AMapLocationClient): the options the app sets. Address
 * lookup, caching and Wi-Fi scans need AMap's servers and are left out.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Battery_Saving;
    boolean gpsFirst;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public void setLocationCacheEnable(boolean cacheEnable) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }
}
