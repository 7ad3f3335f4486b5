/*
 * Gives fragments the same setup as the screens. onCreate fills the helper singletons, a
 * per-fragment pool and a shared task object, and onDestroy stops the pool. Messages sent to
 * mHandler reach handlerPassMsg on the main thread. Unlike the screens, nothing here inflates a
 * view or calls the abstract hooks.
 */
package syvanex.busfordriver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import org.json.JSONException;

import syvanex.busfordriver.net.ThreadPoolManager;
import syvanex.busfordriver.net.ThreadPoolTaskData;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.ParseDataUtil;

/**
 * Base of the fragments, with the same fields as BaseActivity. Each fragment has its own pool and
 * task, so fragments on one screen load side by side.
 */
public abstract class BaseFragment extends Fragment {
    protected AssistantUtil mUtil;
    protected ParseDataUtil mDataUtil;
    protected ThreadPoolManager poolManager;
    protected ThreadPoolTaskData mTaskData;
    protected Intent intent;
    protected Bundle bundle;
    protected Message msg;
    /**
     * Main looper, so handlerPassMsg may touch views directly.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            handlerPassMsg(message.what, message.obj);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtil = AssistantUtil.getInstance();
        mDataUtil = ParseDataUtil.getInstance();
        poolManager = new ThreadPoolManager(ThreadPoolManager.TYPE_FIFO, 5);
        mTaskData = new ThreadPoolTaskData("");
        bundle = new Bundle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the pool is stopped here; fragments have no timing task and no activity list entry.
        poolManager.stop();
    }

    protected abstract void initRecourse();

    /**
     * Unlike the screens' version, this may throw JSONException, which callers must handle.
     */
    protected abstract void initData() throws JSONException;

    protected abstract void executeReq();

    protected abstract void handlerPassMsg(int target, Object obj);

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
