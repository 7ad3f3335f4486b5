/*
 * Lets a driver reset a password by phone number: a verification code is requested first, then the
 * phone, new password and code are sent together. Both buttons go through onClick, which stores
 * the endpoint in method, shows a progress dialog and calls executeReq. getNameValuePair builds
 * the parameters for that same method, and the AccountsFactory answers through backResult, which
 * branches on method again. A successful code request starts a 60-second countdown: a Timer posts
 * handler messages that handlerPassMsg turns into label updates. The intent extras 'title' and
 * 'target' choose the button label, the success text and the result code returned to the caller.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwActivity extends BaseActivity implements View.OnClickListener, AccountsFactory.PersonCenterListener {
    private static final String TAG = RegAccountActivity.class.getSimpleName();
    private View view;
    private EditText inputPhoneNum;
    private EditText inputPwNum;
    private EditText inputCodeNum;
    private TextView getVlidateCode;
    private Button rgRegister;
    private TextView mTitle;
    private InputMethodManager imm;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds left on the resend countdown; the timer task decrements it and stopTimer puts it
     * back to 60.
     */
    private int countIndex = 60;

    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private Dialog progressDialog = null;
    /**
     * Endpoint path of the current request, set in onClick before executeReq. getNameValuePair and
     * backResult both compare against it, so it must be non-null before either runs.
     */
    private String method;
    /**
     * Mode read from the intent. With 0 the button is labelled as a change and success returns
     * result 4; with 1 it is labelled as a retrieval. Any other value keeps the layout's label and
     * returns -1.
     */
    private int target = -1;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.find_pw, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // getExtras() returns null when the launching intent has no extras, so callers must put
        // 'title' and 'target' or this line throws NullPointerException.
        String title = getIntent().getExtras().getString("title");
        target = getIntent().getExtras().getInt("target");
        mTitle.setText(title);
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputPhoneNum = (EditText) findView(R.id.rgPhoneNum, view);
        inputPwNum = (EditText) findView(R.id.rgPwNum, view);
        inputCodeNum = (EditText) findView(R.id.rgCode, view);
        getVlidateCode = (TextView) findView(R.id.getVlidateCode, view);
        rgRegister = (Button) findView(R.id.rgRegister, view);

        if (target == 0) {
            rgRegister.setText("确认修改");
        } else if (1 == target) {
            rgRegister.setText("确认找回");
        }
        //加载利用已存储的数据
        String mobile = mUtil.queryData(this, "mobile");
        inputPhoneNum.setText(mobile);

        rgRegister.setOnClickListener(this);
        getVlidateCode.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        // mAccount is the handle that executeReq re-initialises for every request; responses come
        // back to backResult through the listener set above.
        mAccount = mFactory.requestData();

        fous();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, even when the input is then rejected.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.toolbar_back:
                backRefreshResult(-1);
                break;
            case R.id.getVlidateCode:
                String phoneNum = inputPhoneNum.getText().toString().trim();
                // Only the length is checked: any 11 characters pass after trimming, and an empty
                // string already fails the length test.
                if (!phoneNum.equals("") && phoneNum.length() == 11) {
                    method = "Extra/Driver/regist_sendsms/";
                    //获取验证码，开启60s倒计时
                    loadingProgressDialog("加载中...");
                    executeReq();
                } else {
                    showToast("手机格式不正确，请检查");
                }
                break;
            case R.id.rgRegister:
                // The change request goes out only when regAccountChecking accepts all three
                // fields.
                if (true == regAccountChecking()) {
                    method = "Extra/Driver/dochangepsw/";
                    loadingProgressDialog("加载中...");
                    executeReq();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void executeReq() {
        // Each request is rebuilt from the current field values: no cookie, the endpoint chosen in
        // onClick, and parameters computed for that endpoint. mAccount.init() then sends it.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(getNameValuePair());
        mAccount.init();
    }

    private List<NameValuePair> getNameValuePair() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String phoneNum = inputPhoneNum.getText().toString().trim();
        String pwNum = inputPwNum.getText().toString().trim();
        String codeNum = inputCodeNum.getText().toString().trim();
        String deviceId = mUtil.getLocalPhDeviceId(this);
        // The change request sends the phone as uid, the device id, the password passed through
        // mUtil.getMD5, and the code; the SMS request sends only uid.
        if (method.equals("Extra/Driver/dochangepsw/")) {
            String md5Pw = mUtil.getMD5(pwNum);
            params.add(new BasicNameValuePair("uid", phoneNum));
            params.add(new BasicNameValuePair("device", deviceId));
            params.add(new BasicNameValuePair("psw", md5Pw));
            params.add(new BasicNameValuePair("code", codeNum));
        } else {
            params.add(new BasicNameValuePair("uid", phoneNum));
        }
        Log.i(TAG, "phoneNum->" + phoneNum);
        return params;
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // progressDialog is expected to be set here, because both request paths in onClick call
        // loadingProgressDialog before executeReq.
        progressDialog.dismiss();
        hideSoftKeyboard();
        // An empty or purely integer response counts as a failed request and gets a generic alert
        // instead of being parsed as JSON.
        if (!"".equals(res) && !Validator.isInteger(res)) {
            if (target == 0) {
                JSONObject json = new JSONObject(res);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    if (method.equals("Extra/Driver/dochangepsw/")) {
                        String title = getIntent().getExtras().getString("title");
                        registerAlertDialg(title + "成功！", 1);
                    } else if (method.equals("Extra/Driver/regist_sendsms/")) {
                        showToast("验证码发送成功，请注意查收");
                        //开启60s倒计时
                        getVlidateCode.setClickable(false);
                        msg = mHandler.obtainMessage(3, 1, 1, "");
                        mHandler.sendMessage(msg);
                    }
                } else {
                    json.getInt("errorCode");
                    // On failure the server's errorMsg text is shown as it is.
                    String errorData = json.get("errorMsg").toString();
                    showToast(errorData);
                }
            }
        } else {
            mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
        }
    }

    /**
     * Cancels the timer and task and resets the count so the next countdown starts from 60 again.
     * When nothing is running it only resets the count.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        countIndex = 60;//重置
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
        switch (target) {
            case 1:
                getVlidateCode.setText(countIndex + "s");
                break;
            case 2:
                stopTimer();
                getVlidateCode.setText(R.string.ForgetPW_rugetvalidate);
                getVlidateCode.setClickable(true);
                break;
            case 3:
                // An existing Timer is reused, but each start needs a fresh TimerTask because a
                // TimerTask can be scheduled only once.
                if (timer == null) {
                    timer = new Timer();
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread, so the UI is touched only through mHandler.
                        // From 60, the first tick shows 59s at once, the 60th shows 0s, and the
                        // 61st sends 2 to stop.
                        Message msg = new Message();
                        if (countIndex == 0) {
                            msg.what = 2;
                        } else {
                            countIndex--;
                            msg.what = 1;
                        }
                        mHandler.sendMessage(msg);
                    }
                };
                if (timer != null && task != null) {
                    // First run is immediate, then one run every 1000 ms.
                    timer.schedule(task, 0, 1000);
                }
                break;
            case 4:
                showToast(getString(R.string.verifiCodeSucess));
                getVlidateCode.setClickable(false);
                msg = mHandler.obtainMessage(3, 1, 1, "");
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    private void fous() {
        inputPhoneNum.setFocusable(true);
        inputPhoneNum.setFocusableInTouchMode(true);
        inputPhoneNum.requestFocus();
        // Both calls force the soft keyboard open on the phone field as soon as the screen is set
        // up.
        imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputPwNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputCodeNum.getWindowToken(), 0);
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. Returns true only
     * when the phone has 11 characters, the password is non-empty and passes Validator.isPassword,
     * and the code is non-empty. A rejected password also clears its field.
     */
    private boolean regAccountChecking() {
        boolean judgeResult = false;
        String phoneNum = inputPhoneNum.getText().toString().trim();
        String pwNum = inputPwNum.getText().toString().trim();
        String codeNum = inputCodeNum.getText().toString().trim();

        if (phoneNum.equals("")) {
            showToast("手机号不能为空");
        } else if (phoneNum.length() != 11) {
            showToast("手机格式不正确");
        } else if (pwNum.equals("")) {
            showToast("密码不能为空，请检查");
        } else if (Validator.isPassword(pwNum) == false) {
            showToast("密码长度至少为6位的数字或字母");
            inputPwNum.setText("");
        } else if (codeNum.equals("")) {
            showToast("验证码不能为空");
        } else {
            judgeResult = true;
        }
        return judgeResult;
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar back arrow, no result is set here, so the caller receives
        // Activity.RESULT_CANCELED.
        hideSoftKeyboard();
        stopTimer();
        finish();
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
        // Stopping the timer keeps its task from posting ticks after the screen is destroyed.
        stopTimer();
    }

    public void registerAlertDialg(String msg, int isSuccess) {
        // Theme id 0 is taken as the light theme.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // target 0 returns result 4 to the caller; any other target returns -1.
                if (FindPwActivity.this.target == 0) {
                    backRefreshResult(4);
                } else {
                    backRefreshResult(-1);
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder) builder).message(msg).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Sets the result code with an empty Intent and closes the screen; -1 equals
     * Activity.RESULT_OK.
     */
    private void backRefreshResult(int result) {
        Intent data = new Intent();
        setResult(result, data);
        finish();
    }
}
