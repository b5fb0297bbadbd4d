/*
 * Runs the core service's periodic work on one HandlerThread. init starts the thread and queues a
 * heartbeat, an MQTT connect and the first scan tick. Each scan tick saves the battery level and,
 * inside work time, runs a GPS, BLE or combined scan plus a due assist location, storing results
 * through LocationRecordStore. It then publishes pending rows over MQTT and requeues itself after
 * the report interval. BLE scans and extra sensor readings start on the main looper while the
 * worker thread blocks on a CountDownLatch with a timeout. The heartbeat reconnects MQTT when it
 * is down, and destroy stops both loops and releases resources on the worker thread before
 * quitting its looper.
 */
package app.service.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gardevik.glm.mobile.mobile_http_api.utils.RecordLogUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostRefreshTokenBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTHttpConfigRequestModel;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTUploadAttendanceModel;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;
import com.gardevik.unifyface.mysql.sqlmodel.BeatHeart;
import com.gardevik.unifyface.mysql.sqlmodel.NearbyWorker;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.litepal.LitePal;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.location.AssistLocationModel;
import app.location.BatteryModel;
import app.location.BluetoothModel;
import app.location.LocationModel;
import app.location.LocationModelWithCloudComputing;
import ble.BleDevice;
import config.AppConstants;
import json.JsonUtils;
import location.HeightDetector;
import location.LocationRecordStore;
import location.ShakeDetector;
import location.TimeFormatUtils;
import location.WifiScanUtils;
import location.WorkTimeUtil;
import logging.Logger;

/**
 * The core service's worker. On its own thread it runs the scan ticks on the stored report
 * interval (GPS, BLE or both, and the assist location on its own interval), stores each result
 * through LocationRecordStore, publishes the pending rows over MQTT to the broker of the stored
 * AccessServiceConfig, writes a heartbeat row every minute, and broadcasts each message that
 * arrives on the subscribed topic as MQTT_NOTIFY to MyNotifyReceiver.
 */
public class CoreServiceBinder extends Binder {
    private static final String TAG = "CoreServiceBinder";
    /**
     * Heartbeat period: 60,000 ms.
     */
    private static final long BEAT_INTERVAL_MS = 60 * 1000L;
    /**
     * Caps each scan type at 20 messages per publishPending pass, so one pass sends at most 60
     * messages before the tick carries on.
     */
    private static final int MAX_BATCHES_PER_TYPE = 20;

    /**
     * Receives the outcome of refreshConfig's work-settings fetch. Only one callback is held, and
     * setConfigCallback replaces it.
     */
    public interface ConfigCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * These values are fixed by init. gpsEnabled and bleEnabled choose which scan a tick runs and
     * are written into each heartbeat tag.
     */
    private String flavor;
    private String deviceCode;
    private String workerId;
    private boolean gpsEnabled;
    private boolean bleEnabled;
    private Context context;
    /**
     * worker is the handler of workerThread; init sets both and destroy clears both. Each method
     * that posts to worker checks it for null under the object lock, so nothing is queued after
     * destroy.
     */
    private HandlerThread workerThread;
    private Handler worker;
    /**
     * Used for work that needs a Looper callback (Bluetooth model, Wi-Fi scan, shake and height
     * detectors) and for tearing down the Bluetooth model.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConfigCallback configCallback;

    /**
     * mqttClient and mqttConfig are set together after a successful connect and cleared together
     * by disconnectMqtt. publishPending reads mqttConfig's topic and qos, so it relies on
     * connectMqtt having just returned true.
     */
    private MqttClient mqttClient;
    private AccessServiceConfig mqttConfig;
    private final MQTTUploadAttendanceModel uploadModel = new MQTTUploadAttendanceModel();
    /**
     * Pre-incremented for each incoming message, so the first message gets NotifyId + 1.
     */
    private int notifyId = MyNotifyManager.NotifyId;

    /**
     * Each model is built lazily on first use: the location, cloud and assist models on the worker
     * thread, the Bluetooth model on the main looper. releaseModels releases these four.
     */
    private LocationModel locationModel;
    private LocationModelWithCloudComputing cloudModel;
    private AssistLocationModel assistModel;
    private BluetoothModel bluetoothModel;
    private BatteryModel batteryModel;

    /**
     * One Runnable instance lets postScanTick remove a queued tick before posting a new one,
     * keeping at most one tick queued.
     */
    private final Runnable scanTick = this::runScanTick;
    /** SystemClock.elapsedRealtime() of the last scan tick's start; 0 before the first. */
    private long lastScanTime;
    /**
     * Each run writes a beat row, reconnects MQTT when there is no live client, and then reposts
     * itself one minute later.
     */
    private final Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            beat();
            if (mqttClient == null || !mqttClient.isConnected()) {
                connectMqtt();
            }
            // destroy clears worker under this same lock, so the check here stops the chain once
            // the binder is destroyed.
            synchronized (CoreServiceBinder.this) {
                if (worker != null) {
                    worker.postDelayed(this, BEAT_INTERVAL_MS);
                }
            }
        }
    };

    public CoreServiceBinder(String flavor, String deviceCode, String workerId, boolean gps, boolean ble, Service service) {
        // Delegates to init, so the binder is running as soon as it is constructed.
        init(flavor, deviceCode, workerId, gps, ble, service);
    }

    public synchronized void init(String flavor, String deviceCode, String workerId, boolean gps, boolean ble, Service service) {
        // All fields are set before the first post, so the queued heartbeat, connect and scan tick
        // see them. Those three tasks then run in that order on the worker thread.
        this.flavor = flavor;
        this.deviceCode = deviceCode;
        this.workerId = workerId;
        this.gpsEnabled = gps;
        this.bleEnabled = ble;
        this.context = service;
        workerThread = new HandlerThread("CoreServiceWorker");
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
        Logger.info(TAG, "核心服务初始化 flavor:" + flavor + " gps:" + gps + " ble:" + ble);
        worker.post(heartBeat);
        worker.post(this::connectMqtt);
        worker.post(scanTick);
    }

    /**
     * Queued ticks, heartbeats and connects are removed first. The teardown is then posted to the
     * same looper, so it runs after any task already running there. Quitting the looper last ends
     * the thread, and clearing worker under the lock makes later posting calls do nothing.
     */
    public synchronized void destroy() {
        Logger.info(TAG, "核心服务销毁");
        if (worker != null) {
            worker.removeCallbacksAndMessages(null);
            final Handler old = worker;
            old.post(() -> {
                disconnectMqtt();
                releaseModels();
                old.getLooper().quit();
            });
            worker = null;
            workerThread = null;
        }
    }

    /**
     * Queues the next scan tick for when the report interval since the last scan has passed (at
     * once when it has).
     */
    public synchronized void scheduleScanTick() {
        // Example: interval 600 s, last scan at 1,000,000 ms elapsed, now 1,250,000, so due =
        // 1,000,000 + 600,000 − 1,250,000 = 350,000 ms. Once now passes 1,600,000, due turns
        // negative and max makes it 0. Before the first tick lastScanTime is 0, so the tick runs
        // at once.
        long due = lastScanTime == 0 ? 0 : lastScanTime + reportIntervalSeconds() * 1000L - SystemClock.elapsedRealtime();
        postScanTick(Math.max(0, due));
    }

    private synchronized void postScanTick(long delayMs) {
        if (worker != null) {
            // Removing first means a reschedule replaces a pending tick instead of adding a second
            // one.
            worker.removeCallbacks(scanTick);
            worker.postDelayed(scanTick, delayMs);
        }
    }

    /**
     * Fetches the work settings from the server (they land in SpUtils), tells the config callback,
     * and runs a scan tick on them.
     */
    public void refreshConfig() {
        // Both listener methods go through postScanTick, which is synchronized. A tick runs at
        // once whether the fetch succeeded or failed.
        new WorkSettingRequestModel().getWorkSetting(workerId,
                new WorkSettingRequestModel.GetWorkSettingListener() {
                    @Override
                    public void onSuccess(WorkSettingResponse response) {
                        if (configCallback != null) {
                            configCallback.onSuccess();
                        }
                        postScanTick(0);
                    }

                    @Override
                    public void onError(String error) {
                        if (configCallback != null) {
                            configCallback.onError(error);
                        }
                        postScanTick(0);
                    }
                });
    }

    public void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public synchronized void connectNetwork() {
        if (worker != null) {
            // Runs on the worker thread with the other MQTT work. On success it records the broker
            // in MQTT_STATE and flushes pending rows at once instead of waiting for the next tick.
            worker.post(() -> {
                if (connectMqtt()) {
                    SpUtils.putString("MQTT_STATE", "MQTT已连接:" + brokerUri(mqttConfig) + " 记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
                    publishPending();
                }
            });
        }
    }

    public synchronized void disconnectNetwork() {
        // Only the stored state changes; the client is left as it is. The heartbeat's isConnected
        // check later triggers a reconnect.
        SpUtils.putString("MQTT_STATE", "网络断开,MQTT未连接:记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- heartbeat

    private void beat() {
        long now = System.currentTimeMillis();
        // The beat row is tagged with the flavor and both switches and stamped with wall-clock
        // time, and the same time is stored as LAST_BEAT_TIME.
        BeatHeart beatHeart = new BeatHeart();
        beatHeart.setTag(flavor + " gps:" + gpsEnabled + " ble:" + bleEnabled);
        beatHeart.setRecordTime(now);
        beatHeart.save();
        SpUtils.putLong("LAST_BEAT_TIME", now);
    }

    // ---------------------------------------------------------------- scan ticks

    private void runScanTick() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, which keeps
        // scheduleScanTick's delay correct.
        lastScanTime = SystemClock.elapsedRealtime();
        // An exception from a scan or from publishing is logged and recorded here. The reschedule
        // below still runs, so the loop continues.
        try {
            if (batteryModel == null) {
                batteryModel = new BatteryModel(context);
            }
            batteryModel.saveBatteryLevel();
            if (WorkTimeUtil.isInWorkTime()) {
                // Both switches on gives the combined scan, and one switch gives that scan alone.
                // With both off, nothing is scanned, because assistDue also requires GPS.
                if (gpsEnabled && bleEnabled) {
                    doubleScan();
                } else if (gpsEnabled) {
                    gpsScan();
                } else if (bleEnabled) {
                    bleScan();
                }
                if (assistDue()) {
                    assistScan();
                }
            } else {
                Logger.info(TAG, "非工作时间,不扫描");
            }
            // Publishing runs outside work time too, flushing rows stored earlier.
            publishPending();
        } catch (Exception e) {
            Logger.error(TAG, "扫描异常:" + e.getMessage());
            RecordLogUtils.recordLog("核心服务扫描异常:" + e.getMessage());
        }
        // The next tick is a full interval after this tick ends, not after lastScanTime.
        postScanTick(reportIntervalSeconds() * 1000L);
    }

    private int reportIntervalSeconds() {
        // WORK_CONFIG_USE_LOCAL chooses the local or the server interval. The default is 600 s,
        // and the floor is 10 s, so a stored 5 becomes 10.
        String key = SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL") ? "workReportIntervalLocal" : "workReportInterval";
        return Math.max(10, SpUtils.getInt(key, 600));
    }

    private boolean assistDue() {
        // An assist run needs GPS on and its own switch on. It is then due once
        // ASSIST_LOCATION_REPORT_INTERVAL seconds (default 600) of wall-clock time have passed
        // since the last assist start.
        if (!gpsEnabled || !SpUtils.getBoolean("ASSIST_LOCATION_ENABLED")) {
            return false;
        }
        long interval = SpUtils.getInt("ASSIST_LOCATION_REPORT_INTERVAL", 600) * 1000L;
        return System.currentTimeMillis() - SpUtils.getLong("LAST_DO_NO_FEELING_ASSIST_LOCATION_TIME") >= interval;
    }

    /** The outcome of one location run. */
    private static class Fix {
        /**
         * Filled by listener callbacks. A null error marks success, and the record code is 0 then,
         * else 1.
         */
        Location location;
        String error;
        String from = "RAW";
        boolean fresh;
        boolean mock;
        boolean assist;
        boolean cloud;
        List<Location> raw;
        Location[] cache;
        Location amap;
    }

    private void gpsScan() {
        Fix fix = locate();
        // The extras are indexed 0 Wi-Fi list, 1 shake, 2 height; each may be null.
        String[] extras = collectExtras(fix.location);
        LocationRecordStore.saveGpsRecord(fix.error == null ? 0 : 1, fix.location, workerId, fix.error, fix.fresh,
                fix.from, fix.assist, fix.mock, fix.cloud, fix.raw, fix.cache, fix.amap, extras[0], extras[1], extras[2]);
    }

    private void assistScan() {
        // The timestamp is written before the run, so a failed or timed-out assist still waits a
        // full interval before the next one.
        SpUtils.putLong("LAST_DO_NO_FEELING_ASSIST_LOCATION_TIME", System.currentTimeMillis());
        if (assistModel == null) {
            assistModel = new AssistLocationModel(context, TAG);
        }
        final Fix fix = new Fix();
        // The first callback releases the latch. The wait is INITIATIVE_ORIGINAL_CONFIG_TIME_OUT
        // (default 3) plus 10 seconds, so 13 s by default.
        final CountDownLatch latch = new CountDownLatch(1);
        assistModel.setListener(new AssistLocationModel.AssistLocationListener() {
            @Override
            public void onLocationUpdate(Location location, boolean fromMe, String from, boolean isAssist, boolean isMock) {
                fix.location = location;
                fix.fresh = fromMe;
                fix.from = from;
                fix.assist = isAssist;
                fix.mock = isMock;
                latch.countDown();
            }

            @Override
            public void onLocationError(String msg, String from, boolean isAssist, boolean isMock) {
                fix.error = msg;
                fix.assist = isAssist;
                latch.countDown();
            }
        });
        assistModel.start();
        await(latch, SpUtils.getInt("INITIATIVE_ORIGINAL_CONFIG_TIME_OUT", 3) + 10);
        assistModel.stop();
        // A count still at 1 means no callback arrived in time. The run is then stored as an
        // assist error with a timeout message.
        if (latch.getCount() > 0) {
            fix.error = "辅助定位超时";
            fix.assist = true;
        }
        // Assist records carry no cloud flag, raw list, cache, AMap fix or extras.
        LocationRecordStore.saveGpsRecord(fix.error == null ? 0 : 1, fix.location, workerId, fix.error, fix.fresh,
                fix.from, fix.assist, fix.mock, false, null, null, null);
    }

    private void bleScan() {
        BleOutcome outcome = scanBle();
        LocationRecordStore.saveBluetoothRecord(outcome.code, outcome.device, workerId, outcome.error);
    }

    private void doubleScan() {
        // The BLE half goes to prepareDoubleRecord before the location run, and the GPS half goes
        // to completeDoubleRecord after it.
        BleOutcome outcome = scanBle();
        boolean nearbyCheck = SpUtils.getBoolean("NEARBY_DEVICE_CHECK_ENABLED");
        String nearbyJson = null;
        // The nearby map becomes a list of NearbyWorker entries (worker id and distance)
        // serialized to JSON. With the check off or no map, nearbyJson stays null.
        if (nearbyCheck && outcome.nearby != null) {
            List<NearbyWorker> workers = new ArrayList<>();
            for (Map.Entry<String, Double> entry : outcome.nearby.entrySet()) {
                NearbyWorker nearbyWorker = new NearbyWorker();
                nearbyWorker.setWorkerId(entry.getKey());
                nearbyWorker.setDistance(entry.getValue());
                workers.add(nearbyWorker);
            }
            nearbyJson = JsonUtils.toJson(workers);
        }
        LocationRecordStore.prepareDoubleRecord(outcome.code, outcome.device, workerId, outcome.error, nearbyCheck, nearbyJson);
        Fix fix = locate();
        String[] extras = collectExtras(fix.location);
        LocationRecordStore.completeDoubleRecord(fix.error == null ? 0 : 1, fix.location, workerId, fix.error, fix.fresh,
                fix.from, fix.assist, fix.mock, fix.cloud, fix.raw, fix.cache, fix.amap, extras[0], extras[1], extras[2]);
    }

    /**
     * One blocking location run on this thread: the cloud-computing locator when it is switched
     * on, else the realtime one.
     */
    private Fix locate() {
        final Fix fix = new Fix();
        // CLOUD_COMPUTING_ENABLED chooses the locator. fix.cloud is set as soon as the cloud path
        // is taken, so a failed cloud run is still marked cloud.
        if (SpUtils.getBoolean("CLOUD_COMPUTING_ENABLED")) {
            if (cloudModel == null) {
                cloudModel = new LocationModelWithCloudComputing(context, TAG);
            }
            fix.cloud = true;
            cloudModel.setListener(new LocationModelWithCloudComputing.CloudLocationListener() {
                @Override
                public void onLocationUpdate(Location networkLocation, boolean isInitial, String from, boolean isAssist, boolean isMock,
                                             List<Location> gpsLocations, Location[] amapLocations, Location bestGps) {
                    fix.location = networkLocation;
                    fix.fresh = isInitial;
                    fix.from = from;
                    fix.mock = isMock;
                    // The list and the array are copied into the fix, so later changes to the
                    // model's own list or array do not alter the stored fix.
                    fix.raw = new ArrayList<>(gpsLocations);
                    fix.cache = amapLocations.clone();
                    fix.amap = bestGps;
                }

                @Override
                public void onLocationError(String msg, String from, boolean isAssist, boolean isMock) {
                    fix.error = msg;
                }
            });
            cloudModel.start();
            cloudModel.stop();
        } else {
            if (locationModel == null) {
                locationModel = new LocationModel(context, TAG);
            }
            locationModel.setListener(new LocationModel.LocationUpdateListener() {
                @Override
                public void onLocationUpdate(Location location, boolean fromMe, String from, boolean isAssist, boolean isMock) {
                    fix.location = location;
                    fix.fresh = fromMe;
                    fix.from = from;
                    fix.mock = isMock;
                }

                @Override
                public void onLocationError(String msg, String from, boolean isAssist, boolean isMock) {
                    fix.error = msg;
                }
            });
            locationModel.start();
            locationModel.stop();
        }
        // When neither callback gave a location or an error, a generic failure message is set so
        // the record is stored with code 1.
        if (fix.location == null && fix.error == null) {
            fix.error = "位置信息获取失败,请排查GPS或网络";
        }
        return fix;
    }

    /** The outcome of one BLE scan. */
    private static class BleOutcome {
        /**
         * These defaults stand when nothing arrives before the wait ends: code 2 and the default
         * error text. onScanStop releases the wait without changing them, so a scan that stops
         * without onBleRecord also keeps code 2.
         */
        int code = 2;
        String error = "蓝牙扫描超时";
        BleDevice device;
        Map<String, Double> nearby;
    }

    /**
     * One BLE scan through BluetoothModel (its callbacks run on the main looper); this thread
     * waits for the scan's end. Codes: 0 a tag, 1 no tag, 2 scan failed, 3 Bluetooth off or absent.
     */
    private BleOutcome scanBle() {
        final BleOutcome outcome = new BleOutcome();
        final CountDownLatch latch = new CountDownLatch(1);
        // The model is created, given its listener and started on the main looper, while this
        // thread only waits on the latch.
        mainHandler.post(() -> {
            if (bluetoothModel == null) {
                bluetoothModel = new BluetoothModel(context);
            }
            bluetoothModel.setListener(new BluetoothModel.BluetoothListener() {
                @Override
                public void onBleRecord(BleDevice device, Map<String, Double> scanDeviceTmp) {
                    outcome.device = device;
                    outcome.nearby = scanDeviceTmp;
                    outcome.code = device != null ? 0 : 1;
                    outcome.error = device != null ? null : "未扫描到蓝牙标签";
                }

                @Override
                public void onScanStart() {
                }

                @Override
                public void onScanStop() {
                    // The end of the scan releases the wait and keeps whatever onBleRecord set.
                    latch.countDown();
                }

                @Override
                public void onScanFailed(int errorCode) {
                    outcome.code = 2;
                    outcome.error = "蓝牙扫描失败:" + errorCode;
                    latch.countDown();
                }

                @Override
                public void onBluetoothStatusChanged(boolean open) {
                    // Only a switch to off ends the wait; switching on is ignored.
                    if (!open) {
                        outcome.code = 3;
                        outcome.error = "蓝牙未开启";
                        latch.countDown();
                    }
                }

                @Override
                public void onLeScan(BleDevice bleDevice, int rssi, byte[] scanRecord) {
                }

                @Override
                public void noSuportBluetoothDevice() {
                    outcome.code = 3;
                    outcome.error = "设备不支持蓝牙";
                    latch.countDown();
                }
            });
            bluetoothModel.start();
        });
        // The wait is the scan duration (default 4 s, local or server key by
        // WORK_CONFIG_USE_LOCAL) plus 3 s, so 7 s by default.
        String key = SpUtils.getBoolean("WORK_CONFIG_USE_LOCAL") ? "workScanDurationTimeLocal" : "workScanDurationTime";
        await(latch, SpUtils.getInt(key, 4) + 3);
        return outcome;
    }

    /**
     * Wi-Fi list, shake and height info for a record, each only when its switch is on (null
     * otherwise). The detectors need a Looper, so they start on the main looper.
     */
    private String[] collectExtras(final Location location) {
        final String[] extras = new String[3];
        final boolean wifi = SpUtils.getBoolean("WIFI_LIST_SCAN_ENABLED");
        final boolean shake = SpUtils.getBoolean("GET_SHAKE_INFO_ENABLED");
        final boolean high = SpUtils.getBoolean("GET_HIGH_INFO_ENABLED");
        // The latch counts one per enabled extra: all three on gives 3. With none on the count is
        // 0, and three nulls return without posting anything.
        final CountDownLatch latch = new CountDownLatch((wifi ? 1 : 0) + (shake ? 1 : 0) + (high ? 1 : 0));
        if (latch.getCount() == 0) {
            return extras;
        }
        // Each onError counts down and leaves its slot null. A slot whose detector has not
        // finished within the 5 s wait below also stays null.
        mainHandler.post(() -> {
            if (wifi) {
                WifiScanUtils.scanWifi(context, WifiScanUtils.ScanMode.PASSIVE, new WifiScanUtils.ScanCallback2() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(WifiScanUtils.WifiInfoModel wifiInfoModel) {
                    }

                    @Override
                    public void onFinish(List<WifiScanUtils.WifiInfoModel> list) {
                        extras[0] = JsonUtils.toJson(list);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String msg) {
                        latch.countDown();
                    }
                });
            }
            if (shake) {
                ShakeDetector.startShakeDetection(context, new ShakeDetector.ShakeCallback() {
                    @Override
                    public void onShakeDetected(ShakeDetector.ShakeResult shakeResult) {
                        extras[1] = ShakeDetector.toJson(shakeResult);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        latch.countDown();
                    }
                });
            }
            if (high) {
                HeightDetector.detectHeight(context, location, new HeightDetector.HeightCallback() {
                    @Override
                    public void onHeightDetected(HeightDetector.HeightData data) {
                        extras[2] = HeightDetector.toJson(data);
                        latch.countDown();
                    }

                    @Override
                    public void onError(String error) {
                        latch.countDown();
                    }
                });
            }
        });
        await(latch, 5);
        return extras;
    }

    /**
     * A timeout simply returns, and callers read the latch count or the outcome fields to tell
     * what happened. Interruption restores the thread's interrupt flag.
     */
    private static void await(CountDownLatch latch, long seconds) {
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the worker thread during destroy. The Bluetooth model is stopped and destroyed on
     * the main looper, where it was used, after its field has been cleared here.
     */
    private void releaseModels() {
        if (locationModel != null) {
            locationModel.release();
            locationModel = null;
        }
        if (cloudModel != null) {
            cloudModel.release();
            cloudModel = null;
        }
        if (assistModel != null) {
            assistModel.release();
            assistModel = null;
        }
        final BluetoothModel ble = bluetoothModel;
        bluetoothModel = null;
        if (ble != null) {
            mainHandler.post(() -> {
                ble.stopScan();
                ble.destroy();
            });
        }
    }

    // ---------------------------------------------------------------- MQTT

    private String brokerUri(AccessServiceConfig config) {
        String endPoint = config.getEndPoint();
        if (endPoint.contains("://")) {
            return endPoint;
        }
        return "tcp://" + endPoint + ":" + config.getTcpPort();
    }

    /**
     * Connects to the broker of the newest stored AccessServiceConfig (reusing a live connection
     * to the same one) and subscribes to its notice topic.
     */
    private boolean connectMqtt() {
        // Takes the newest config row. A missing config or empty endpoint records the state and
        // returns false.
        AccessServiceConfig config = LitePal.findLast(AccessServiceConfig.class);
        if (config == null || TextUtils.isEmpty(config.getEndPoint())) {
            SpUtils.putString("MQTT_STATE", "未获取接入服务配置,MQTT未连接:记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
            return false;
        }
        // A live client whose config row id matches is reused. Otherwise the old client is torn
        // down first, so at most one client is held.
        if (mqttClient != null && mqttClient.isConnected() && mqttConfig != null
                && mqttConfig.getBaseObjId() == config.getBaseObjId()) {
            return true;
        }
        disconnectMqtt();
        // The client id and username are the config's device code when set, else the binder's
        // deviceCode.
        String user = TextUtils.isEmpty(config.getDeviceCode()) ? deviceCode : config.getDeviceCode();
        MqttClient client = null;
        try {
            client = new MqttClient(brokerUri(config), user, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(config.isCleanSession());
            // Keep-alive and connection timeout are set only when positive; otherwise Paho's
            // defaults apply.
            if (config.getKeepAlive() > 0) {
                options.setKeepAliveInterval(config.getKeepAlive());
            }
            if (config.getConnectionTimeout() > 0) {
                options.setConnectionTimeout(config.getConnectionTimeout());
            }
            options.setUserName(user);
            // The token is used as the password only when it is non-empty.
            if (!TextUtils.isEmpty(config.getToken())) {
                options.setPassword(config.getToken().toCharArray());
            }
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Logger.warn(TAG, "MQTT连接断开:" + (cause == null ? "" : cause.getMessage()));
                    SpUtils.putString("MQTT_STATE", "MQTT连接断开:记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Called on Paho's callback thread. The payload is decoded as UTF-8 and
                    // broadcast.
                    notifyMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            // connect blocks this thread. The fields are assigned only after connect and the
            // optional subscribe succeed, so any failure leaves mqttClient null.
            client.connect(options);
            if (!TextUtils.isEmpty(config.getSub())) {
                client.subscribe(config.getSub(), config.getQos());
            }
            mqttClient = client;
            mqttConfig = config;
            SpUtils.putString("MQTT_STATE", "MQTT已连接:" + brokerUri(config) + " 记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
            Logger.info(TAG, "MQTT已连接:" + brokerUri(config));
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "MQTT连接失败:" + e.getMessage());
            // Closes the partly built client. Authentication or authorization failures then
            // trigger a token refresh, which is used by the next connect attempt from the
            // heartbeat or a tick.
            closeMqtt(client);
            SpUtils.putString("MQTT_STATE", "MQTT连接失败:" + e.getMessage() + " 记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
            if (e instanceof MqttException && (((MqttException) e).getReasonCode() == MqttException.REASON_CODE_FAILED_AUTHENTICATION
                    || ((MqttException) e).getReasonCode() == MqttException.REASON_CODE_NOT_AUTHORIZED)) {
                refreshToken(config, user);
            }
            return false;
        }
    }

    /**
     * The broker refused the stored token: fetch a fresh one and store it for the next connect.
     */
    private void refreshToken(final AccessServiceConfig config, String user) {
        // On success the new token is stored on the same config row, so the next connectMqtt reads
        // it as the password.
        PostRefreshTokenBody body = new PostRefreshTokenBody();
        body.setAction("W");
        body.setAppName(AppConstants.APP_NAME);
        body.setDeviceCode(user);
        new MQTTHttpConfigRequestModel().getRefreshToken(body, new MQTTHttpConfigRequestModel.GetMQTTRefreshTokenListener() {
            @Override
            public void onSuccess(String token, long expiresIn) {
                config.setToken(token);
                config.save();
                Logger.info(TAG, "MQTT token已刷新");
            }

            @Override
            public void onError(String errorMsg) {
                Logger.error(TAG, "MQTT token刷新失败:" + errorMsg);
            }
        });
    }

    private void disconnectMqtt() {
        // The fields are cleared before closing, so nothing reuses a client that is being closed.
        MqttClient client = mqttClient;
        mqttClient = null;
        mqttConfig = null;
        closeMqtt(client);
    }

    private void closeMqtt(MqttClient client) {
        if (client == null) {
            return;
        }
        try {
            // Disconnects only when connected but closes in every case. MQTT errors are logged,
            // not rethrown.
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            Logger.warn(TAG, "MQTT断开异常:" + e.getMessage());
        }
    }

    /**
     * Publishes the pending GPS, BLE and double rows, five a message, oldest first. Rows of a
     * message that was delivered are marked uploaded and leave the pending table, and the totals
     * and last success times are updated.
     */
    private void publishPending() {
        // A true result guarantees mqttClient and mqttConfig are set for the publishes below.
        if (!connectMqtt()) {
            return;
        }
        int[] types = {MQTTUploadAttendanceModel.SCANTYPE_GPS, MQTTUploadAttendanceModel.SCANTYPE_BLE, MQTTUploadAttendanceModel.SCANTYPE_DOUBLE};
        for (int type : types) {
            for (int batch = 0; batch < MAX_BATCHES_PER_TYPE; batch++) {
                String payload = uploadModel.getUploadAttentanceMessage(type, workerId);
                // A null payload means no pending rows of this type remain, so the loop moves on
                // to the next type.
                if (payload == null) {
                    break;
                }
                try {
                    MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
                    message.setQos(mqttConfig.getQos());
                    mqttClient.publish(mqttConfig.getTopic(), message);
                } catch (Exception e) {
                    Logger.error(TAG, "MQTT上传失败:" + e.getMessage());
                    SpUtils.putString("MQTT_STATE", "MQTT上传失败:" + e.getMessage() + " 记录时间:" + TimeFormatUtils.format(System.currentTimeMillis()));
                    return;
                }
                // Only after a publish has returned are the sent rows deleted, the totals saved
                // and the type's success time stored.
                long now = System.currentTimeMillis();
                if (type == MQTTUploadAttendanceModel.SCANTYPE_GPS) {
                    uploadModel.deleteHadUploadGpsRecord();
                    uploadModel.saveUPloadGPSSize();
                    SpUtils.putLong("UPLOAD_GPS_SUCCESS_TIME", now);
                } else if (type == MQTTUploadAttendanceModel.SCANTYPE_BLE) {
                    uploadModel.deleteHadUploadBleRecord();
                    uploadModel.saveUPloadBLESize();
                    SpUtils.putLong("UPLOAD_BLE_SUCCESS_TIME", now);
                } else {
                    uploadModel.deleteHadUploadDoubleRecord();
                    uploadModel.saveUPloadDOUBLESize();
                    SpUtils.putLong("UPLOAD_DOUBLE_SUCCESS_TIME", now);
                }
                SpUtils.putString("MQTT_STATE", "MQTT上传成功:记录时间:" + TimeFormatUtils.format(now));
            }
        }
    }

    /**
     * Hands a server notice to MyNotifyReceiver, which posts it as a notification.
     */
    private void notifyMessage(String content) {
        Logger.info(TAG, "收到MQTT消息:" + content);
        Context appContext = context;
        // With no context the message is logged and dropped.
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent("MY_SELF_NOTIFY");
        // Setting the package limits the broadcast to this app's own receivers.
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("MY_NOTIFY_TYPE", "MQTT_NOTIFY");
        intent.putExtra("MY_CONTENT_STRING", content);
        intent.putExtra("MY_NOTIFY_ID", ++notifyId);
        appContext.sendBroadcast(intent);
    }
}
