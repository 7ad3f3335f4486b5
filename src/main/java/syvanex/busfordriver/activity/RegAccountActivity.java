/*
 * Hosts the account registration flow: initRecourse places RegAccountCheckFragment in
 * android.R.id.tabcontent and adds that transaction to the back stack. Back presses, from the
 * hardware key or the toolbar arrow, first call backPrevious(0) on the last attached fragment that
 * implements FragHomeMsgListener. With more than one back stack entry a fragment is popped, and
 * with one entry a dialog asks whether to quit registration. Confirming finishes with RESULT_OK
 * and blank phoneNum and pwNum extras.
 */
package syvanex.busfordriver.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import syvanex.busfordriver.R;
import syvanex.busfordriver.fragment.RegAccountCheckFragment;
import syvanex.busfordriver.util.AssistantUtil;

public class RegAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RegAccountActivity.class
            .getSimpleName();

    private RegAccountCheckFragment mCheckFragment;
    private TextView mTitle;

    private View view;

    /**
     * Implemented by fragments that want to be told of back presses and destruction.
     */
    public interface FragHomeMsgListener {
        public void backPrevious(int step);
    }

    /**
     * Assigned in onAttachFragment and called from onBackPressed and onDestroy.
     */
    public FragHomeMsgListener msgListener;

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            // A failed cast is swallowed, so a fragment that does not implement the interface
            // leaves the earlier listener in place.
            msgListener = (FragHomeMsgListener) fragment;
        } catch (Exception e) {
        }
        super.onAttachFragment(fragment);
    }

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.reg_account, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不默认显示标题
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.createAccount));

        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        setDefaultFragment();
    }

    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mCheckFragment = new RegAccountCheckFragment();
        transaction.replace(android.R.id.tabcontent, mCheckFragment);
        // Putting the first fragment on the back stack makes the count 1 on the first screen,
        // which is the value onBackPressed checks to prompt instead of popping to an empty
        // container.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed->" + getSupportFragmentManager().getBackStackEntryCount());
        msgListener.backPrevious(0);
        // A count of 1 means only the first registration fragment remains.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            exitRegAlertDialg(this, "是否退出注册？");
        } else {
            super.onBackPressed();
        }
    }

    public void exitRegAlertDialg(Context context, String msg) {
        // Theme index 0 is treated as light and picks the light dialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                intent = new Intent();
                // The reused inherited bundle carries blank phoneNum and pwNum back to the caller
                // along with RESULT_OK.
                bundle.putString("phoneNum", "");
                bundle.putString("pwNum", "");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(msg).title("提示框").positiveAction("确认").negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The context is cast to AppCompatActivity to reach its fragment manager, so callers must
        // pass one; this class passes itself.
        fragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment is notified again, after the superclass teardown has run.
        msgListener.backPrevious(0);
    }
}
