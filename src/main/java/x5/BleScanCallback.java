/*
 * Screen-side callbacks for BleScanner. It calls onBindSuccess and onDisconnected as the core
 * service connects and drops, the matching Set method after a value is stored, onCancelled when a
 * dialog is cancelled, showError on bad input, and onCloudConfigSynced or showFailure after a
 * cloud sync.
 */
package x5;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;

import ble.BleDevice;

/**
 * What BleScanner reports to the settings screen.
 */
public interface BleScanCallback extends IBaseView {
    void showError(String errorMessage);

    void showWarning(String errorMessage);

    void showNotice(String errorMessage);

    void showMessage(String errorMessage);

    void showFailure(String errorMessage);

    void onParamsReady(BleDevice bleDevice);

    void onScanStarted();

    void onCancelled();

    void onNotice(String message);

    void onScanStopped();

    void onAlert(String message);

    void onConfigLoaded();

    void onDisconnected();

    void onWorkFrequencySet();

    void onScanDurationSet();

    void onMockNotifyFailed(String message);

    void onWorkPeriodSet();

    void onCloudConfigSynced();

    void onBindSuccess();
}
