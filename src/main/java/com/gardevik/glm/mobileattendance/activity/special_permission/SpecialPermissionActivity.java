/*
 * Provides a debugging screen whose buttons run diagnostic actions and collect the results in a
 * scrolling on-screen log. onCreate wires every button and the back bar to onClick, builds
 * SpecialPermissionPresenter and UICoreServicePresenter, and starts a background HandlerThread.
 * onClick does one of three things: it opens another screen, reads stored counters and records
 * straight into the log, or calls a presenter. The presenters answer through the
 * SpecialPermissionView and SpecialSettingView callbacks, which add text through appendLog or show
 * a toast. appendLog and the adapter share the messages list, so initRecyclerView must run before
 * any log line is added. onDestroy undoes the network listener, the handler thread and both
 * presenters.
 */
package com.gardevik.glm.mobileattendance.activity.special_permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.activity.log_activity.BeatHeartActivity;
import com.gardevik.glm.mobile.app_part.activity.log_activity.ExceptionActivity;
import com.gardevik.glm.mobile.app_part.activity.log_activity.PeriodicWorkActivity;
import com.gardevik.glm.mobile.app_part.activity.log_activity.UploadBLEStateActivity;
import com.gardevik.glm.mobile.app_part.activity.log_activity.UploadDoubleStateActivity;
import com.gardevik.glm.mobile.app_part.activity.log_activity.UploadGPSStateActivity;
import com.gardevik.glm.mobile.app_part.activity.special_setting.SpecialSettingActivity;
import com.gardevik.glm.mobile.app_part.activity.special_setting.SpecialSettingView;
import com.gardevik.glm.mobile.app_part.activity.special_setting.UICoreServicePresenter;
import com.gardevik.glm.mobile.app_part.activity.update_app.UpdateAppBaseActivity;
import com.gardevik.glm.mobile.app_part.adapter.MessageAdapter;
import com.gardevik.glm.mobile.app_part.utils.DialogUtil;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreService;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTHttpConfigRequestModel;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.face_compare.FaceCompare1v1Activity;
import com.gardevik.glm.mobileattendance.activity.permission_activity.notify_permission.NotifyPermissionActivityTest;
import com.gardevik.glm.mobileattendance.activity.qr_activity.QRActivityFirst;
import com.gardevik.unifyface.mysql.sqlmodel.BluetoothScanRecord;
import com.gardevik.unifyface.mysql.sqlmodel.DoubleRecord;
import com.gardevik.unifyface.mysql.sqlmodel.GPSRecord;
import com.umeng.commonsdk.UMConfigure;

import app.service.core.ActivityTracker;
import attendance.ui.SpecialPermissionPresenter;
import attendance.ui.SpecialPermissionView;
import attendance.ui.TestServiceLauncher;
import location.LocationRecordStore;
import location.TimeFormatUtils;
import model.AccessServiceModel;
import model.GrayAuthModel;
import permission.PermissionHelper;
import ble.BleDevice;
import config.AppConstants;
import logging.Logger;
import lifecycle.ActivityLifecycleRegistry;
import network.ConnectionInfo;
import network.ConnectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view for both presenters and as the single click listener for every button and the
 * back bar. The ISTEST extra changes only the title text.
 */
public class SpecialPermissionActivity extends UpdateAppBaseActivity implements SpecialPermissionView, SpecialSettingView, View.OnClickListener {

    /**
     * Runs on a private HandlerThread's looper, so its messages are handled off the main thread.
     * It is created in onCreate, and onDestroy clears it and quits its looper.
     */
    private ActivityHandler activityHandler;

    //无感考勤
    private Button grayNoFeelButton;
    //楼层定位
    private Button grayBleButton;

    private Button initButton;
    //刷新token
    private Button tokenButton;
    //app升级
    private Button upgradeButton;
    //打点
    private Button uploadInfoButton;

    //扫描wifi
    private Button wifiScanButton;
    //扫描标签
    private Button tagScanButton;
    //周期工作
    private Button periodicWorkLogButton;

    //设备信息
    private Button deviceInfoButton;
    //定位统计
    private Button gpsButton;
    //标签扫描统计
    private Button bleButton;
    //定位和蓝牙
    private Button doubleButton;
    //清空累计上传
    private Button clearUploadTotalButton;
    //异常日志
    private Button exceptionLogButton;
    //心跳记录
    private Button beatHeartButton;
    //MQTT状态
    private Button mqttStateButton;
    //GPS状态轨迹
    private Button gpsUploadLogButton;
    //BLE状态轨迹
    private Button bleUploadLogButton;
    //合并上传信息
    private Button doubleUploadLogButton;
    //退出
    private Button quitButton;
    //允许调试
    private Button allowDebugButton;

    /**
     * Opens SpecialSettingActivity with the app name attached.
     */
    private Button configButton;
    //自启动
    private Button autoStartButton;

    //打卡提醒
    private Button attendanceStateTipButton;
    //云端配置
    private Button workSettingButton;
    //模拟测试
    private Button simulatorNotifyButton;
    //标识
    private Button clientIdButton;
    //开启前台服务
    private Button startServiceButton;
    //测试核心服务
    private Button testServiceButton;
    //上报分身作弊
    private Button uploadCheatingButton;
    //核心服务在线状态
    private Button serviceNetStateButton;
    //极光通知
    private Button jiguangButton;
    //二维码
    private Button qrscanButton;
    //人脸核验1v1
    private Button faceCompare1v1Button;

    private RelativeLayout testLayout;

    /**
     * Built last in onCreate, receiving this activity twice. The simulated-notify and core-service
     * test buttons use it, and it is released and nulled in onDestroy.
     */
    private UICoreServicePresenter corePresenter;

    /**
     * Receives each request model in onCreate. It serves the access, token, gray-auth, upload,
     * tip, work-setting, self-start and cheating buttons, and is detached and nulled in onDestroy.
     */
    private SpecialPermissionPresenter attendancePresenter;

    private RecyclerView messageRecyclerView;
    private MessageAdapter messageAdapter;
    /**
     * Backing list shared by reference with messageAdapter. appendLog changes it only inside
     * runOnUiThread, so the adapter never sees a change from another thread.
     */
    private List<String> messages;
    //返回按钮
    private LinearLayout backLayout;
    /**
     * Set once in onCreate from the ISTEST flag.
     */
    private TextView titleView;
    /**
     * Starts this screen with isTest stored as the ISTEST extra. onCreate reads it back, and true
     * selects the title that adds 未获取工人ID (no worker ID obtained).
     */
    public static void actionActivity(Activity activity, boolean isTest) {
        Intent intent = new Intent(activity, SpecialPermissionActivity.class);
        intent.putExtra("ISTEST", isTest);
        activity.startActivity(intent);
    }

    /**
     * Handles messages on whatever looper it is given, here the background HandlerThread. If the
     * referenced activity has already been collected, the message is dropped without any action.
     */
    class ActivityHandler extends Handler {

        WeakReference<SpecialPermissionActivity> activityRef;

        public ActivityHandler(Looper looper, SpecialPermissionActivity activity) {
            super(looper);
            activityRef = new WeakReference<SpecialPermissionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SpecialPermissionActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // For what 2, it logs a note and then issues the access-service request from the
                // handler thread. appendLog still posts the log line back to the UI thread.
                case 2:
                    appendLog("请求接入服务中");
                    attendancePresenter.requestAccessService();
                    break;
                // For what 3, it only records this screen through ActivityTracker.
                case 3:
                    ActivityTracker.track(SpecialPermissionActivity.this, "SpecialPermissionActivi");
                    break;
            }
        }
    }

    /**
     * Can be called from any thread, because the list change, the adapter refresh and the scroll
     * all run inside runOnUiThread. It needs initRecyclerView to have created messages and
     * messageAdapter first. Scrolling to size - 1 keeps the newest line in view: a fourth entry
     * sits at index 3.
     */
    private void appendLog(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(text);
                messageAdapter.notifyDataSetChanged();
                messageRecyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    /**
     * Keeps an existing list if one is already set. It gives that same list to the adapter, so
     * entries added by appendLog appear once notifyDataSetChanged runs. The layout manager is
     * vertical and not reversed, so the newest entry is at the bottom.
     */
    private void initRecyclerView() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messageAdapter = new MessageAdapter(this, messages);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Sets 300 ms add and remove animations on the view's current item animator.
        RecyclerView.ItemAnimator itemAnimator = messageRecyclerView.getItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        messageRecyclerView.setAdapter(messageAdapter);
    }

    /**
     * Supplies the layout for the base class's no-argument hook. onCreate calls it itself, before
     * any findViewById.
     */
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_special_permission);
    }

    /**
     * Registered in onCreate through registerNetWorkBroadCast and removed in onDestroy. A connect
     * event only logs a line, while a disconnect also shows an error toast.
     */
    private ConnectionListener networkListener = new ConnectionListener() {

        @Override
        public void onConnected(ConnectionInfo info) {
            Logger.info("SpecialPermissionActivi", "网络连接");
            appendLog("网络连接");
        }

        @Override
        public void onDisconnected() {
            Logger.error("SpecialPermissionActivi", "网络断开");
            showToastError("网络连接失败\n请检查您的网路设置");
            appendLog("网络连接失败，请检查您的网路设置");
        }
    };

    /**
     * Logs two lines in a row: a short success line, then the same text followed by the response's
     * toString.
     */
    @Override
    public void showAccessService(AccessServiceResponse response) {
        appendLog("接入服务请求成功");
        appendLog("接入服务请求成功" + response.toString());
    }

    /**
     * Puts the raw error in the log and also shows it, prefixed, as a toast.
     */
    @Override
    public void onAccessServiceError(String error) {
        appendLog(error);
        showToastError("接入服务请求异常：" + error);
    }


    /**
     * Renders the cloud work setting as one multi-line log entry, with one label：value line per
     * field. The boxed GPS interval, BLE interval and scan duration print 空 when null. Extra lines
     * for face compare, assist location, cloud computing and dynamic frequency appear only when
     * their switch is on.
     */
    @Override
    public void showWorkSetting(WorkSettingResponse response) {
        StringBuilder stringBuilder = new StringBuilder();
        if (response.getGpsReportInterval() != null) {
            stringBuilder.append("定位间隔：");
            stringBuilder.append(response.getGpsReportInterval());
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("定位间隔：空");
            stringBuilder.append("\n");
        }
        if (response.getBleReportInterval() != null) {
            stringBuilder.append("扫描间隔：");
            stringBuilder.append(response.getBleReportInterval());
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("扫描间隔：空");
            stringBuilder.append("\n");
        }
        stringBuilder.append("定位超时时间：" + response.getNoFeelingLocationTimeout());
        stringBuilder.append("\n");
        stringBuilder.append("定位期望精度：" + response.getNoFeelingLocationExpectMaxAccuracy());
        stringBuilder.append("\n");
        if (response.getBleDurationTime() != null) {
            stringBuilder.append("扫描持续时间：");
            stringBuilder.append(response.getBleDurationTime());
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("扫描持续时间：空");
            stringBuilder.append("\n");
        }
        stringBuilder.append("工作开始时间：" + response.getWorkHourStart());
        stringBuilder.append("\n");
        stringBuilder.append("工作结束时间：" + response.getWorkHourEnd());
        stringBuilder.append("\n");
        stringBuilder.append("非工作时间保活：" + response.isNonWorkHourKeepAlive());
        stringBuilder.append("\n");
        if (response.isNoFeelingGpsAvailable()) {
            stringBuilder.append("无感考勤：开");
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("无感考勤：关");
            stringBuilder.append("\n");
        }
        if (response.isNoFeelingBleAvailable()) {
            stringBuilder.append("楼层定位：开");
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("楼层定位：关");
            stringBuilder.append("\n");
        }
        stringBuilder.append("前台服务通知：" + (response.isNoFeelingForegroundService() ? "开" : "关"));
        stringBuilder.append("\n");
        if (response.isNearbyDeviceCheckEnabled()) {
            stringBuilder.append("附近设备检测：开");
            stringBuilder.append("\n");
            // A distance of 0 means no limit and prints 不限制; any other value prints with a metre
            // suffix, so 50 becomes 50米.
            if (response.getNearbyDeviceCheckDistance() == 0) {
                stringBuilder.append("附近设备检测距离：不限制");
                stringBuilder.append("\n");
            } else {
                stringBuilder.append("附近设备检测距离：" + response.getNearbyDeviceCheckDistance() + "米");
                stringBuilder.append("\n");
            }
        } else {
            stringBuilder.append("附近设备检测：关");
            stringBuilder.append("\n");
        }
        // TextUtils.isEmpty treats both null and the empty string as missing, and either one
        // prints 空.
        if (!TextUtils.isEmpty(response.getGeoLocationClients())) {
            stringBuilder.append("手动打卡sdk：" + response.getGeoLocationClients());
            stringBuilder.append("\n");
        } else {
            stringBuilder.append("手动打卡sdk：空");
            stringBuilder.append("\n");
        }
        stringBuilder.append("手动打卡原生定位超时时间：" + response.getInitiativeOriginalConfigTimeOut());
        stringBuilder.append("\n");
        stringBuilder.append("手动打卡高德定位gpsFirst：" + response.isInitiativeAmapConfigGPSFirst());
        stringBuilder.append("\n");
        stringBuilder.append("手动打卡本地人脸比对：" + (response.isLocalFaceCompareEnable() ? "开" : "关"));
        stringBuilder.append("\n");
        if (response.isLocalFaceCompareEnable()) {
            stringBuilder.append("手动打卡本地人脸比对阈值：" + response.getLocalFaceCompareScore() + "（≥阈值为本人）");
            stringBuilder.append("\n");
            stringBuilder.append("手动打卡本地人脸比对埋点：" + (response.isLocalFaceCompareCollectionEnable() ? "开" : "关"));
            stringBuilder.append("\n");
        }

        //混合定位日志
        stringBuilder.append("上报混合定位日志：" + response.isMixLocationLogEnabled());
        stringBuilder.append("\n");

        //虚拟定位检测
        stringBuilder.append("检测虚拟定位：" + response.isIllegalAppCheckEnabled());
        stringBuilder.append("\n");

        //无感考勤高德辅助定位
        stringBuilder.append("无感考勤高德辅助：" + response.isAssistLocationEnabled());
        stringBuilder.append("\n");
        if (response.isAssistLocationEnabled()) {
            stringBuilder.append("无感考勤高德辅助间隔：" + response.getAssistLocationReportInterval());
            stringBuilder.append("\n");
            stringBuilder.append("无感考勤高德gpsFirst：" + response.isAssistLocationGPSFirst());
            stringBuilder.append("\n");
        }
        stringBuilder.append("动态识别级别：" + response.getLivenessCheckLevel());
        stringBuilder.append("\n");
        stringBuilder.append("分身检测：" + response.isDeviceLoginUserCheckEnabled());
        stringBuilder.append("\n");
        stringBuilder.append("云计算功能：" + (response.isCloudComputingEnabled() ? "开" : "关"));
        stringBuilder.append("\n");
        if (response.isCloudComputingEnabled()) {
            stringBuilder.append("云计算高德位置：" + (response.isCloudComputingAmapEnabled() ? "开" : "关"));
            stringBuilder.append("\n");
            stringBuilder.append("云计算高德GPS优先：" + (response.isCloudComputingAmapGpsFirst() ? "开" : "关"));
            stringBuilder.append("\n");
            stringBuilder.append("云计算缓存位置：" + (response.isCloudComputingCacheEnabled() ? "开" : "关"));
            stringBuilder.append("\n");
            stringBuilder.append("云计算原生位置：" + (response.isCloudComputingRawEnabled() ? "开" : "关"));
            stringBuilder.append("\n");
        }
        //动态频率功能
        stringBuilder.append("动态频率功能：" + (response.isDynamicFrequencyEnabled() ? "开" : "关"));
        stringBuilder.append("\n");
        if (response.isDynamicFrequencyEnabled()) {
            // If the feature is on but the list is null or empty, a single 空 line is printed
            // instead of any entries.
            List<WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig> configs = response.getDynamicFrequencyConfig();
            if (configs != null && !configs.isEmpty()) {
                stringBuilder.append("动态频率配置数量：" + configs.size());
                stringBuilder.append("\n");
                // Numbering starts at 1. With two configs the lines read 配置1 and 配置2, each giving
                // its start-end time span and its report interval in seconds.
                for (int i = 0; i < configs.size(); i++) {
                    WorkConfigResponse.NoFeelingLocationConfig.DynamicFrequencyConfig config = configs.get(i);
                    stringBuilder.append("配置" + (i + 1) + "：");
                    stringBuilder.append("时间段 " + config.getStartTime() + "-" + config.getEndTime());
                    stringBuilder.append("，频率 " + config.getReportInterval() + "秒");
                    stringBuilder.append("\n");
                }
            } else {
                stringBuilder.append("动态频率配置：空");
                stringBuilder.append("\n");
            }
        }
        stringBuilder.append("扫描WiFi列表：" + (response.isWifiListScanEnabled() ? "开" : "关"));
        stringBuilder.append("\n");
        stringBuilder.append("获取振动幅度：" + (response.isGetShakeInfoEnabled() ? "开" : "关"));
        stringBuilder.append("\n");
        stringBuilder.append("获取气压计高度：" + (response.isGetHighInfoEnabled() ? "开" : "关"));
        stringBuilder.append("\n");
        // The whole text is added as one entry, so the RecyclerView shows it as a single
        // multi-line item.
        appendLog(stringBuilder.toString());


        // Runs on every successful work-setting load, after the log entry has been queued.
        ActivityTracker.track(this, "SpecialPermissionActivi");
    }

    /**
     * The BLE scan start and stop callbacks have empty bodies, so their results are not shown on
     * this screen.
     */
    @Override
    public void startBleScanError(String text) {

    }

    @Override
    public void startBleScanSuccess() {

    }

    @Override
    public void stopBleScanError(String text) {

    }

    @Override
    public void stopBleScanSuccess() {
    }

    /**
     * Shows only how many tips came back, so an empty list displays 0.
     */
    @Override
    public void showAttendanceStateTips(List<AttendanceStateTipResponse> responses) {
        showToastSuccess("打卡提醒请求成功：" + responses.size());
    }

    @Override
    public void onAttendanceStateTipError(String error) {
        showToastError("打卡提醒请求异常：" + error);
    }
    /**
     * Both work-config sync callbacks, success and error, have empty bodies.
     */
    @Override
    public void syncWorkConfigSuccess() {
    }

    @Override
    public void onWorkSettingError(String error) {
        showToastError("云端参数配置获取失败：" + error);
    }

    @Override
    public void syncWorkConfigError(String error) {

    }

    @Override
    public void beginBleScan() {

    }

    @Override
    public void endBleScan() {

    }

    /**
     * Core-service binding results go only to the log, not to a toast.
     */
    @Override
    public void bindCoreServiceSuccess() {
        appendLog("绑定核心服务成功");
    }

    @Override
    public void bindCoreServiceError(String error) {
        appendLog("绑定核心服务失败:" + error);
    }

    /**
     * Turns the gray-auth flag into an on or off log line.
     */
    @Override
    public void showGpsGrayAuth(boolean enable) {
        if (enable) {
            appendLog("无感考勤功能开启");
        } else {
            appendLog("无感考勤功能关闭");
        }
    }

    @Override
    public void onGpsGrayAuthError(String error) {
        appendLog("无感考勤状态获取失败：" + error);
    }


    /**
     * Same as the GPS version, but for the 楼层定位 flag.
     */
    @Override
    public void showBleGrayAuth(boolean enable) {
        if (enable) {
            appendLog("楼层定位功能开启");
        } else {
            appendLog("楼层定位功能关闭");
        }
    }

    @Override
    public void onBleGrayAuthError(String error) {
        appendLog("楼层定位状态获取失败：" + error);
    }

    @Override
    public void onUploadInfoSuccess() {
        appendLog("数据与云端同步成功");
    }

    /**
     * Logs the error text unchanged, with no prefix.
     */
    @Override
    public void onUploadInfoError(String error) {
        appendLog(error);
    }


    /**
     * The self-start permission callbacks and onGetBle have empty bodies.
     */
    @Override
    public void onSelfStartPermissionGranted() {

    }


    @Override
    public void onSelfStartPermissionError(String error) {

    }

    @Override
    public void onGetBle(BleDevice bleDevice) {

    }


    /**
     * All interval and duration setter callbacks below have empty bodies, so their outcomes are
     * not displayed here.
     */
    @Override
    public void setGPSIntervalTimeError(String text) {

    }

    @Override
    public void setGPSIntervalTimeSuccess() {

    }

    @Override
    public void setBLEIntervalTimeError(String text) {

    }

    @Override
    public void setBLEIntervalTimeSuccess() {

    }

    @Override
    public void setBLEDurationTimeError(String text) {

    }

    @Override
    public void setBLEDurationTimeSuccess() {

    }

    @Override
    public void setWorkDurationTimeError(String text) {

    }

    @Override
    public void setWorkDurationTimeSuccess() {

    }

    @Override
    public void setDoubleIntervalTimeError(String text) {

    }

    @Override
    public void setDoubleIntervalTimeSuccess() {

    }


    @Override
    public void simulatorNotifyError(String text) {
        showToastError("模拟通知失败：" + text);
    }

    @Override
    public void simulatorNotifySuccess() {
        showToastSuccess("模拟通知成功");
    }

    /**
     * Posts its toast through runOnUiThread, unlike the other toast callbacks, so it also works
     * when the callback arrives off the main thread.
     */
    @Override
    public void onRefreshTokenError(String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastError("获取token失败：" + text);
            }
        });
    }

    /**
     * Wrapped the same way as the error path and shows the token itself in the toast.
     */
    @Override
    public void showRefreshedToken(String token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastSuccess("获取token成功:" + token);
            }
        });
    }


    @Override
    public void onScanError() {

    }

    /**
     * Logs the path handed back when the base class's update flow finishes.
     */
    @Override
    public void onUpdateAppFinish(String filePath) {
        appendLog(filePath);
    }

    /**
     * The order here matters. The layout must be set before any findViewById, and the handler
     * thread must be started before its looper is read. initRecyclerView must run before the first
     * appendLog. The network listener and corePresenter come last, when the log can already accept
     * their messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // Defaults to false when the screen is started without the extra.
        boolean isTest = getIntent().getBooleanExtra("ISTEST", false);
        titleView = findViewById(R.id.textView_head);

        if (isTest) {
            titleView.setText("乐工宝调式未获取工人ID");
        }else {
            titleView.setText("乐工宝调式");
        }
        messageRecyclerView = (RecyclerView) findViewById(R.id.message_recyclerView);

        backLayout = findViewById(R.id.linearLayout_back);
        backLayout.setOnClickListener(this);

        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        HandlerThread handlerThread = new HandlerThread("SpecialPermissionActivityHandler");
        handlerThread.start();
        activityHandler = new ActivityHandler(handlerThread.getLooper(), this);
        // Each request model is newly created here and passed to the presenter, with this activity
        // as its view.
        attendancePresenter = new SpecialPermissionPresenter(this,
                new PermissionHelper(),
                new MQTTHttpConfigRequestModel(),
                new GrayAuthModel(),
                new UploadInfoModel(),
                new AccessServiceModel(),
                new AttendanceStateTipRequestModel(),
                new WorkSettingRequestModel(),
                new WorkConfigRequestModel(),
                new LocationCheatingRequestModel());

        wifiScanButton = findViewById(R.id.button_wifi_scan);
        wifiScanButton.setOnClickListener(this);
        tagScanButton = findViewById(R.id.button_tag_scan);
        tagScanButton.setOnClickListener(this);
        deviceInfoButton = findViewById(R.id.button_device_info);
        deviceInfoButton.setOnClickListener(this);
        grayNoFeelButton = findViewById(R.id.button_gray_nofeel);
        grayNoFeelButton.setOnClickListener(this);
        grayBleButton = findViewById(R.id.button_gray_ble);
        grayBleButton.setOnClickListener(this);


        initButton = findViewById(R.id.button_init);
        initButton.setOnClickListener(this);
        tokenButton = findViewById(R.id.button_token);
        tokenButton.setOnClickListener(this);
        upgradeButton = findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(this);
        uploadInfoButton = findViewById(R.id.button_upload_info);
        uploadInfoButton.setOnClickListener(this);
        gpsButton = findViewById(R.id.button_gps);
        gpsButton.setOnClickListener(this);
        bleButton = findViewById(R.id.button_ble);
        bleButton.setOnClickListener(this);
        doubleButton = findViewById(R.id.button_double);
        doubleButton.setOnClickListener(this);
        clearUploadTotalButton = findViewById(R.id.button_clear_upload_total);
        clearUploadTotalButton.setOnClickListener(this);
        exceptionLogButton = findViewById(R.id.button_exception_log);
        exceptionLogButton.setOnClickListener(this);
        beatHeartButton = findViewById(R.id.button_beat_heart);
        beatHeartButton.setOnClickListener(this);
        mqttStateButton = findViewById(R.id.button_mqtt_state);
        mqttStateButton.setOnClickListener(this);
        gpsUploadLogButton = findViewById(R.id.button_gps_upload_log);
        gpsUploadLogButton.setOnClickListener(this);
        bleUploadLogButton = findViewById(R.id.button_ble_upload_log);
        bleUploadLogButton.setOnClickListener(this);
        doubleUploadLogButton = findViewById(R.id.button_double_upload_log);
        doubleUploadLogButton.setOnClickListener(this);
        periodicWorkLogButton = findViewById(R.id.button_PeriodicWork_log);
        periodicWorkLogButton.setOnClickListener(this);
        quitButton = findViewById(R.id.button_quit);
        quitButton.setOnClickListener(this);
        allowDebugButton = findViewById(R.id.button_allow_debug);
        allowDebugButton.setOnClickListener(this);

        configButton = findViewById(R.id.button_config);
        configButton.setOnClickListener(this);
        autoStartButton = findViewById(R.id.button_autoStart);
        autoStartButton.setOnClickListener(this);

        attendanceStateTipButton = findViewById(R.id.button_getAttendanceStateTip);
        attendanceStateTipButton.setOnClickListener(this);
        workSettingButton = findViewById(R.id.button_workSetting);
        workSettingButton.setOnClickListener(this);
        simulatorNotifyButton = findViewById(R.id.button_simulatorNotify);
        simulatorNotifyButton.setOnClickListener(this);

        clientIdButton = findViewById(R.id.button_clientId);
        clientIdButton.setOnClickListener(this);
        startServiceButton = findViewById(R.id.button_startService);
        startServiceButton.setOnClickListener(this);
        testServiceButton = findViewById(R.id.button_testService);
        testServiceButton.setOnClickListener(this);
        uploadCheatingButton = findViewById(R.id.button_upload_cheating);
        uploadCheatingButton.setOnClickListener(this);
        serviceNetStateButton = findViewById(R.id.button_serviceNetState);
        serviceNetStateButton.setOnClickListener(this);
        jiguangButton = findViewById(R.id.button_jiguang);
        jiguangButton.setOnClickListener(this);
        qrscanButton = findViewById(R.id.button_qrscan);
        qrscanButton.setOnClickListener(this);
        faceCompare1v1Button = findViewById(R.id.button_face_compare_1v1);
        faceCompare1v1Button.setOnClickListener(this);

        testLayout = findViewById(R.id.test_relativeLayout);
        initRecyclerView();
        // The first log lines show the startup note, then the device manufacturer and model from
        // Build.
        appendLog("乐工宝引擎初始化中");
        appendLog(Build.MANUFACTURER);
        appendLog(Build.MODEL);
        // Paired with unRegisterNetWorkListener in onDestroy.
        registerNetWorkBroadCast(networkListener);
        corePresenter = new UICoreServicePresenter(this, this);
    }

    /**
     * Tears down what onCreate set up. It stops network callbacks, removes queued messages and
     * quits the looper so the HandlerThread can end, then releases both presenters. Each field is
     * null-checked and then nulled, so a second pass does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNetWorkListener();
        if (activityHandler != null) {
            activityHandler.removeCallbacksAndMessages(null);
            activityHandler.getLooper().quit();
            activityHandler = null;
        }
        if (attendancePresenter != null) {
            attendancePresenter.detachView();
            attendancePresenter = null;
        }
        if (corePresenter != null) {
            // destroy runs before detachView for the core presenter.
            corePresenter.destroy();
            corePresenter.detachView();
            corePresenter = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Dispatches on view id. A button either opens another screen, writes local counters and
     * records straight into the log, or hands work to one of the two presenters. Presenter answers
     * come back through the view callbacks above.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_wifi_scan:
                WifiScanActivity.actionActivity(this);
                break;
            case R.id.button_tag_scan:
                TagScanActivity.actionActivity(this);
                break;
            case R.id.button_device_info:
                DeviceInfoActivity.actionActivity(this);
                break;
            case R.id.button_gray_nofeel:
                Logger.info("SpecialPermissionActivi", "灰度无感考勤");
                attendancePresenter.checkGpsGrayAuth();
                break;
            case R.id.button_gray_ble:
                Logger.info("SpecialPermissionActivi", "灰度楼层定位");
                attendancePresenter.checkBleGrayAuth();
                break;
            case R.id.button_init:
                Logger.info("SpecialPermissionActivi", "接入服务");
                attendancePresenter.requestAccessService();
                break;
            case R.id.button_token:
                Logger.info("SpecialPermissionActivi", "获取token");
                attendancePresenter.refreshToken();
                break;
            case R.id.button_upgrade:
                Logger.info("SpecialPermissionActivi", "灰度升级");
                doGrayUpgrade(AppConstants.APP_NAME);
                break;
            case R.id.button_upload_info:
                Logger.info("SpecialPermissionActivi", "埋点");
                attendancePresenter.uploadInfo(this);
                break;
            case R.id.button_gps:
                Logger.info("SpecialPermissionActivi", "定位统计");
                // With no local GPS records, only the stored total and the last success time are
                // shown. Otherwise the latest record's time and coordinates are added. If the
                // lookup returns null despite a nonzero count, nothing is logged.
                int gpsCount = LocationRecordStore.countGpsRecords();
                if (gpsCount == 0) {
                    appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_GPS_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_GPS_SUCCESS_TIME")) + " 本地剩余GPS总数:" + gpsCount);
                } else {
                    GPSRecord gpsRecord = LocationRecordStore.findLastGpsRecord();
                    if (gpsRecord != null) {
                        appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_GPS_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_GPS_SUCCESS_TIME")) + " 本地剩余GPS总数:" + gpsCount + " 最近记录时间:" + TimeFormatUtils.format(gpsRecord.getTime()) + " 经度：" + gpsRecord.getLongitude() + " 纬度：" + gpsRecord.getLatitude());
                    }
                }
                break;
            case R.id.button_ble:
                Logger.info("SpecialPermissionActivi", "标签扫描统计");
                // Same pattern for BLE, where the latest record adds its SN, distance in metres
                // and power.
                int bleCount = LocationRecordStore.countBluetoothRecords();
                if (bleCount == 0) {
                    appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_BLE_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_BLE_SUCCESS_TIME")) + " 本地剩余BLE总数:" + bleCount);
                } else {
                    BluetoothScanRecord bluetoothScanRecord = LocationRecordStore.findLastBluetoothRecord();
                    if (bluetoothScanRecord != null) {
                        appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_BLE_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_BLE_SUCCESS_TIME")) + " 本地剩余BLE总数:" + bleCount + " 最近记录时间:" + TimeFormatUtils.format(bluetoothScanRecord.getTime()) + "  SN：" + bluetoothScanRecord.getSn() + " 距离:" + bluetoothScanRecord.getDistance() + "米 电量：" + bluetoothScanRecord.getPower());
                    }
                }
                break;
            case R.id.button_double:
                Logger.info("SpecialPermissionActivi", "合并统计");
                // Same pattern for combined records, where the latest record adds only its time.
                int doubleCount = LocationRecordStore.countDoubleRecords();
                if (doubleCount == 0) {
                    appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_DOUBLE_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_DOUBLE_SUCCESS_TIME")) + " 本地剩余DOUBLE总数:" + doubleCount);
                } else {
                    DoubleRecord doubleRecord = LocationRecordStore.findLastDoubleRecord();
                    if (doubleRecord != null) {
                        appendLog("累计上传:" + SpUtils.getLong("TOTAL_UPLOAD_DOUBLE_COUNT") + " 最近上传成功时间:" + TimeFormatUtils.format(SpUtils.getLong("UPLOAD_DOUBLE_SUCCESS_TIME")) + " 本地剩余DOUBLE总数:" + doubleCount + " 最近记录时间:" + TimeFormatUtils.format(doubleRecord.getTime()));
                    }
                }
                break;
            case R.id.button_clear_upload_total:
                // Acts only after confirmation, then sets the GPS and BLE upload totals to 0. The
                // combined total and every last-success time stay as they are.
                DialogUtil.showISureQuitDialog(this, "温馨提示", "清空上传记录后将无法恢复", "取消", "确认清空", new DialogUtil.ISureQuitDialogClickListener() {
                    @Override
                    public void onSure() {
                        DialogUtil.hideISureQuitDialog();
                        SpUtils.putLong("TOTAL_UPLOAD_GPS_COUNT", 0);
                        SpUtils.putLong("TOTAL_UPLOAD_BLE_COUNT", 0);
                        appendLog("已归零累计上传GPS和BLE记录");
                    }

                    @Override
                    public void onQuit() {
                        DialogUtil.hideISureQuitDialog();
                    }
                });
                break;
            case R.id.button_exception_log:
                startActivity(new Intent(this, ExceptionActivity.class));
                break;
            case R.id.button_beat_heart:
                startActivity(new Intent(this, BeatHeartActivity.class));
                break;
            case R.id.button_mqtt_state:
                // Shows the MQTT state string as last stored in preferences.
                String value = SpUtils.getString("MQTT_STATE");
                appendLog("MQTT状态 " + value);
                break;
            case R.id.button_gps_upload_log:
                startActivity(new Intent(this, UploadGPSStateActivity.class));
                break;
            case R.id.button_ble_upload_log:
                startActivity(new Intent(this, UploadBLEStateActivity.class));
                break;
            case R.id.button_double_upload_log:
                startActivity(new Intent(this, UploadDoubleStateActivity.class));
                break;
            case R.id.button_PeriodicWork_log:
                startActivity(new Intent(this, PeriodicWorkActivity.class));
                break;
            case R.id.button_quit:
                // On confirmation, marks the lifecycle registry as not running and then kills its
                // own process, because nothing after killProcess gets to run.
                DialogUtil.showISureQuitDialog(this, "温馨提示", "你确定要杀死进程吗", "取消", "确认", new DialogUtil.ISureQuitDialogClickListener() {
                    @Override
                    public void onSure() {
                        DialogUtil.hideISureQuitDialog();
                        ActivityLifecycleRegistry.getInstance().setRunning(false);
                        Process.killProcess(Process.myPid());
                    }

                    @Override
                    public void onQuit() {
                        DialogUtil.hideISureQuitDialog();
                    }
                });
                break;
            case R.id.button_allow_debug:
                // Turns on debug output in both the app logger and the Umeng SDK.
                Logger.enableDebug();
                // 友盟SDK开启Debug模式方法
                UMConfigure.setLogEnabled(true);
                break;
            case R.id.button_config:
                Intent configIntent = new Intent(this, SpecialSettingActivity.class);
                // Passes the app name as the APP_NAME extra.
                configIntent.putExtra("APP_NAME", AppConstants.APP_NAME);
                startActivity(configIntent);
                break;
            case R.id.button_autoStart:
                // 自启动权限
                attendancePresenter.requestSelfStartPermission(this);
                break;
            case R.id.button_getAttendanceStateTip:
                attendancePresenter.fetchAttendanceStateTip(this);
                break;

            case R.id.button_workSetting:
                attendancePresenter.reloadWorkSetting(this);
                break;

            case R.id.button_simulatorNotify:
                // This case and the core-service test case both use corePresenter, which exists
                // from the end of onCreate until onDestroy.
                corePresenter.simulatorNotify();
                break;

            case R.id.button_clientId:
                // Reads the stored DEVICE_CODE preference.
                appendLog("客户标识 " + SpUtils.getString("DEVICE_CODE"));
                break;

            case R.id.button_serviceNetState:
                // Reads the static connected flag of GlmCoreService directly, without asking the
                // service.
                appendLog("核心服务网络状态：" + GlmCoreService.connected);
                break;
            case R.id.button_startService:
                TestServiceLauncher.startTestService(this);
                break;
            case R.id.button_testService:
                corePresenter.doNoFeelingWork();
                break;
            case R.id.button_upload_cheating:
                attendancePresenter.locationCheating();
                break;
            case R.id.button_jiguang:
                // Fetches the push registration ID using the application instance and logs it at
                // error level and on screen. It then opens the notification-permission test
                // screen.
                String id = JPushInterface.getRegistrationID(MyApplication.getInstance());
                Logger.error("SpecialPermissionActivi", "jiguang registrationID:" + id);
                appendLog("极光registrationID " + id);
                NotifyPermissionActivityTest.actionActivity(this);
                break;
            case R.id.button_qrscan:
                QRActivityFirst.startQrActivity(this, true);
                break;
            case R.id.button_face_compare_1v1:
                startActivity(new Intent(this, FaceCompare1v1Activity.class));
                break;
            // The back bar just closes this screen.
            case R.id.linearLayout_back://返回
                finish();
                break;
        }
    }

}
