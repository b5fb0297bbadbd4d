/*
 * Pull-refresh list of ExceptionLog rows. setData replaces the list and redraws every row, and
 * each row shows the log time on top and the exception message below.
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
import com.gardevik.unifyface.mysql.sqlmodel.ExceptionLog;

import java.util.List;

/**
 * 描述：异常日志适配器
 */
public class ExceptionLogAdapter extends BaseRecyclerAdapter<ExceptionLogAdapter.ExceptionLogViewHolder> {
    private Context mContext;
    /**
     * Null until setData runs. getAdapterItemCount then reports 0, so no row is bound from a null
     * list.
     */
    private List<ExceptionLog> list;

    public ExceptionLogAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setData(List<ExceptionLog> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ExceptionLogViewHolder getViewHolder(View view) {
        // Builds a holder around a view the base adapter already has, finding the same two
        // TextViews as onCreateViewHolder.
        return new ExceptionLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExceptionLogViewHolder holder, int position, boolean isItem) {
        ExceptionLog exceptionLog = list.get(position);
        holder.time_tv.setText("时间：" + exceptionLog.getLogTime());
        holder.exception_msg_tv.setText(exceptionLog.getExceptionMessage());
    }

    @Override
    public ExceptionLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflated against parent with attachToRoot false, so the row gets the parent's layout
        // params while RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_exception_log_item, parent, false);
        return new ExceptionLogViewHolder(view);
    }

    public class ExceptionLogViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public ExceptionLogViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
            exception_msg_tv = view.findViewById(R.id.exception_msg_tv);
        }
    }
}
