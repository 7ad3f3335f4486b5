/*
 * Sends the app's HTTP POST requests over HttpURLConnection. Both entry points build the full body
 * in memory first. open() sets up the connection, and send() writes the body and reads the whole
 * reply into a byte array before disconnecting. Failures become null from initHttpClientAction or
 * "" from uploadImg, never an exception.
 */
package syvanex.busfordriver.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import syvanex.busfordriver.util.AppConstant;
import syvanex.busfordriver.util.AssistantUtil;

/**
 * Sends the app's requests: form posts to SERVICE_IP + method, and multipart uploads.
 */
public class HttpClientAction {
    private static final String TAG = HttpClientAction.class.getSimpleName();
    /**
     * Used for both connecting and reading, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    private static HttpClientAction instance;

    /**
     * Lazily created under the class lock; the instance holds no state of its own.
     */
    public static synchronized HttpClientAction getInstance() {
        if (instance == null) {
            instance = new HttpClientAction();
        }
        return instance;
    }

    /**
     * Posts the params form-encoded and returns the body, or null when the request fails.
     */
    public InputStream initHttpClientAction(List<NameValuePair> params, String method, String cookie) {
        try {
            StringBuilder form = new StringBuilder();
            // Null params send an empty body.
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Names and values are URL-encoded as UTF-8. Example: name "a b" with a null
                    // value becomes "a+b=".
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
                }
            }
            // method is appended directly to the server address, so it must carry its own leading
            // path.
            HttpURLConnection conn = open(AppConstant.SERVICE_IP + method, cookie);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The reply is already fully read, or null for any status other than 200.
            return send(conn, form.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + method, e);
            return null;
        }
    }

    /**
     * Posts the params and files as multipart/form-data and returns the body, or "" on failure.
     */
    public String uploadImg(String url, Map<String, String> params, Map<String, File> files, String cookie) {
        // The timestamp makes a fresh boundary for each upload; it must not appear inside any
        // part's content.
        String boundary = "----busfordriver" + System.currentTimeMillis();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text field is one part: boundary line, Content-Disposition with the
                    // name, a blank line, then the value.
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // copy closes the file stream after its bytes are written.
                    copy(new FileInputStream(entry.getValue()), body);
                    body.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary ends with "--", marking the last part.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection conn = open(url, cookie);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Unlike initHttpClientAction, url is used as the full address, with no server prefix.
            return AssistantUtil.getStringFromInputStream(send(conn, body.toByteArray()));
        } catch (IOException e) {
            Log.e(TAG, "upload failed: " + url, e);
            return "";
        }
    }

    private HttpURLConnection open(String url, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // A null or empty cookie sends no Cookie header.
        if (cookie != null && !cookie.equals("")) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private InputStream send(HttpURLConnection conn, byte[] body) throws IOException {
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
        // Any status other than 200 releases the connection and returns null, without reading the
        // error body.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            return null;
        }
        // The reply is copied into memory so the connection can be closed before the caller reads
        // it.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        copy(conn.getInputStream(), data);
        conn.disconnect();
        return new ByteArrayInputStream(data.toByteArray());
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // Only the input is closed; the output stays open for the caller.
        in.close();
    }
}
