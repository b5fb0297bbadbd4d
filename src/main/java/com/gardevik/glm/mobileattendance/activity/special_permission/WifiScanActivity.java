/*
 * Lists nearby Wi-Fi networks found by a passive scan through WifiScanUtils. A scan-button click
 * goes to scheduleScan, which empties the list and shows a scanning status. After a one-second
 * delay on a main-thread Handler, scheduleScan calls startWifiScan. The scan callbacks are posted
 * to the UI thread: each result is added as it arrives, and the finish callback replaces the list
 * with the final one. onDestroy drops any delayed start that is still waiting.
 */
package com.gardevik.glm.mobileattendance.activity.special_permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;

import location.WifiScanUtils;

import attendance.ui.WifiScanAdapter;

import java.util.ArrayList;
import java.util.List;

public class WifiScanActivity extends MVPBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private LinearLayout backLayout;

    private TextView statusTv;
    private Button scanButton;
    private RecyclerView recyclerView;
    private WifiScanAdapter adapter;
    /**
     * Single list shared with the adapter; it is changed only on the UI thread and passed to
     * setData again after every change.
     */
    private List<WifiScanUtils.WifiInfoModel> wifis = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed startWifiScan runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void scheduleScan() {
        // 先清空数据
        wifis.clear();
        adapter.setData(wifis);
        recyclerView.scrollToPosition(0);
        statusTv.setText("正在扫描...");
        // 延迟1秒再扫描
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::startWifiScan, 1000);
    }

    private void startWifiScan() {
        // 使用被动扫描
        WifiScanUtils.scanWifi(this, WifiScanUtils.ScanMode.PASSIVE, new WifiScanUtils.ScanCallback2() {
            @Override
            public void onStart() {
                runOnUiThread(() -> showScanning());
            }
            @Override
            public void onResult(WifiScanUtils.WifiInfoModel wifi) {
                runOnUiThread(() -> addWifi(wifi));
            }
            @Override
            public void onFinish(List<WifiScanUtils.WifiInfoModel> wifiList) {
                runOnUiThread(() -> showResults(wifiList));
            }
            @Override
            public void onError(String error) {
                runOnUiThread(() -> showError(error));
            }
            private void addWifi(WifiScanUtils.WifiInfoModel wifi) {
                wifis.add(wifi);
                adapter.setData(wifis);
            }
            // The final list replaces whatever onResult added, so the count shown comes only from
            // wifiList. For example, five streamed results followed by a final list of four show
            // 4.
            private void showResults(List<WifiScanUtils.WifiInfoModel> wifiList) {
                wifis.clear();
                wifis.addAll(wifiList);
                adapter.setData(wifis);
                statusTv.setText("扫描完成，共 " + wifis.size() + " 个WiFi");
            }
            private void showScanning() {
                statusTv.setText("正在扫描...");
            }
            // The toast shows the error text exactly as WifiScanUtils reports it.
            private void showError(String error) {
                statusTv.setText("扫描失败");
                showToastError(error);
            }
        });
    }

    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, WifiScanActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_toolbar_back_layout) {
            finish();
        } else if (id == R.id.button_scan) {
            scheduleScan();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_wifi_scan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        titleTv = findViewById(R.id.title_tv_common_toolbar);
        titleTv.setText("WiFi扫描");
        backLayout = findViewById(R.id.common_toolbar_back_layout);
        backLayout.setOnClickListener(this);
        scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);
        statusTv = findViewById(R.id.scan_status_tv);
        recyclerView = findViewById(R.id.scan_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WifiScanAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears a scan start still waiting in the queue, so it does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
