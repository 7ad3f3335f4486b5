/*
 * Lists a driver's past complaints in a RecyclerView. setList and append fill the adapter's own
 * list and redraw. Each row's view keeps its current position as a tag. A tap turns that tag back
 * into a position and passes it, the list and the row's selected state to the registered listener.
 */
package syvanex.busfordriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvanex.busfordriver.R;
import syvanex.busfordriver.model.HisRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉历史列表适配器: one row per complaint, its content and time. A tap hands the row's
 * position and the whole list to the listener.
 */
public class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.RecordHolder> implements View.OnClickListener {
    /**
     * The adapter keeps its own list; callers' lists are copied in, not held.
     */
    private final List<HisRecord> mList = new ArrayList<>();
    private final Context context;
    private RecycSwipeAdapterListener mListener;

    /**
     * type and viewPagerType are kept for the same call as RecycSwipeAdapter; this list has one
     * row kind and no pager.
     */
    public HistoryRecordAdapter(int type, int viewPagerType, Context context) {
        this.context = context;
    }

    /**
     * The adverts argument is ignored. The list is cleared, then filled through append, so one
     * redraw covers both steps.
     */
    public void setList(List<HisRecord> list, List<syvanex.busfordriver.model.Character> adverts) {
        mList.clear();
        append(list);
    }

    /**
     * Adds to the end and redraws the whole list, not just the new rows.
     */
    public void append(List<HisRecord> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setmListener(RecycSwipeAdapterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.history_record_items, parent, false);
        // The adapter is the single click handler for every row; which row was tapped comes from
        // the view's tag.
        itemView.setOnClickListener(this);
        return new RecordHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        HisRecord record = mList.get(position);
        // Set on every bind because holders are reused for other positions. Example: a holder
        // rebound to row 3 gets tag 3, and a tap reports 3.
        holder.itemView.setTag(position);
        holder.content.setText(record.getContent());
        holder.time.setText(record.getJointime());
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Passes the adapter's live list, not a copy. The last argument is 1 if the row's view
            // is selected, else 0.
            mListener.backViewItemPosition((int) v.getTag(), mList, v.isSelected() ? 1 : 0);
        }
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView content;
        TextView time;

        RecordHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.sub_time);
        }
    }

    public interface RecycSwipeAdapterListener {
        void backViewItemPosition(int position, List<HisRecord> totalList, int isSelected);
    }
}
