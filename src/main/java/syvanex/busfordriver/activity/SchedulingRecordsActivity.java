/*
 * Shows three task lists in a ViewPager with tabs. One TITLES array drives the page count, the tab
 * labels and the choice of fragment. A result of 1 from any screen started here is broadcast to
 * every attached fragment that implements FragAndActiveListener. Each such fragment then refreshes
 * its own list.
 */
package syvanex.busfordriver.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import syvanex.busfordriver.Interface.FragAndActiveListener;
import syvanex.busfordriver.R;
import syvanex.busfordriver.fragment.AllSchedulingRecFragment;
import syvanex.busfordriver.fragment.HistorySchedulingRecFragment;
import syvanex.busfordriver.fragment.TodaySchedulingRecFragment;

/**
 * 排班记录: today's, in-progress and finished tasks, one tab each. A detail screen that reports a
 * change (result 1) refreshes the lists.
 */
public class SchedulingRecordsActivity extends BaseActivity implements View.OnClickListener, FragAndActiveListener {
    /**
     * Order matters: index 0 is today's list, 1 the in-progress list, 2 the finished list,
     * matching getItem.
     */
    private static final String[] TITLES = {"今日排班", "进行中", "已完成"};

    @Override
    protected View initView() {
        View view = getLayoutInflater().inflate(R.layout.scheduling_records, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("排班记录");
        ((ImageView) view.findViewById(R.id.toolbar_back)).setOnClickListener(this);
        ViewPager pager = (ViewPager) findView(R.id.viewPager, view);
        // With three titles the limit is 2, so all three fragments stay attached and each one
        // receives activeResult, not just the visible page and its neighbour.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position past 1 falls through to the history list, so a fourth title would
                // need its own branch here.
                return position == 0 ? new TodaySchedulingRecFragment()
                        : position == 1 ? new AllSchedulingRecFragment() : new HistorySchedulingRecFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findView(R.id.tabs, view)).setupWithViewPager(pager);
        return view;
    }

    @Override
    protected void initRecourse() {
        mUtil.AddActivityList(this);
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
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any result of 1 triggers the refresh.
        if (resultCode == 1) {
            activeResult(resultCode);
        }
    }

    /**
     * Hands the result on to every list on this screen.
     */
    @Override
    public void activeResult(int res) {
        // The list can hold null entries; instanceof is false for null, so they are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragAndActiveListener) {
                ((FragAndActiveListener) fragment).activeResult(res);
            }
        }
    }
}
