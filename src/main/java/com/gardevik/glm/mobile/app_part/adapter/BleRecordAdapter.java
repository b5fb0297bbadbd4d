/*
 * Feeds BluetoothScanRecordCheck rows to a pull-refresh RecyclerView. setData swaps in the whole
 * list and redraws. Each row puts the time and the upload state on one line, with a detail block
 * below it. The block always starts with the formatted glm time, worker id, phone battery and
 * photo URL. Then, depending on the error code, it adds either the tag's details or the error.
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
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecordCheck;

import java.util.List;

import util.DeviceUtil;

/**
 * 描述：BLE上传日志适配器，一行一条BluetoothScanRecordCheck
 */
public class BleRecordAdapter extends BaseRecyclerAdapter<BleRecordAdapter.BleRecordViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied. It is null until setData runs, which counts as zero rows.
     */
    private List<BluetoothScanRecordCheck> list;

    public BleRecordAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setData(List<BluetoothScanRecordCheck> list) {
        this.list = list;
        // Redraws every row, since nothing says which items changed.
        notifyDataSetChanged();
    }

    @Override
    public BleRecordViewHolder getViewHolder(View view) {
        // Wraps a view the base adapter already has, looking up the same two TextViews as the
        // inflating path.
        return new BleRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BleRecordViewHolder holder, int position, boolean isItem) {
        BluetoothScanRecordCheck record = list.get(position);
        holder.time_tv.setText("时间:" + record.getTimeHuman() + "        状态:" + record.getUploadState());
        StringBuilder detailsContent = new StringBuilder();
        detailsContent.append("最近劳务时间:").append(DeviceUtil.formatTime(record.getGlmTime()))
                .append("\nworkerId:").append(record.getWorkerId())
                .append("\n手机电量:").append(record.getMobilePower())
                .append("\nphotoUrl:").append(record.getPhotoUrl());
        // A code of 0 is taken as success and shows the tag's sn, battery and distance in metres.
        // Any other code shows errorCode and errorInfo in their place.
        if (record.getErrorCode() == 0) {
            detailsContent.append("\nsn:").append(record.getSn())
                    .append("\n标签电量:").append(record.getPower())
                    .append("\n标签距离:").append(record.getDistance()).append("米");
        } else {
            detailsContent.append("\n错误码:").append(record.getErrorCode())
                    .append("\n错误信息:").append(record.getErrorInfo());
        }
        holder.exception_msg_tv.setText(detailsContent.toString());
    }

    @Override
    public BleRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Reuses the GPS upload-state row layout, which has the time_tv and exception_msg_tv views
        // the holder needs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_upload_gps_state_item, parent, false);
        return new BleRecordViewHolder(view);
    }

    public class BleRecordViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public BleRecordViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
            exception_msg_tv = view.findViewById(R.id.exception_msg_tv);
        }
    }
}
