/*
 * Turns the camera preview into ticket checks. initView hooks the preview surface, and
 * surfaceCreated opens the camera with this class as its frame callback. Each frame goes to
 * onPreviewFrame, which reads a QR code from the frame's brightness. A hit pauses reading and
 * passes the text to checkTicket. checkTicket looks the code up through the inspection provider
 * under this screen's taskId, marks it and shows the outcome. surfaceDestroyed clears the callback
 * and releases the camera.
 */
package syvanex.busfordriver.activity;

import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import syvanex.busfordriver.R;
import syvanex.busfordriver.util.AssistantUtil;

/**
 * 验票: reads ticket QR codes from the camera preview. A code that matches a stored ticket of the
 * task (extra taskId) that is not yet inspected is marked inspected with its check time.
 */
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = MipcaActivityCapture.class.getSimpleName();
    /** 识别一张票后暂停的毫秒数, 以免同一画面被重复读取 */
    private static final long PAUSE_AFTER_SCAN = 2000;
    /**
     * Two placeholders, filled in this order by checkTicket: the task id first, then the scanned
     * code.
     */
    private static final String WHERE = "Id=? AND ticketPw=?";
    private TextView result;
    private Camera camera;
    private String taskId;
    /**
     * Zero lets the first frame be read at once, since uptime is already past it.
     */
    private long resumeAt = 0;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected View initView() {
        View view = getLayoutInflater().inflate(R.layout.capture, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("验票");
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        result = (TextView) findView(R.id.result, view);
        ((SurfaceView) findView(R.id.preview, view)).getHolder().addCallback(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        // The launching intent must carry extras holding taskId, because getExtras() is
        // dereferenced directly.
        taskId = getIntent().getExtras().getString("taskId");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; a device without one yields null, and the
            // NullPointerException from the next line is caught as a RuntimeException.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera", e);
            showToast("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Clearing the callback before stopping and releasing keeps a late frame from reaching
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Example: a code read at uptime 10000 sets resumeAt to 12000, so every frame before 12000
        // is dropped and the same ticket is not checked twice.
        if (SystemClock.uptimeMillis() < resumeAt) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Only the first width*height bytes, the luminance plane of the default preview format,
        // are used, cropped to the whole frame and not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The pause starts only after a successful decode; frames without a code keep being
            // read one after another.
            resumeAt = SystemClock.uptimeMillis() + PAUSE_AFTER_SCAN;
            checkTicket(text);
        } catch (ReaderException e) {
            // 画面中没有二维码
        } finally {
            // Reset after every frame, hit or miss, so no state from one frame carries into the
            // next.
            reader.reset();
        }
    }

    /**
     * isInspect is "0" for a ticket not yet inspected and "1" once inspected; no row means the
     * code is no ticket of this task.
     */
    private void checkTicket(String ticketPw) {
        String[] args = new String[]{taskId, ticketPw};
        String isInspect = mUtil.queryInsData(this, AssistantUtil.INSCONTENT_URI, WHERE, args, "isInspect");
        String message;
        if ("0".equals(isInspect)) {
            // Neither update changes Id or ticketPw, so the second update still matches the same
            // row; checktime is written before the flag flips to "1".
            mUtil.updateInsData(this, AssistantUtil.INSCONTENT_URI, WHERE, args, "checktime", AssistantUtil.getCurrentHmsDate());
            mUtil.updateInsData(this, AssistantUtil.INSCONTENT_URI, WHERE, args, "isInspect", "1");
            message = "验票成功";
        } else if ("1".equals(isInspect)) {
            message = "该车票已验过";
        } else {
            message = "无效车票";
        }
        // The camera was opened on the main thread, so its frame callbacks arrive there and the
        // view can be set directly.
        result.setText(message);
        showToast(message);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void executeReq() {
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
