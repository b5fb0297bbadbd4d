/*
 * Scans for nearby Bluetooth LE devices and lists those that BeaconParser turns into tags, stamped
 * with signal strength and the time they were seen. The scan button goes to tryStartScan, which
 * checks BLE support and asks the user to turn Bluetooth on. It then calls checkAndScan, which
 * checks the runtime permissions on Android 12 and later and either starts the scan or asks for
 * the permissions through BasePermissionModel. Returning from the system enable-Bluetooth screen
 * (request code 100) runs checkAndScan again. The scan callbacks post list and status updates to
 * the UI thread, and the scanning flag tells onDestroy whether to stop the scan.
 */
package com.gardevik.glm.mobileattendance.activity.special_permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.permissionx.guolindev.base_model.BasePermissionModel;
import com.permissionx.guolindev.base_model.PermissionPurposeTip;

import beacon.BeaconParser;
import attendance.ui.TagScanAdapter;
import ble.BleDevice;
import blemanager.AppConfig;
import blecallback.BleScanCallback;

import java.util.ArrayList;
import java.util.List;

public class TagScanActivity extends MVPBaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private LinearLayout backLayout;

    private TextView statusTv;
    private Button scanButton;
    private RecyclerView recyclerView;

    private AppConfig<BleDevice> bleScanner;
    private BeaconParser tagParser;
    private TagScanAdapter adapter;
    /**
     * Backing list handed to the adapter; it is changed only on the UI thread, and setData is
     * called again after each change.
     */
    private List<BleDevice> tags = new ArrayList<>();
    /**
     * Set true by onScanStart and false on finish or failure; onDestroy stops the scanner only
     * when both this flag and the scanner report an active scan.
     */
    private boolean scanning = false;

    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, TagScanActivity.class);

        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_toolbar_back_layout) {
            finish();
        } else if (id == R.id.button_scan) {
            tryStartScan();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_tag_scan);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();
        titleTv = findViewById(R.id.title_tv_common_toolbar);

        titleTv.setText("标签扫描");

        backLayout = findViewById(R.id.common_toolbar_back_layout);
        backLayout.setOnClickListener(this);

        scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);

        statusTv = findViewById(R.id.scan_status_tv);

        recyclerView = findViewById(R.id.scan_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TagScanAdapter(this);
        recyclerView.setAdapter(adapter);

        bleScanner = AppConfig.getInstance();
        tagParser = new BeaconParser();

        // Must exist before the first scan-button click, because that click is the earliest point
        // at which requestBluetoothPermissions can run.
        permissionRequester = new BasePermissionModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (scanning && bleScanner.isScanning()) {
            bleScanner.stopScan();
        }
    }

    private BasePermissionModel permissionRequester;

    /**
     * Reached only after tryStartScan has passed the BLE support check. Below Android 12 (API 31)
     * both permission flags stay true, so the scan starts as soon as Bluetooth is on. From Android
     * 12 on, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted, and a missing grant leads
     * to a permission request.
     */
    private void checkAndScan() {
        if (!bleScanner.isBluetoothEnabled()) {
            showToastError("请先开启蓝牙");
            statusTv.setText("蓝牙未开启");
            return;
        }
        boolean scanPermission = true;
        boolean connectPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            scanPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            connectPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        if (scanPermission && connectPermission) {
            startBleScan();
        } else {
            requestBluetoothPermissions();
        }
    }

    private void startBleScan() {
        // Old results are cleared and shown before the new scan, so a repeat scan starts from an
        // empty list. A scan that is still running is stopped first, so two scans never feed the
        // same list.
        tags.clear();
        adapter.setData(tags);
        recyclerView.scrollToPosition(0);
        statusTv.setText("正在扫描...");
        if (bleScanner.isScanning()) {
            bleScanner.stopScan();
        }
        bleScanner.startScan(new BleScanCallback<BleDevice>() {
            @Override
            public void onDeviceFound(final BleDevice device, int rssi, byte[] scanRecord) {
                // Advertisements the parser does not turn into a tag (it returns null) are
                // dropped. RSSI and the current wall-clock time are set on each parsed tag before
                // it is posted to the UI thread.
                final BleDevice tag = tagParser.parse(device, rssi, scanRecord);
                if (tag != null) {
                    tag.setScanTime(System.currentTimeMillis());
                    tag.setRssi(rssi);
                    runOnUiThread(() -> addTag(tag));
                }
            }

            @Override
            public void onScanFinish() {
                scanning = false;
                runOnUiThread(() -> showScanDone());
            }

            @Override
            public void onScanFailed(int errorCode) {
                scanning = false;
                runOnUiThread(() -> showScanError(errorCode));
            }

            @Override
            public void onScanStart() {
                scanning = true;
                runOnUiThread(() -> showScanning());
            }

            private void addTag(BleDevice tag) {
                tags.add(tag);
                adapter.setData(tags);
            }

            private void showScanDone() {
                // The count is read from tags when the scan finishes; for example, three parsed
                // tags give a status reporting 3 tags.
                statusTv.setText("扫描完成，共 " + tags.size() + " 个标签");
            }

            private void showScanError(int errorCode) {
                statusTv.setText("扫描失败");
                showToastError("扫描失败，错误码：" + errorCode);
            }

            private void showScanning() {
                statusTv.setText("正在扫描...");
            }
        }, 4000L);
    }

    /**
     * On Android 12 and later the list holds BLUETOOTH_SCAN, BLUETOOTH_CONNECT and
     * BLUETOOTH_ADVERTISE. On older versions it stays empty, and the request is still made with
     * the explanatory texts.
     */
    private void requestBluetoothPermissions() {
        List<String> bluePermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluePermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            bluePermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            bluePermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        }
        permissionRequester.requestDIYPermission(
                false,
                this, bluePermissions,
                "蓝牙权限使用说明",
                "请务必开启\"发现并连接到附近设备\"权限，实现标签扫描",
                "您需要跳转到系统设置页获取\"发现并连接到附近设备\"权限",
                new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        // A granted permission does not mean Bluetooth is on. If it is off, the
                        // user sees the purpose tip and is sent to the system enable screen, whose
                        // return onActivityResult handles under request code 100. If it is on, the
                        // scan starts directly and skips checkAndScan.
                        if (!bleScanner.isBluetoothEnabled()) {
                            PermissionPurposeTip.show(TagScanActivity.this, "蓝牙权限使用说明", "为保证标签扫描功能正常运行，请务必打开蓝牙");
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // On Android 12 and later, starting ACTION_REQUEST_ENABLE needs
                            // BLUETOOTH_CONNECT, so without that grant the user is only told to
                            // turn Bluetooth on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (ContextCompat.checkSelfPermission(TagScanActivity.this,
                                        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                                    startActivityForResult(intent, 100);
                                } else {
                                    showToastError("请先开启蓝牙后再试");
                                }
                            } else {
                                startActivityForResult(intent, 100);
                            }
                        } else {
                            startBleScan();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToastError("缺少蓝牙权限，无法扫描");
                        statusTv.setText("缺少蓝牙权限");
                    }
                }
        );
    }

    /**
     * Entry point for the scan button; on devices without BLE support it stops here with a toast.
     */
    private void tryStartScan() {
        if (!bleScanner.isBleSupported(this)) {
            showToastError("设备不支持BLE");

            return;
        }

        // 蓝牙未开启时先请求用户开启
        if (!bleScanner.isBluetoothEnabled()) {
            PermissionPurposeTip.show(TagScanActivity.this, "蓝牙权限使用说明", "为保证标签扫描功能正常运行，请务必打开蓝牙");
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Same BLUETOOTH_CONNECT rule as in the permission callback, but here a missing grant
            // leads to the permission request, whose success path then sends the user to the
            // enable screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(intent, 100);
                } else {
                    requestBluetoothPermissions();
                }
            } else {
                startActivityForResult(intent, 100);
            }

            // Returns without scanning; the scan can go on only from onActivityResult or from the
            // permission callback.
            return;
        }

        checkAndScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从开启蓝牙的系统页面返回
        if (requestCode == 100) {
            PermissionPurposeTip.dismiss();
            checkAndScan();
        }
    }

}
