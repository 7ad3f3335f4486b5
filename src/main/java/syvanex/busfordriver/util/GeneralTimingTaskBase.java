/*
 * Runs a repeating timer that either counts down or cycles an index, and passes each value to a
 * subclass through timingBackResult. startScroll posts START to a handler, which builds the Timer
 * and its TimerTask. Each tick on the timer thread posts UPDATE, HEART or END back to the handler,
 * so results arrive on the handler's looper thread. totalSec, perSecond and the heartbeat flag
 * must be set before startScroll, and END or stopScroll tears the timer down.
 */
package syvanex.busfordriver.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GeneralTimingTaskBase {
    private static final int START = 1;
    private static final int END = 2;
    private static final int UPDATE = 3;
    private static final int HEART = 4;

    /**
     * Bound to the looper of the constructing thread, so every timingBackResult call runs on that
     * thread and not on the timer thread.
     */
    private Looper looper = Looper.myLooper();
    private MyHandler mHandler = new MyHandler(looper);

    private Timer timer = null;
    private TimerTask task = null;

    protected LaunchingTimingTask mTimingTask = null;
    /**
     * 总时间
     */
    protected int totalSec = 0;

    /**
     * 定时间隔
     */
    protected int perSecond = 0;

    private boolean isHeartbeat;    // true:心跳模式
    protected int index = 0;    // 当前的索引

    /* 设置秒数 */
    public void setTotalSec(int getTotalSec){
        this.totalSec = getTotalSec;
    }

    /* 设置间隔 */
    public void setPerSecond(int getPerSecond){
        this.perSecond = getPerSecond;
    }

    /* 开始任务 */
    public void startScroll(){
        // Routing the start through the handler means the Timer and task are created on the looper
        // thread, even when this method is called from elsewhere.
        Message msg = mHandler.obtainMessage(START,START,START,"");
        mHandler.sendMessage(msg);
    }

    /* 停止任务 */
    public void stopScroll(){
        // Both references are cleared so the next START builds a fresh Timer; a cancelled Timer
        // cannot take new tasks.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }

    /**
     * 状态处理
     *
     */
    public class MyHandler extends Handler {

        public MyHandler(Looper myLooper) {
            super(myLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case START:
                    if(timer == null){
                        timer = new Timer();
                    }
                    // Cancels the old task before replacing it, so restarting without stopping
                    // never leaves two tasks sending ticks.
                    if(task != null){
                        task.cancel();
                    }
                    task = new TimerTask() {
                        Message msg = null;

                        @Override
                        public void run() {
                            if (isHeartbeat == false) {
                                // UPDATE carries totalSec after the decrement. With totalSec=3, it
                                // reports 2, 1, 0, -1, then END stops the timer.
                                if (totalSec < 0) {
                                    msg = mHandler.obtainMessage(END,START,START,"");
                                } else {
                                    msg = mHandler.obtainMessage(UPDATE,--totalSec,START,"");
                                }
                            } else if (true == isHeartbeat) {
                                // Wraps the index within 0 to totalSec-1; with totalSec=3 and
                                // index 0, ticks report 1, 2, 0, 1 and never end on their own.
                                if (index == totalSec - 1) {
                                    index = 0;
                                } else {
                                    index++;
                                }
                                msg = mHandler.obtainMessage(HEART,index,START,"");
                            }
                            mHandler.sendMessage(msg);
                        }
                    };

                    if(timer != null && task != null){
                        // The first tick runs at once and then every perSecond milliseconds; Timer
                        // rejects a period of zero or less, so perSecond must be positive.
                        timer.schedule(task, 0, perSecond);
                    }
                    break;
                case END:
                    stopScroll();
                    break;
                case UPDATE:
                    // arg1 holds the countdown value or the heartbeat index set by the tick.
                    timingBackResult(msg.arg1);
                    break;
                case HEART:
                    timingBackResult(msg.arg1);
                    break;
            }
        }

    }

    /**
     * 返回时间
     *
     * @param totalSec
     */
    protected abstract void timingBackResult(int totalSec);

}
