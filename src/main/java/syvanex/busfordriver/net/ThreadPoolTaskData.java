/*
 * Runs one network request on a pool thread at lowest priority and hands the response text to a
 * callback. Callers configure it through setters before it runs. A target of -1 selects a file
 * upload using the upload parameters and files, and any other target selects a parameter post.
 * Both go through DataHelper with the stored cookie.
 */
package syvanex.busfordriver.net;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Thread pool task that requests data, or uploads files when target is -1,
 * and passes the result to its callback.
 */
public class ThreadPoolTaskData extends ThreadPoolTask {
	private static final String TAG = "ThreadPoolTaskData";

	private CallBack callBack;
	private List<NameValuePair> params = null;
	private String cookieState = "";
	/**
	 * Hides the superclass url: run reads this field, which is set by setUrl, not the url given to
	 * the constructor.
	 */
	private String url = "";
	private Map<String, String> upLoadingParams = null;
	private Map<String, File> files = null;
	private int target = 0;

	public void setCookieState(String cookie) {
		this.cookieState = cookie;
	}

	public void setUrl(String dataUrl) {
		this.url = dataUrl;
	}

	public void setParams(List<NameValuePair> dataParams) {
		this.params = dataParams;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void onReady(String result) throws JSONException, Exception;
	}

	public ThreadPoolTaskData(String dataUrl) {
		super(dataUrl);
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		String result = "";
		if (-1 == target) {
			result = DataHelper.ReqestUploadingDataFromNet(url,
					upLoadingParams, files, cookieState);
		} else {
			result = DataHelper.ReqestDataFromNet(url, params, cookieState);
		}
		// With no callback the result is dropped; any exception the callback throws, including
		// JSONException, is caught and printed so it does not escape run.
		if (null != callBack) {
			try {
				callBack.onReady(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Map<String, String> getUpLoadingParams() {
		return upLoadingParams;
	}

	public void setUpLoadingParams(Map<String, String> upLoadingParams) {
		this.upLoadingParams = upLoadingParams;
	}

	public Map<String, File> getFiles() {
		return files;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

}
