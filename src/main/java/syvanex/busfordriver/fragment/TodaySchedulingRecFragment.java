/*
 * Shows today's driver task list in a pull-to-refresh RecyclerView, pages results from the server,
 * and opens a detail screen when an item is tapped. onCreateView finds the views and calls
 * initRecourse. initRecourse builds the AccountsFactory request object and the adapter, then calls
 * initData to set the layout manager and the refresh/load-more listeners and to post an initial
 * refresh. onRefresh and onLoadMore both send a request through executeTask and register a
 * callback that parses the JSON reply into DriverTaskEntity items, replacing or appending the
 * adapter contents. Both share mPageNum: refresh resets it to 1 and each successful non-empty page
 * advances it.
 */
package syvanex.busfordriver.fragment;

import android.content.Context;
import android.content.Intent;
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

import syvanex.busfordriver.Interface.FragAndActiveListener;
import syvanex.busfordriver.R;
import syvanex.busfordriver.activity.SchedulingRecDetailActivity;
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
 * Acts as its own refresh, load-more and item-tap listener, so every callback from the swipe
 * layout and the adapter lands in this class.
 */
public class TodaySchedulingRecFragment extends BaseFragment
        implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, RecycSwipeAdapter.RecycSwipeAdapterListener, FragAndActiveListener {

    /**
     * Passed to RecycSwipeAdapter as its second constructor argument in initRecourse.
     */
    public static final int TYPE_VIEWPAGER = -1;

    public static final int TYPE_LINEAR = 0;

    public static final int TYPE_GRID = 1;

    public static final int TYPE_STAGGERED_GRID = 2;
    private static final String TAG = TodaySchedulingRecFragment.class.getSimpleName();
    /**
     * Layout type set in initRecourse; it decides which layout manager initData builds and is also
     * handed to the adapter.
     */
    private int mType;

    private RecycSwipeAdapter mAdapter;

    private SwipeToLoadLayout swipeToLoadLayout;

    private RecyclerView recyclerView;

    /**
     * mFactory holds the request settings (method, params, cookie, response listener), and
     * mAccount, obtained from it once, is what executeTask triggers with init().
     */
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;

    private LinearLayout noDataLayout;

    /**
     * Next page number to request: set to 1 by onRefresh and incremented only after a successful
     * reply that carries at least one task.
     */
    private int mPageNum;

    private FragAndActiveListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes FragAndActiveListener a requirement on the host: any other activity
        // throws ClassCastException on attach.
        mListener = (FragAndActiveListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scheduing_rec, container, false);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        noDataLayout = (LinearLayout) view.findViewById(R.id.noDataLayout);
        // The views must be assigned before this call, because initData inside it configures
        // recyclerView and swipeToLoadLayout.
        initRecourse();
        return view;
    }

    @Override
    protected void executeReq() {

    }

    @Override
    protected void initRecourse() {
        // Started before the factory is built, since the factory is given poolManager.
        poolManager.start();
        // A value outside 0..2, such as TYPE_VIEWPAGER, matches no branch in initData and leaves
        // the layout manager null.
        mType = TYPE_LINEAR;
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();
        mAdapter = new RecycSwipeAdapter(mType, TYPE_VIEWPAGER, getActivity());
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else if (mType == TYPE_GRID) {
            // Grid and staggered modes both use two columns.
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Reaching the bottom counts as a load-more request: once scrolling stops and the list
        // cannot move further down (direction 1), the footer is switched into loading state.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // Posted to the view's queue so the first refresh spinner is set after onCreateView has
        // returned, not while the hierarchy is still being built.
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

    @Override
    public void onLoadMore() {
        // Requests the page held in mPageNum; after a refresh that returned data this is 2, so the
        // first load-more asks for page 2.
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String obj, int code) throws JSONException, Exception {
                if (code == 0) {
                    // An empty or integer-only reply is taken as no more data: nothing is appended
                    // and the page number stays put.
                    if ("".equals(obj) || Validator.isInteger(obj)) {
                    } else {
                        JSONObject json = new JSONObject(obj);
                        boolean success = json.getBoolean("success");
                        if (true == success) {//成功
                            List<DriverTaskEntity> chartServicTotal = mDataUtil.parseDriverTaskData(json);
                            mAdapter.append(chartServicTotal);
                            // Only a non-empty page moves the counter; for example, with mPageNum
                            // 3 and an empty page 3, the next attempt requests page 3 again.
                            if (chartServicTotal.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                mPageNum++;
                            }
                        } else {//失败
                            // For a failed load-more, the empty-list placeholder is shown only
                            // while no page has advanced the counter past 1.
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
    public void onRefresh() {
        // Resetting to 1 makes the refresh reload from the first page and drops any paging
        // progress.
        mPageNum = 1;
        executeTask("" + mPageNum, "10");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String obj, int code) throws JSONException, Exception {
                if (code == 0) {
                    // Every no-data path in this callback replaces the adapter contents with an
                    // empty list, so stale tasks are not left behind the placeholder.
                    if ("".equals(obj) || Validator.isInteger(obj)) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        mAdapter.setList(new ArrayList<DriverTaskEntity>(), getAdvertList());//list,advert
                    } else {
                        JSONObject json = new JSONObject(obj);
                        boolean success = json.getBoolean("success");
                        if (true == success) {//成功
                            List<DriverTaskEntity> chartServicTotal = mDataUtil.parseDriverTaskData(json);
                            mAdapter.setList(chartServicTotal, getAdvertList());//list,advert
                            if (chartServicTotal.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                // After a successful non-empty first page, mPageNum becomes 2, the
                                // page onLoadMore will request next.
                                mPageNum++;
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {//失败
                            // json.get throws JSONException if errorMsg is missing; backResult
                            // declares that exception, so it goes to whoever invoked the callback.
                            String errorMsg = json.get("errorMsg").toString();
                            Log.i(TAG, "errorMsg->" + errorMsg);
                            noDataLayout.setVisibility(View.VISIBLE);
                            mAdapter.setList(new ArrayList<DriverTaskEntity>(), getAdvertList());//list,advert
                        }
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    mAdapter.setList(new ArrayList<DriverTaskEntity>(), getAdvertList());//list,advert
                }

                swipeToLoadLayout.setRefreshing(false);
            }
        });
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * Fills the factory with the login values read through mUtil (the stored mobile as uid, and
     * the token) and the page, then starts the request with mAccount.init(). Replies go to
     * whichever PersonCenterListener is registered on mFactory.
     */
    private void executeTask(String pagenum, String pagesize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(getActivity(), "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(getActivity(), "token")));
        params.add(new BasicNameValuePair("page", "" + pagenum));
        mFactory.setMethod("Personal/Driver/get_driver_task_today/");
        mFactory.setParams(params); // 参数
        mFactory.setCookieValue("");
        mAccount.init();
    }


    @Override
    public void onResume() {
        super.onResume();
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any running spinner so the layout is not left in refreshing or loading state
        // while the fragment is paused.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        // Paired with mAdapter.start() in onResume.
        mAdapter.stop();
    }


    @Override
    protected void handlerPassMsg(int errType, Object result) {

    }


    /**
     * Returns a new empty list on each call; it is the advert argument given to setList alongside
     * the tasks.
     */
    private List<syvanex.busfordriver.model.Character> getAdvertList() throws JSONException {
        List<syvanex.busfordriver.model.Character> imgList = new ArrayList<syvanex.busfordriver.model.Character>();
        return imgList;
    }

    @Override
    public void backViewItemPosition(int position, List<DriverTaskEntity> mList) {
        // The size check ignores taps on an empty list; otherwise position is used unchecked, so
        // it must be within mList.
        if (mList.size() > 0) {
            DriverTaskEntity driverTaskEntity = mList.get(position);
            driverTaskEntity.getTaskstarttime();
            // Opens the detail screen with request code 2, passing the task as a Serializable
            // extra under driverTaskEntity and type set to "1".
            intent = new Intent(getActivity(), SchedulingRecDetailActivity.class);
            bundle.putSerializable("driverTaskEntity", driverTaskEntity);
            bundle.putString("type", "1");
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void activeResult(int target) {
        // Turns the refresh spinner on again through the view's queue, the same way initData
        // starts the first load.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }
}
