/*
 * Pull-refresh list of PeriodicWork records. setData replaces the list and redraws all rows, and
 * each row shows the record's human-readable time and its tag.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.unifyface.mysql.sqlmodel.PeriodicWork;

import java.util.List;

/**
 * 描述：定时任务日志适配器
 */
public class PeriodicWorkAdapter extends BaseRecyclerAdapter<PeriodicWorkAdapter.PeriodicWorkViewHolder> {
    private Context mContext;
    /**
     * Null until setData runs; the item count is 0 meanwhile.
     */
    private List<PeriodicWork> list;

    public PeriodicWorkAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setData(List<PeriodicWork> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public PeriodicWorkViewHolder getViewHolder(View view) {
        return new PeriodicWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeriodicWorkViewHolder holder, int position, boolean isItem) {
        PeriodicWork periodicWork = list.get(position);
        holder.time_tv.setText("时间：" + periodicWork.getTimeHuman());
        // The tag is the only detail shown. It goes into the view named for exception messages,
        // because the row layout is shared.
        holder.exception_msg_tv.setText(periodicWork.getTag());
    }

    @Override
    public PeriodicWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Shares adapter_exception_log_item with ExceptionLogAdapter, so a change to that layout
        // changes both lists.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_exception_log_item, parent, false);
        return new PeriodicWorkViewHolder(view);
    }

    public class PeriodicWorkViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public PeriodicWorkViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
            exception_msg_tv = view.findViewById(R.id.exception_msg_tv);
        }
    }
}
