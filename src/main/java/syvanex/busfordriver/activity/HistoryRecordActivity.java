/*
 * Shows the driver's history records from the Personal/Driver/get_propose/ endpoint in a paged
 * RecyclerView with pull-to-refresh and load-more. onRefresh and onLoadMore each send a request
 * through executeTask and install a new listener on the shared AccountsFactory. Refresh replaces
 * the adapter's list and restarts paging at 1, while load-more appends to it. mPageNum is the
 * shared page cursor and moves on only when a page comes back non-empty. Tapping a row opens
 * ComplaintsDetailActivity with the chosen record.
 */
package syvanex.busfordriver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import syvanex.busfordriver.R;
import syvanex.busfordriver.adapter.HistoryRecordAdapter;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.HisRecord;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, HistoryRecordAdapter.RecycSwipeAdapterListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Layout choices for initData. This screen always sets TYPE_LINEAR, and TYPE_VIEWPAGER is only
     * passed to the adapter.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    public static final int TYPE_VIEWPAGER = -1;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    private View view;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private int mType;
    private Dialog progressDialog = null;
    /**
     * Next page to request: reset to 1 on refresh and raised by one after each non-empty page.
     */
    private int mPageNum;

    private HistoryRecordAdapter mAdapter;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.activity_history_record, null);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("历史记录");
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        return view;
    }

    @Override
    protected void initRecourse() {
        AssistantUtil.AddActivityList(this);
        poolManager.start();
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();

        poolManager.start();
        mType = TYPE_LINEAR;
        mAdapter = new HistoryRecordAdapter(mType, TYPE_VIEWPAGER, this);
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        // Any mType other than the three listed leaves the layout manager null.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // When scrolling stops and the list cannot scroll further down (direction 1), load-more is
        // triggered, so reaching the bottom fetches the next page without a pull.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });

        // Posting defers the initial refreshing state until the layout has been attached and
        // measured.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Example: if page 1 returns 10 records, mPageNum becomes 2 and the next load-more asks
        // for page 2; if page 1 is empty it stays at 1.
        mPageNum = 1;
        executeTask(mPageNum + "", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            // A successful response replaces the whole list, and the empty list
                            // from getAdvertList is passed as the adapter's second list.
                            List<HisRecord> chartServicTotal = mDataUtil.parseHisRecordData(json);
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            if (chartServicTotal.size() != 0) {
                                mPageNum++;
                            }
                        } else {
                            // The server's error text goes only to the log; the user sees a
                            // generic no-data toast.
                            String errorMsg = json.get("errorMsg").toString();
                            showToast("暂无数据，请稍后尝试");
                            Log.i(TAG, "errorMsg->" + errorMsg);
                        }
                    } else {
                        showToast("暂无数据，请稍后尝试");
                    }
                }
                swipeToLoadLayout.setRefreshing(false);
            }
        });
        // The spinner is cleared right after the request is issued and again when the callback
        // runs.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        executeTask(mPageNum + "", "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<HisRecord> chartServicTotal = mDataUtil.parseHisRecordData(json);
                            // New records are appended. On failure or a non-JSON reply nothing is
                            // shown and mPageNum stays the same, so the next load-more asks for
                            // the same page again.
                            mAdapter.append(chartServicTotal);
                            if (chartServicTotal.size() != 0) {
                                mPageNum++;
                            }
                        }
                    }
                }
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * 执行网络请求指令
     *
     * @param page     页码
     * @param pageSize 页面大小
     */
    private void executeTask(String page, String pageSize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // uid and token come from the values stored under 'mobile' and 'token'.
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("page", "" + page));

        mFactory.setMethod("Personal/Driver/get_propose/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void backViewItemPosition(int position, List<HisRecord> totalList, int isSelected) {
        // An empty list is ignored. Otherwise position indexes into totalList, and the record goes
        // to ComplaintsDetailActivity under the extra 'hisRecord'.
        if (totalList.size() != 0) {
            Intent intent = new Intent(this, ComplaintsDetailActivity.class);
            HisRecord chart = totalList.get(position);
            intent.putExtra("hisRecord", chart);
            openActivity(intent);
        }
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears both spinners when the screen is paused so neither is still showing on return.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private List<syvanex.busfordriver.model.Character> getAdvertList() throws JSONException {
        // Returns a new empty list on every call.
        List<syvanex.busfordriver.model.Character> imgList = new ArrayList<syvanex.busfordriver.model.Character>();
        return imgList;
    }
}
