/*
 * Callbacks from the special-setting presenter to its screen. Most come in pairs: a success call,
 * and an error call carrying text to show.
 */
package com.gardevik.glm.mobile.app_part.activity.special_setting;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;

import ble.BleDevice;

/**
 * What UICoreServicePresenter reports back: core service binding, work-config sync, BLE scan and
 * parameter results, and the simulated notice.
 */
public interface SpecialSettingView extends IBaseView {
    void startBleScanError(String text);

    void startBleScanSuccess();

    void stopBleScanError(String text);

    void stopBleScanSuccess();

    /**
     * Outcome of doNoFeelingWork's config refresh, passed through the core service's
     * ConfigCallback.
     */
    void syncWorkConfigSuccess();

    void syncWorkConfigError(String error);

    void beginBleScan();

    void endBleScan();

    /**
     * Sent from onServiceConnected once the binder arrives, only while the view is attached. Its
     * error partner fires when bindService fails, and again when a task needs the service before
     * the binder has arrived.
     */
    void bindCoreServiceSuccess();

    void bindCoreServiceError(String error);

    void onGetBle(BleDevice bleDevice);

    void onScanError();

    void setGPSIntervalTimeError(String text);

    void setGPSIntervalTimeSuccess();

    void setBLEIntervalTimeError(String text);

    void setBLEIntervalTimeSuccess();

    void setBLEDurationTimeError(String text);

    void setBLEDurationTimeSuccess();

    void setWorkDurationTimeError(String text);

    void setWorkDurationTimeSuccess();

    void setDoubleIntervalTimeError(String text);

    void setDoubleIntervalTimeSuccess();

    void simulatorNotifyError(String text);

    /**
     * Sent by simulatorNotify after it has broadcast the test notice, only while the view is
     * attached.
     */
    void simulatorNotifySuccess();
}
