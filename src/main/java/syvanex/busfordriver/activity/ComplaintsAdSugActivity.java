/*
 * Screen with a text field, a character counter and a submit button that sends the text through an
 * AccountsFactory. initRecourse creates the factory and registers this activity as its listener.
 * It then focuses the field and attaches the counter watcher, and both steps use views that
 * initView has already set. A submit click validates the text, shows a progress dialog and calls
 * executeReq. The reply returns in backResult, which closes the dialog and reads the JSON; on
 * success a confirmation dialog appears whose confirm button closes the screen.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//意见建议的Activity
public class ComplaintsAdSugActivity extends BaseActivity implements View.OnClickListener,AccountsFactory.PersonCenterListener{
    /**
     * Tag for the Log call in backResult.
     */
    private static final String TAG = ComplaintsAdSugActivity.class.getSimpleName();
    private View view;
    private EditText content;
    /**
     * The limit in characters. The counter text and the toast below show it.
     */
    private static int MAX_LENGTH = 120;
    private Button submit;
    private TextView mTitle;
    private TextView limitedWordsNum;

    /**
     * executeReq puts the method and params on mFactory and then calls mAccount.init(); the result
     * comes back through backResult because this activity is the factory's listener.
     */
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    private InputMethodManager imm;
    /**
     * Stays null until the first valid submit; backResult dismisses it.
     */
    private Dialog progressDialog = null;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.complaint_sugg, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("投诉建议");

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        // fous and hideSoftKeyboard both use this to show or hide the keyboard for the content
        // field.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        content = (EditText) findView(R.id.content, view);
        limitedWordsNum = (TextView) findView(R.id.limitedWords, view);
        submit = (Button) findView(R.id.sugg_submit, view);
        submit.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData,poolManager);
        mFactory.setmCenterListener(this);
        mAccount = mFactory.requestData();
        // fous and initData use content and imm, so initView must run before this method.
        fous();
        initData();
    }

    @Override
    protected void initData() {
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the limit, for example "35/120"; a length above
                // the limit can appear briefly before afterTextChanged cuts the text.
                limitedWordsNum.setText(s.length() + "/" + MAX_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!=null && !s.equals(""))
                {
                    int valueNum = 0;

                    try {
                        valueNum = s.toString().length();
                    }catch (NumberFormatException e){}
                    // A paste that makes 130 characters shows the toast and keeps the first 120;
                    // setText fires the watcher again with length 120, so the cut happens only
                    // once.
                    if(valueNum > MAX_LENGTH)
                    {
                        showToast("字数不能超过" + MAX_LENGTH + "字!");
                        content.setText(s.toString().substring(0, MAX_LENGTH));
                    }
                }
            }
        });
    }
    @Override
    protected void executeReq()
    {
        String method = "Personal/Driver/put_propose/";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String ct = content.getText().toString().trim();
        // The uid parameter is filled with the stored "mobile" value.
        String uid = mUtil.queryData(ComplaintsAdSugActivity.this,"mobile");
        String token = mUtil.queryData(ComplaintsAdSugActivity.this,"token");

        params.add(new BasicNameValuePair("uid",uid));
        params.add(new BasicNameValuePair("token",token));
        params.add(new BasicNameValuePair("content",ct));
        // The cookie is cleared before every submit.
        mFactory.setCookieValue("");
        mFactory.setMethod(method);
        mFactory.setParams(params);
        // Called after the setters so the request carries this method, token and content.
        mAccount.init();
    }
    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.toolbar_back:
            {
                onBackPressed();
            }break;

            case R.id.sugg_submit:
            {
                // The keyboard is hidden whether or not validation passes.
                hideSoftKeyboard();
                boolean check = suggCheckIn();
                // Only input that passes validation opens the progress dialog and sends the
                // request.
                if(true==check)
                {
                    loadingProgressDialog("提交中...");
                    executeReq();
                }
            }break;

            default:break;
        }
    }

    @Override
    public void backResult(String res, int target) throws JSONException, Exception {
        // Dismissed before parsing, so the dialog closes even if the JSON handling below throws.
        progressDialog.dismiss();
        boolean isRight = false;
        // An empty response, a response that Validator.isInteger accepts, or a non-zero target is
        // skipped without any message.
        if(!"".equals(res) && !Validator.isInteger(res) && target ==0)
        {
            JSONObject json = new JSONObject(res);
            // A missing "success" key throws JSONException, and this method passes it on to its
            // caller.
            isRight =json.getBoolean("success");
            if(true==isRight)
            {
                sumbitSuccessDialg("提交成功！");
            }else{
                String tv = json.get("errorMsg").toString();
                showToast(tv);
                Log.i(TAG,"errorMsg->"+tv);
            }
        }
    }


    /**
     * Checks the trimmed length. Zero warns that the content is empty, 1 to 9 warns about the
     * 10-character minimum, and 10 or more passes. For example, "  hello  " trims to 5 and is
     * rejected. The upper limit is enforced by the text watcher, not here.
     */
    private boolean suggCheckIn()
    {
        boolean isRight = false;
        String ct = content.getText().toString().trim();
        int length = ct.length();
        if(length==0)
        {
            showToast("提交内容不能为空");
        }else if(length<10)
        {
            showToast("字数最少10个字");
        }else{
            isRight =true;
        }
        return isRight;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.sugg_menu,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retval = true;
        // The history item opens HistoryRecordActivity and hides the keyboard; other items go to
        // the default handler.
        if(item.getItemId() == R.id.history_record)
        {
            openActivity(ComplaintsAdSugActivity.this,HistoryRecordActivity.class);
            hideSoftKeyboard();
        }else
            retval=super.onOptionsItemSelected(item);
        return retval;
    }
    /**
     * Makes the field focusable, focuses it and forces the keyboard open when the screen starts.
     */
    private void fous()
    {
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        imm.showSoftInput(content,InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    public void hideSoftKeyboard() {
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }
    private void loadingProgressDialog(String message) {
        progressDialog = mUtil.ShowMyDialog(this,message);
        progressDialog.show();

    }
    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        this.finish();
    }
    public void sumbitSuccessDialg(String tv)
    {
        // Theme 0 is treated as light and picks the light dialog style.
        final boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        final com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog){
            @Override
            protected void onBuildDone(com.rey.material.app.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置dialog的宽高
            }
            //dialog的确定事件
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // Confirm closes this screen through onBackPressed, which also hides the keyboard.
                onBackPressed();
            }

            //dialog的取消事件
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(tv).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(),null);
    }
}
