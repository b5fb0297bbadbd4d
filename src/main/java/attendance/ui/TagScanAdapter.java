/*
 * Shows BLE tag scan results in a RecyclerView, one row per BleDevice with its id, power, distance
 * in metres, RSSI in dBm and formatted scan time. The list starts as null, so the adapter shows
 * zero rows until setData is called. setData replaces the list and redraws every row.
 */
package attendance.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;

import location.TimeFormatUtils;
import ble.BleDevice;

import java.util.List;

/**
 * 标签扫描适配器
 */
public class TagScanAdapter extends RecyclerView.Adapter<TagScanAdapter.TagViewHolder> {

    private Context context;
    private List<BleDevice> tags;

    public TagScanAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // The position comes from getItemCount, so it always indexes into the list most recently
        // passed to setData.
        BleDevice tag = tags.get(position);
        holder.tagIdText.setText("标签ID: " + tag.getTagId());

        holder.powerText.setText("标签电量: " + tag.getPower());

        holder.distanceText.setText("标签距离: " + tag.getDistance() + "米");

        holder.rssiText.setText("RSSI: " + tag.getRssi() + "dBm");

        holder.timeText.setText("扫描时间: " + TimeFormatUtils.format(tag.getTimestamp()));
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tag_scan_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which keeps onBindViewHolder from running before setData.
        return tags == null ? 0 : tags.size();
    }

    public void setData(List<BleDevice> tags) {
        // The caller's list is kept by reference rather than copied. Changes made to it later are
        // shown only after another setData call or a notify call.
        this.tags = tags;
        notifyDataSetChanged();
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagIdText;
        TextView powerText;
        TextView distanceText;
        TextView rssiText;
        TextView timeText;

        /**
         * Looks up the five TextViews once per inflated row, so binding only sets text.
         */
        public TagViewHolder(View itemView) {
            super(itemView);
            tagIdText = itemView.findViewById(R.id.tv_tag_id);
            powerText = itemView.findViewById(R.id.tv_power);
            distanceText = itemView.findViewById(R.id.tv_distance);
            rssiText = itemView.findViewById(R.id.tv_rssi);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }
}
