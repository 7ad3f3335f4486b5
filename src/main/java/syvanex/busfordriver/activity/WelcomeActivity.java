/*
 * Splash screen that, when the stored loginState is "1", logs in again silently with the saved
 * phone number and stored hashed password. It then fetches driver info with the returned token and
 * stores it, and otherwise it goes straight to a one-second timer. backResult chains the two
 * requests by switching method from the sign-in path to the driver-info path and calling
 * executeReq again. A failed reply clears the stored data. When the timer reports index 0,
 * loginState is read again to choose HomeActivity or LoginAccountActivity, and the screen
 * finishes.
 */
package syvanex.busfordriver.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.autoupdatesdk.UICheckUpdateCallback;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.UsersInfo;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.JSONHelper;
import syvanex.busfordriver.util.LaunchingTimingTask;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements
		LaunchingTimingTask.TimingTaskListener,AccountsFactory.PersonCenterListener {

	/**
	 * Taken from the data field of the sign-in reply, then sent with the info request and stored
	 * with the user info.
	 */
	private String token;


	private View view;
	private final static String TAG = WelcomeActivity.class.getSimpleName();
	private String method;
	// 工厂类
	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.welcome, null);
		ImageView bg = (ImageView) findView(R.id.bgImg, view);
		bg.setBackgroundDrawable(getResources()
				.getDrawable(R.mipmap.welcome));
		return view;
	}

	@Override
	protected void initRecourse() {
        //将当前Activity添加到 容器集合中去，以便后向遍历
		AssistantUtil.AddActivityList(this);

		//初始化工厂类
		this.poolManager.start();
		this.mFactory = new AccountsFactory(this.mTaskData, this.poolManager);
		this.mFactory.setmCenterListener(this);
		this.mAccount = mFactory.requestData();
		// Always starts at the sign-in path; backResult moves it on to the info path after a
		// successful login.
		this.method = "Extra/Driver/passwordsignin/";
        String loginState= mUtil.queryData(WelcomeActivity.this, "loginState");
		Log.i(TAG, "loginState->"+loginState);
		// A null loginState or any value other than "1" skips the login and only starts the timer.
		if(loginState!=null){
			if(loginState.equals("1")){
				executeReq();
			}
			else{
				initData();
			}
		}
		else{
			initData();
		}

	}

	@Override
	protected void executeReq() {
		// 传Url路径
		mFactory.setCookieValue("");
		mFactory.setMethod(method);
		mFactory.setParams(getNameValuePair());
		mAccount.init();
	}

	/**
	 * 生成表单数据
	 * @return
	 */
	private List<NameValuePair> getNameValuePair() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The phone number and hashed password come from local storage, not from user input.
		String phoneNum= mUtil.queryData(WelcomeActivity.this,"mobile");
		String deviceId = mUtil.getLocalPhDeviceId(this);
		Log.i(TAG,"deviceId->"+deviceId);
		// 密码登录接口
		if (this.method.equals("Extra/Driver/passwordsignin/")) {

			//本地保存的加密密码
			String md5Pw=mUtil.queryData(WelcomeActivity.this,"personPsw");
			params.add(new BasicNameValuePair("uid", phoneNum));
			params.add(new BasicNameValuePair("device", deviceId));
			params.add(new BasicNameValuePair("psw", md5Pw));
		}
		//获取用户信息
		else if (this.method.equals("Personal/Driver/get_driver_info/")) {
			params.add(new BasicNameValuePair("uid", phoneNum));
			params.add(new BasicNameValuePair("token", this.token));
		}
		return params;
	}

	/**
	 * 接收请求之后所返回的任务处理
	 */

	@Override
	public void backResult(String res,int target) throws JSONException, Exception {
		if (target == 0) {
            // Only target 0 is handled. An empty or integer-only reply is treated as a failure,
            // which clears the stored data before the timer starts.
            if(!"".equals(res)&& !Validator.isInteger(res)){
				JSONObject json = new JSONObject(res);
				boolean success = json.getBoolean("success");
				if (true == success) {
					// 登录成功
					// 若是密码登录接口
					if (this.method.equals("Extra/Driver/passwordsignin/")) {
						// 登录信息
						this.token =json.get("data").toString();
						// method must change before executeReq so that getNameValuePair builds uid
						// plus token instead of the sign-in form.
						this.method = "Personal/Driver/get_driver_info/";
						executeReq();
					}
					// 获取用户信息
					else if (this.method.equals("Personal/Driver/get_driver_info/")) {
						//将用户信息和加密后的密码保存到本地
						String md5Pw = mUtil.queryData(WelcomeActivity.this, "personPsw");
						UsersInfo mInfo = JSONHelper.parseObject(json
								.get("data").toString(), UsersInfo.class);
						mUtil.storeUsersInfo(mInfo, WelcomeActivity.this,
								token, md5Pw);
						this.initData();
					}
				} // 登录失败
				else {
					// Clears the stored data before the timer starts, so backResult(int) reads
					// loginState only after the clear.
					mUtil.clearData(WelcomeActivity.this);
					this.initData();
				}
			}
			else{
				Log.i(TAG,"自动登录更新信息失败");
				mUtil.clearData(WelcomeActivity.this);
				this.initData();
			}
		}


	}
	/**
	 * 延迟倒计时结束后跳转
	 */
	@Override
	public void backResult(int index) {

		// Only index 0 triggers navigation; any other index is ignored.
		if (index == 0) {

			String loginState = mUtil.queryData(this, "loginState");
			if("1".equals(loginState))
				openActivity(HomeActivity.class);
			else
				openActivity(LoginAccountActivity.class);
			finish();
		}
	}

	@Override
	protected void initData() {
		// Sets one total second at 1000 ms per tick with no heartbeat; the listener is attached
		// right after startScroll.
		mTimingTask.setTotalSec(1);;
		mTimingTask.setHeartbeat(false);
		mTimingTask.setPerSecond(1000);
		mTimingTask.startScroll();
		mTimingTask.setmListener(this);

	}

	@Override
	protected void handlerPassMsg(int target, Object obj) {

	}

	/**
	 * 检测AppUpdate版本更新信息
	 */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		/**
		 * Repeats the same loginState branching as initRecourse, either logging in again or going
		 * straight to the timer.
		 */
		@Override
		public void onCheckComplete() {
			String loginState = mUtil.queryData(WelcomeActivity.this, "loginState");
			Log.i(TAG, "loginState->" + loginState);
			if (loginState != null) {
				if (loginState.equals("1")) {
					executeReq();
				} else {
					initData();
				}
			}
			else{
				initData();
			}
		}

	}
}
