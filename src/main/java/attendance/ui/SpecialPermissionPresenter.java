/*
 * Backs the special-permission screen by turning each public call into one request through an
 * injected model or helper and handing the outcome to SpecialPermissionView. Every callback that
 * reaches the view first checks isViewAttached(), so results that arrive after the view detaches
 * are dropped. The worker id is read from preferences in the constructor. requestAccessService and
 * fetchWorkSetting re-read it and overwrite the cached field, which fetchAttendanceStateTip and
 * reloadWorkSetting then send unchecked. refreshToken takes its device code from the last
 * AccessServiceConfig row in the database and stops with an error when there is none.
 * locationCheating ignores both of its outcomes.
 */
package attendance.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import app.service.core.CoreServiceBinder;

import com.gardevik.glm.mobile.app_part.base_mvp.BasePresenter;
import com.gardevik.glm.mobile.mobile_http_api.deviceinfo.DeviceInfoUtils;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.CheckDeviceLoginUserModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.LocationCheatingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostAccessServiceBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayAuthBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostRefreshTokenBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostUploadInfoBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.UploadInfoModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkConfigRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel.MQTTHttpConfigRequestModel;
import com.gardevik.glm.mobileattendance.MyApplication;

import model.AccessServiceModel;
import model.GrayAuthModel;
import permission.PermissionHelper;
import config.AppConstants;
import logging.Logger;

import java.util.List;

/**
 * 特殊权限页面 Presenter
 */
public class SpecialPermissionPresenter extends BasePresenter {

    /**
     * Typed reference to the screen, used for the screen-specific callbacks; the same object is
     * also passed to BasePresenter in the constructor.
     */
    private SpecialPermissionView view;
    private PermissionHelper permissionHelper;
    /**
     * Read once from the "id_number" preference at construction and never refreshed. Both
     * gray-auth checks send it as the identification, so a later change to that preference is not
     * seen by this instance.
     */
    private String idNumber;
    /**
     * Cached worker id. The constructor fills it from "id_worker", and requestAccessService and
     * fetchWorkSetting replace it whenever that preference is non-empty. fetchAttendanceStateTip
     * and reloadWorkSetting send whatever value it holds without checking it.
     */
    private String workerId;

    // MQTT/HTTP 相关 Model
    private MQTTHttpConfigRequestModel mqttConfigModel;
    private GrayAuthModel grayAuthModel;
    private UploadInfoModel uploadInfoModel;
    /**
     * Stores a successful access-service response; the view is told about the response only after
     * this store reports success.
     */
    private AccessServiceModel accessServiceModel;
    private AttendanceStateTipRequestModel attendanceStateTipModel;
    private WorkSettingRequestModel workSettingModel;
    private WorkConfigRequestModel workConfigModel;
    private LocationCheatingRequestModel locationCheatingModel;

    private CoreServiceBinder serviceBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (CoreServiceBinder) service;
            // 服务就绪监听在此处始终为空
            throw new NullPointerException();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 服务断开时不做处理
        }
    };

    /**
     * 服务就绪监听接口
     */
    interface ServiceReadyListener {
    }

    /**
     * Every collaborator is injected, so the presenter builds none itself. Only the two preference
     * reads happen here, which means the stored ids must already be set before the presenter is
     * created.
     */
    public SpecialPermissionPresenter(SpecialPermissionView view,
            PermissionHelper permissionHelper,
            MQTTHttpConfigRequestModel mqttConfigModel,
            GrayAuthModel grayAuthModel,
            UploadInfoModel uploadInfoModel,
            AccessServiceModel accessServiceModel,
            AttendanceStateTipRequestModel attendanceStateTipModel,
            WorkSettingRequestModel workSettingModel,
            WorkConfigRequestModel workConfigModel,
            LocationCheatingRequestModel locationCheatingModel) {
        super(view);
        this.view = view;
        this.permissionHelper = permissionHelper;
        this.mqttConfigModel = mqttConfigModel;
        this.grayAuthModel = grayAuthModel;
        this.uploadInfoModel = uploadInfoModel;
        this.accessServiceModel = accessServiceModel;
        this.attendanceStateTipModel = attendanceStateTipModel;
        this.workSettingModel = workSettingModel;
        this.workConfigModel = workConfigModel;
        this.locationCheatingModel = locationCheatingModel;
        this.idNumber = SpUtils.getString("id_number");
        this.workerId = SpUtils.getString("id_worker");
    }

    /**
     * 获取MQTT接入服务
     */
    public void requestAccessService() {
        // Runs in three steps: check the stored worker id, build the request body, then fetch,
        // save and display, each step ending in either showAccessService or onAccessServiceError.
        String appName = AppConstants.APP_NAME;
        // 从 SP 获取 workerId，为空则跳过不执行
        String spWorkerId = SpUtils.getString("id_worker");
        // TextUtils.isEmpty covers both null and "". In that case no request is sent and the view
        // receives a fixed error message instead.
        if (TextUtils.isEmpty(spWorkerId)) {
            Logger.warn("SpecialPermissionPresenter", "workerId为空，无法获取接入服务");
            if (isViewAttached()) {
                view.onAccessServiceError("workerId为空");
            }
            return;
        }
        // 更新内部 workerId
        this.workerId = spWorkerId;
        // The body carries the app name, device model and serial number from MyApplication
        // statics, the freshly read worker id, and the current environment host as the domain.
        PostAccessServiceBody body = new PostAccessServiceBody();
        body.setAppName(appName);
        body.setDeviceModel(MyApplication.deviceModel);
        body.setSerialNumber(MyApplication.serialNumber);
        body.setWorkerId(spWorkerId);
        body.setDomain(EnvironmentManager.INSTANCE().getHost());
        mqttConfigModel.getAccessService(body, new MQTTHttpConfigRequestModel.GetAccessServiceListener() {
            @Override
            public void onSuccess(AccessServiceResponse response) {
                // Saving happens only while the view is attached. A response that arrives after
                // detach is neither stored nor shown.
                if (isViewAttached()) {
                    // 保存接入服务数据
                    accessServiceModel.save(response, new AccessServiceModel.AccessServiceCallback() {
                        @Override
                        public void onSuccess() {
                            if (isViewAttached()) {
                                // Reached only after the save succeeds, so the view never shows a
                                // response that failed to store.
                                view.showAccessService(response);

                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            if (isViewAttached()) {
                                // Save failures go to the same error callback as network failures,
                                // so the view cannot tell the two apart.
                                view.onAccessServiceError(errorMsg);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onAccessServiceError(errorMsg);
                }
            }
        });

    }

    /**
     * 获取考勤预告信息
     * 
     * @param activity 当前Activity引用
     */
    public void fetchAttendanceStateTip(androidx.appcompat.app.AppCompatActivity activity) {
        // Unlike requestAccessService, there is no empty check here; the cached field is sent as
        // is, even if it is still the value read at construction.
        String workerId = this.workerId;
        attendanceStateTipModel.getAttendanceStateTip(workerId,
                new AttendanceStateTipRequestModel.GetAttendanceStateTipListener() {
                    @Override
                    public void onSuccess(List<AttendanceStateTipResponse> tipList) {
                        if (isViewAttached()) {
                            view.showAttendanceStateTips(tipList);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (isViewAttached()) {
                            view.onAttendanceStateTipError(errorMsg);
                        }
                    }
                });
    }

    /**
     * 请求开机自启权限
     *
     * @param activity 当前Activity引用
     */
    public void requestSelfStartPermission(androidx.appcompat.app.AppCompatActivity activity) {
        // The prompt text is passed to PermissionHelper along with the activity. Success and
        // failure map to the self-start granted and error callbacks.
        permissionHelper.requestPermission("需要跳转到设置页面获取自启动权限", activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.onSelfStartPermissionGranted();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onSelfStartPermissionError(errorMsg);
                }
            }
        });

    }

    /**
     * 获取考勤通用配置
     */
    public void fetchWorkSetting() {
        // 从 SP 获取 workerId，为空则跳过不执行
        String spWorkerId = SpUtils.getString("id_worker");
        // Uses the same guard as requestAccessService: an empty or null stored id sends no request
        // and reports a fixed error through onWorkSettingError.
        if (TextUtils.isEmpty(spWorkerId)) {
            Logger.warn("SpecialPermissionPresenter", "workerId为空，无法获取工作配置");
            if (isViewAttached()) {
                view.onWorkSettingError("workerId为空");
            }
            return;
        }
        // 更新内部 workerId
        this.workerId = spWorkerId;

        // On success, the stored id has already been copied into the cache, so a later
        // reloadWorkSetting uses this same id.
        workSettingModel.getWorkSetting(spWorkerId, new WorkSettingRequestModel.GetWorkSettingListener() {
            @Override
            public void onSuccess(WorkSettingResponse response) {
                if (isViewAttached()) {
                    view.showWorkSetting(response);
                    // 检查设备登录用户
                    CheckDeviceLoginUserModel.checkDeviceLoginUser();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onWorkSettingError(errorMsg);
                }
            }
        });
    }

    /**
     * 询问蓝牙灰度放量
     */
    public void checkBleGrayAuth() {
        PostGrayAuthBody body = new PostGrayAuthBody();
        // The item code is the only difference from checkGpsGrayAuth: the same model and body type
        // are used, and only the feature code and the target callbacks change.
        body.setItemCode("nofeeling_attendance_ble");
        body.setIdentification(idNumber);

        // The boolean from the model is passed straight to the view. Transport or server failures
        // arrive separately through onError.
        grayAuthModel.check(body, new GrayAuthModel.GrayAuthCallback() {
            @Override
            public void onResult(boolean isEnabled) {
                if (isViewAttached()) {
                    view.showBleGrayAuth(isEnabled);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onBleGrayAuthError(errorMsg);
                }
            }
        });

    }

    /**
     * 询问GPS灰度放量
     */
    public void checkGpsGrayAuth() {
        PostGrayAuthBody body = new PostGrayAuthBody();
        // Selects the GPS feature flag; the identification is the same constructor-time idNumber
        // used for BLE.
        body.setItemCode("nofeeling_attendance_gps");
        body.setIdentification(idNumber);

        grayAuthModel.check(body, new GrayAuthModel.GrayAuthCallback() {
            @Override
            public void onResult(boolean isEnabled) {
                if (isViewAttached()) {
                    view.showGpsGrayAuth(isEnabled);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onGpsGrayAuthError(errorMsg);
                }
            }
        });

    }

    /**
     * 刷新令牌
     *
     */
    public void refreshToken() {
        // 1. 从数据库获取 accessServiceConfig，取出 deviceCode
        com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig config = org.litepal.LitePal
                .findLast(com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig.class);
        // Also covers an empty table: findLast returns null when no row exists. In both cases the
        // request is not sent and the view receives an error.
        if (config == null || TextUtils.isEmpty(config.getDeviceCode())) {
            if (isViewAttached()) {
                view.onRefreshTokenError("deviceCode为空，请先请求接入服务");
            }
            return;
        }
        String deviceCode = config.getDeviceCode();
        // 2. 获取 appName、action
        String appName = AppConstants.APP_NAME;
        String action = "W";

        // 3. 构建请求体并发起请求
        PostRefreshTokenBody body = new PostRefreshTokenBody();
        // The request body is built from the fixed action value, the app name and the device code
        // read from the stored row.
        body.setAction(action);
        body.setAppName(appName);
        body.setDeviceCode(deviceCode);

        mqttConfigModel.getRefreshToken(body, new MQTTHttpConfigRequestModel.GetMQTTRefreshTokenListener() {
            @Override
            public void onSuccess(String token, long expiresIn) {
                if (isViewAttached()) {
                    view.showRefreshedToken(token);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onRefreshTokenError(errorMsg);
                }
            }
        });

    }

    /**
     * 重新加载考勤配置（使用缓存的 workerId）
     * 
     * @param activity 当前Activity引用
     */
    public void reloadWorkSetting(androidx.appcompat.app.AppCompatActivity activity) {

        // Sends the cached id without a preference re-read or empty check, and on success only
        // updates the view.
        String workerId = this.workerId;

        workSettingModel.getWorkSetting(workerId, new WorkSettingRequestModel.GetWorkSettingListener() {
            @Override
            public void onSuccess(WorkSettingResponse response) {
                if (isViewAttached()) {
                    view.showWorkSetting(response);
                }

            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onWorkSettingError(errorMsg);
                }
            }
        });
    }

    /**
     * 调用 locationCheating 接口，结果不做处理
     */
    public void locationCheating() {
        // An empty body is sent, and both callbacks are empty, so neither success nor failure has
        // any visible effect.
        LocationCheatingBody body = new LocationCheatingBody();
        locationCheatingModel.locationCheating(body, new LocationCheatingRequestModel.LocationCheatingRequestModelListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 上传设备信息
     */
    public void uploadInfo(Context context) {
        String appName = AppConstants.APP_NAME;
        // DeviceInfoUtils builds the whole body from the app name and the given context; the
        // presenter adds no fields of its own.
        PostUploadInfoBody body = DeviceInfoUtils.getInstance().buildPostUploadInfoBody(appName, context);
        uploadInfoModel.uploadInfo(body, new UploadInfoModel.UploadInfoListener() {
            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    view.onUploadInfoSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (isViewAttached()) {
                    view.onUploadInfoError(errorMsg);
                }
            }
        });
    }

}
