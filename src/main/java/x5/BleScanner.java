/*
 * Edits three scan settings through input dialogs and stores each where the screen and the core
 * service read it. It then asks the bound core service to reschedule its scan tick so the new
 * value takes effect at once. A cloud sync fetches the settings remotely instead and reschedules
 * the same way. The constructor binds the service; unbindService must be called when the screen
 * goes away, and after it no dialog opens.
 */
package x5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.gardevik.glm.mobile.app_part.base_mvp.BasePresenter;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingRequestModel;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobile.no_feeling_attendance.service.GlmCoreService;

import app.service.core.CoreServiceBinder;
import config.LocationConfig;
import logging.Logger;

/**
 * Presenter of the settings screen. In local mode it asks for the work period
 * ("startHour-startMinute-endHour-endMinute"), the work frequency and the scan duration (seconds)
 * and stores them where the screen shows them and the core service reads them; in cloud mode it
 * fetches the work settings from the server. It keeps the core service bound so a change is
 * applied at once.
 */
public class BleScanner extends BasePresenter {
    private static final String TAG = "BleScanner";

    private Activity activity;
    private BleScanCallback callback;
    /**
     * Null until the binding connects and again after a disconnect or unbindService; while null,
     * changes are only stored.
     */
    private CoreServiceBinder coreService;
    /**
     * Result of bindService; unbindService is only called when it was true.
     */
    private boolean bound;
    /**
     * Cloud-sync results are posted here so the screen is called on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreService = (CoreServiceBinder) service;
            // The view may be gone by the time the binding connects, so it is checked before each
            // callback.
            if (isViewAttached()) {
                callback.onBindSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
            if (isViewAttached()) {
                callback.onDisconnected();
            }
        }
    };

    public BleScanner(Activity activity, BleScanCallback callback) {
        super(callback);
        this.activity = activity;
        this.callback = callback;
        bound = activity.bindService(new Intent(activity, GlmCoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setWorkPeriod() {
        // The default 8-0-19-0 means 08:00 to 19:00 when nothing is stored yet.
        String current = SpUtils.getString("com.gardevik.glm.sharePrefer", "WORK_TIME_DURATION2", "8-0-19-0");
        askValue("设置工作时段(时-分-时-分)", current, InputType.TYPE_CLASS_TEXT, value -> {
            // Each part is trimmed before parsing, so " 9 - 30 -18-0" is accepted; a count other
            // than four is treated like a bad number.
            String[] parts = value.trim().split("-");
            int[] hm = new int[4];
            try {
                if (parts.length != 4) {
                    throw new NumberFormatException(value);
                }
                for (int i = 0; i < 4; i++) {
                    hm[i] = Integer.parseInt(parts[i].trim());
                }
            } catch (NumberFormatException e) {
                callback.showError("工作时段格式错误：" + value);
                return;
            }
            // Hours must lie in 0..23 and minutes in 0..59; an end before the start, such as
            // 19-0-8-0, is not rejected here.
            if (hm[0] > 23 || hm[2] > 23 || hm[1] > 59 || hm[3] > 59 || hm[0] < 0 || hm[1] < 0 || hm[2] < 0 || hm[3] < 0) {
                callback.showError("工作时段超出范围：" + value);
                return;
            }
            // Stored in normalised form, so "08-05-19-00" is saved as 8-5-19-0.
            SpUtils.putString("WORK_TIME_DURATION2", hm[0] + "-" + hm[1] + "-" + hm[2] + "-" + hm[3]);
            // Also copied into LocationConfig's static fields, before the service is asked to
            // reschedule.
            LocationConfig.workStartHour = hm[0];
            LocationConfig.workStartMinute = hm[1];
            LocationConfig.workEndHour = hm[2];
            LocationConfig.workEndMinute = hm[3];
            applyToCoreService();
            callback.onWorkPeriodSet();
        });
    }

    public void setWorkFrequency() {
        // 600 and 4 are the defaults shown when no value is stored; the entered value is written
        // under both keys given.
        askSeconds("设置工作频率(秒)", "BLUETOOTH_SCAN_INTERVAL_TIME2", 600, "workReportIntervalLocal", () -> callback.onWorkFrequencySet());
    }

    public void setScanDuration() {
        askSeconds("设置扫描持续时间(秒)", "BLUETOOTH_SCAN_DURATION_TIME2", 4, "workScanDurationTimeLocal", () -> callback.onScanDurationSet());
    }

    /**
     * Fetches the work settings from the server (WorkSettingRequestModel stores them); the screen
     * hears the outcome on the main thread.
     */
    public void syncCloudConfig() {
        String workerId = SpUtils.getString("id_worker");
        new WorkSettingRequestModel().getWorkSetting(workerId, new WorkSettingRequestModel.GetWorkSettingListener() {
            @Override
            public void onSuccess(WorkSettingResponse response) {
                // Reschedules on the listener's thread; only the screen callback is moved to the
                // main thread.
                applyToCoreService();
                mainHandler.post(() -> {
                    if (isViewAttached()) {
                        callback.onCloudConfigSynced();
                    }
                });
            }

            @Override
            public void onError(String error) {
                Logger.error(TAG, "同步云端工作配置失败：" + error);
                mainHandler.post(() -> {
                    if (isViewAttached()) {
                        callback.showFailure("同步云端工作配置失败：" + error);
                    }
                });
            }
        });
    }

    public void onBack() {
        Logger.info(TAG, "退出参数配置");
    }

    public void unbindService() {
        if (activity != null && bound) {
            activity.unbindService(serviceConnection);
            bound = false;
        }
        // Cleared here too, so a cloud sync that finishes later no longer reschedules.
        coreService = null;
        // With the activity gone, askValue returns at once, so no dialog opens after this.
        activity = null;
    }

    private void applyToCoreService() {
        // Does nothing while the service is not connected.
        if (coreService != null) {
            coreService.scheduleScanTick();
        }
    }

    private void askSeconds(String title, String key, int defaultValue, String coreKey, Runnable done) {
        // The dialog is pre-filled with the stored seconds, or the default when none is stored.
        String current = String.valueOf(SpUtils.getInt(key, defaultValue));
        askValue(title, current, InputType.TYPE_CLASS_NUMBER, value -> {
            int seconds;
            try {
                seconds = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // Unparseable input, such as an empty field or a number past int range, falls to 0
                // and is rejected by the zero check below.
                seconds = 0;
            }
            if (seconds <= 0) {
                callback.showError("请输入大于0的秒数");
                return;
            }
            SpUtils.putInt(key, seconds);
            // Written under both keys, the screen's and the core service's, so both read the same
            // value.
            SpUtils.putInt(coreKey, seconds);
            applyToCoreService();
            done.run();
        });
    }

    private interface ValueListener {
        void onValue(String value);
    }

    private void askValue(String title, String current, int inputType, ValueListener listener) {
        // After unbindService the activity is null and the request is dropped silently, with no
        // callback.
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(inputType);
        input.setText(current);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton("取消", (dialog, which) -> callback.onCancelled())
                .setPositiveButton("确定", (dialog, which) -> listener.onValue(input.getText().toString()))
                .show();
    }
}
