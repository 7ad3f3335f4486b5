/*
 * Signs a driver in with two requests in a row on one AccountsFactory: a password sign-in that
 * returns a token, then a driver-info request that uses that token. The method field chooses which
 * parameters executeReq sends and how backResult reads the reply. After a successful sign-in,
 * backResult switches method to the info request and calls executeReq again. On the info reply it
 * stores the parsed UsersInfo, the token and the hashed password through mUtil, then opens
 * HomeActivity and finishes. Empty, integer-only or unsuccessful replies dismiss the progress
 * dialog and clear both input fields.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.widget.Button;

import syvanex.busfordriver.R;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.UsersInfo;
import syvanex.busfordriver.util.JSONHelper;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 司机登录界面
 */
public class LoginAccountActivity extends BaseActivity implements
        View.OnClickListener, AccountsFactory.PersonCenterListener {
    private View view;
    /**
     * Created by loadingProgressDialog on a login click. backResult dismisses it, so a response is
     * expected only after a click has shown it.
     */
    private Dialog progressDialog = null;
    private TextView mTitle, forgetPw, regAccount;
    private Button login;
    private EditText inputPhoneNum, inputPwNum;
    /**
     * phoneNum and pwNum are captured when login is clicked. method holds the current request
     * path, and token is filled from the sign-in reply.
     */
    private String phoneNum, pwNum, method = "", token = "";
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private InputMethodManager imm;
    private static final String TAG = RegAccountActivity.class.getSimpleName();
    /**
     * Time of the last Back press that showed the exit hint, used by exitApp.
     */
    private long exitTime = 0;

    @Override
    protected void executeReq() {
        // 输入密码, 密码需要加密方式传输
        mFactory.setCookieValue("");
        // Sends whichever request method currently names, with parameters built for that method
        // and an empty cookie.
        mFactory.setMethod(method);
        mFactory.setParams(getNameValuePair());
        mAccount.init();
    }

    private List<NameValuePair> getNameValuePair() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Read straight from the input field, not from the phoneNum field.
        String phoneNum = inputPhoneNum.getText().toString().trim();
        // imei
        String deviceId = mUtil.getLocalPhDeviceId(this);
        if (method.equals("Extra/Driver/passwordsignin/")) {
            // The password is sent as the MD5 of pwNum together with the device id. The same hash
            // is stored after a successful login.
            String md5Pw = mUtil.getMD5(pwNum);
            Log.i(TAG, "phoneNum->" + phoneNum);
            params.add(new BasicNameValuePair("uid", phoneNum));
            params.add(new BasicNameValuePair("device", deviceId));
            params.add(new BasicNameValuePair("psw", md5Pw));
        } else if (method.equals("Personal/Driver/get_driver_info/")) {
            params.add(new BasicNameValuePair("uid", phoneNum));
            params.add(new BasicNameValuePair("token", token));
        }
        // Any other method value yields an empty parameter list.
        return params;
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        String s = mUtil.filterJSONString(res);
        // A filtered reply that is empty or just an integer counts as a failed request and resets
        // the form.
        if ("".equals(s) || Validator.isInteger(s)) {
            progressDialog.dismiss();
            mUtil.genericAlertDialg(this, getString(R.string.reqFail), 0);
            inputPhoneNum.setText("");
            inputPwNum.setText("");
        } else {
            // Only target 0 is handled; other targets leave the dialog and fields as they are.
            if (target == 0) {
                JSONObject json = new JSONObject(s);
                boolean success = json.getBoolean("success");
                if (true == success) {
                    if (method.equals("Extra/Driver/passwordsignin/")) {// 密码登陆成功
                        Object dataObj = json.get("data");
                        // The string form of data becomes the token that the driver-info request
                        // sends next.
                        token = dataObj.toString();
                        method = "Personal/Driver/get_driver_info/";
                        executeReq();
                    } else if (method.equals("Personal/Driver/get_driver_info/")) {
                        Object dataObj = json.get("data");
                        Log.i(TAG, "Data->" + dataObj.toString());
                        progressDialog.dismiss();
                        // The data object of the info reply is mapped onto UsersInfo before being
                        // stored with the token and the hashed password.
                        UsersInfo mInfo = JSONHelper.parseObject(
                                dataObj.toString(), UsersInfo.class);
                        mUtil.storeUsersInfo(mInfo, this, token,
                                mUtil.getMD5(pwNum));
                        showToast("登录成功");
                        openActivity(this, HomeActivity.class);
                        finish();
                    }
                } else {// 登录失败
                    progressDialog.dismiss();
                    int errorCode = json.getInt("errorCode");
                    // The server's errorMsg text is shown to the driver as a toast.
                    Object errorMsgObj = json.get("errorMsg");
                    String errorMsg = errorMsgObj.toString();
                    showToast(errorMsg);
                    inputPhoneNum.setText("");
                    inputPwNum.setText("");
                }
            }
        }
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
    }

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.login_account, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.loginLabel));
        inputPhoneNum = (EditText) findView(R.id.mrgt_phoneNum, view);
        inputPwNum = (EditText) findView(R.id.mrgt_password, view);
        login = (Button) findView(R.id.rgt_login, view);
        forgetPw = (TextView) findView(R.id.forgetPw, view);
        regAccount = (TextView) findView(R.id.regLabel, view);
        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        login.setOnClickListener(this);
        forgetPw.setOnClickListener(this);
        regAccount.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        // Starts in sign-in mode. The listener is set on the factory before requestData, so
        // replies reach backResult.
        method = "Extra/Driver/passwordsignin/";
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
        fous();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rgt_login:
                // Only a form that passes validation is submitted. method is reset to sign-in,
                // since a previous attempt may have left it on the info request.
                boolean flag = loginAccountChecking();
                if (true == flag) {
                    hideSoftKeyboard();
                    phoneNum = inputPhoneNum.getText().toString().trim();
                    pwNum = inputPwNum.getText().toString().trim();
                    loadingProgressDialog("登录中...");
                    method = "Extra/Driver/passwordsignin/";
                    executeReq();
                }
                break;
            case R.id.forgetPw:
                intent = new Intent(this, FindPwActivity.class);
                bundle.putString("title", "找回密码");
                bundle.putInt("target", 1);
                intent.putExtras(bundle);
                // Under Android's rules a negative request code behaves like a plain
                // startActivity, so no result comes back to onActivityResult.
                startActivityForResult(intent, -1);
                break;
            case R.id.regLabel:
                // Request code 0 lets onActivityResult copy the registered phone number into the
                // form.
                intent = new Intent(this, RegisterAccountActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            phoneNum = data.getExtras().getString("phoneNum");
            pwNum = data.getExtras().getString("pwNum");
            // Only the phone field is filled; the password box stays empty, and a login click
            // re-reads both fields.
            if (!phoneNum.equals("") && !pwNum.equals("")) {
                inputPhoneNum.setText(phoneNum);
            }
        }
    }

    /**
     * Checks in order: an empty phone, then a password that is empty or fails
     * Validator.isPassword, then a phone whose length is not 11. For example, a 10-digit phone
     * shows the phone-format message and returns false.
     */
    private boolean loginAccountChecking() {
        boolean res = false;
        String phoneNum = inputPhoneNum.getText().toString().trim();
        String pwNum = inputPwNum.getText().toString().trim();
        if (phoneNum.equals("")) {
            showToast("输入的手机号格式不正确, 请检查");
        } else if (!Validator.isPassword(pwNum) || pwNum.equals("")) {
            showToast("输入的密码格式不正确, 请检查");
        } else {
            if (phoneNum.length() != 11) {
                showToast("输入的手机号格式不正确, 请检查");
            } else {
                res = true;
            }
        }
        return res;
    }

    private void fous() {
        inputPhoneNum.setFocusable(true);
        inputPhoneNum.setFocusableInTouchMode(true);
        inputPhoneNum.requestFocus();
        // Focuses the phone field and forces the soft keyboard open when the screen starts.
        imm.showSoftInput(inputPhoneNum, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideSoftKeyboard() {
        // Hides the keyboard using each input's window token, whichever field held focus.
        imm.hideSoftInputFromWindow(inputPhoneNum.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(inputPwNum.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes this screen; it goes through the double-press exit check.
        hideSoftKeyboard();
        exitApp();
    }

    private void loadingProgressDialog(String msg) {
        progressDialog = mUtil.ShowMyDialog(this, msg);
        progressDialog.show();
    }

    private void exitApp() {
        // Two presses within 2000 ms exit. For example, a press at time t shows the hint; a second
        // at t+1500 exits, while one at t+2500 shows the hint again and resets exitTime.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast(getString(R.string.exit_two));
            exitTime = System.currentTimeMillis();
        } else {
            mUtil.exitClient(this);
        }
    }
}
