/*
 * Shows the driver's home screen. A side drawer header shows the stored name, mobile number and
 * avatar, and a pull-to-refresh list shows today's driver tasks, fetched page by page. initView
 * builds the toolbar, drawer and list views, and initRecourse creates the AccountsFactory account
 * and the adapter. initRecourse then calls initData, which wires the layout manager and starts the
 * first refresh. Each refresh or load-more sets request parameters on the shared factory through
 * executeTask, starts the request and registers a result listener, which fills or appends to the
 * adapter and toggles the empty-state layout. mPageNum is shared by both paths: refresh resets it
 * to 1, and each successful non-empty page advances it.
 */
package syvanex.busfordriver.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.squareup.picasso.Picasso;

import syvanex.busfordriver.R;
import syvanex.busfordriver.adapter.RecycSwipeAdapter;
import syvanex.busfordriver.factory.AccountsFactory;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.util.CircleImageView;
import syvanex.busfordriver.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 班车服务端个人中心
 */
public class HomeActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener,
        RecycSwipeAdapter.RecycSwipeAdapterListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private View view;
    private DrawerLayout drawer;
    private CircleImageView avatar;
    private TextView mTitle, name, tel;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private RecycSwipeAdapter mAdapter;
    private AccountsFactory mFactory;
    private AccountsFactory.GenericAccount mAccount;
    /**
     * Read only by initData to choose the layout manager. initRecourse sets it to TYPE_LINEAR, so
     * the list shown here is a single vertical column.
     */
    private int mType;// 0线性, 1网格, 2瀑布流
    /**
     * Page number sent with the next request. onRefresh sets it to 1, and a listener increments it
     * only after a successful response that holds at least one task.
     */
    private int mPageNum;
    /**
     * Empty-state view, shown in place of the list when no tasks are available.
     */
    private LinearLayout noDataLayout;
    /**
     * Passed to the adapter as its second constructor argument in initRecourse, alongside the
     * layout type.
     */
    public static final int TYPE_VIEWPAGER = -1;
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    @Override
    protected void executeReq() {

    }

    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    protected View initView() {
        // Inflated with no parent and returned from initView, so the caller decides where the
        // whole screen is attached.
        view = getLayoutInflater().inflate(R.layout.home, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the action bar's own title so that only the custom toolbar_title TextView shows
        // the screen title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getString(R.string.HomeTitle));
        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        noDataLayout = (LinearLayout) findView(R.id.noDataLayout, view);
        // The toggle ties the toolbar button to the drawer, and syncState matches its icon to the
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(true);
        // Set after the toggle is configured, so the person icon replaces the toggle's default
        // drawer indicator on the toolbar.
        toolbar.setNavigationIcon(R.mipmap.ic_person);
        NavigationView navigationView = (NavigationView) view
                .findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the drawer's first header view, which holds the avatar, name and phone
        // views.
        View navHeaderView = navigationView.getHeaderView(0);
        navHeaderView.setBackgroundDrawable(getResources().getDrawable(
                R.mipmap.nav_bg));
        ColorStateList csl = getResources().getColorStateList(
                R.color.traffic_data);
        navigationView.setItemTextColor(csl);
        avatar = (CircleImageView) findView(R.id.perAvatar, navHeaderView);
        name = (TextView) findView(R.id.perUserName, navHeaderView);
        tel = (TextView) findView(R.id.perTelNum, navHeaderView);
        avatar.setOnClickListener(this);
        // Both values come from data stored through mUtil. The stored mobile number is also sent
        // as uid in every task request built by executeTask.
        String nameT = mUtil.queryData(this, "name"),
                mobile = mUtil.queryData(this, "mobile");
        name.setText(nameT);
        tel.setText(mobile);

        // The avatar address is a fixed image-server prefix with the stored head-icon path
        // appended. onActivityResult rebuilds it the same way after the profile screen reports a
        // change.
        String headerImg = "http://images.example:805/res"
                + mUtil.queryData(this, "photourl_headicon");
        Log.i(TAG, "headerImg->" + headerImg);
        // Picasso shows the person icon as a placeholder until the image loads into the circular
        // avatar view.
        Picasso.with(this).load(headerImg).placeholder(R.mipmap.ic_person)
                .into(avatar);
        swipeToLoadLayout = (SwipeToLoadLayout) view
                .findViewById(R.id.swipeToLoadLayout);
        // swipe_target is the list inside SwipeToLoadLayout, so pull-down and pull-up gestures on
        // it drive onRefresh and onLoadMore.
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        return view;
    }

    @Override
    protected void initRecourse() {

        // The pool manager is started before the factory is built with it, because each request
        // made through mAccount relies on it.
        mUtil.AddActivityList(this);
        poolManager.start();
        mType = TYPE_LINEAR;
        // The factory shares the base activity's mTaskData and poolManager. requestData returns
        // the account whose init() sends whatever method and params were last set on the factory.
        // Both must exist before initData starts the first refresh.
        mFactory = new AccountsFactory(mTaskData, poolManager);
        mAccount = mFactory.requestData();
        mAdapter = new RecycSwipeAdapter(mType, TYPE_VIEWPAGER, this);
        mAdapter.setmListener(this);
        initData();
    }

    @Override
    protected void initData() {
        // Stays null if mType matches none of the three layout types.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(this);
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(this, 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2,
                    OrientationHelper.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // load more functionality
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // 最底部了
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
        // Posted so it runs after the swipe layout is laid out. Setting refreshing to true makes
        // the layout call onRefresh, which loads the first page.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings is consumed here with no further action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // After any of these items, including the logout prompt, the drawer is closed below.
        if (id == R.id.nav_record) {
            openActivity(SchedulingRecordsActivity.class);
        } else if (id == R.id.nav_advice) {
            openActivity(ComplaintsAdSugActivity.class);
        } else if (id == R.id.nav_treaty) {
            // The title, target and url extras travel in the inherited bundle to the web view
            // screen.
            bundle.putString("name", "使用协议");
            bundle.putInt("target", 1);// 加载内部的URL
            bundle.putString("url", "-1");// 加载内部的URL
            openActivity(SwipeWebViewActivity.class, bundle);
        } else if (id == R.id.nav_exit) {
            exitAlertDialg();
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * 注销提示框
     */
    public void exitAlertDialg() {
        // Theme 0 is treated as the light theme and picks the light dialog style.
        boolean isLightTheme = (ThemeManager.getInstance().getCurrentTheme() == 0);
        Dialog.Builder builder = new SimpleDialog.Builder(
                isLightTheme ? R.style.SimpleDialogLight
                        : R.style.SimpleDialog) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to full screen width, with its height fitting its content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                Log.i(TAG, "onPositiveActionClicked");
                // Confirming logout clears the stored user data, opens the login screen and
                // finishes this activity, so Back does not return here.
                mUtil.clearData(HomeActivity.this);
                openActivity(HomeActivity.this, LoginAccountActivity.class);
                finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }
        };

        ((SimpleDialog.Builder) builder).message("是否注销您的帐号？").title("提示框")
                .positiveAction("确认").negativeAction("取消");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // No tag is given, so the dialog fragment is shown untagged.
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * 点击返回时,检测侧边栏是否打开着, 是的话先关闭侧边栏
     */
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it show mUtil's exit
        // prompt.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            mUtil.exitClientAlertDialg(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.perAvatar:
                Log.i(TAG, "perAvatar");
                // Uses request code 4. onActivityResult reloads the avatar when this returns
                // result 1, and logs out when it returns result 4.
                intent = new Intent(this, PersonInfoActivity.class);
                startActivityForResult(intent, 4);
                drawer.closeDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Requests page mPageNum. The listener registered next handles the response for this page.
        executeTask(mPageNum + "", 10 + "");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                // Only target 0 with a body that is neither empty nor a plain integer is parsed as
                // JSON. Any other response changes nothing but the empty-state check below.
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);// 返回的res为jsonObject
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<DriverTaskEntity> chartServicTotal = mDataUtil
                                    .parseDriverTaskData(json);
                            // For example, at mPageNum 2 a page of 10 tasks is appended and
                            // mPageNum becomes 3. An empty page leaves it at 2, so the next scroll
                            // to the bottom asks for page 2 again.
                            if (chartServicTotal.size() != 0) {
                                mAdapter.append(chartServicTotal);
                                noDataLayout.setVisibility(View.GONE);
                                mPageNum++;
                            }
                        } else {
                            // The empty view appears only while still on page 1, that is when
                            // nothing has loaded yet. A failure on a later page keeps the rows
                            // already shown.
                            if (1 == mPageNum) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    if (1 == mPageNum) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Ends the load-more indicator once this response has been handled.
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
        swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // request data from the server. Call the setRefreshing(false) when
        // refreshing is finished.
        mPageNum = 1;
        // A refresh always restarts from page 1.
        executeTask(mPageNum + "", 10 + "");
        mFactory.setmCenterListener(new AccountsFactory.PersonCenterListener() {
            @Override
            public void backResult(String res, int target) throws JSONException, Exception {
                if (target == 0) {
                    if (!"".equals(res) && !Validator.isInteger(res)) {
                        JSONObject json = new JSONObject(res);
                        boolean success = json.getBoolean("success");
                        if (true == success) {
                            List<DriverTaskEntity> chartServicTotal = mDataUtil
                                    .parseDriverTaskData(json);
                            // setList replaces the whole adapter content, unlike append in
                            // onLoadMore. The second argument is always an empty list from
                            // getAdvertList.
                            mAdapter.setList(chartServicTotal,
                                    getAdvertList());
                            // For example, a first page of 10 tasks replaces the list, hides the
                            // empty view and moves mPageNum to 2, so the next load-more asks for
                            // page 2.
                            if (chartServicTotal.size() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                                mPageNum++;
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // json.get throws JSONException when errorMsg is absent, and
                            // backResult passes that up to its caller.
                            Object errorMsgObj = json.get("errorMsg");
                            String errorMsg = errorMsgObj.toString();
                            Log.i(TAG, "errorMsg->" + errorMsg);
                            noDataLayout.setVisibility(View.VISIBLE);
                            mAdapter.setList(new ArrayList<DriverTaskEntity>(),
                                    getAdvertList());
                        }
                    } else {
                        // A result that is empty or only an integer is treated as no data: the
                        // list is cleared and the empty view is shown.
                        noDataLayout.setVisibility(View.VISIBLE);
                        mAdapter.setList(new ArrayList<DriverTaskEntity>(),
                                getAdvertList());
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    mAdapter.setList(new ArrayList<DriverTaskEntity>(),
                            getAdvertList());
                }
                // Ends the pull-to-refresh indicator after the list has been updated.
                swipeToLoadLayout.setRefreshing(false);
            }
        });
        swipeToLoadLayout.setRefreshing(false);
    }

    /**
     * 选择呈现的数据
     *
     * @param position
     */
    @Override
    public void backViewItemPosition(int position, List<DriverTaskEntity> mList) {
        // position indexes mList directly, so it must be within range whenever the list is
        // non-empty.
        if (mList.size() > 0) {
            DriverTaskEntity driverTaskEntity = mList.get(position);
            String taskstarttime = driverTaskEntity
                    .getTaskstarttime();
            intent = new Intent(this, SchedulingRecDetailActivity.class);
            // The entity and type "1" go in the inherited bundle. The screen is opened with
            // request code 2, and a result of 1 from it triggers a refresh in onActivityResult.
            bundle.putSerializable("driverTaskEntity", driverTaskEntity);
            bundle.putString("type", "1");// 今天的任务详情
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Builds the task request from uid (the stored mobile), the stored token and the page number.
     * It sets the method path, params and an empty cookie on the shared factory, then init() sends
     * it.
     */
    private void executeTask(String page, String pageNum) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", mUtil.queryData(this, "mobile")));
        params.add(new BasicNameValuePair("token", mUtil.queryData(this, "token")));
        params.add(new BasicNameValuePair("page", "" + page));
        mFactory.setMethod("Personal/Driver/get_driver_task_today/");
        mFactory.setParams(params);
        mFactory.setCookieValue("");
        mAccount.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is started on resume and stopped on pause, so it is only active while this
        // screen is in front.
        mAdapter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any indicator left running, so a paused screen does not keep spinning while its
        // response is pending.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        mAdapter.stop();
    }

    /**
     * Returns a new empty list on each call. It is used as setList's second argument.
     */
    private List<syvanex.busfordriver.model.Character> getAdvertList() throws JSONException {
        List<syvanex.busfordriver.model.Character> imgList = new ArrayList<syvanex.busfordriver.model.Character>();
        return imgList;
    }

    /**
     * Handles request code 4 from the profile screen and request code 2 from the task detail
     * screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "requestCode->" + requestCode);
        Log.i(TAG, "resultCode->" + resultCode);
        if (requestCode == 4 && resultCode == 1) {
            // Result 1 from the profile screen reloads the avatar from the stored head-icon path,
            // which that screen may have changed.
            String headerImg = "http://images.example:805/res"
                    + mUtil.queryData(this, "photourl_headicon").toString();
            Picasso.with(this).load(headerImg).placeholder(R.mipmap.ic_person)
                    .into(avatar);
        } else if (requestCode == 4 && 4 == resultCode) {// 返回登陆界面
            // Result 4 from the profile screen signs the driver out: stored data is cleared, the
            // login screen opens, and this activity finishes.
            mUtil.clearData(this);
            openActivity(LoginAccountActivity.class);
            finish();
        } else if (requestCode == 2 && 1 == resultCode) {
            // Result 1 from the task detail screen reloads the list from page 1, posted in the
            // same way as the initial refresh.
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeToLoadLayout.setRefreshing(true);
                }
            });
        }
    }
}
