/*
 * Wraps the AMap location client so callers receive position fixes through
 * LocationServiceListener. A LocationService obtained from location() must first have init called,
 * which builds the client on the application context and registers the service as its listener.
 * startLbsLocation then picks a location mode from the factory's isGps and isWifi flags and starts
 * periodic updates, and stopLbsLocation ends them and releases the client. Each update is reduced
 * to either a location with code 1 or null with code -1.
 */
package syvanex.busfordriver.factory;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import syvanex.busfordriver.net.ThreadPoolManager;
import syvanex.busfordriver.net.ThreadPoolTaskData;
import syvanex.busfordriver.util.AssistantUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * 位置服务（LBS）     
 */
public class LocbasedServiceFactory extends LocbasedServiceAbsFactory{

    private static final String TAG = AssistantUtil.makeLogTag(LocbasedServiceFactory.class);

    private ThreadPoolTaskData mTaskData;
    private ThreadPoolManager poolManager;
    private List<NameValuePair> params;
    private String method;
    private String cookieValue;
    private Context context;
    public LocbasedServiceListener mServiceListener;
    public LocationServiceListener mLocServiceListener;
    /**
     * Both flags are read only when startLbsLocation runs, so setGps and setWifi must be called
     * before it; both default to false, which selects the device-sensor mode.
     */
    private boolean isGps = false;
    private boolean isWifi = false;

    /**
     * @Description: 位置服务回调接口
     */
    public interface LocbasedServiceListener {

        /**
         * 通用的获取数据后的返回
         * @throws Exception 
         * @throws JSONException 
         */
        void backResult(String result,int what)
                throws JSONException, Exception;
    }

    /**
     * 高德地图定位监听
     */
    public interface LocationServiceListener {

        void backLocationResult(AMapLocation loc, int what);

    }

    /**
     * 位置信息  level2
     */
    public class LocationService extends LocationBaseFactory implements AMapLocationListener {

        private AMapLocationClientOption mLocationOption;
        private AMapLocationClient mlocationClient;

        @Override
        public void init() {
            // Passing the application context means the client holds that context rather than the
            // caller's. init must run before startLbsLocation, which dereferences both fields
            // created here.
            mlocationClient = new AMapLocationClient(context.getApplicationContext());
            mlocationClient.setLocationListener(this);
            mLocationOption = new AMapLocationClientOption();
        }

        /**
         * The same option object is reconfigured on each call and applied to the client just
         * before startLocation, with a fixed request interval of 10000 ms.
         */
        public void startLbsLocation() {
            //需要获得详细地址
            mLocationOption.setNeedAddress(true);
            // 设置是否使用缓存
            mLocationOption.setLocationCacheEnable(false);
            // isGps takes precedence: if both flags are true, GPS-first high-accuracy mode is used
            // and active Wi-Fi scanning is not turned on; if neither is true, Device_Sensors mode
            // is used.
            if(true == isGps) {
                //设置是否GPS定位
                mLocationOption.setGpsFirst(true);
                //设置为高精度模式, GPS优先只在此模式下有效
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            } else if(true == isWifi) {
                //设置wifi主动扫描
                mLocationOption.setWifiActiveScan(true);
                //设置为省电模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            } else {
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            }
            //设置定位请求时间
            mLocationOption.setInterval(10000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
        public  void stopLbsLocation() {
            // The null check makes repeated calls harmless; afterwards the client is gone, so init
            // must run again before another startLbsLocation.
            if (null != mlocationClient) {
                mlocationClient.stopLocation();
                mlocationClient.onDestroy();
                mlocationClient = null;
                mlocationClient = null;
            }
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location or a non-zero error code becomes backLocationResult(null, -1); only
            // error code 0 passes the location on, with code 1. mLocServiceListener must be set
            // before updates start.
            if (null != amapLocation) {
                if (amapLocation.getErrorCode() == 0) {
                    mLocServiceListener.backLocationResult(amapLocation, 1);
                } else {
                    // 定位失败
                    mLocServiceListener.backLocationResult(null, -1);
                }
            } else {
                mLocServiceListener.backLocationResult(null, -1);
            }
        }
    }

    /**
     * @Description: 抽象基本工厂 location level
     */
    public abstract class LocationBaseFactory {

        /**
         * 每个node开始就需要初始化
         */
        protected abstract void init();
    }

    /**
     *  提供一个位置服务对象
     */
    @Override
    public LocationService location() {
        // Returns a new, uninitialised service on each call; each one creates its own client in
        // init.
        return new LocationService();
    }

    /**
     * The context is only used in LocationService.init, to obtain the application context.
     */
    public LocbasedServiceFactory(ThreadPoolTaskData mTaskData, ThreadPoolManager poolManager, Context context) {
        super();
        this.mTaskData = mTaskData;
        this.poolManager = poolManager;
        this.context = context;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue) {
        this.cookieValue = cookieValue;
    }

    public void setmLocServiceListener(LocationServiceListener mLocServiceListener) {
        this.mLocServiceListener = mLocServiceListener;
    }

    public void setmServiceListener(LocbasedServiceListener mServiceListener) {
        this.mServiceListener = mServiceListener;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean isGps) {
        this.isGps = isGps;
    }

    public boolean isWifi() {
        return isWifi;
    }

    public void setWifi(boolean isWifi) {
        this.isWifi = isWifi;
    }
}
