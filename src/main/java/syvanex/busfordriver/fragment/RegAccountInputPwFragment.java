/*
 * Second registration step: it takes a new password twice, checks it locally and submits it with
 * the phone number and code received as arguments. onClick validates, shows a progress dialog and
 * calls executeReq, which loads the factory with the method and parameters and starts the request.
 * backResult closes the dialog and, on success, opens a confirmation dialog. The dialog's positive
 * action returns the phone number and password to the calling activity and finishes it. The
 * argument keys "phoneNum" and "codeNum" must match those written by RegAccountCheckFragment.
 */
package syvanex.busfordriver.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import syvanex.busfordriver.R;
import syvanex.busfordriver.activity.RegAccountActivity;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegAccountInputPwFragment extends BaseFragment implements View.OnClickListener, RegAccountActivity.FragHomeMsgListener{
    private EditText newPw, confirmPw;
    private static final String TAG = RegAccountInputPwFragment.class.getSimpleName();
    private InputMethodManager imm;
    private AccountsFactory mFactory;
    /**
     * Created in loadingProgressDialog just before executeReq and dismissed by backResult.
     */
    private Dialog progressDialog = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_pw, container, false);
        newPw = (EditText) view.findViewById(R.id.newPw);
        confirmPw = (EditText) view.findViewById(R.id.confirmPw);

        com.rey.material.widget.Button registerAccount = (com.rey.material.widget.Button) view.findViewById(R.id.registerAccount);
        registerAccount.setOnClickListener(this);

        // Called after both fields are found, since fous focuses newPw and caches imm.
        initRecourse();

        return view;
    }

    @Override
    protected void initRecourse() {

        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);

        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {

            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Relies on onClick having shown the dialog before the request started.
                progressDialog.dismiss();

                Log.i(TAG,"backResult->"+res);
                String s = mUtil.filterString(res);

                if (!"".equals(s)) {

                    // Only target 0 is acted on; a success reply never leaves the page by itself,
                    // only the dialog's positive action does.
                    if (target == 0) {
                        JSONObject json = new JSONObject(s);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            registerAlertDialg("\u6ce8\u518c\u6210\u529f\uff01", 1);
                            hideSoftKeyboard();
                        } else {
                            // getInt throws JSONException if errorCode is missing, so the error
                            // message is shown only when both keys are present.
                            json.getInt("errorCode");
                            String errorMsg = json.get("errorMsg").toString();
                            showToast(errorMsg);
                        }

                    }

                } else {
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
        // Both values come from the arguments bundle built by the previous step; without it
        // getArguments() is null.
        String phoneNum = getArguments().getString("phoneNum");
        String codeNum = getArguments().getString("codeNum");
        String newPwNum = newPw.getText().toString().trim();
        AccountsFactory.GenericAccount mAccount = mFactory.requestData();
        String deviceId = mUtil.getLocalPhDeviceId(getActivity());

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("uid", phoneNum));
        params.add(new BasicNameValuePair("device", deviceId));
        params.add(new BasicNameValuePair("code", codeNum));
        // The password goes through mUtil.getMD5 before sending, while registerAlertDialg later
        // returns the typed text itself.
        params.add(new BasicNameValuePair("pwd", mUtil.getMD5(newPwNum)));

        // Cookie, method and params must all be set on the factory before mAccount.init starts the
        // request.
        mFactory.setCookieValue("");
        mFactory.setMethod("Extra/Driver/regist_submit/");
        mFactory.setParams(params);

        Log.i(TAG,"phoneNum->"+phoneNum);
        Log.i(TAG,"codeNum->"+codeNum);
        Log.i(TAG,"deviceId->"+deviceId);
        mAccount.init();
    }

    @Override
    protected void handlerPassMsg(int target, Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerAccount:
                if (true == regAccountChecking()) {
                    // The dialog is shown before executeReq so backResult has one to dismiss.
                    loadingProgressDialog("\u6ce8\u518c\u4e2d...");
                    this.executeReq();
                    hideSoftKeyboard();
                }
                break;
        }

    }

    private boolean regAccountChecking() {
        // The checks run in order and stop at the first failure, clearing the field that failed.
        // For example, "abc123" and "abc124" both pass isPassword, differ, and clear both fields.
        // It returns true only when none fail.
        boolean normal_status = false;
        String npw = newPw.getText().toString().trim();
        String npw1 = confirmPw.getText().toString().trim();

        if (false == Validator.isPassword(npw)) {
            showToast("\u60a8\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5");
            newPw.setText("");

        } else if (false == Validator.isPassword(npw1)) {
            showToast("\u60a8\u518d\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5");
            confirmPw.setText("");
        } else if (npw.equals("") || npw1.equals("")) {
            showToast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5");

        } else if ((!npw.trim().equals(npw1.trim())) && (!npw.equals("") && !npw1.equals(""))) {
            showToast("\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u68c0\u67e5");
            newPw.setText("");
            confirmPw.setText("");
        } else {
            normal_status = true;
        }
        return normal_status;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void fous() {
        // Focuses the first password field, opens the keyboard and assigns imm, which
        // hideSoftKeyboard needs.
        newPw.setFocusable(true);
        newPw.setFocusableInTouchMode(true);
        newPw.requestFocus();
        //获取焦点 弹出软键盘
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(newPw, InputMethodManager.SHOW_FORCED);
        imm.showSoftInput(confirmPw, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard as the fragment leaves; unlike the first step there is no timer to
        // stop.
        hideSoftKeyboard();
    }

    /**
     * Requires imm from fous, so it works only after initRecourse has run.
     */
    public void hideSoftKeyboard() {
        //关闭软键盘
        imm.hideSoftInputFromWindow(newPw.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(confirmPw.getWindowToken(), 0);
    }


    private void loadingProgressDialog(String loadMsg) {

        progressDialog =  mUtil.ShowMyDialog(getActivity(),loadMsg);

        progressDialog.show();
    }

    @Override
    public void backPrevious(int page) {
        hideSoftKeyboard();
    }

    /**
     * Builds a one-button confirmation dialog whose style follows the current theme; the targe
     * argument is not read.
     */
    public void registerAlertDialg(String msg,int targe) {

        boolean mIsLightTheme = false;
        // Theme 0 selects the light dialog style; any other value selects the dark one.
        if (ThemeManager.getInstance().getCurrentTheme() == 0)
            mIsLightTheme = true;
        else
            mIsLightTheme = false;


        SimpleDialog.Builder builder = new SimpleDialog.Builder(mIsLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Returns the argument phone number and the trimmed, unhashed password under
                // "phoneNum" and "pwNum" with RESULT_OK, then finishes the registration activity.
                intent = new Intent();
                bundle.putString("phoneNum",getArguments().getString("phoneNum"));
                bundle.putString("pwNum", newPw.getText().toString().trim());
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);  //将手机号和密码通过Intent返回给主页面。
                getActivity().finish();  //结束注册页面。
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }
        };

        builder.message(msg)
                .title("\u63d0\u793a\u6846")
                .positiveAction("\u786e\u8ba4");
        // Shown through the activity's fragment manager, so the dialog is tied to the activity
        // rather than this fragment.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }
}
