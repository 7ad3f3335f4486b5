/*
 * Drives the first registration step: it collects a phone number, asks the server to text a
 * verification code, and then hands the number and the typed code to the password step. onClick
 * either starts the code request through an AccountsFactory or, after local validation, swaps in
 * RegAccountInputPwFragment. The factory's reply arrives in backResult, which posts message code 3
 * to mHandler. That code is one of those handlerPassMsg switches on, and it starts a
 * once-per-second TimerTask. The task counts countIndex down, posting code 1 each tick and code 2
 * at zero, which ends the countdown. The timer, task and counter are shared state, and only
 * stopTimer resets them.
 */
package syvanex.busfordriver.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import syvanex.busfordriver.R;
import syvanex.busfordriver.activity.RegAccountActivity;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegAccountCheckFragment extends BaseFragment implements View.OnClickListener, RegAccountActivity.FragHomeMsgListener {

    private static final String TAG = RegAccountCheckFragment.class.getSimpleName();
    private RegAccountInputPwFragment fragment;
    private EditText inputPhoneNum, inputCode;
    private TextView getVerifiCode;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Seconds left before the code can be requested again; it starts at 60 and stopTimer puts it
     * back to 60.
     */
    private int countIndex = 60;
    /**
     * Assigned only in fous, so hideSoftKeyboard and the nextStep branch need initRecourse to have
     * run first.
     */
    private InputMethodManager imm;
    private AccountsFactory mFactory;
    /**
     * Shown by loadingProgressDialog before each request and dismissed in backResult, so a request
     * must never start without it.
     */
    private Dialog progressDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_tel, container, false);
        inputPhoneNum = (EditText) view.findViewById(R.id.mrgt_phoneNum);
        inputCode = (EditText) view.findViewById(R.id.mRegVlidateNum);

        getVerifiCode = (TextView) view.findViewById(R.id.mRegGetValidate);
        getVerifiCode.setOnClickListener(this);

        com.rey.material.widget.Button nextStep = (com.rey.material.widget.Button) view.findViewById(R.id.nextStep);
        nextStep.setOnClickListener(this);


        // Runs after the views are looked up because fous focuses inputPhoneNum and caches the
        // InputMethodManager.
        initRecourse();


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRegGetValidate:
                String phoneNum = inputPhoneNum.getText().toString().trim();

                if (true == Validator.isMobile(phoneNum) && !phoneNum.equals("")) {
                    loadingProgressDialog("\u52a0\u8f7d\u4e2d...");
                    // The request object is taken first, the cookie, method path and uid parameter
                    // are set on the shared factory, and init is called last so it sees them all.
                    AccountsFactory.RequestVlidate mVlidate = mFactory.questVlidate();
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("uid", phoneNum));
                    mFactory.setCookieValue("");
                    mFactory.setMethod("Extra/Driver/regist_sendsms/");
                    mFactory.setParams(params);
                    mVlidate.init();
                } else {
                    showToast("\u8f93\u5165\u7684\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5");
                }
                break;

            case R.id.nextStep:

                if (true == regAccountChecking()) {   //验证账号信息是否正确 ，OK 进行下一步

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    fragment = new RegAccountInputPwFragment();
                    // The keys "phoneNum" and "codeNum" must match what
                    // RegAccountInputPwFragment.executeReq reads back. The code itself is not
                    // checked here; it travels to the server with the registration request.
                    bundle.putString("phoneNum", inputPhoneNum.getText().toString().trim());
                    bundle.putString("codeNum", inputCode.getText().toString().trim());
                    fragment.setArguments(bundle);
                    // Adding to the back stack lets Back return to this step with the entered
                    // phone number still in place.
                    transaction.replace(android.R.id.tabcontent, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("\u8bbe\u7f6e\u5bc6\u7801");

                    //关闭软键盘
                    imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);
                }
                break;

        }

    }

    @Override
    protected void initRecourse() {
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);

        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Dismissed before the reply is parsed, so the dialog closes even when parsing
                // throws.
                progressDialog.dismiss();

                String s = mUtil.filterString(res);
                if (!"".equals(s)) {
                    // Only replies for target 1 are handled; any other target only dismisses the
                    // dialog.
                    if (1 == target) {
                        JSONObject json = new JSONObject(s);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            showToast("\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
                            // The button stays unclickable until code 2 re-enables it, so no
                            // second SMS request can start during the countdown.
                            getVerifiCode.setClickable(false);
                            msg = mHandler.obtainMessage(3, 1, 1, "");
                            mHandler.sendMessage(msg);
                            hideSoftKeyboard();
                        } else {
                            // The value is discarded, but getInt throws JSONException when
                            // errorCode is absent, so a failure reply must carry it before
                            // errorMsg is shown.
                            json.getInt("errorCode");
                            String errorMsg = json.get("errorMsg").toString();
                            showToast(errorMsg);
                        }
                    }

                } else {
                    // An empty filtered reply is treated as a failed request and shows the generic
                    // alert.
                    mUtil.genericAlertDialg(getActivity(), getString(R.string.reqFail), 1);
                }
            }
        });
        fous();
    }

    @Override
    protected void initData() throws JSONException {

    }

    @Override
    protected void executeReq() {

    }

    //信息是否正确
    private boolean regAccountChecking() {
        // Returns true only when the phone passes Validator.isMobile and is non-empty and the code
        // is non-empty. The first failing check shows its toast and nothing else.
        boolean normal_status = false;
        String phoneNum = inputPhoneNum.getText().toString().trim();
        String ValidateNum = inputCode.getText().toString().trim();

        if (true == Validator.isMobile(phoneNum) && !phoneNum.equals("")) {


            if (ValidateNum.equals("")) {
                showToast("\u8f93\u5165\u7684\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5");
            } else {
                normal_status = true;
            }
        } else {
            showToast("\u8f93\u5165\u7684\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5");
        }
        return normal_status;
    }


    @Override
    protected void handlerPassMsg(int target, Object data) {
        switch (target) {

            case 1:  //倒计时
                // Shows the seconds already decremented by the TimerTask, for example "59s" on the
                // first tick.
                getVerifiCode.setText(countIndex + "s");
                break;

            case 2:
                // Reached when the task finds countIndex at 0; stopTimer also resets the counter
                // so a later request counts from 60 again.
                stopTimer();
                getVerifiCode.setText(R.string.ForgetPW_rugetvalidate);
                getVerifiCode.setClickable(true);
                break;

            case 3:  // 开启倒计时
                // An existing Timer is reused, but a fresh TimerTask is built each time because a
                // TimerTask cannot be scheduled twice.
                if (timer == null) {
                    timer = new Timer();
                }

                // It runs at once and then every 1000 ms. From 60 the first 60 runs decrement to 0
                // and post code 1, and the 61st run sees 0 and posts code 2, so the countdown
                // takes about a minute.
                task = new TimerTask() {
                    @Override
                    public void run() {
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
                    timer.schedule(task, 0, 1000);
                }
                break;

            case 4:   //验证码已经发送 停止
                showToast(getString(R.string.verifiCodeSucess));
                getVerifiCode.setClickable(false);  //禁止执行 请求 验证码代码
                msg = mHandler.obtainMessage(3, 1, 1, "");
                mHandler.sendMessage(msg);
                break;
        }
    }

    //停止计时器
    private void stopTimer() {
        // A cancelled java.util.Timer cannot schedule again, so it is dropped and case 3 creates a
        // new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        countIndex = 60;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fous() {
        // Forces focus onto the phone field and opens the keyboard; it also caches imm for later
        // hiding.
        inputPhoneNum.setFocusable(true);
        inputPhoneNum.setFocusableInTouchMode(true);
        inputPhoneNum.requestFocus();
        //获取焦点 弹出软键盘
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
        imm.showSoftInput(inputCode, InputMethodManager.SHOW_FORCED);
        // The toggle call shows the keyboard when the explicit showSoftInput requests have no
        // effect before the view is attached.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard and stops the countdown so the timer does not keep posting after the
        // fragment leaves.
        hideSoftKeyboard();
    }


    private void loadingProgressDialog(String loadMsg) {

        progressDialog = mUtil.ShowMyDialog(getActivity(), loadMsg);
        progressDialog.show();
    }


    /**
     * Besides hiding the keyboard, this also calls stopTimer, so any caller resets the countdown
     * and re-arms the counter at 60.
     */
    public void hideSoftKeyboard() {
        //关闭软键盘
        imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);
        stopTimer();
    }

    @Override
    public void backPrevious(int page) {
        // Going back through the activity clears the keyboard and the countdown in the same way as
        // detaching.
        hideSoftKeyboard();
    }
}
