/*
 * Shows the driver's finished tasks as a pull-to-refresh, paged RecyclerView fed by the
 * Personal/Driver/get_driver_task_finished/ request. The flow matches AllSchedulingRecFragment:
 * onCreateView binds the views and calls initRecourse, which builds the factory and adapter, and
 * initData wires the layout and posts the first refresh. onRefresh starts again at page 1 and
 * onLoadMore requests mPageNum, each sending through executeTask and parsing the JSON reply in a
 * factory callback. A failed refresh here shows the no-data view but keeps whatever rows are
 * already listed, and tapping a row does nothing.
 */
package syvanex.busfordriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import syvanex.busfordriver.R;
import syvanex.busfordriver.adapter.RecycSwipeAdapter;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 历史的排班信息
 */
public class HistorySchedulingRecFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, RecycSwipeAdapter.RecycSwipeAdapterListener {
    /**
     * Layout kinds for the list; initRecourse always picks TYPE_LINEAR, and TYPE_VIEWPAGER is only
     * passed to the adapter as its second argument.
     */
    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    private static final String TAG = HistorySchedulingRecFragment.class.getSimpleName();
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private RecycSwipeAdapter mAdapter;
    private int mType;
    /**
     * Next page to request; onRefresh sets it to 1 and it is raised only after a page arrives with
     * at least one task.
     */
    private int mPageNum;
    /**
     * Shown when a request fails or returns no tasks, and hidden once a page contains tasks.
     */
    private LinearLayout noDataLayout;

    /**
     * 工厂
     */
    private AccountsFactory mFactory;

    /**
     * Request object obtained from mFactory.requestData(); executeTask reconfigures the factory
     * and then calls init() on it to send each request.
     */
    private AccountsFactory.GenericAccount mAccount;


    /**
     * fragment attach to activity
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /***
     * 初始化的View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scheduing_rec, container, false);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        // Runs after the three views are looked up, because initData inside it configures
        // recyclerView and swipeToLoadLayout.
        initRecourse();
        return view;
    }

    /**
     * initial resource
     */
    @Override
    protected void initRecourse() {
        // poolManager and mTaskData come from BaseFragment; the pool is started before the factory
        // that receives it is built.
        poolManager.start();
        mType = TYPE_LINEAR;
        mFactory = new AccountsFactory(mTaskData, poolManager);
        //2.request data
        mAccount = mFactory.requestData();
        mAdapter = new RecycSwipeAdapter(mType, TYPE_VIEWPAGER, getActivity());
        mAdapter.setmListener(this);
        //4.init data
        initData();
    }

    /**
     * initial data
     */
    @Override
    protected void initData() {
        // Only the branch matching mType runs; since mType is TYPE_LINEAR, a single-column
        // LinearLayoutManager is used.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // reached the bottom while idle: trigger load more
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posted to the view's queue so the refresh starts after the current layout pass, loading
        // page 1 when the screen opens.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * RecyclerViewAdapter
     *
     * @param position
     */
    @Override
    public void backViewItemPosition(int position, List<DriverTaskEntity> mList) {
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resets paging so the reply replaces the adapter contents with page 1.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Only target 0 is parsed; any other target shows the no-data view and leaves the
                // adapter untouched.
                if (0 == target) {
                    // An empty body, or one that is just an integer, is not parsed as JSON and is
                    // treated as no data.
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<DriverTaskEntity> chartServicTotal = mDataUtil.parseDriverTaskData(json);
                            // setList replaces all rows, always with an empty advert list.
                            // Example: a first page of 10 finished tasks hides the no-data view
                            // and moves mPageNum from 1 to 2, so the next load more requests page
                            // 2.
                            mAdapter.setList(chartServicTotal, getAdvertList());
                            if (chartServicTotal.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                mPageNum++;
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // When success is false, errorMsg is logged and the no-data view is
                            // shown, but the adapter keeps its previous rows.
                            String errorMsg = json.get("errorMsg").toString();
                            Log.i(TAG, "errorMsg->" + errorMsg);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                swipeToLoadLayout.setRefreshing(false);
            }
        });
        swipeToLoadLayout.setRefreshing(false);
    }


    /**
     * Sends the stored mobile number as uid with the token and page, points the factory at the
     * finished-task method with an empty cookie, then sends through mAccount.init().
     */
    private void executeTask(String page, String pageNum) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(), "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));
        params.add(new BasicNameValuePair("page", "" + page));
        //2.base method
        mFactory.setMethod("Personal/Driver/get_driver_task_finished/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with mAdapter.stop() in onPause.
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running refresh or load-more indicator so it does not keep spinning while the
        // fragment is paused.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Requests page mPageNum without resetting it, so its tasks land after those already
        // shown.
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (0 == target) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<DriverTaskEntity> chartServicTotal = mDataUtil.parseDriverTaskData(json);
                            // append adds to the existing rows; an empty page leaves mPageNum
                            // unchanged, so the next load more asks for the same page again.
                            mAdapter.append(chartServicTotal);
                            if (chartServicTotal.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                mPageNum++;
                            }
                        } else {
                            // A failed reply shows the no-data view only when no non-empty page
                            // has arrived since the last refresh, i.e. mPageNum is still 1.
                            if (1 == mPageNum) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    /***
     * 获取广告
     *
     * @return
     * @throws JSONException
     */
    private List<syvanex.busfordriver.model.Character> getAdvertList() throws JSONException {
        // Returns a new empty list on every call, so the adapter never receives advert entries.
        List<syvanex.busfordriver.model.Character> imgList = new ArrayList<>();
        return imgList;
    }
}
