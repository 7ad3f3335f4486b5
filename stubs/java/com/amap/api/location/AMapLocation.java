package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (see AMapLocationClient): a device fix, error code 0.
 */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return 0;
    }
}
