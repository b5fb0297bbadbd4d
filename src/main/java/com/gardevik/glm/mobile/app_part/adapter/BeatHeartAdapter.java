/*
 * Shows heartbeat records as RecyclerView rows, one per BeatHeart in the list given to setData.
 * Until setData runs the list is null and the item count is 0, so nothing is bound. Each row has a
 * single text view holding the formatted record time. The record's tag is prefixed to the time
 * only when the tag is non-empty.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import util.DeviceUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.unifyface.mysql.sqlmodel.BeatHeart;

import java.util.List;

/**
 * 描述：心跳记录适配器
 */
public class BeatHeartAdapter extends BaseRecyclerAdapter<BeatHeartAdapter.AttendanceAdapterViewHolder> {
    private static final String TAG = "AttendanceAdapter";
    private Context mContext;
    private List<BeatHeart> list;

    public BeatHeartAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Swaps in the new list by reference and redraws all rows. A null list empties the view.
     */
    public void setData(List<BeatHeart> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public AttendanceAdapterViewHolder getViewHolder(View view) {
        return new AttendanceAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceAdapterViewHolder holder, int position, boolean isItem) {
        // Reached only for positions below the item count, so the list is set.
        BeatHeart beatHeart = list.get(position);
        // TextUtils.isEmpty treats null and an empty string alike, so both give the plain time
        // label.
        if (TextUtils.isEmpty(beatHeart.getTag())) {
            holder.time_tv.setText("时间：" + DeviceUtil.formatTime(beatHeart.getRecordTime()));
        } else {
            // With tag A, the text reads "A 时间：" followed by the formatted record time.
            holder.time_tv.setText(beatHeart.getTag() + " 时间：" + DeviceUtil.formatTime(beatHeart.getRecordTime()));
        }
    }

    @Override
    public AttendanceAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_beat_heart_item, parent, false);
        AttendanceAdapterViewHolder zyViewHolder = new AttendanceAdapterViewHolder(view);
        return zyViewHolder;
    }

    public class AttendanceAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;

        public AttendanceAdapterViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
        }
    }
}
