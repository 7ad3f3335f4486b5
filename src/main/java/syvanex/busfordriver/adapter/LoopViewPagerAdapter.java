/*
 * Runs an image carousel. setList copies the pictures and builds one indicator dot per picture.
 * start() posts mTurn, which moves the pager one page and posts itself again every INTERVAL ms
 * until stop() removes it. Pages map to pictures by modulo, so a count of Integer.MAX_VALUE lets
 * paging run on forward.
 */
package syvanex.busfordriver.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import syvanex.busfordriver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture pager that loops: page i shows picture i % count, and start() turns the page every few
 * seconds until stop(). One dot per picture in the indicator group; the current one is opaque.
 */
public class LoopViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Milliseconds between automatic page turns.
     */
    private static final int INTERVAL = 4000;
    private final ViewPager mViewPager;
    private final ViewGroup mIndicators;
    private final Context mContext;
    private final List<syvanex.busfordriver.model.Character> mList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself on every run, so it keeps going until stop removes it.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            // With zero or one picture the page is not moved, but the next check is still
            // scheduled.
            if (getCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public LoopViewPagerAdapter(ViewPager viewPager, ViewGroup indicators, Context context) {
        mViewPager = viewPager;
        mIndicators = indicators;
        mContext = context;
    }

    public void setList(List<syvanex.busfordriver.model.Character> list) {
        mList.clear();
        mList.addAll(list);
        // Old dots are removed first, so their number always equals the picture count. Each dot is
        // 16 by 16 pixels.
        mIndicators.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            View dot = new View(mContext);
            dot.setBackgroundColor(Color.WHITE);
            mIndicators.addView(dot, new ViewGroup.LayoutParams(16, 16));
        }
        notifyDataSetChanged();
        // Lights the dot for the current page right away. Later swipes move the dot only if this
        // adapter is added to the pager as its page change listener; the constructor does not do
        // that.
        onPageSelected(mViewPager.getCurrentItem());
    }

    public void start() {
        // Removing first means a second start() does not double the turning rate.
        stop();
        mHandler.postDelayed(mTurn, INTERVAL);
    }

    public void stop() {
        mHandler.removeCallbacks(mTurn);
    }

    @Override
    public int getCount() {
        // More than one picture gives a near-endless count. One picture gives a single page, and
        // none gives no pages.
        return mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Example: with 3 pictures, page 7 shows picture 7 % 3 = 1.
        Picasso.with(mContext).load(mList.get(position % mList.size()).getAvatar())
                .placeholder(R.mipmap.ic_launcher).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            // Example: 3 dots and position 5 make dot 2 opaque and the others 0.4. With no dots
            // the loop body never runs, so the modulo never divides by zero.
            mIndicators.getChildAt(i).setAlpha(i == position % mIndicators.getChildCount() ? 1f : 0.4f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
