/*
 * Runs a BLE scan through BleScanner and lists the found devices that pass three user filters:
 * serial substring, maximum distance and maximum power. Each found device is appended to
 * allDevices, and a background FilterHandler rebuilds filteredDevices from it. The main-thread
 * uiHandler then pushes that list into the adapter and count label. Filter edits, scan start/stop,
 * scrolling and clearing are all debounced by removing any pending message of the same kind before
 * sending a delayed one, so only the last request in a burst runs. Filter text is saved through
 * SpUtils and restored in onCreate.
 */
package com.gardevik.glm.mobileattendance.activity.bluetooth_scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.gardevik.glm.mobileattendance.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import com.gardevik.glm.mobile.app_part.adapter.BLEScanAdapter;
import ble.BleDevice;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import logging.Logger;
import ble.BleScanCallback;
import ble.BleScanner;

/**
 * 信标扫描透视
 */
public class BlueToothScanActivity extends BaseActivity implements BleScanCallback, View.OnClickListener {

    private LinearLayout backLayout;
    private TextView titleText, statusText, countText;
    private Button startButton, stopButton, clearButton, scrollLastButton, scrollTopButton;
    private ImageView clearSnIcon, clearDistanceIcon, clearPowerIcon;
    private EditText snInput, distanceInput, powerInput;
    private BleScanner bleScanner;
    /**
     * Message codes shared by the two handlers; FILTER codes go to filterHandler, the rest to
     * uiHandler, and all values are distinct.
     */
    private final int MSG_FILTER_ALL = 100;
    private final int MSG_FILTER_INPUT = 200;
    private final int MSG_REFRESH_COUNT = 1000;
    private final int MSG_SCROLL_TOP = 2000;
    private final int MSG_SCROLL_LAST = 3000;
    private final int MSG_START_SCAN = 4000;

    private final int MSG_STOP_SCAN = 5000;
    private final int MSG_CLEAR_LIST = 6000;
    /**
     * Runs on its own HandlerThread created in onCreate; set to null in onDestroy, which makes
     * postFilter and onFilterInputChanged do nothing.
     */
    private FilterHandler filterHandler;
    private Handler uiHandler;
    /**
     * Every device reported by the scanner, in arrival order; the source list for each filter
     * pass.
     */
    private List<BleDevice> allDevices = new ArrayList<>();
    /**
     * Rebuilt in place by each MSG_FILTER_ALL pass and handed to the adapter on MSG_REFRESH_COUNT.
     */
    private List<BleDevice> filteredDevices = new ArrayList<>();
    private BLEScanAdapter deviceAdapter;
    private RecyclerView deviceList;
    private XRefreshView refreshView;
    private XRefreshViewFooter footerView;
    private LinearLayoutManager layoutManager;

    /**
     * Posts through runOnUiThread, so scanner callbacks can call it from a thread other than the
     * main one.
     */
    private void setStatusText(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }

    /**
     * Empties the source list, then schedules a filter pass; that pass empties filteredDevices
     * and, about 800 ms later (300 + 500), the list and count show zero.
     */
    private void clearDevices() {
        allDevices.clear();
        postFilter();
    }

    /**
     * The list is filled only from the local scan, so pull gestures load nothing: both refresh
     * callbacks below stop the animation at once.
     */
    private void initRecyclerView() {
        deviceList.setHasFixedSize(true);
        deviceAdapter = new BLEScanAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(deviceAdapter);
        // Keeps the refresh header pinned for 1000 ms after a refresh ends.
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);

        footerView = new XRefreshViewFooter(this);
        deviceAdapter.setCustomLoadMoreView(footerView);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


        });

        // Ends both refresh and load-more right away so the footer never stays in a loading state.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
            }

            @Override
            public void onLoadMore(boolean isPullDown) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
            }

        });

    }

    /**
     * Numeric limits parsed by saveFilters; used only while the matching filter string is
     * non-empty, so a stale value left after the box is emptied has no effect.
     */
    private double maxDistance;
    private double maxPower;

    /**
     * Raw text of the three filter boxes at the last saveFilters call; an empty string disables
     * that filter.
     */
    private String snFilter;
    private String distanceFilter;
    private String powerFilter;

    /**
     * Each box runs onFilterInputChanged after every edit, and the clear icons do the same after
     * emptying their box.
     */
    private void bindFilterListeners() {
        snInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onFilterInputChanged();
            }
        });
        clearSnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snInput.setText("");
                onFilterInputChanged();
            }
        });
        distanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onFilterInputChanged();
            }
        });
        clearDistanceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                distanceInput.setText("");
                onFilterInputChanged();
            }
        });
        powerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onFilterInputChanged();
            }
        });
        clearPowerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                powerInput.setText("");
                onFilterInputChanged();
            }
        });
    }

    /**
     * Bound to the main looper, so adapter, label and scroll updates run on the UI thread even
     * when the filter thread sends them. It is created only once.
     */
    private void initUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_REFRESH_COUNT://刷新总数,只负责计算数量和更新UI，不要做耗时操作
                            if (deviceAdapter != null) {
                                deviceAdapter.setData(filteredDevices);
                            }
                            countText.setText("数量：" + filteredDevices.size());
                            break;
                        case MSG_SCROLL_TOP:
                            scrollToTop();
                            break;
                        case MSG_SCROLL_LAST:
                            scrollToLastItem();
                            break;
                        // The click handler delays start and stop by 500 ms and removes any
                        // pending one first. A start followed by a stop within 500 ms runs only
                        // the stop.
                        case MSG_START_SCAN:
                            bleScanner.startScan();
                            break;
                        case MSG_STOP_SCAN:
                            bleScanner.stopScan();
                            break;
                        case MSG_CLEAR_LIST:
                            clearDevices();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Scrolls to the position equal to the adapter's getDataCount() value.
     */
    private void scrollToLastItem() {
        if (deviceList != null) {
            deviceList.scrollToPosition(deviceAdapter.getDataCount());
        }
    }

    private void scrollToTop() {
        if (deviceList != null) {
            deviceList.scrollToPosition(0);
        }

    }

    // 在后台线程中按输入条件过滤设备
    class FilterHandler extends Handler {
        /**
         * Looked up on each message; if the activity is gone, the message is dropped.
         */
        WeakReference<BlueToothScanActivity> activityRef;

        public FilterHandler(Looper looper, BlueToothScanActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BlueToothScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // A device is kept only when all three tests pass. For example, with distance text
                // "5" (maxDistance 5.0) and empty serial and power boxes, a device at distance 3.2
                // stays and one at 7.1 is dropped.
                case MSG_FILTER_ALL:
                    filteredDevices.clear();
                    for (BleDevice deviceEntity : allDevices) {
                        boolean snFiltered = TextUtils.isEmpty(snFilter) || deviceEntity.getSn().contains(snFilter);
                        boolean distanceFiltered = TextUtils.isEmpty(distanceFilter) || deviceEntity.getDistance() <= maxDistance;
                        boolean powerFiltered = TextUtils.isEmpty(powerFilter) || deviceEntity.getPower() <= maxPower;
                        if (snFiltered && distanceFiltered && powerFiltered) {
                            filteredDevices.add(deviceEntity);
                        }
                    }
                    // Debounces the UI refresh by 500 ms; uiHandler is null after onDestroy, so no
                    // refresh is posted then.
                    if (uiHandler != null) {
                        uiHandler.removeMessages(MSG_REFRESH_COUNT);
                        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_COUNT, 500);
                    }
                    break;
                // Runs 500 ms after the last edit. It saves and parses the filters, then queues
                // the actual pass 300 ms later.
                case MSG_FILTER_INPUT:
                    saveFilters();
                    postFilter();
                    break;
            }
        }
    }

    /**
     * Each call restarts the 300 ms timer, so a burst of found devices gives one filter pass 300
     * ms after the last arrival.
     */
    private void postFilter() {
        if (filterHandler != null) {
            filterHandler.removeMessages(MSG_FILTER_ALL);
            filterHandler.sendEmptyMessageDelayed(MSG_FILTER_ALL, 300);
        }
    }

    /**
     * Reads all three boxes, stores them under the SCAN_FILTER_KEY_* keys, and parses the numeric
     * limits. Also called from onCreate before the handlers exist and from onStop.
     */
    private void saveFilters() {
        snFilter = snInput.getText().toString();
        distanceFilter = distanceInput.getText().toString();
        powerFilter = powerInput.getText().toString();
        // 保存到文件，下次打开恢复
        SpUtils.putString(SCAN_FILTER_KEY_SN, snFilter);
        SpUtils.putString(SCAN_FILTER_KEY_DISTANCE, distanceFilter);
        SpUtils.putString(SCAN_FILTER_KEY_POWER, powerFilter);
        // 更新距离和功率
        try {
            if (!TextUtils.isEmpty(distanceFilter)) {
                maxDistance = Double.parseDouble(distanceFilter);
            }
            if (!TextUtils.isEmpty(powerFilter)) {
                maxPower = Double.parseDouble(powerFilter);
            }
        } catch (Exception e) {
            // Any parse failure, for example distance "abc", zeroes both limits and empties both
            // boxes, even the one that parsed. Emptying them fires their TextWatchers, which
            // schedule another filter-input message.
            maxPower = 0;
            maxDistance = 0;
            distanceInput.setText("");
            powerInput.setText("");
        }
    }

    /**
     * Restarts a 500 ms timer on every keystroke: typing "A12" quickly leaves one MSG_FILTER_INPUT
     * that runs 500 ms after the "2".
     */
    private void onFilterInputChanged() {
        if (filterHandler != null) {
            filterHandler.removeMessages(MSG_FILTER_INPUT);
            filterHandler.sendEmptyMessageDelayed(MSG_FILTER_INPUT, 500);
        }
    }

    @Override
    public void onBleWarning(String msg) {

    }

    @Override
    public void onStopScanFailed(String code) {
        showError("停止扫描失败:" + code);
        setStatusText("停止扫描");
    }

    @Override
    public void onStopScanSuccess() {
        showSuccess("停止扫描成功");
        setStatusText("停止扫描");
    }

    @Override
    public void onBleNotice(String msg) {

    }

    @Override
    public void onBleReady() {

    }

    @Override
    public void onBleInfo(String msg) {

    }


    /**
     * Every report is appended, with no duplicate check, so a device seen twice appears twice in
     * allDevices.
     */
    @Override
    public void onBleDeviceFound(BleDevice deviceEntity) {
        Logger.log("BlueToothScanActivity", "onGetBle:" + deviceEntity.getSn());
        allDevices.add(deviceEntity);
        postFilter();
    }

    @Override
    public void onScanException() {
        setStatusText("扫描异常");
    }

    @Override
    public void onBleConnected() {

    }

    /**
     * A new scan starts from an empty list, so results from earlier scans are dropped.
     */
    @Override
    public void onBeginScan() {
        Logger.log("BlueToothScanActivity", "beginBleScan");
        setStatusText("正在扫描");
        clearDevices();
    }


    @Override
    public void onStartScanSuccess() {
        showSuccess("开始扫描成功");
    }

    @Override
    public void onBleIdle() {

    }

    @Override
    public void onBleDataReceived(String msg) {

    }

    @Override
    public void onEndScan() {
        setStatusText("停止扫描");
        Logger.log("BlueToothScanActivity", "endBleScan");
    }


    @Override
    public void onStartScanFailed(String code) {
        showError("开始扫描失败:" + code);
        setStatusText("停止扫描");
    }

    @Override
    public void onBleNotify(String msg) {

    }

    @Override
    public void onBleWriteFailed(String msg) {

    }


    @Override
    public void onBleUnavailable() {

    }


    @Override
    public void onBleStateChanged() {

    }

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_scan);
    }

    /**
     * Every action except back is sent to uiHandler with a 500 ms delay, after removing any
     * pending message that would conflict with it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.btnStartScan:
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_START_SCAN);
                    uiHandler.removeMessages(MSG_STOP_SCAN);
                    uiHandler.sendEmptyMessageDelayed(MSG_START_SCAN, 500);
                }
                break;
            case R.id.btnStopScan:
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_START_SCAN);
                    uiHandler.removeMessages(MSG_STOP_SCAN);
                    uiHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 500);
                }
                break;
            case R.id.btnScrollToTop:
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_SCROLL_LAST);
                    uiHandler.removeMessages(MSG_SCROLL_TOP);
                    uiHandler.sendEmptyMessageDelayed(MSG_SCROLL_LAST, 500);
                }
                break;
            case R.id.btnScrollToLast:
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_SCROLL_LAST);
                    uiHandler.removeMessages(MSG_SCROLL_TOP);
                    uiHandler.sendEmptyMessageDelayed(MSG_SCROLL_TOP, 500);
                }
                break;
            case R.id.btnClear:
                if (uiHandler != null) {
                    uiHandler.removeMessages(MSG_CLEAR_LIST);
                    uiHandler.sendEmptyMessageDelayed(MSG_CLEAR_LIST, 500);
                }
                break;

        }
    }

    /**
     * SpUtils keys under which the three filter texts are stored and restored.
     */
    private final String SCAN_FILTER_KEY_SN = "SCAN_FILTER_KEY_SN";
    private final String SCAN_FILTER_KEY_DISTANCE = "SCAN_FILTER_KEY_DISTANCE";
    private final String SCAN_FILTER_KEY_POWER = "SCAN_FILTER_KEY_POWER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        titleText = findViewById(R.id.tvTitle);
        titleText.setText("信标扫描透视");
        backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        startButton = findViewById(R.id.btnStartScan);
        startButton.setOnClickListener(this);
        stopButton = findViewById(R.id.btnStopScan);
        stopButton.setOnClickListener(this);
        clearButton = findViewById(R.id.btnClear);
        clearButton.setOnClickListener(this);
        scrollTopButton = findViewById(R.id.btnScrollToLast);
        scrollTopButton.setOnClickListener(this);
        scrollLastButton = findViewById(R.id.btnScrollToTop);
        scrollLastButton.setOnClickListener(this);
        countText = findViewById(R.id.tvTotalCount);

        statusText = findViewById(R.id.scan_status);
        clearSnIcon = findViewById(R.id.ivClearSn);
        clearDistanceIcon = findViewById(R.id.ivClearDistance);
        clearPowerIcon = findViewById(R.id.ivClearPower);

        snInput = findViewById(R.id.edSnInput);
        distanceInput = findViewById(R.id.edDistanceInput);
        powerInput = findViewById(R.id.edPowerInput);

        // The boxes are filled before bindFilterListeners runs, so restoring them triggers no
        // watcher. saveFilters then sets the filter strings and limits, and the first filter pass
        // uses them.
        snInput.setText(SpUtils.getString(SCAN_FILTER_KEY_SN));
        distanceInput.setText(SpUtils.getString(SCAN_FILTER_KEY_DISTANCE));
        powerInput.setText(SpUtils.getString(SCAN_FILTER_KEY_POWER));
        saveFilters();

        refreshView = findViewById(R.id.scan_xrefreshview);
        deviceList = findViewById(R.id.scan_recyclerView);

        // uiHandler must exist before any filter pass can post MSG_REFRESH_COUNT to it.
        initUiHandler();

        // Filtering runs on this dedicated looper thread rather than the main thread. onDestroy
        // ends the thread through quitSafely.
        HandlerThread filterHandlerThread = new HandlerThread("filterHandler");
        filterHandlerThread.start();
        filterHandler = new FilterHandler(filterHandlerThread.getLooper(), this);
        initRecyclerView();

        // The listeners are bound after the restored text is set. The scanner is created last,
        // with this activity as its callback.
        bindFilterListeners();
        bleScanner = new BleScanner(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes all pending messages first, then quits the looper. Setting the field to null
        // stops later scanner callbacks from scheduling filter passes.
        if (filterHandler != null) {
            filterHandler.removeCallbacksAndMessages(null);
            filterHandler.getLooper().quitSafely();
            filterHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        // Stops any running scan before close and release, then drops the reference.
        if (bleScanner != null) {
            bleScanner.stopScan();
            bleScanner.close();
            bleScanner.release();
            bleScanner = null;
        }
    }

    /**
     * Persists the current filter text each time the activity leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveFilters();
    }

}
