/*
 * Shows scanned BLE tags as RecyclerView rows, one row per BleDevice in the list handed to
 * setData. The list is null until setData runs, and the item count stays 0 until then, so no row
 * is bound before data arrives. Each bind writes a formatted scan time into one text view and a
 * multi-line block of sn, tag power, distance and RSSI into the other. The holder looks both views
 * up once, when the row is created.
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

import location.TimeFormatUtils;

import ble.BleDevice;

import java.util.List;

/**
 * 描述：蓝牙标签扫描结果适配器
 */
public class BLEScanAdapter extends BaseRecyclerAdapter<BLEScanAdapter.BleScanAdapterViewHolder> {
    private static final String TAG = "BLEScanAdapter";
    private Context mContext;
    /**
     * Kept by reference as passed to setData. Later changes the caller makes to this list appear
     * only after the next full refresh.
     */
    private List<BleDevice> list;

    public BLEScanAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getAdapterItemCount() {
        if (list == null) return 0;
        return list.size();
    }

    /**
     * Replaces the whole list and redraws every row. Passing null empties the view, because the
     * count then falls back to 0.
     */
    public void setData(List<BleDevice> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return getAdapterItemCount();
    }

    @Override
    public BleScanAdapterViewHolder getViewHolder(View view) {
        return new BleScanAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BleScanAdapterViewHolder holder, int position, boolean isItem) {
        // Only reached for positions below the item count, so the list is non-null here.
        BleDevice attendanceRecord = list.get(position);
        holder.time_tv.setText("时间:" + TimeFormatUtils.format(attendanceRecord.getTime()));
        // For example, sn A1, power 80, distance 1.5 and RSSI -60 give four lines: sn:A1, 标签电量:80,
        // 标签距离:1.5米 and RSSI: -60dBm.
        holder.exception_msg_tv.setText("sn:" + attendanceRecord.getSn() + "\n标签电量:" + attendanceRecord.getPower() + "\n标签距离:" + attendanceRecord.getDistance() + "米\nRSSI: " + attendanceRecord.getRssi() + "dBm");
    }

    @Override
    public BleScanAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ble_scan_item, parent, false);
        BleScanAdapterViewHolder zyViewHolder = new BleScanAdapterViewHolder(view);
        return zyViewHolder;
    }

    public class BleScanAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView time_tv;
        public TextView exception_msg_tv;

        public BleScanAdapterViewHolder(View view) {
            super(view);
            time_tv = view.findViewById(R.id.time_tv);
            exception_msg_tv = view.findViewById(R.id.exception_msg_tv);
        }
    }
}
