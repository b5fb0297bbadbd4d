package base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.gardevik.glm.mobile.app_part.activity.update_app.UpdateAppBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.activity.gray_permission.GrayPermissionActivity;
import com.gardevik.glm.mobileattendance.activity.offline_activity.OfflineRecordUploader;
import com.gardevik.glm.mobileattendance.web.PermissionModel;

import app.service.core.ActivityTracker;
import logging.Logger;

/**
 * The H5 shell's base: the session flags its intent carries, the worker's project settings (which
 * decide whether the no-feeling attendance service runs), the core service and the permission
 * guide after a login.
 */
public class PermissionGatedActivity extends UpdateAppBaseActivity {
    private static final String TAG = "PermissionGatedActivity";
    public static boolean isAutoUploadOfflineAttendances;
    protected PermissionModel permissionManager = new PermissionModel();
    protected boolean isCompany;
    protected boolean hasNewMessage;
    protected boolean isForeground;
    protected boolean onAttendancePage;
    protected boolean vueFinished;
    protected boolean needNoFeelingTask;
    protected View permissionLayout;
    private final Handler uploadHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCompany = getIntent().getBooleanExtra("is_company", false);
        hasNewMessage = getIntent().getBooleanExtra("has_message", false);
        needNoFeelingTask = SpUtils.getBoolean("NO_FEELING_GPS") || SpUtils.getBoolean("NO_FEELING_BLE");
        super.onCreate(savedInstanceState);
    }

    /** Starts the core service (a bind alone never starts it), then binds to it. */
    public void bindCoreService() {
        ActivityTracker.startCoreService(this, TAG);
        initAttendanceHelper();
    }

    /** The bound service asks for the work config when it connects (at most every 2 h). */
    public void requestWorkConfig() {
        bindCoreService();
    }

    /** Reads the worker's settings for the current project; either no-feeling switch needs the service. */
    public void refreshProjectConfig() {
        String workerId = SpUtils.getString("id_worker");
        new WorkSettingRequestModel().getWorkSetting(workerId, new WorkSettingRequestModel.GetWorkSettingListener() {
            @Override
            public void onSuccess(WorkSettingResponse response) {
                needNoFeelingTask = SpUtils.getBoolean("NO_FEELING_GPS") || SpUtils.getBoolean("NO_FEELING_BLE");
                Logger.i(TAG, "需要无感任务:" + needNoFeelingTask);
                if (needNoFeelingTask && vueFinished) {
                    bindCoreService();
                }
            }

            @Override
            public void onError(String error) {
                Logger.e(TAG, "获取工作配置失败:" + error);
            }
        });
    }

    public void startActivitySpecial(Intent intent) {
        startActivity(intent);
    }

    /** Offline check-ins waiting to be sent go up a few seconds after the network is back. */
    public void startUploadDelay() {
        if (!isAutoUploadOfflineAttendances || TextUtils.isEmpty(SpUtils.getString("id_worker"))) {
            return;
        }
        uploadHandler.removeCallbacksAndMessages(null);
        uploadHandler.postDelayed(this::uploadOfflineAttendances, 3000L);
    }

    protected void uploadOfflineAttendances() {
        OfflineRecordUploader.uploadAll(null);
    }

    /** After a login: the permission guide checks what the worker's settings need. */
    public void checkPermissions() {
        startActivitySpecial(new Intent(this, GrayPermissionActivity.class));
    }

    public void startGetLocation() {
    }

    public void initAttendanceHelper() {
    }

    @Override
    protected void onDestroy() {
        uploadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
