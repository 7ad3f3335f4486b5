/*
 * Sends request parameters and a cookie to the server through the HttpClientAction singleton and
 * returns the response body as a string, either as a plain post or as a multipart file upload.
 */
package syvanex.busfordriver.net;

import android.util.Log;

import syvanex.busfordriver.util.AssistantUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DataHelper {
	private static final String TAG = DataHelper.class.getSimpleName();
	private static HttpClientAction mClientAction = null;

	public static String getPostUrl(String webServerUrl) {
		return webServerUrl;
	}

	public static String ReqestDataFromNet(String webServerUrl,
			List<NameValuePair> dataParams, String cookie) {
		String data = "";
		mClientAction = HttpClientAction.getInstance();
		InputStream inputStream = mClientAction.initHttpClientAction(
				dataParams, webServerUrl, cookie);
		try {
			// If reading fails, the trace is printed and the empty string is returned, so callers
			// cannot tell a failure from an empty body.
			data = AssistantUtil.getStringFromInputStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "result->" + data);
		return data;
	}

	public static String ReqestUploadingDataFromNet(String webServerUrl,
			Map<String, String> dataParams, Map<String, File> files, String cookie) {
		mClientAction = HttpClientAction.getInstance();
		String data = "";
		// Callers pass only a method path, which is appended to a fixed server base address.
		String post_url = "http://bus-service.example:805/api/index.php/"
				+ webServerUrl;
		data = mClientAction.uploadImg(post_url, dataParams, files, cookie);
		return data;
	}
}
