package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for the AMap location client, which positions through AMap's servers in the modes the
 * app sets. Here fixes come from Android's LocationManager: the GPS provider in Device_Sensors
 * mode or with GPS first in Hight_Accuracy mode (the only mode where GPS first counts), else the
 * network provider; each is handed on as an AMapLocation.
 */
public class AMapLocationClient implements LocationListener {
    private final LocationManager mManager;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        String provider = mOption.gpsFirst && mOption.mode == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                || mOption.mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mManager.requestLocationUpdates(provider, mOption.interval, 0, this, Looper.getMainLooper());
    }

    public void stopLocation() {
        mManager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.onLocationChanged(new AMapLocation(location));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
