/*
 * Feeds a RecyclerView with an optional banner pager row at position 0, followed by one row per
 * driver task. setList and append fill the banner and task lists and trigger a full refresh.
 * getItemCount and onBindViewHolder shift positions by one when the pager is enabled, which is
 * when mViewPagerType is not -1. Binding a task row fills its texts, colors its type label, and
 * starts or stops UploadPositionService from the task flags. Clicks on task rows go back to the
 * listener with the task index stored in the view's tag, and start and stop forward to the pager's
 * adapter once the pager row has been bound.
 */
package syvanex.busfordriver.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvanex.busfordriver.R;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.service.UploadPositionService;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面-视图列表适配器
 * 主要功能：
 * 1.处理多类型数据（ViewPager、子view）、
 * 2.视图复用
 */
public class RecycSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Banner items, replaced by setList and handed to the pager adapter each time the pager row is
     * bound.
     */
    private final List<syvanex.busfordriver.model.Character> advert;
    /**
     * Task rows. Their count, plus the pager row when there is one, sets getItemCount, and onClick
     * hands this whole list to the listener.
     */
    private List<DriverTaskEntity> chartServicTotal;
    private final static String TAG = RecycSwipeAdapter.class.getSimpleName();
    //ViewPager相关数据
    private final static int TYPE_VIEWPAGER = 0;
    /**
     * Created on the first pager bind. Until then it is null, so start and stop do nothing.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    //任务相关类型数据
    private final static int TYPE_GROUP = 1;
    private final static int TYPE_CHILD = 2;
    /**
     * 0 selects the drivertask_items layout for task rows, and any other value selects
     * item_hero_grid.
     */
    private final int mType;
    /**
     * -1 means there is no pager row. Any other value reserves position 0 for the pager.
     */
    private final int mViewPagerType;
    private final Context context;

    public RecycSwipeAdapter(int type, int typeViewpager, Context context) {
        mType = type;
        mViewPagerType = typeViewpager;
        this.context = context;
        chartServicTotal = new ArrayList<>();
        advert = new ArrayList<>();
    }

    /**
     * Both lists are emptied before refilling, and append then sends the single change
     * notification for the whole replacement. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setList(List<DriverTaskEntity> mList, List<syvanex.busfordriver.model.Character> heroes) {
        advert.clear();
        chartServicTotal.clear();
        advert.addAll(heroes);
        append(mList);
    }

    /**
     * Adds to the end of the task list and redraws every row rather than only the inserted range.
     */
    public void append(List<DriverTaskEntity> mList) {
        chartServicTotal.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the pager on, position 0 is the pager and position 1 is the first task. With it
        // off, every position is a task row.
        return position == 0 && mViewPagerType != -1 ? TYPE_VIEWPAGER : TYPE_CHILD;
    }

    @Override
    public int getItemCount() {
        // For example, 5 tasks with the pager on give 6 rows, and 5 tasks with it off give 5.
        return chartServicTotal != null ? chartServicTotal.size() + (mViewPagerType != -1 ? 1 : 0) : 0;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // In a grid, the pager and group types take every column and other rows take one. With
            // a span count of 2, the pager row at position 0 fills both columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        // This is the staggered-grid counterpart of the span lookup: the pager row's layout params
        // are marked full span when it reaches the window.
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                params.setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER || type == TYPE_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        RecyclerView.ViewHolder holder;
        int type = getItemViewType(position);
        View itemView;
        switch (type) {
            case TYPE_VIEWPAGER:
                itemView = inflate(viewGroup, R.layout.layout_viewpager);
                holder = new ViewPagerHolder(itemView);
                break;
            case TYPE_CHILD:
                if (mType == 0) {
                    itemView = inflate(viewGroup, R.layout.drivertask_items);
                } else {
                    itemView = inflate(viewGroup, R.layout.item_hero_grid);
                }
                holder = new ChildHolder(itemView);
                // Only task rows get the click listener, so onClick never sees the pager row.
                itemView.setOnClickListener(this);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        // Task rows follow the pager row, when there is one.
        if (mViewPagerType != -1) position--;
        // The tag holds the index into chartServicTotal rather than the adapter position. With the
        // pager on, adapter position 3 is tagged 2 and bound from chartServicTotal.get(2). The
        // pager row is tagged -1, but it has no click listener.
        viewHolder.itemView.setTag(position);
        switch (type) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) viewHolder);
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) viewHolder, position);
                break;
        }
    }

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
        //配置View
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(holder.viewPager, holder.indicators, context);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            holder.viewPager.setBackgroundDrawable(holder.itemView.getResources().getDrawable(R.mipmap.ic_launcher));
            mPagerAdapter.setList(advert);
        } else {
            mPagerAdapter.setList(advert);
        }
    }

    private void onBindChildHolder(ChildHolder holder, int position) {
        DriverTaskEntity driverTask = chartServicTotal.get(position);
        String taskdate = driverTask.getTaskdate();//任务日期
        String linename = driverTask.getLinename();//路段
        String licensePlat = driverTask.getVehicle_no_code();//车牌
        String startingPoint = driverTask.getStartpoint_name();
        String endPoint = driverTask.getEndpoint_name();
        int type = driverTask.getType();
        int maxseat = driverTask.getMaxseat();
        int restseat = driverTask.getRestseat();
        //按线路类型设置文字、颜色和背景
        switch (type) {
            case 1:
                holder.lineType.setText(R.string.commute_task);
                holder.lineType.setTextColor(context.getResources().getColor(R.color.colorControlActivated));
                holder.lineType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.commute_bg));
                break;
            case 2:
                holder.lineType.setText(R.string.custom_made_task);
                holder.lineType.setTextColor(context.getResources().getColor(R.color.custom_made_color));
                holder.lineType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.custom_made_bg));
                break;
            case 3:
                holder.lineType.setText(R.string.chartered_task);
                holder.lineType.setTextColor(context.getResources().getColor(R.color.chartered_color));
                holder.lineType.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chartered_bg));
                break;
        }
        holder.create_time.setText(taskdate);
        holder.licensePlate.setText(licensePlat);
        holder.startPoint.setText(startingPoint);
        holder.endPoint.setText(endPoint);
        // Tickets sold are the total seats minus the seats left. For example, maxseat 45 and
        // restseat 40 show "5人购票". A result of zero or less shows "0人购票".
        int buyNum = maxseat - restseat;
        if (buyNum > 0) {
            holder.purchase.setText(buyNum + "人购票");
        } else {
            holder.purchase.setText("0人购票");
        }

        // Flag "2" sends the upload action to UploadPositionService, and any other flag stops it
        // unless a task in the list has flag "2". Both branches act only when isServiceWork returns
        // true for that class name. This runs on every bind, and a null flag throws.
        if (driverTask.getFlag().equals("2")) {
            AssistantUtil mUtil = AssistantUtil.getInstance();
            if (true == (mUtil.isServiceWork(context, "syvanex.busfordriver.service.UploadPositionService"))) {
                Intent startIntent = new Intent(context, UploadPositionService.class);
                startIntent.setAction("syvanex.busfordriver.service.uploadPosition");
                startIntent.setPackage("syvanex.busfordriver");
                context.startService(startIntent);
            }
        } else {
            AssistantUtil mUtil = AssistantUtil.getInstance();
            if (true == (mUtil.isServiceWork(context, "syvanex.busfordriver.service.UploadPositionService")) && !hasDeparted()) {
                Intent stopIntent = new Intent(context, UploadPositionService.class);
                context.stopService(stopIntent);
            }
        }
    }

    /**
     * Reports whether any task has flag "2". It uses "2".equals, so null flags count as not set,
     * and an empty list gives false.
     */
    private boolean hasDeparted() {
        for (DriverTaskEntity task : chartServicTotal) {
            if ("2".equals(task.getFlag())) {
                return true;
            }
        }
        return false;
    }

    private View inflate(ViewGroup parent, int layoutRes) {
        // attachToRoot is false because the RecyclerView adds the view itself. The parent is still
        // passed so the layout's root params are built for it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * The pager is sized to full screen width and one third of screen height. For example, a
     * 1080x1920 screen gives 1080x640. Its parent must be a FrameLayout.
     */
    static class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        /**
         * Container for the page indicators, which is handed to LoopViewPagerAdapter with the
         * pager.
         */
        ViewGroup indicators;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            int screenHeight = DensityUtil.getScreenHeight(itemView.getContext());
            int screenWidth = DensityUtil.getScreenWidth(itemView.getContext());
            viewPager.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight / 3));
        }
    }

    /**
     * Finds each child view once per created row, so binding only sets values.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        //组合项
        TextView create_time;// 创建时间
        TextView lineType;//类别
        //子项
        TextView startPoint;//起点
        TextView endPoint;//终点
        TextView licensePlate;//车牌号
        TextView purchase;//购票人数
        RelativeLayout relative;//联系乘客
        public View mView;

        public ChildHolder(View itemView) {
            super(itemView);
            mView=itemView;
            create_time = (TextView) itemView.findViewById(R.id.create_time);
            lineType = (TextView) itemView.findViewById(R.id.attribute);
            startPoint = (TextView) itemView.findViewById(R.id.startingPoint);
            endPoint = (TextView) itemView.findViewById(R.id.endPoint);
            licensePlate = (TextView) itemView.findViewById(R.id.licensePlate);
            purchase = (TextView) itemView.findViewById(R.id.purchase);
            relative = (RelativeLayout) itemView.findViewById(R.id.relative);
        }
    }

    /**
     * Forwards to the pager adapter. The call has no effect if the pager row has not been bound
     * yet.
     */
    public void start() {
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
    }

    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // The tag is the task index written in onBindViewHolder. A listener must be set through
        // setmListener before any click, or this line throws NullPointerException.
        int position = (int) v.getTag();
        mListener.backViewItemPosition(position, chartServicTotal);
    }

    /**
     * item条目点击事件监听
     */
    public RecycSwipeAdapterListener mListener;

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the clicked task's index and the adapter's own task list object, not a copy.
     */
    public interface RecycSwipeAdapterListener {
        public void backViewItemPosition(int positon, List<DriverTaskEntity> chartServicTotal);
    }

}
