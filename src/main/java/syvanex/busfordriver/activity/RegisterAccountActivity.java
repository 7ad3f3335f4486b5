/*
 * Runs the driver sign-up screen, where a phone number, password and SMS code are entered and two
 * kinds of request go out through AccountsFactory. A click on the code link or the register button
 * sets the field method to one of two endpoint paths, shows a progress dialog and calls
 * executeReq. executeReq builds the form from that same method, and backResult reads method again
 * to decide how to treat the JSON reply. A successful SMS request starts a one-second countdown
 * driven by messages to handlerPassMsg. A successful registration shows a dialog that returns the
 * phone number and password to the caller.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountActivity extends BaseActivity implements
		View.OnClickListener,AccountsFactory.PersonCenterListener {

	private EditText inputPhoneNum;
	private EditText inputPwNum;
	private EditText inputCodeNum;

	private TextView getVlidateCode;
	private Button rgRegister;
	private View view;
	private InputMethodManager imm;
	private TextView mTitle;

	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds left in the resend countdown; the timer task decrements it and stopTimer resets it
	 * to 60.
	 */
	private int countIndex = 60; // 计时秒数

	/**
	 * Set by loadingProgressDialog before each request and dismissed at the top of backResult, so
	 * a reply is expected only after onClick has started a request.
	 */
	private Dialog progressDialog = null;



	private final static String TAG = RegAccountActivity.class.getSimpleName();
	/**
	 * Endpoint path of the request in flight, shared by getNameValuePair and backResult, so it
	 * must not change between sending and the reply arriving.
	 */
	private String method;
	// 工厂类
	private AccountsFactory mFactory;
	private AccountsFactory.GenericAccount mAccount;

	@Override
	protected View initView() {
		view = getLayoutInflater().inflate(R.layout.register, null);


		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		mTitle.setText(getString(R.string.register));
		ImageView mBack = (ImageView) view.findViewById(R.id.toolbar_back);
		mBack.setOnClickListener(this);


		/* 获取软键盘的对象 */
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


		inputPhoneNum = (EditText) findView(R.id.rgPhoneNum, view);
		inputPwNum = (EditText) findView(R.id.rgPwNum, view);
		inputCodeNum = (EditText) findView(R.id.rgCode, view);
		getVlidateCode = (TextView) findView(R.id.getVlidateCode, view);
		rgRegister = (Button) findView(R.id.rgRegister, view);
		rgRegister.setOnClickListener(this);
		getVlidateCode.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initRecourse() {
		// 将当前Activity添加到 容器集合中去，以便后向遍历
		AssistantUtil.AddActivityList(this);

		// 开启线程
		poolManager.start();

		// 初始化工厂类
		mFactory = new AccountsFactory(mTaskData, poolManager);
		mFactory.setmCenterListener(this);
		// executeReq later calls init on this account after it sets the method and params on the
		// factory.
		mAccount = mFactory.requestData();
		fous();
	}

	@Override
	public void onClick(View v) {
		/** 单击手机的任何View元素 请把软键盘隐藏 **/
		hideSoftKeyboard();

		switch (v.getId()) {
		case R.id.toolbar_back:
			this.onBackPressed();
			break;
		// 获取验证码
		case R.id.getVlidateCode:
			String phoneNum = inputPhoneNum.getText().toString().trim();
			// Only the trimmed length is checked, so a 10-character entry is rejected here and no
			// request is sent.
			if (phoneNum.equals("") || phoneNum.length() != 11) {
				showToast("手机格式不正确，请检查");
			} else {
				method = "Extra/Driver/regist_sendsms/";
				// 进度条
				loadingProgressDialog("加载中...");
				executeReq();
			}

			break;
		// 注册
		case R.id.rgRegister:
			// regAccountChecking shows its own toast for the first failed field, so a failed check
			// needs no further handling here.
			if (true == this.regAccountChecking()) {
				method = "Extra/Driver/regist_submit/";
				// 进度条
				loadingProgressDialog("注册中...");
				executeReq();
			}
			break;
		default:
			break;

		}
	}

	/** 使用工厂类异步处理网络请求 **/
	@Override
	protected void executeReq() {
		// 传Url路径
		mFactory.setCookieValue("");
		// The params are built from method, so method must be set before this call; mAccount.init
		// then sends the request, and the reply comes back through backResult.
		mFactory.setMethod(method);
		mFactory.setParams(getNameValuePair());
		mAccount.init();
	}

	/**
	 * 生成表单数据
	 * 
	 * @return
	 */
	private List<NameValuePair> getNameValuePair() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		String phoneNum = inputPhoneNum.getText().toString().trim();
		String pwNum = inputPwNum.getText().toString().trim();
		String codeNum = inputCodeNum.getText().toString().trim();
		// Read on every call, but the device id is sent only with the submit request.
		String deviceId = mUtil.getLocalPhDeviceId(this);

		// 注册提交接口
		if (method.equals("Extra/Driver/regist_submit/")) {

			// 密码加密
			String md5Pw = mUtil.getMD5(pwNum);

			// Submit sends the trimmed phone as uid, the device id, the MD5 of the trimmed
			// password and the entered code.
			params.add(new BasicNameValuePair("uid", phoneNum));
			params.add(new BasicNameValuePair("device", deviceId));
			params.add(new BasicNameValuePair("pwd", md5Pw));
			params.add(new BasicNameValuePair("code", codeNum));

		}
		// 获取验证码接口
		else {
			// Any other method, meaning the SMS request, sends only uid.
			params.add(new BasicNameValuePair("uid", phoneNum));
		}
		Log.i(TAG, "phoneNum->" + phoneNum);
		return params;
	}

	/**
	 * 异步返回结果，解析json返回的信息
	 */
	@Override
	public void backResult(String res, int target) throws JSONException,
			Exception {
		// Dismissing first closes the dialog on every outcome, including a JSONException thrown by
		// the parsing below.
		progressDialog.dismiss();
		this.hideSoftKeyboard();
        // An empty reply or one that is only an integer is treated as a failed request and gets
        // the generic alert; a usable reply with a target other than 0 only closes the dialog.
        if(!"".equals(res)&& !Validator.isInteger(res)){
			if (target == 0) {
				JSONObject json = new JSONObject(res);

				// 请求成功
				boolean success = json.getBoolean("success");
				if (true == success) {
					// 如果是提交信息
					if (method.equals("Extra/Driver/regist_submit/")) {
						this.registerAlertDialg("注册成功", 1);
					}
					// 发送短信成功
					else if (method.equals("Extra/Driver/regist_sendsms/")) {
						showToast("验证码发送成功，请注意查收");
						// Disabling the link before message 3 starts the countdown stops a second
						// SMS request while the timer runs.
						getVlidateCode.setClickable(false);
						msg = mHandler.obtainMessage(3, 1, 1, "");
						mHandler.sendMessage(msg);
					}

				} else {
					// 出现错误
					json.getInt("errorCode");
					// getInt on the line above throws JSONException if errorCode is absent or not
					// numeric, and in that case this toast is never shown.
					String errorData = json.get("errorMsg")
							.toString();
					showToast(errorData);
				}
			}
		}
		else{
			//初始化操作结果弹出框类
			mUtil.genericAlertDialg(this, this.getString(R.string.reqFail), 0);
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// Both references are nulled so that case 3 of handlerPassMsg builds a new Timer; a
		// cancelled Timer cannot schedule again.
		if (this.timer != null) {
			timer.cancel();
			timer = null;
		}

		if (this.task != null) {
			task.cancel();
			task = null;
		}

		this.countIndex = 60;
	}

	/**
	 * 接受来自Mhandler传递来的消息
	 */
	@Override
	protected void handlerPassMsg(int target, Object obj) {
		// The target codes are: 1 shows the remaining seconds, 2 ends the countdown, 3 starts it,
		// and 4 shows a toast and then starts it.
		switch (target) {
		case 1:
			getVlidateCode.setText(countIndex + "s");
			break;

		case 2:
			stopTimer();
			getVlidateCode.setText(R.string.ForgetPW_rugetvalidate); // 获取验证码
			getVlidateCode.setClickable(true);

			break;

		case 3:
			// The Timer is created only if none exists, and the braced block after it always runs,
			// so each message 3 schedules a new task.
			if (timer == null)
				timer = new Timer();
			{
				task = new TimerTask() {
					public void run() {

						// run executes on the Timer thread, so it only posts what values and
						// leaves the view changes to mHandler. Starting from 60, the task fires at
						// once and every 1000 ms after that, posting 1 with 59, 58 and so on down
						// to 0. The next tick posts 2, which restores the link.
						Message msg = new Message();
						if (countIndex == 0)
							msg.what = 2;
						else {
							--countIndex;
							msg.what = 1;
						}
						mHandler.sendMessage(msg);
					}
				};

				if (timer != null && task != null)
					timer.schedule(task, 0, 1000);
			}
			break;
		// Does the same as the SMS-success branch of backResult, except for the toast text.
		case 4:
			showToast(this.getString(R.string.verifiCodeSucess));
			getVlidateCode.setClickable(false);
			msg = mHandler.obtainMessage(3, 1, 1, "");
			mHandler.sendMessage(msg);

		}
	}
	/**
	 * 用来获取焦点
	 */
	private void fous() {
		// 获取光标获得焦点
		inputPhoneNum.setFocusable(true);
		inputPhoneNum.setFocusableInTouchMode(true);

		// The phone field is made focusable and focused before the keyboard is forced open on it.
		inputPhoneNum.requestFocus();
		// 强制把软键盘打开
		imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
		// 切换软键盘的显示状态
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftKeyboard() {
		// Hides the keyboard whichever of the three fields owns it.
		imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(inputPwNum.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(inputCodeNum.getWindowToken(), 0);
	}

	/** 注册验证 **/
	private boolean regAccountChecking() {
		// Checks run in order and stop at the first failure with a toast. For example, an
		// 11-character phone with a password rejected by Validator.isPassword clears the password
		// field.
		boolean checkPassed = false;

		String phoneNum = inputPhoneNum.getText().toString().trim();
		String pwNum = inputPwNum.getText().toString().trim();
		String codeNum = inputCodeNum.getText().toString().trim();

		if (phoneNum.equals(""))
			showToast("手机号不能为空");
		else if (phoneNum.length() != 11)
			showToast("手机格式不正确");
		else if (pwNum.equals("")) {
			showToast("密码不能为空，请检查");
		} else if (!Validator.isPassword(pwNum)) {
			showToast("密码长度至少为6位的数字或字母");
			inputPwNum.setText("");
		} else if (codeNum.equals("")) {
			showToast("验证码不能为空");
		} else {
			checkPassed = true;
		}
		return checkPassed;
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, unlike the two dialog confirm handlers.
		this.hideSoftKeyboard();
		this.finish();
	}

	/**
	 * 显示进度条
	 * 
	 * @param loadingMsg
	 */
	private void loadingProgressDialog(String loadingMsg) {
		progressDialog = mUtil.ShowMyDialog(this, loadingMsg);
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 每次销毁前隐藏软件盘 **/
		this.hideSoftKeyboard();
		// Stops the timer so that its task does not keep posting messages after the activity is
		// destroyed.
		this.stopTimer();
	}

	/**
	 * 离开注册提示框
	 * 
	 * @param context
	 * @param msg
	 */
	public void exitRegAlertDialg(Context context, String msg) {
		final boolean isLightTheme;
		// Theme index 0 selects the light dialog style.
		if (ThemeManager.getInstance().getCurrentTheme() == 0)
			isLightTheme = true;
		else
			isLightTheme = false;
		;

		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// 确认的按钮响应
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);

				// Confirming leaving returns RESULT_OK with empty phoneNum and pwNum values.
				intent = new Intent();
				bundle.putString("phoneNum", "");
				bundle.putString("pwNum", "");
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}

			// 取消的按钮响应
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);

			}
		};
		builder.message(msg).title("提示框")
				.positiveAction("确认").negativeAction("取消");

		DialogFragment fragment = DialogFragment.newInstance(builder);
		// context must be an AppCompatActivity, or the cast throws ClassCastException.
		fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
	}
	/**
	 * 注册弹出框
	 * 
	 * @param msg
	 * @param isSuccess
	 */
	public void registerAlertDialg(String msg, final int isSuccess) {

		final boolean isLightTheme;
		if (ThemeManager.getInstance().getCurrentTheme() == 0)
			isLightTheme = true;
		else
			isLightTheme = false;
		;

	   SimpleDialog.Builder builder = new SimpleDialog.Builder(
				isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
			@Override
			protected void onBuildDone(com.rey.material.app.Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// 确认的按钮响应
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);

				// The fields are read when confirm is clicked, so the caller gets their trimmed
				// contents at that moment, with the password in plain text.
				String phoneNum = inputPhoneNum.getText().toString().trim();
				String pwNum = inputPwNum.getText().toString().trim();

				intent = new Intent();
				bundle.putString("phoneNum", phoneNum);
				bundle.putString("pwNum", pwNum);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}

			// 取消的按钮响应
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);

			}
		};
		// Only a positive action is set, so the dialog closes only through confirm, which finishes
		// the activity.
		builder.message(msg).title("提示框")
				.positiveAction("确认");

		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
}
