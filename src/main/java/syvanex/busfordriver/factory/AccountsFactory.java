/*
 * Runs account network requests on a shared thread pool and hands each response to one listener on
 * the looper thread the factory was built on. Each product returned by the factory methods is an
 * inner object. When its init is called, it copies the factory's current url, params or files, and
 * cookie into the single shared ThreadPoolTaskData and queues it with the pool manager. The task's
 * onReady callback wraps the response in a Message whose what code identifies the product, and
 * MyHandler turns that code into the what argument of PersonCenterListener.backResult. Setters
 * must therefore be called before init, and the listener must be set before results arrive.
 */
package syvanex.busfordriver.factory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import syvanex.busfordriver.net.ThreadPoolManager;
import syvanex.busfordriver.net.ThreadPoolTaskData;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class AccountsFactory extends AccountAbstractFactory {

	private static final String TAG = "AccountsFactory";

	private ThreadPoolTaskData mTaskData;

	private ThreadPoolManager poolManager;

	private String method;

	private List<NameValuePair> params;

	private Map<String, String> upLoadingParams = null;
	private Map<String, File> files = null;

	/**
	 * The looper is captured at construction, so the factory must be built on a thread that has a
	 * Looper, such as the main thread; handler callbacks and listener calls then run on that
	 * thread.
	 */
	public Looper looper = Looper.myLooper();
	public MyHandler mHandler = new MyHandler(looper);

	public PersonCenterListener mCenterListener;// 回调接口

	/**
	 * Shared by all products and overwritten on every onReady; it only carries the latest message
	 * to sendMessage.
	 */
	public Message msg = null;

	private String cookieValue;

	/**
	 * @Description: 回调接口
	 */
	public interface PersonCenterListener {

		/**
		 * 通用的获取数据后的返回
		 * 
		 * @throws Exception
		 * @throws JSONException
		 */
		void backResult(String result, int what) throws JSONException,
				Exception;
	}

	public class GenericAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {

		@Override
		public void init() {
			// Reads the factory's fields at call time, so setMethod, setParams and setCookieValue
			// must come first; because mTaskData is shared, this overwrites whatever an earlier
			// product put into it.
			mTaskData.setParams(params);
			mTaskData.setUrl(method);
			mTaskData.setCookieState(cookieValue);
			mTaskData.setTarget(1);
			mTaskData.setCallBack(this);
			poolManager.addAsyncTask(mTaskData);
		}

		@Override
		public void onReady(String res) throws JSONException, Exception {
			// Code 1 reaches the listener as backResult(res, 0); MyHandler does not read arg1 or
			// arg2.
			msg = mHandler.obtainMessage(1, 1, 1, res);
			mHandler.sendMessage(msg);
		}
	}

	public class RequestVlidate extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {

		@Override
		public void init() {
			mTaskData.setParams(params);
			mTaskData.setUrl(method);
			mTaskData.setCookieState(cookieValue);
			mTaskData.setTarget(1);
			mTaskData.setCallBack(this);
			poolManager.addAsyncTask(mTaskData);
		}

		@Override
		public void onReady(String res) throws JSONException, Exception {
			// Code 2 reaches the listener as backResult(res, 1).
			msg = mHandler.obtainMessage(2, 1, 1, res);
			mHandler.sendMessage(msg);
		}
	}

	public class RegisterAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {

		@Override
		public void init() {
		}

		@Override
		public void onReady(String res) throws JSONException, Exception {
		}
	}

	public class LoginAccount extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {

		@Override
		public void init() {
		}

		@Override
		public void onReady(String res) throws JSONException, Exception {
		}
	}

	public class UploadingPictures extends AccountsBaseFactory implements ThreadPoolTaskData.CallBack {

		@Override
		public void init() {
			// Sends files and upLoadingParams instead of params, with target -1; both maps stay
			// null until their setters are called.
			mTaskData.setFiles(files);
			mTaskData.setUpLoadingParams(upLoadingParams);
			mTaskData.setUrl(method);
			mTaskData.setCookieState(cookieValue);
			mTaskData.setTarget(-1);
			mTaskData.setCallBack(this);
			poolManager.addAsyncTask(mTaskData);
		}

		@Override
		public void onReady(String res) throws JSONException, Exception {
			// Code 3 reaches the listener as backResult(res, 2).
			msg = mHandler.obtainMessage(3, 1, 1, res);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * @Description: 抽象基本工厂 account level
	 */
	public abstract class AccountsBaseFactory {

		/**
		 * 每个node开始就需要初始化，绑定mTaskData的控制器以及开始获取信息
		 */
		protected abstract void init();
	}

	public class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message posted by the products carries the response string in obj.
			String res = (String) msg.obj;
			// Maps each product code to a listener code one lower, e.g. what 2 from RequestVlidate
			// gives backResult(res, 1); any other code matches no case and is dropped.
			switch (msg.what) {
			case 1: {
				// Any exception from the listener, including a NullPointerException when no
				// listener was set, is caught and printed, so it does not propagate out of
				// handleMessage.
				try {
					mCenterListener.backResult(res, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				try {
					mCenterListener.backResult(res, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 3: {
				try {
					mCenterListener.backResult(res, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	}

	public AccountsFactory(ThreadPoolTaskData mTaskData,
			ThreadPoolManager poolManager) {
		super();
		this.mTaskData = mTaskData;
		this.poolManager = poolManager;
	}

	public void setmCenterListener(PersonCenterListener mCenterListener) {
		this.mCenterListener = mCenterListener;
	}

	@Override
	public RegisterAccount register() {
		// Each factory method returns a fresh inner object bound to this factory; nothing is sent
		// until the caller invokes its init.
		return new RegisterAccount();
	}

	@Override
	public RequestVlidate questVlidate() {
		return new RequestVlidate();
	}

	@Override
	public GenericAccount requestData() {
		return new GenericAccount();
	}

	@Override
	public UploadingPictures uploading() {

		return new UploadingPictures();
	}

	@Override
	public LoginAccount login() {
		return new LoginAccount();
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public Map<String, String> getUpLoadingParams() {
		return upLoadingParams;
	}

	public void setUpLoadingParams(Map<String, String> upLoadingParams) {
		this.upLoadingParams = upLoadingParams;
	}

}
