/*
 * Shows one driver scheduling task and lets the driver report departure with a drag slider, mark
 * the task complete, and open ticket checking. initView reads the task from the launching intent
 * and fills the labels, and initRecourse then syncs local storage and the position-upload service
 * with the task's flag and draws the slider for the current time window. Each server call goes
 * through executeReq: it sets the `method` field, sends the request through the AccountsFactory,
 * and handles the reply in backResult, which branches on that same `method`. The back button, the
 * toolbar back arrow and a successful completion all finish through backRefreshResult, which
 * returns backCode as the result.
 */
package syvanex.busfordriver.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.service.UploadPositionService;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排班详情
 */
public class SchedulingRecDetailActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    /*排班信息*/
    private TextView create_time, startingPoint, endPoint, slider, attribute, purchase, licensePlate;
    /**
     * Completion button; onClick only submits the finish request when the time check and the
     * stored driver state allow it.
     */
    private Button sch_submit;
    private RelativeLayout root;
    private View view;
    /**
     * Touch X at ACTION_DOWN, relative to the slider view itself.
     */
    private float mStartX;
    private float mLastX;
    /**
     * Gap between the slider's right edge and the track end (root right minus 32dp) at
     * ACTION_DOWN; set only there and compared with lastDiff to decide whether a drag counts.
     */
    private float currentDiff;
    /**
     * The same gap measured at ACTION_UP; the smaller it is, the further right the slider was
     * dragged.
     */
    private float lastDiff;
    private int mMaxVelocity;
    private ValueAnimator mValueAnimator;
    /**
     * Horizontal offset for the current layout step, reused for touch moves and for animation
     * frames.
     */
    private float mMoveX;
    private Interpolator mInterpolator;
    private VelocityTracker mVelocityTracker;
    private static final String TAG = SchedulingRecDetailActivity.class.getSimpleName();
    private DriverTaskEntity driverTaskEntity;
    /**
     * Whether dragging moves the slider; initSliderBackgroundView sets it from the time window and
     * stored state, and it is cleared once departure is confirmed.
     */
    private boolean isSlider = true;
    /**
     * Set at each ACTION_DOWN and cleared by initSliderView, so a reset animation always slides
     * left even if the last drag passed the halfway test.
     */
    private boolean isCancel = true;
    /**
     * Server path of the request in flight; backResult relies on it to know which reply it is
     * handling, so it must be set before executeReq.
     */
    private String method;
    private Dialog progressDialog = null;
    /**
     * Result code handed back on exit; -1 equals Activity.RESULT_OK, and it becomes 1 after a
     * successful departure report.
     */
    private int backCode = -1;
    private AccountsFactory mFactory;
    private TextView mTitle;
    private AccountsFactory.GenericAccount mAccount;

    @Override
    protected View initView() {
        // Inflates the layout with no parent, so the returned view is attached by the caller.
        view = getLayoutInflater().inflate(R.layout.sch_rec_detail, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("排班详情");
        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        create_time = (TextView) this.findView(R.id.create_time, view);
        startingPoint = (TextView) this.findView(R.id.startingPoint, view);
        endPoint = (TextView) this.findView(R.id.endPoint, view);
        attribute = (TextView) this.findView(R.id.attribute, view);
        licensePlate = (TextView) this.findView(R.id.licensePlate, view);
        purchase = (TextView) this.findView(R.id.purchase, view);
        slider = (TextView) this.findView(R.id.slider, view);
        sch_submit = (Button) this.findView(R.id.sch_submit, view);
        root = (RelativeLayout) view.findViewById(R.id.root);
        // Measures the slider and track with unspecified specs so both have measured sizes before
        // the first layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        slider.measure(w, h);
        root.measure(w, h);
        sch_submit.setOnClickListener(this);
        // Must run here: initRecourse and the click and menu handlers all read driverTaskEntity,
        // which initBaseData loads from the intent.
        initBaseData();
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // Registers this activity as listener so request replies arrive in backResult; mAccount is
        // the object executeReq later starts.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
        String flag = driverTaskEntity.getFlag();
        Log.i(TAG, "flag->" + driverTaskEntity.getFlag());
        // Flag "2" stores the task with state "1", clears the preferences editor and starts
        // position uploading; any other flag removes the local task data and stops the upload
        // service if it is running. A null flag would throw here.
        if (flag.equals("2")) {
            isSlider = false;
            mUtil.storeDriverTaskInfo(this.driverTaskEntity, this, "1");
            editor.clear();
            editor.commit();
            startUploadingService();
        } else {
            isSlider = true;
            String id = driverTaskEntity.getId();
            mUtil.deleteDriverData(this, id);
            if (true == mUtil.isServiceWork(this, "syvanex.busfordriver.service.UploadPositionService"))
                this.stopService(new Intent(this, UploadPositionService.class));
        }
        // Runs after the flag branch, so the isSlider value it picks overrides the one set just
        // above.
        initSliderBackgroundView();
        initData();
    }

    private void initBaseData() {
        // Throws if the intent has no extras; the task must be passed as a Serializable under
        // "driverTaskEntity".
        driverTaskEntity = (DriverTaskEntity) this.getIntent().getExtras().getSerializable("driverTaskEntity");
        String taskdate = driverTaskEntity.getTaskdate();
        driverTaskEntity.getLinename();
        String vehicle_no_code = driverTaskEntity.getVehicle_no_code();
        String startpoint_name = driverTaskEntity.getStartpoint_name();
        String endpoint_name = driverTaskEntity.getEndpoint_name();
        int type = driverTaskEntity.getType();
        // Types 1, 2 and 3 each set the label text, colour and background; any other type leaves
        // the layout defaults.
        switch (type) {
            case 1:
                attribute.setText(R.string.commute_task);
                attribute.setTextColor(getResources().getColor(R.color.colorControlActivated));
                attribute.setBackgroundDrawable(getResources().getDrawable(R.drawable.commute_bg));
                break;
            case 2:
                attribute.setText(R.string.custom_made_task);
                attribute.setTextColor(getResources().getColor(R.color.custom_made_color));
                attribute.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_made_bg));
                break;
            case 3:
                attribute.setText(R.string.chartered_task);
                attribute.setTextColor(getResources().getColor(R.color.chartered_color));
                attribute.setBackgroundDrawable(getResources().getDrawable(R.drawable.chartered_bg));
                break;
        }
        licensePlate.setText(vehicle_no_code);
        startingPoint.setText(startpoint_name);
        endPoint.setText(endpoint_name);
        create_time.setText(taskdate);
        int maxseat = driverTaskEntity.getMaxseat();
        int restseat = driverTaskEntity.getRestseat();
        // Sold seats are capacity minus remaining seats; e.g. maxseat 45 and restseat 40 show
        // "5人购票", and a zero or negative difference shows 0.
        int buyNum = maxseat - restseat;
        if (buyNum > 0) {
            purchase.setText(buyNum + "人购票");
        } else {
            purchase.setText("0人购票");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                backRefreshResult(backCode);
                break;
            case R.id.sch_submit:
                // The time check on the task date with 30 is three-way: 1 and 0 both allow
                // completion only when the stored driver state is "1", and -1 only shows a waiting
                // toast. Any other value does nothing.
                int diffReault = mUtil.timeCompareEvent(this.driverTaskEntity.getTaskdate(), 30);
                String driverId = driverTaskEntity.getId();
                String driverState = String.valueOf(mUtil.queryDriverData(this, "state", driverId));
                if (1 == diffReault) {
                    if (driverState.equals("1")) {
                        this.loadingProgressDialog("加载中...");
                        method = "Personal/Driver/put_driver_task_ok/";
                        executeReq();
                    } else {
                        this.showToast("您还没有发车，请发车");
                    }
                } else if (-1 == diffReault) {
                    this.showToast("车辆还没有到发车时间，请耐心等待");
                } else if (diffReault == 0) {
                    if (driverState.equals("1")) {
                        this.loadingProgressDialog("加载中...");
                        method = "Personal/Driver/put_driver_task_ok/";
                        executeReq();
                    } else {
                        this.showToast("很抱歉，您已经过了发车时间，请联系客服人员协助解决");
                    }
                }
                break;
        }
    }

    /**
     * 执行网络请求方法
     */
    @Override
    protected void executeReq() {
        // Sends an empty cookie value, then the path and the parameters, and init() starts the
        // request whose reply comes back in backResult.
        mFactory.setCookieValue("");
        mFactory.setMethod(this.method);
        mFactory.setParams(getNameValuePair());
        mAccount.init();
    }

    /**
     * 返回请求参数
     *
     * @return
     */
    private List<NameValuePair> getNameValuePair() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The uid parameter is the stored mobile value, sent with the stored token so the server
        // can tie the task to the driver.
        String uid = mUtil.queryData(this, "mobile");
        String token = mUtil.queryData(this, "token");
        String task_id = driverTaskEntity.getId();
        int type = driverTaskEntity.getType();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("task_id", task_id));
        // Type is sent as a decimal string, e.g. 2 becomes "2".
        params.add(new BasicNameValuePair("type", type + ""));
        return params;
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Dismisses the dialog opened by loadingProgressDialog; every request path opens one
        // first, so progressDialog is set by the time a reply arrives.
        progressDialog.dismiss();
        // An empty or purely numeric reply is taken as failure: the slider slides back and a
        // request-failed alert is shown.
        if ("".equals(res) || Validator.isInteger(res)) {
            initSliderView();
            mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            return;
        }
        // Only target 0 is handled; replies with any other target are ignored.
        if (target == 0) {
            JSONObject json = new JSONObject(res);
            boolean success = json.getBoolean("success");
            if (true == success) {
                // Departure accepted: store the task with state "1", post what code 1
                // (handlerPassMsg's "departed" case), start uploading positions, and set backCode
                // so the caller learns the state changed.
                if ("Personal/Driver/put_car_start/".equals(this.method)) {
                    String msg = json.get("data").toString();
                    showToast(msg);
                    mUtil.storeDriverTaskInfo(this.driverTaskEntity, this, "1");
                    Message message = mHandler.obtainMessage(1, 1, 1, "");
                    mHandler.sendMessage(message);
                    editor.clear();
                    editor.commit();
                    startUploadingService();
                    backCode = 1;
                } else if ("Personal/Driver/put_driver_task_ok/".equals(this.method)) {
                    String msg = json.get("data").toString();
                    showToast(msg);
                    String id = driverTaskEntity.getId();
                    mUtil.deleteDriverData(this, id);
                    mUtil.deleteInsTicketData(this, id);

                    Message message = mHandler.obtainMessage(2, 1, 1, "");
                    mHandler.sendMessage(message);
                    backRefreshResult(1);
                } else if ("Personal/Driver/get_ticket/".equals(this.method)) {
                    updateInsTicketInfo(json);
                    insTicketIntent();
                }
            } else {
                String errorData = json.get("errorMsg").toString();
                showToast(errorData);
                // Only a rejected departure resets the slider; other rejected requests just show
                // the server's errorMsg.
                if ("Personal/Driver/put_car_start/".equals(this.method)) {
                    initSliderView();
                }
            }
        }
    }

    private void updateInsTicketInfo(JSONObject json) throws JSONException {
        // Each element of "data" must be an object with a "password" field; each one becomes a
        // stored ticket row tied to this task, with both status fields "0".
        JSONArray st = (JSONArray) json.get("data");
        for (int i = 0; i < st.length(); i++) {
            JSONObject json1 = (JSONObject) st.get(i);
            String pw = json1.get("password").toString();
            mUtil.storeInsTicketInfo(this, this.driverTaskEntity.getId(), this.driverTaskEntity.getLinename(), this.driverTaskEntity.getStartpoint_name(), this.driverTaskEntity.getEndpoint_name(), this.driverTaskEntity.getTaskdate(), pw, "0", driverTaskEntity.getType(), "0");
        }
    }

    protected void initData() {
        ViewConfiguration configuration = ViewConfiguration.get(this);
        // Read from the system configuration, but the touch handler never compares velocities
        // against it.
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        mInterpolator = new AccelerateDecelerateInterpolator();
        slider.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                acquireVelocityTrackerAndAddMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Re-arms the rightward branch of the animation listener, which
                        // initSliderView may have disabled.
                        isCancel = true;
                        mStartX = event.getX();
                        mLastX = mStartX;
                        // Example at density 2 with root right 700 and slider right 200: 700 - 64
                        // - 200 = 436 px of travel remain.
                        currentDiff = root.getRight() - (int) (32 * density) - slider.getRight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (true == isSlider) {
                            mLastX = event.getX();
                            // getX is relative to the slider, which moves with the finger, so this
                            // difference is close to the distance moved since the last relayout
                            // rather than since ACTION_DOWN.
                            mMoveX = (int) (mLastX - mStartX);
                            int left = slider.getLeft();
                            int right = slider.getRight();
                            int top = slider.getTop();
                            int bottom = slider.getBottom();
                            // The slider only moves while its right edge is short of the track end
                            // (32dp inside root's right); once it reaches it, later moves are
                            // skipped.
                            if (right < root.getRight() - (int) (32 * density))
                                slider.layout(left + (int) mMoveX, top, right + (int) mMoveX, bottom);
                            root.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (true == isSlider) {
                            lastDiff = root.getRight() - (int) (32 * density) - slider.getRight();
                            // The drag counts only if it covered more than half the starting gap
                            // and the slider's right edge is past the middle of the track. With
                            // currentDiff 436 and the right edge moved to 500, lastDiff is 136;
                            // 300 > 218 and 500 > 350, so it snaps the last 136 px right.
                            if ((currentDiff - lastDiff > currentDiff / 2.0f) && (slider.getRight() > root.getRight() / 2)) {
                                startAnimator(0f, lastDiff, true);
                            } else {
                                // Otherwise slides back left by left minus 10dp; e.g. left 300 at
                                // density 2 animates 280 px and lands at 20 px, a 10dp inset.
                                int tempDiff = slider.getLeft();
                                startAnimator(0f, tempDiff - (int) (10 * density), false);
                            }
                            releaseVelocityTracker();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        Log.i(TAG, "ACTION_CANCEL");
                        break;
                }
                return true;
            }
        });
    }

    private void startAnimator(float start, float end, boolean isRightMoving) {
        // Animates an offset from start to end over 200 ms and applies it to the bounds captured
        // below, so each frame places the slider from its start position, not from the last frame.
        mValueAnimator = ValueAnimator.ofFloat(start, end);
        final int left = slider.getLeft();
        final int right = slider.getRight();
        final int top = slider.getTop();
        final int bottom = slider.getBottom();
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveX = (Float) animation.getAnimatedValue();
                // Moves right only while the drag passed the half-gap test and isCancel is set;
                // otherwise the offset is subtracted and the slider slides left.
                if (currentDiff - lastDiff > currentDiff / 2.0f && true == isCancel) {
                    slider.layout(left + (int) mMoveX, top, right + (int) mMoveX, bottom);
                } else {
                    slider.layout(left - (int) mMoveX, top, right - (int) mMoveX, bottom);
                }
                root.invalidate();
            }
        });
        mValueAnimator.setDuration(200);

        mValueAnimator.setInterpolator(mInterpolator);
        // Only the rightward snap asks for confirmation when it ends; reset animations have no end
        // listener.
        if (isRightMoving) {
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    schedulingRecDialog();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        mValueAnimator.start();
    }

    public void schedulingRecDialog() {
        // Picks the light dialog style when the theme manager reports theme 0.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirming locks the slider before the departure request, so it cannot be
                // dragged while the request runs; a failed reply unlocks it through
                // initSliderView.
                isSlider = false;
                loadingProgressDialog("正在提交...");
                method = "Personal/Driver/put_car_start/";
                executeReq();

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                // Cancelling slides the slider back to the start and allows dragging again.
                initSliderView();
            }
        };
        builder.message("是否确定发车？").title("提示框").positiveAction("确认").negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Uses a separate three-way time check; only -1 blocks ticket checking here, and both
        // other results go on to the driver-state test.
        int reault = mUtil.timeComparison(this.driverTaskEntity.getTaskdate(), 30, 0);
        String taskId = driverTaskEntity.getId();
        String driverState = String.valueOf(mUtil.queryDriverData(this, "state", taskId));

        int buyNum = 0;
        int maxseat = driverTaskEntity.getMaxseat();
        int restseat = driverTaskEntity.getRestseat();
        if ((maxseat - restseat) > 0) {
            buyNum = maxseat - restseat;
        }
        // Counts stored ticket rows for this task. If it equals the number sold and is nonzero,
        // the scanner opens straight away; otherwise the tickets are fetched first. E.g. 5 sold
        // and 5 stored skips the request, while 0 sold always fetches.
        int counts = this.mUtil.queryTableCount(this, mUtil.INSCONTENT_URI, "Id=?", new String[]{taskId}, null);
        Log.i(TAG, "counts->" + counts);
        if (id == R.id.inspectTicket) {
            if (-1 == reault) {
                this.showToast("还没有到时间哦");
            } else {
                if (driverState.equals("1")) {
                    if (buyNum == counts && counts != 0) {
                        insTicketIntent();
                    } else {
                        this.loadingProgressDialog("加载中...");
                        method = "Personal/Driver/get_ticket/";
                        executeReq();
                    }
                } else {
                    this.showToast("还未发车，请耐心等等");
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void insTicketIntent() {
        // Passes only the task id to the scanner activity, through the shared bundle.
        this.intent = new Intent(this, MipcaActivityCapture.class);
        String taskId = driverTaskEntity.getId();
        bundle.putString("taskId", taskId);
        this.intent.putExtras(bundle);
        this.openActivity(this.intent);
    }

    private void releaseVelocityTracker() {
        // Recycles the tracker and drops the reference so the next touch obtains a fresh one.
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        // Created lazily on the first touch event and fed every event after that.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * 系统{返回}方法
     */
    public void onBackPressed() {
        // The system back key returns backCode like the toolbar arrow, so the caller still learns
        // of a departure reported on this screen.
        backRefreshResult(backCode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rec_detail_menu, menu);
        return true;
    }

    private void loadingProgressDialog(String msg) {
        // Stores the dialog in the field that backResult dismisses; a second call replaces the
        // reference before the first dialog is dismissed.
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    private void initSliderView() {
        // Clearing isCancel forces the leftward branch of the animation, whatever the last drag
        // measured, and isSlider re-enables dragging.
        isCancel = false;
        isSlider = true;
        int tempDiff = slider.getLeft();
        startAnimator(0f, tempDiff - (int) (10 * density), false);
    }

    private void initSliderBackgroundView() {
        // Chooses the slider's side, text, colours and whether it can be dragged from the time
        // check and the stored driver state. It is draggable only when the check returns 1 and the
        // state is not "1".
        int diffReault = mUtil.timeCompareEvent(this.driverTaskEntity.getTaskdate(), 30);
        String driverId = driverTaskEntity.getId();
        String driverState = String.valueOf(mUtil.queryDriverData(this, "state", driverId));
        Log.i(TAG, "driverState->" + driverState);
        Log.i(TAG, "diffReault->" + diffReault);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        final Drawable silder_arrow = this.getResources().getDrawable(R.mipmap.silder_arrow);
        final Drawable silder_arrow_1 = this.getResources().getDrawable(R.mipmap.silder_arrow_1);
        // Compound drawables are only drawn with bounds set, so each arrow gets bounds at its own
        // minimum size.
        silder_arrow.setBounds(0, 0, silder_arrow.getMinimumWidth(), silder_arrow.getMinimumHeight());
        silder_arrow_1.setBounds(0, 0, silder_arrow_1.getMinimumWidth(), silder_arrow_1.getMinimumHeight());
        // Result -1: aligned right, greyed and locked with a waiting text.
        if (-1 == diffReault) {
            isSlider = false;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            slider.setText("发车提醒等待");
            slider.setTextColor(Color.parseColor("#9E9E9E"));
            slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg));
            slider.setCompoundDrawables(silder_arrow, null, silder_arrow, null);
        } else if (1 == diffReault) {
            if (driverState.equals("1")) {
                isSlider = false;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                slider.setText("已发车");
                slider.setTextColor(Color.WHITE);
                slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg_1));
                slider.setCompoundDrawables(silder_arrow_1, null, silder_arrow_1, null);
            } else {
                isSlider = true;
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                slider.setTextColor(Color.parseColor("#9E9E9E"));
                slider.setText("右滑开始发车");
                slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg));
                slider.setCompoundDrawables(silder_arrow, null, silder_arrow, null);
            }
        } else if (diffReault == 0) {
            isSlider = false;
            if (driverState.equals("1")) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                slider.setText("汽车已经出发");
                slider.setTextColor(Color.WHITE);
                slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg_1));
                slider.setCompoundDrawables(silder_arrow_1, null, silder_arrow_1, null);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                slider.setText("发车提醒等待");
                slider.setTextColor(Color.parseColor("#9E9E9E"));
                slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg));
                slider.setCompoundDrawables(silder_arrow, null, silder_arrow, null);
            }
        }
        // Reapplies the changed params so the added alignment rule takes effect in the next
        // layout.
        slider.setLayoutParams(lp);
        root.invalidate();
    }

    /**
     * 该处理方法要返回主线程
     *
     * @param target
     * @param obj
     */
    @Override
    protected void handlerPassMsg(int target, Object obj) {
        // Case 1 turns the slider into the departed style after a successful departure; case 2
        // stops the position-upload service after completion.
        switch (target) {
            case 1:
                slider.setText("已发车");
                final Drawable silder_arrow_1 = this.getResources().getDrawable(R.mipmap.silder_arrow_1);
                silder_arrow_1.setBounds(0, 0, silder_arrow_1.getMinimumWidth(), silder_arrow_1.getMinimumHeight());
                slider.setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_slider_bg_1));
                slider.setCompoundDrawables(silder_arrow_1, null, silder_arrow_1, null);
                slider.setTextColor(Color.WHITE);
                // Replaces the params with a fresh 124dp-wide set, which drops any rules and
                // margins from initSliderBackgroundView before they are set again below.
                slider.setLayoutParams(new RelativeLayout.LayoutParams((int) (124 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                int top = (int) (10 * density);
                int left = (int) (9 * density);
                int paddLeft = (int) (4 * density);
                // Margins at density 2: 18 px left, right and bottom, 20 px top, with 8 px
                // horizontal padding.
                lp.setMargins(left, top, left, left);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                slider.setPadding(paddLeft, 0, paddLeft, 0);
                slider.setLayoutParams(lp);
                slider.invalidate();
                break;
            case 2:
                this.stopService(new Intent(this, UploadPositionService.class));
                break;
        }
    }

    private void backRefreshResult(int result) {
        // An empty result intent carries only the result code; the screen then finishes.
        intent = new Intent();
        setResult(result, intent);
        finish();
    }

    /**
     * 开启上报经纬度服务
     */
    private void startUploadingService() {
        Intent startIntent = new Intent(this, UploadPositionService.class);
        // Sets an explicit action and package so the start intent targets this app's
        // UploadPositionService.
        startIntent.setAction("syvanex.busfordriver.service.uploadPosition");
        startIntent.setPackage("syvanex.busfordriver");
        this.startService(startIntent);
    }
}
