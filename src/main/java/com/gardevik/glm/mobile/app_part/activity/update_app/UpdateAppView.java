package com.gardevik.glm.mobile.app_part.activity.update_app;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayUpgradeResponse;

/**
 * What UpdateAppPresenter reports: the version check, then the download of the new APK.
 */
public interface UpdateAppView extends IBaseView {
    void getGrayUpgradeVersionError(String message);

    void getGrayUpgradeVersionSuccess(GrayUpgradeResponse grayUpgradeResponse);

    void onDownLoadAppError(String errorMessage);

    void onDownLoadAppFinish(String appPath);

    void onDownLoadAppProgressChange(int progress);

    void onDownLoadAppStart();
}
