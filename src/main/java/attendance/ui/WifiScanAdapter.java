/*
 * Lists Wi-Fi scan results in a RecyclerView, one row per WifiInfoModel with its SSID, BSSID and
 * scan time. A null or empty SSID is shown as a hidden-network label. setData swaps in a new list
 * and redraws everything; before the first call the adapter reports zero rows.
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
import location.WifiScanUtils.WifiInfoModel;

import java.util.List;

/**
 * WIFI扫描适配器
 */
public class WifiScanAdapter extends RecyclerView.Adapter<WifiScanAdapter.WifiViewHolder> {

    private Context context;
    private List<WifiInfoModel> wifiScanResults;

    public WifiScanAdapter(Context context) {
        this.context = context;
    }



    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        WifiInfoModel info = wifiScanResults.get(position);

        // 隐藏网络的 ssid 可能为空
        String ssid = info.getSsid();
        // Checking null first keeps isEmpty from being called on null. Both null and "" fall
        // through to the hidden-network label.
        boolean emptySsid = ssid == null || ssid.isEmpty();
        if (!emptySsid) {
            holder.ssidText.setText("SSID: " + ssid);
        } else {
            holder.ssidText.setText("SSID: (隐藏网络)");
        }

        holder.bssidText.setText("BSSID: " + info.getBssid());
        // Uses the absolute timestamp of the scan result, formatted by TimeFormatUtils.
        holder.timeText.setText("扫描时间: " + TimeFormatUtils.format(info.getAbsoluteTimestamp()));
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_wifi_scan_item, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads the list before setData.
        return wifiScanResults == null ? 0 : wifiScanResults.size();
    }

    public void setData(List<WifiInfoModel> wifiScanResults) {
        // Assigned by reference with no copy; notifyDataSetChanged then rebinds every visible row,
        // not just the ones that changed.
        this.wifiScanResults = wifiScanResults;
        notifyDataSetChanged();
    }

    public static class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView ssidText;
        TextView bssidText;
        TextView timeText;

        /**
         * Looks up the three TextViews once, so each later bind only sets text.
         */
        public WifiViewHolder(View itemView) {
            super(itemView);
            ssidText = itemView.findViewById(R.id.tv_ssid);
            bssidText = itemView.findViewById(R.id.tv_bssid);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }
}
