/*
 * Displays one web page inside the app. The title and address come from the starting intent. Links
 * open inside the same view.
 */
package syvanex.busfordriver.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import syvanex.busfordriver.R;
import syvanex.busfordriver.util.AppConstant;

/**
 * A web page titled with the extra "name". The extra "url" is the address to load; "-1" loads the
 * app's own agreement page from the server.
 */
public class SwipeWebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected View initView() {
        View view = getLayoutInflater().inflate(R.layout.swipe_webview, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("name"));
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        webView = (WebView) findView(R.id.webView, view);
        // Without a client set, following a link would hand the address to an outside browser
        // instead of this view.
        webView.setWebViewClient(new WebViewClient());
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
        // The base does not call initData itself; webView is already set, because initView ran
        // first.
        initData();
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // Example: url "-1" loads AppConstant.SERVICE_IP followed by GETPROTOCOL; any other value
        // is loaded as given.
        webView.loadUrl("-1".equals(url) ? AppConstant.SERVICE_IP + AppConstant.GETPROTOCOL : url);
    }

    @Override
    protected void executeReq() {
    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
