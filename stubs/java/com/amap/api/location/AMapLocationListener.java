package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (see AMapLocationClient): receives each fix.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
