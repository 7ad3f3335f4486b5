/*
 * Forwards each timer value from the base class to a listener, so callers can get ticks without
 * subclassing. The Context is kept but is not used here.
 */
package syvanex.busfordriver.util;

import android.content.Context;

public class LaunchingTimingTask extends GeneralTimingTaskBase{
    private Context context;
    private TimingTaskListener mListener = null;
    public LaunchingTimingTask(Context context) {
        this.context = context;
    }
    public interface TimingTaskListener {
        public void backResult(int totalSec);
    }
    public void setmListener(TimingTaskListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void timingBackResult(int totalSec) {
        // setmListener must be called before startScroll; there is no null check.
        mListener.backResult(totalSec);
    }
}
