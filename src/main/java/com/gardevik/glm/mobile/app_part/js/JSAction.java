/*
 * Declares the callbacks through which JavaScript-side tasks reach native behaviour. Most take no
 * argument or a single string of parameters or JSON, while getLocation also receives a
 * LocationParam together with the fuc string, and each implementer decides what every call does.
 */
package com.gardevik.glm.mobile.app_part.js;

import location.LocationParam;

/**
 * 任务回调
 */
public interface JSAction {
    void goToOriginOfflineAttendanceRecordPage();

    void sendOfflineAttendanceParamterToOrigin(String params);

    void companySendInitParamsToOrigin(String params);

    void action(String json);

    // H5说无感打卡了
    void doNoFeelingWorkFromH5();

    void goToTencentSign(String params);

    // H5 去 开启自启动
    void openAutoStartPermissionDialog();

    // H5 说打开水印相机
    void openWaterCamera(String params);

    // H5 说关闭水印相机
    void hideWaterCamera();

    void openOriginalErrorPage();

    // H5 说 去拿位置信息
    void getLocation(LocationParam locationParam, String fuc);
}
