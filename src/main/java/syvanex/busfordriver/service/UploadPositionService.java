/*
 * Reports the driver's GPS position to the server from a background service. On creation it starts
 * a worker pool, restores the last accepted coordinates from preferences and starts location
 * updates. Each successful fix goes to executeReq, which decides whether to upload, and
 * executeUploadingReq sends the request through the accounts factory. A successful server reply
 * becomes the new reference point, both in memory and in preferences, so the distance check
 * survives a restart. Bound clients get a stub that records one callback.
 */
package syvanex.busfordriver.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import syvanex.busfordriver.ICallback;
import syvanex.busfordriver.IMyService;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.factory.LocbasedServiceFactory;
import syvanex.busfordriver.net.ThreadPoolManager;
import syvanex.busfordriver.net.ThreadPoolTaskData;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPositionService extends Service {
	private static final String TAG = UploadPositionService.class
			.getSimpleName();
	private LocbasedServiceFactory mLocFactory;
	private LocbasedServiceFactory.LocationService mLocService;
	public AssistantUtil mUtil = null;
	public SharedPreferences settings = null;
	public SharedPreferences.Editor editor = null;
	/**
	 * Holds the last position the server accepted, not the first fix; 0 in both coordinates means
	 * none has been recorded yet.
	 */
	private double firstLocationLat = 0;
	private double firstLocationLng = 0;
	public ThreadPoolManager poolManager;
	public ThreadPoolTaskData mTaskData;
	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;
	private ICallback mCallbacks = null;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service is Binded");
		return new ServiceImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service is onCreate");
		poolManager = new ThreadPoolManager(ThreadPoolManager.TYPE_FIFO, 5);
		// This one task object and the pool are both passed to the accounts and location factories
		// built below.
		mTaskData = new ThreadPoolTaskData("");
		poolManager.start();
		settings = getSharedPreferences("BUSForDriver_Users_info", MODE_PRIVATE);
		editor = settings.edit();
		// Coordinates are stored as strings, and the default "0" means there was no earlier
		// upload.
		firstLocationLat = Double.valueOf(settings.getString("firstLat", "0"));
		firstLocationLng = Double.valueOf(settings.getString("firstLng", "0"));
		mUtil = AssistantUtil.getInstance();
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mAccount = mFactory.requestData();
		mLocFactory = new LocbasedServiceFactory(mTaskData, poolManager, this);
		mLocService = mLocFactory.location();
		mLocFactory.setWifi(true);
		mLocService.init();
		mLocService.startLbsLocation();
		// 获取位置
		mLocFactory.setmLocServiceListener(new LocbasedServiceFactory.LocationServiceListener() {

			@Override
			public void backLocationResult(AMapLocation amapLocation,
					int isSuccess) {
				// Only fixes reported with isSuccess 1 are passed on; all others are ignored.
				if (1 == isSuccess) {
					executeReq(amapLocation.getLatitude(),
							amapLocation.getLongitude(), amapLocation.getBearing());
				}
			}
		});
	}

	private void executeReq(final double lastLat, final double lastLng,final float bearing) {
		Log.i(TAG, "lastLat->" + lastLat + ":lastLng->" + lastLng);
		Log.i(TAG, "firstLocationLat->" + firstLocationLat + ":firstLocationLng->"
				+ firstLocationLng);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String uid = mUtil.queryData(this, "mobile");
		String token = mUtil.queryData(this, "token");
		String id = mUtil.queryData(this, "Id");
		String time = AssistantUtil.getCurrentHmsDate();
		float computeDistance = 0.0f;
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		// 时间
		params.add(new BasicNameValuePair("time", time));
		// 方向
		params.add(new BasicNameValuePair("diretion", ""+bearing));	
		// 最新纬度
		params.add(new BasicNameValuePair("lat", lastLat + ""));
		// 最新经度
		params.add(new BasicNameValuePair("lng", lastLng + ""));
		// 补充 司机id
		params.add(new BasicNameValuePair("driverid", id));
		// Uploads are limited by movement: the straight-line distance in meters from the last
		// accepted point is sent as speed and triggers an upload only above 100. For example, 150
		// m uploads, while 80 m sends nothing and leaves the reference point unchanged. If exactly
		// one stored coordinate is 0, neither branch runs and nothing is sent.
		if (firstLocationLat != 0 && firstLocationLng != 0) {
			LatLng mFirstLatLng = new LatLng(firstLocationLat, firstLocationLng);
			LatLng mLastLatLng = new LatLng(lastLat, lastLng);
			computeDistance = AMapUtils.calculateLineDistance(mFirstLatLng,
					mLastLatLng);
			params.add(new BasicNameValuePair("speed", computeDistance + ""));
			// 位移大于100米 立刻上传
			if (computeDistance > 100) {
				executeUploadingReq(params, lastLat, lastLng);
			}
		} else if (firstLocationLat == 0 && firstLocationLng == 0) {
			params.add(new BasicNameValuePair("speed", "0"));
			executeUploadingReq(params, lastLat, lastLng);
		}
	}

	private void executeUploadingReq(final List<NameValuePair> params,
			final double lastLat, final double lastLng) {
		Log.i(TAG, "executeUploadingReq->");
		// Before init is called, the factory is set up again on every upload with an empty cookie,
		// the GPS method path and the new parameters.
		mFactory.setCookieValue("");
		mFactory.setMethod("Personal/Driver/put_driver_gps/");
		mFactory.setParams(params);
		mAccount.init();
		mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
			@Override
			public void backResult(String result, int target)
					throws JSONException, Exception {
				// Empty or purely integer replies are skipped; only a JSON reply with success true
				// for target 0 moves the reference point.
				if (!"".equals(result) && !Validator.isInteger(result)) {
					if (0 == target) {
						JSONObject json = new JSONObject(result);
						boolean success = json.getBoolean("success");
						if (true == success) {
							// The coordinates captured for this upload, not any later fix, become
							// the new reference, and commit writes them synchronously.
							firstLocationLat = lastLat;
							firstLocationLng = lastLng;
							editor.putString("firstLat", firstLocationLat + "");
							editor.putString("firstLng", firstLocationLng + "");
							editor.commit();
							Log.i(TAG, "data->" + json.get("data").toString());
						}
					}
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service is onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed, so reporting
		// resumes.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "Service is onUnbind");
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (poolManager != null) {
			poolManager.stop();
		}
		if (mLocService != null) {
			mLocService.stopLbsLocation();
		}
	}

	public class ServiceImpl extends IMyService.Stub {

		@Override
		public void backResult(int msg) throws RemoteException {
			Log.i(TAG, "backResult=" + msg);
		}

		@Override
		public void register(ICallback listen) throws RemoteException {
			Log.i(TAG, "register");
			// Only the latest registered callback is kept; each call replaces the previous one.
			mCallbacks = listen;
		}

	}
}
