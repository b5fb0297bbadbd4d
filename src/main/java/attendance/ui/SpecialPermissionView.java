package attendance.ui;

import com.gardevik.glm.mobile.app_part.base_mvp.IBaseView;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AttendanceStateTipResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.WorkSettingResponse;

import java.util.List;

/**
 * 特殊权限页面 View 接口
 * 定义 Presenter 回调 View 的所有方法
 */
public interface SpecialPermissionView extends IBaseView {

    // ==========================================================
    // 回调方法（Presenter → View）
    // ==========================================================

    /**
     * 接入服务请求成功
     *
     * @param response 接入服务响应
     */
    void showAccessService(AccessServiceResponse response);

    /**
     * 接入服务请求失败
     *
     * @param errorMsg 错误信息
     */
    void onAccessServiceError(String errorMsg);

    /**
     * 考勤预告信息请求结果
     *
     * @param tipList 考勤预告信息列表
     */
    void showAttendanceStateTips(List<AttendanceStateTipResponse> tipList);

    /**
     * 考勤预告请求失败
     *
     * @param errorMsg 错误信息
     */
    void onAttendanceStateTipError(String errorMsg);

    /**
     * 开机自启权限授予
     */
    void onSelfStartPermissionGranted();

    /**
     * 开机自启权限失败
     *
     * @param errorMsg 错误信息
     */
    void onSelfStartPermissionError(String errorMsg);

    /**
     * 考勤通用配置请求成功
     *
     * @param response 工作设置响应
     */
    void showWorkSetting(WorkSettingResponse response);

    /**
     * 考勤通用配置请求失败
     *
     * @param errorMsg 错误信息
     */
    void onWorkSettingError(String errorMsg);

    /**
     * 蓝牙灰度放量结果
     *
     * @param isEnabled true=已开启
     */
    void showBleGrayAuth(boolean isEnabled);

    /**
     * 蓝牙灰度放量请求失败
     *
     * @param errorMsg 错误信息
     */
    void onBleGrayAuthError(String errorMsg);

    /**
     * GPS灰度放量结果
     *
     * @param isEnabled true=已开启
     */
    void showGpsGrayAuth(boolean isEnabled);

    /**
     * GPS灰度放量请求失败
     *
     * @param errorMsg 错误信息
     */
    void onGpsGrayAuthError(String errorMsg);

    /**
     * 上传设备信息成功
     *
     */
    void onUploadInfoSuccess();

    /**
     * 上传设备信息错误
     *
     * @param errorMsg 错误信息
     */
    void onUploadInfoError(String errorMsg);

    /**
     * This is called by refreshToken on success with the token only; the expiry reported by the
     * model is not passed on.
     */
    void showRefreshedToken(String token);

    /**
     * This also receives a local error, sent before any request, when no stored
     * AccessServiceConfig has a deviceCode.
     */
    void onRefreshTokenError(String errorMsg);

}
