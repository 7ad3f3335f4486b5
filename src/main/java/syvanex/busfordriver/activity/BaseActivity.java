/*
 * Base class for every screen. onCreate fills the shared helpers, a thread pool, a timing task and
 * a preferences editor, then calls setContentView(initView()) and initRecourse(). Both hooks can
 * therefore use those fields. onDestroy stops the pool and the timing task. It also removes the
 * screen from AssistantUtil.activityList, where subclasses register through mUtil.AddActivityList
 * in initRecourse. Worker code hands results back by sending a Message to mHandler. Its what and
 * obj then arrive in handlerPassMsg.
 */
package syvanex.busfordriver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import syvanex.busfordriver.net.ThreadPoolManager;
import syvanex.busfordriver.net.ThreadPoolTaskData;
import syvanex.busfordriver.util.AppConstant;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.LaunchingTimingTask;
import syvanex.busfordriver.util.ParseDataUtil;

/**
 * Base of every screen: onCreate shows the view from initView, then runs initRecourse. Messages
 * sent to mHandler reach handlerPassMsg(what, obj) on the main thread.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected AssistantUtil mUtil;
    protected ParseDataUtil mDataUtil;
    protected ThreadPoolManager poolManager;
    protected ThreadPoolTaskData mTaskData;
    protected LaunchingTimingTask mTimingTask;
    protected Intent intent;
    protected Bundle bundle;
    protected Message msg;
    protected float density;
    protected SharedPreferences.Editor editor;
    /**
     * Bound to the main looper, so handlerPassMsg runs on the UI thread even when the message is
     * sent from a pool thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            handlerPassMsg(message.what, message.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUtil = AssistantUtil.getInstance();
        mDataUtil = ParseDataUtil.getInstance();
        // Each screen gets its own pool, created with TYPE_FIFO and 5; onDestroy stops it, so work
        // still queued when the screen closes is bound to this screen's lifetime.
        poolManager = new ThreadPoolManager(ThreadPoolManager.TYPE_FIFO, 5);
        mTaskData = new ThreadPoolTaskData("");
        mTimingTask = new LaunchingTimingTask(this);
        bundle = new Bundle();
        density = getResources().getDisplayMetrics().density;
        // Opened in private mode; edits made through this editor take effect only after the caller
        // commits or applies them.
        editor = getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, MODE_PRIVATE).edit();
        // The view must be set before initRecourse, because subclasses look up and use their views
        // there; reversing these two calls would hand initRecourse an empty screen.
        setContentView(initView());
        initRecourse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistantUtil.activityList.remove(this);
        poolManager.stop();
        mTimingTask.stopScroll();
    }

    protected abstract View initView();

    protected abstract void initRecourse();

    /**
     * The base never calls initData or executeReq; each subclass decides when, for example from
     * initRecourse.
     */
    protected abstract void initData();

    protected abstract void executeReq();

    protected abstract void handlerPassMsg(int target, Object obj);

    protected View findView(int id, View view) {
        return view.findViewById(id);
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * With null extras the intent carries only the target class.
     */
    protected void openActivity(Class<?> cls, Bundle extras) {
        Intent i = new Intent(this, cls);
        if (extras != null) {
            i.putExtras(extras);
        }
        startActivity(i);
    }

    /**
     * Uses the given context instead of this screen to build the intent.
     */
    protected void openActivity(Context context, Class<?> cls) {
        startActivity(new Intent(context, cls));
    }

    protected void openActivity(Intent i) {
        startActivity(i);
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
