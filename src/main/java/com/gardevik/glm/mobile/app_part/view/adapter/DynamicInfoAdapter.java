/*
 * A RecyclerView adapter that shows each DynamicInfoItem as a label and value row. setData
 * replaces the adapter's own list and refreshes every row. onCreateViewHolder inflates
 * item_dynamic_info and caches its views in a ViewHolder. onBindViewHolder fills those views and
 * shows the top divider on the second row only.
 */
package com.gardevik.glm.mobile.app_part.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.view.model.WaterCameraTextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态展示信息的适配器
 */

public class DynamicInfoAdapter extends RecyclerView.Adapter<DynamicInfoAdapter.ViewHolder> {

    /**
     * The adapter owns this list, and it is never null.
     */
    private List<WaterCameraTextInfo.DynamicInfoItem> dataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * A null argument leaves the list empty. The items are copied into the adapter's own list, so
     * later changes to the caller's list do not show until setData is called again.
     */
    public void setData(List<WaterCameraTextInfo.DynamicInfoItem> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        // Every row is redrawn because no finer change is reported.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WaterCameraTextInfo.DynamicInfoItem item = dataList.get(position);
        holder.labelText.setText(item.getLabel());
        holder.valueText.setText(item.getValue());
        // For three items, positions 0 and 2 hide the divider and position 1 shows it. The else
        // branch is needed because recycled holders keep whatever visibility they had before.
        if (position == 1) {
            holder.dividerTop.setVisibility(View.VISIBLE);
        } else {
            holder.dividerTop.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the three views once so that binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        TextView valueText;
        View dividerTop;

        ViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label);
            valueText = itemView.findViewById(R.id.tv_value);
            dividerTop = itemView.findViewById(R.id.divider_top);
        }
    }
}
