/*
 * Bridges H5 pages in a WebView to native Android features: key-value storage scoped by
 * environment, opening native screens (PDF viewer, login, face login, dialer, external URIs),
 * switching the server environment, and saving login and privacy state. Methods marked
 * @JavascriptInterface are callable from page JavaScript; many just forward to the JSAction given
 * to the constructor. Methods that need a screen use mActivity, which exists only when that
 * JSAction is also an Activity. The methods share state through SpUtils keys: saveNativeEnv and
 * saveNativeLoginInfo write the keys that getNativeEnv and getNativeLoginInfo read, and
 * saveNativeAgreePrivacyPolicy sets the flag that jumpNativeFaceLogin checks.
 */
package com.gardevik.glm.mobileattendance.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.js.JSAction;
import com.gardevik.glm.mobile.app_part.utils.ENVUtil;
import com.gardevik.glm.mobile.app_part.utils.GsonUtils;
import com.gardevik.glm.mobile.app_part.utils.PrivateEnv;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.environment.ReleaseEnvironment;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.MyApplication;
import com.gardevik.glm.mobileattendance.activity.OAuthCardIdActivity;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;
import com.gardevik.glm.mobileattendance.activity.pdf_activity.PDFViewerActivity;
import com.gardevik.glm.mobileattendance.view.MyNotifyManager;
import com.gardevik.unifyface.mysql.sqlmodel.AccessServiceConfig;

import config.AppConstants;
import config.WebUrls;
import location.LocationParam;
import logging.Logger;
import base.PermissionGatedActivity;

import org.litepal.LitePal;

/**
 * H5 调用 Android 的接口
 **/
public class AndroidInterface {
    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "AndroidInterface";
   
    /**
     * Receiver for the forwarding methods; each one checks it for null and does nothing when it is
     * absent.
     */
    private JSAction mJsAction;
    /**
     * Set only when the JSAction is also an Activity; otherwise null, and the PDF, face-login,
     * environment-switch and toast paths do nothing or fall back to the application context.
     */
    private Activity mActivity;

    public AndroidInterface(JSAction action) {
        mJsAction = action;
        // The cast happens only after the instanceof check, so a non-Activity action leaves
        // mActivity null instead of throwing.
        if (mJsAction instanceof  Activity) {
            mActivity = (Activity) action;
        }
    }


    /**
     * The key gets the current environment mark and "_" in front of it, so one H5 key maps to a
     * separate entry per environment; for example, mark "dev" and key "token" are stored as
     * "dev_token". getData and removeDate must build the key the same way to reach the same entry.
     */
    @JavascriptInterface
    public void cacheDate(String key,String value){
        //h5数据的key根据环境进行区分
        key = EnvironmentManager.INSTANCE().getEnvironmentMark() + "_" + key;
        Logger.info(TAG, "cacheDate :: key=" + key + ",value = " + value);
        SpUtils.putString(key, value);
    }

    /**
     * Builds the same prefixed key as cacheDate and returns SpUtils.getString for it; the value is
     * read once for the log and again for the return.
     */
    @JavascriptInterface
    public String getData(String key){
        //h5数据的key根据环境进行区分
        key = EnvironmentManager.INSTANCE().getEnvironmentMark() + "_" + key;
        Logger.info(TAG, "getData :: key=" + key + ",value = " + SpUtils.getString(key));
        return SpUtils.getString(key);
    }

    /**
     * Uses the cacheDate prefix, so it removes exactly the entry cacheDate wrote for the current
     * environment.
     */
    @JavascriptInterface
    public void removeDate(String key){
        //h5数据的key根据环境进行区分
        key = EnvironmentManager.INSTANCE().getEnvironmentMark() + "_" + key;
        Logger.info(TAG, "removeDate :: key=" + key);
        SpUtils.remove(key);
    }

    /**
     * 跳转到调色盘打开pdf
     * 存在两个版本的实现，这个是第一个版本
     */
    @JavascriptInterface
    public void goToPdfViewerPage(String data){
        Logger.info(TAG, "goToPdfViewerPage:" + data);
        // JavaScript interface calls arrive on a background bridge thread, so opening the screen
        // and showing toasts are posted to the UI thread; with no Activity the request is dropped
        // without any feedback.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty data string gets an error toast; any other value goes
                    // unchanged to PDFViewerActivity.openPdf.
                    if(TextUtils.isEmpty(data)){
                        showOriginToastError("\u8df3\u8f6c\u53c2\u6570\u4e0d\u6b63\u786e\uff0cdata\u4e3a\u7a7a");
                    } else {
                        PDFViewerActivity.openPdf(mActivity,data);
                    }
                }
            });
        }
    }

    /**
     * 打开pdf，这是打开pdf的第二个版本
     * @param data json，包含 fileUrl 和 title
     */
    @JavascriptInterface
    public void goToPdfViewerPageNew(String data){
        Logger.info(TAG, "goToPdfViewerPageNew:" + data);
        // Returns before posting anything when there is no Activity, as the first version does.
        if (mActivity == null) {
            return;
        }
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(data)) {
                    showOriginToastError("\u8df3\u8f6c\u53c2\u6570\u4e0d\u6b63\u786e\uff0cdata\u4e3a\u7a7a");
                    return;
                }
                
                try {
                    // data must be a JSON object with fileUrl and title; a null parse result or an
                    // empty fileUrl counts as bad input and shows a toast, and an empty title is
                    // replaced by a fixed default caption.
                    PdfViewerParam pdfParam = GsonUtils.fromJson(data, PdfViewerParam.class);
                    if (pdfParam == null || TextUtils.isEmpty(pdfParam.fileUrl)) {
                        showOriginToastError("\u8df3\u8f6c\u53c2\u6570\u4e0d\u6b63\u786e\uff0cfileUrl\u4e3a\u7a7a");
                        return;
                    }
                    
                    // 调用PDFViewerActivity的新方法，传入标题参数
                    PDFViewerActivity.openPdfWithTitle(mActivity, pdfParam.fileUrl,
                            TextUtils.isEmpty(pdfParam.title) ? "\u6587\u4ef6\u9884\u89c8" : pdfParam.title);
                    
                } catch (Exception e) {
                    // Parse and launch errors are caught inside the runnable, logged, and shown in
                    // a toast that includes the exception message; JavaScript is not told of the
                    // failure.
                    Logger.error(TAG, "goToPdfViewerPageNew error: " + e.getMessage());
                    showOriginToastError("\u8df3\u8f6cPDF\u9884\u89c8\u5931\u8d25: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * PDF打开参数对象
     */
    private static class PdfViewerParam {
        /**
         * The field names are the JSON keys read from the page, so renaming them breaks parsing of
         * goToPdfViewerPageNew input.
         */
        public String fileUrl;
        public String title;
    }

    /**
     * 跳转到调色盘无感打卡
     */
    @JavascriptInterface
    public void doNoFeelingWorkFromH5(){
        Logger.info(TAG, "doNoFeelingWorkFromH5:");
        if(mJsAction != null){
            // Forwards to JSAction with no arguments; what the punch-in does is decided there.
            mJsAction.doNoFeelingWorkFromH5();
        }
    }

    @JavascriptInterface
    public void goToTencentSign(String data){
        Logger.info(TAG, "goToTencentSign:" + data);
        if(mJsAction != null){
            // The raw data string is forwarded unparsed; JSAction interprets it.
            mJsAction.goToTencentSign(data);
        }
    }


    /**
     * 跳转到调色盘离线打卡记录列表页面
     */
    @JavascriptInterface
    public void goToOriginOfflineAttendanceRecordPage(){
        Logger.info(TAG, "goToOriginOfflineAttendanceRecordPage:");
        if(mJsAction != null){
            mJsAction.goToOriginOfflineAttendanceRecordPage();
        }
    }


    /**
     * 待办 H5 页面操作页面的回调
     * @param data
     */
    @JavascriptInterface
    public void companySendInitParamsToOrigin(String data){
        Logger.info(TAG, "companySendInitParamsToOrigin:" + data);
        if(mJsAction != null){
            // The data string goes unchanged to JSAction, like the other forwarding methods in
            // this class.
            mJsAction.companySendInitParamsToOrigin(data);
        }
    }

    /**
     * 离线打卡列表页，h5向调色盘发送离线打卡参数
     * @param data
     */
    @JavascriptInterface
    public void sendOfflineAttendanceParamterToOrigin(String data){
        Logger.info(TAG, "sendOfflineAttendanceParamterToOrigin:" + data);
        if(mJsAction != null){
            mJsAction.sendOfflineAttendanceParamterToOrigin(data);
        }
    }

    /**
     * 跳转到调色盘水印相机
     * @param data
     */
    @JavascriptInterface
    public void openWaterCamera(String data){
        Logger.info(TAG, "openWaterCamera:" + data);
        if(mJsAction != null){
            // Forwards the camera parameters as a raw string; hideWaterCamera below is its
            // counterpart.
            mJsAction.openWaterCamera(data);
        }
    }

    /**
     * 隐藏（关闭）调色盘水印相機
     */
    @JavascriptInterface
    public void hideWaterCamera(){
        Logger.info(TAG, "hideWaterCamera:");
        if(mJsAction != null){
            mJsAction.hideWaterCamera();
        }
    }

    /**
     * 页面跳转，交给 JSAction 处理
     * @param data
     */
    @JavascriptInterface
    public void jumpPage(String data){
        Logger.info(TAG, "jumpPage:" + data);
        if(mJsAction != null){
            // All routing is done by JSAction.action, which receives the raw data string.
            mJsAction.action(data);
        }
    }

    /**
     * 跳转到调色盘人脸识别登录页面，需先同意隐私政策
     * @param data
     */
    @JavascriptInterface
    public void jumpNativeFaceLogin(String data){
        Logger.info(TAG, "jumpNativeFaceLogin:" + data);

        // 检查隐私政策状态
        boolean agreePrivacyPolicy = SpUtils.getBoolean("agreePrivacyPolicy");
        if (!agreePrivacyPolicy) {
            showOriginToastError("\u8bf7\u540c\u610f\u9690\u79c1\u653f\u7b56\u540e\u518d\u8fdb\u884c\u4eba\u8138\u767b\u5f55");
            return;
        }

        if (mActivity != null) {
            // Starts face login with the page data and fixed extra arguments; with no Activity
            // nothing is started.
            FaceLivenessDetectActivity.startFaceLogin(mActivity,data,2,true);
        }
    }

    /**
     * 跳转到调色盘登录页面
     */
    @JavascriptInterface
    public void jumpNativeLogin(){
        Logger.info(TAG, "jumpNativeLogin:");
        try {
            Intent intent = new Intent();
            // With an Activity, the login screen is started from it and the current screen is
            // finished, so Back does not return to the page that asked for login.
            if (mActivity != null) {
                intent.setClass(mActivity, OAuthCardIdActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            } else {
                intent.setClass(MyApplication.getInstance(), OAuthCardIdActivity.class);
                // Starting from the application context (not an Activity) requires
                // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
        } catch (Exception e) {
            // Start failures are logged, and shown as a toast only when the Activity is an
            // MVPBaseActivity.
            Logger.error(TAG, "jumpNativeLogin error: " + e.getMessage());
            // 显示Toast错误信息
            if (mActivity != null && mActivity instanceof MVPBaseActivity) {
                ((MVPBaseActivity) mActivity).showToastError("\u8df3\u8f6c\u767b\u5f55\u9875\u9762\u5931\u8d25: " + e.getMessage());
            }
        }
    }

    /**
     * 跳转拨打电话
     * @param phoneNumber
     */
    @JavascriptInterface
    public void callNativePhone(String phoneNumber){
        Logger.info(TAG, "callNativePhone: " + phoneNumber);
        try {
            // 验证手机号
            if (TextUtils.isEmpty(phoneNumber)) {
                showOriginToastError("\u62e8\u6253\u7535\u8bdd\u5931\u8d25: \u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                return;
            }

            // The number is appended as given, for example "12345" becomes "tel:12345";
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);

            // 从Application启动需要FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 启动电话拨号应用
            MyApplication.getInstance().startActivity(intent);

        } catch (Exception e) {
            Logger.error(TAG, "callNativePhone error: " + e.getMessage());
            showOriginToastError("\u62e8\u6253\u7535\u8bdd\u5931\u8d25: " + e.getMessage());
        }
    }

    /**
     * 打开原生错误页面
     **/
    @JavascriptInterface
    public void openOriginalErrorPage(){
        Logger.info(TAG, "openOriginalErrorPage:");
        if(mJsAction != null){
            // Forwards to JSAction, which decides how the native error page is shown.
            mJsAction.openOriginalErrorPage();
        }
    }

    /**
     * H5获取位置坐标
     * @param params  定位相关参数
     * @param callBack 回调接口
     */
    @JavascriptInterface
    public void getLocation(String params, String callBack){
        Logger.info(TAG, "getLocation: " + params + ", callback: " + callBack);
        if(mJsAction != null){
            // params is parsed into LocationParam only when a JSAction exists; callBack is passed
            // through unchanged so JSAction can answer the page.
            LocationParam locationParam = GsonUtils.fromJson(params, LocationParam.class);
            mJsAction.getLocation(locationParam, callBack);
        }
    }
    

    /**
     * 跳转到调色盘触发自启动权限设置弹窗
     */
    @JavascriptInterface
    public void openAutoStartPermissionDialog(){
        Logger.info(TAG, "openAutoStartPermissionDialog:");
        if(mJsAction != null){
            // Forwards to JSAction, which shows the auto-start permission dialog.
            mJsAction.openAutoStartPermissionDialog();
        }
    }

    /**
     * 跳转小程序
     * @param url
     */
    @JavascriptInterface
    public void openWXxcc(String url){
        // A null or empty URL is ignored without logging; any other string is parsed as a URI and
        // sent to ACTION_VIEW for whichever app handles it.
        if(TextUtils.isEmpty(url)){
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 从Application启动需要FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * 获取当前环境信息
     * 
     * @return 包含 code, name, host 的 JSON 字符串
     */
    @JavascriptInterface
    public String getNativeEnv() {
        try {
            // Reads the three keys that saveNativeEnv writes.
            String code = SpUtils.getString("envCode");
            String name = SpUtils.getString("envName");
            String host = SpUtils.getString("envHost");
            
            // 有code但名称或host缺失时，按code补全环境信息
            if (!TextUtils.isEmpty(code) && (TextUtils.isEmpty(name) || TextUtils.isEmpty(host))) {
                Logger.error(TAG, "getNativeEnv: environment info is incomplete, returning default values");
                PrivateEnv env = ENVUtil.getPrivateEnv(code);
                if (env != null) {
                    SpUtils.putString("envName", env.getName());
                    SpUtils.putString("envHost", env.getHost());
                    name = SpUtils.getString("envName");
                    host = SpUtils.getString("envHost");
                }
            }

            EnvInfo envInfo = new EnvInfo();
            // Nulls become empty strings, so the page always gets all three fields; with nothing
            // stored, code, name and host are all "".
            envInfo.code = code != null ? code : "";
            envInfo.name = name != null ? name : "";
            envInfo.host = host != null ? host : "";
            
            String result = GsonUtils.toJson(envInfo);
            Logger.info(TAG, "getNativeEnv: " + result);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "getNativeEnv error: " + e.getMessage());
            // 返回默认值而不是抛出异常
            return "{\"code\":\"\",\"name\":\"\",\"host\":\"\"}";
        }
    }

    /**
     * 保存环境信息
     * 
     * @param envInfo 环境信息JSON字符串，包含 code, name, host
     */
    @JavascriptInterface
    public void saveNativeEnv(String envInfo) {
        Logger.info(TAG, "setNativeEnv: " + envInfo);
        try {
            // An Activity is required because the method ends by opening the home page and
            // finishing the current screen; without one, nothing is written.
            if (mActivity == null) {
                return;
            }
            
            if (TextUtils.isEmpty(envInfo)) {
                Logger.error(TAG, "setNativeEnv: envInfo is empty");
                return;
            }
            
            // 解析环境信息
            EnvInfo env = GsonUtils.fromJson(envInfo, EnvInfo.class);
            if (env == null) {
                return;
            }

            // 确保所有字段都有默认值
            if (TextUtils.isEmpty(env.code)) {
                env.code = "";
            }
            if (TextUtils.isEmpty(env.name)) {
                env.name = "";
            }
            if (TextUtils.isEmpty(env.host)) {
                env.host = "";
            }

            SpUtils.putString("envCode", env.code);
            SpUtils.putString("envName", env.name);
            SpUtils.putString("envHost", env.host);
            // Marks that the environment was changed by this path, alongside the three values
            // getNativeEnv reads.
            SpUtils.putString("ifchange_env", "true");
            
            // 切换环境并保存
            EnvironmentManager.INSTANCE().setEnvironment(new ReleaseEnvironment(env.host,env.name));
            SpUtils.saveObject("environment_key",  EnvironmentManager.INSTANCE().getEnvironment());

            // Clears state tied to the previous environment: the two no-feeling keys and every
            // AccessServiceConfig row stored through LitePal.
            SpUtils.remove("NO_FEELING_GPS");
            SpUtils.remove("NO_FEELING_BLE");
            LitePal.deleteAll(AccessServiceConfig.class);
            // The home URL is fetched after the switch, the new WebViewActivity is started, and
            // only then is the current Activity finished.
            String url = WebUrls.getHomeUrl();
            WebViewActivity.startWebView(mActivity, url, true, false, false);
            mActivity.finish();
            
            Logger.info(TAG, "setNativeEnv success: code=" + env.code + ", name=" + env.name + ", host=" + env.host);
        } catch (Exception e) {
            // Errors are only logged; any writes done before the failure stay in place.
            Logger.error(TAG, "setNativeEnv error: " + e.getMessage());
            
        }
    }
    
    /**
     * 获取登录信息
     * 
     * @return 包含 workerId, accessToken, deviceCode, photoUrl, loginWay, uid, userId, allAuthenticated, phone, identify 的 JSON 字符串
     */
    @JavascriptInterface
    public String getNativeLoginInfo() {
        try {
            // Maps storage keys to JSON fields: "id_worker" to workerId, "cookies" to accessToken
            // and "id_number" to identify. DEVICE_CODE holds the value saveNativeLoginInfo builds,
            // not one the page supplied.
            String workerId = SpUtils.getString("id_worker");
            String accessToken = SpUtils.getString("cookies");
            String deviceCode = SpUtils.getString("DEVICE_CODE");
            String photoUrl = SpUtils.getString("LOGIN_FACE_URL");
            String loginWay = SpUtils.getString("LOGIN_WAY");
            String uid = SpUtils.getString("uid");
            String userId = SpUtils.getString("userId");
            String allAuthenticated = SpUtils.getString("allAuthenticated");
            String phone = SpUtils.getString("phone");
            String identify = SpUtils.getString("id_number");
            
            // 确保所有字段都有默认值
            LoginInfo loginInfo = new LoginInfo();
            // Each null becomes "", so the returned JSON always has all ten fields as strings.
            loginInfo.workerId = workerId != null ? workerId : "";
            loginInfo.accessToken = accessToken != null ? accessToken : "";
            loginInfo.deviceCode = deviceCode != null ? deviceCode : "";
            loginInfo.photoUrl = photoUrl != null ? photoUrl : "";
            loginInfo.loginWay = loginWay != null ? loginWay : "";
            loginInfo.uid = uid != null ? uid : "";
            loginInfo.userId = userId != null ? userId : "";
            loginInfo.allAuthenticated = allAuthenticated != null ? allAuthenticated : "";
            loginInfo.phone = phone != null ? phone : "";
            loginInfo.identify = identify != null ? identify : "";
            
            String result = GsonUtils.toJson(loginInfo);
            // Only workerId is logged, not the token or other fields.
            Logger.info(TAG, "getNativeLoginInfo: workerId=" + loginInfo.workerId);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "getNativeLoginInfo error: " + e.getMessage());
            // 返回默认值而不是抛出异常
            return "{\"workerId\":\"\",\"accessToken\":\"\",\"deviceCode\":\"\",\"photoUrl\":\"\",\"loginWay\":\"\",\"uid\":\"\",\"userId\":\"\",\"allAuthenticated\":\"\",\"phone\":\"\",\"identify\":\"\"}";
        }
    }
    
    /**
     * 保存登录信息
     * 
     * @param loginInfo 登录信息JSON字符串，格式：{"workerId":"xxx","accessToken":"xxx","deviceCode":"xxx","photoUrl":"xxx","loginWay":"xxx","uid":"xxx","userId":"xxx","allAuthenticated":"xxx","phone":"xxx"}
     */
    @JavascriptInterface
    public void saveNativeLoginInfo(String loginInfo) {
        Logger.info(TAG, "saveNativeLoginInfo");
        try {
            // Empty input returns before any key is touched.
            if (TextUtils.isEmpty(loginInfo)) {
                Logger.error(TAG, "saveNativeLoginInfo: loginInfo is empty");
                return;
            }
            // Checked before the new token is written below: if no token is stored yet, the
            // current time is saved as the first-login time.
            String cookies = SpUtils.getString("cookies");
            if(TextUtils.isEmpty(cookies)){
                //首次登陆记录时间
                SpUtils.putLong("recent_login_time", System.currentTimeMillis());
            }
            // 解析登录信息
            LoginInfo loginInfoObj = GsonUtils.fromJson(loginInfo, LoginInfo.class);
            if (loginInfoObj == null) {
                return;
            }

            // 确保所有字段都有默认值
            if (TextUtils.isEmpty(loginInfoObj.workerId)) {
                loginInfoObj.workerId = "";
            }

            String id_worker = loginInfoObj.workerId;
            // enterpriseInspectorId is used only when workerId is empty; for example, workerId ""
            // and enterpriseInspectorId "E7" store "E7" under "id_worker".
            if (TextUtils.isEmpty(id_worker) && !TextUtils.isEmpty(loginInfoObj.enterpriseInspectorId)) {
                // 没有workerId时用enterpriseInspectorId
                id_worker = loginInfoObj.enterpriseInspectorId;
            }

            // identify is stored under "id_number", or "" when it is missing, so a stale value
            // from an earlier login is overwritten.
            if (!TextUtils.isEmpty(loginInfoObj.identify)) {
                SpUtils.putString("id_number", loginInfoObj.identify);
            } else {
                SpUtils.putString("id_number", "");
            }

            if (!TextUtils.isEmpty(id_worker)) {
                // Any deviceCode in the input is ignored. The code is the prefix, device model,
                // serial number and worker id joined by "_" with all spaces removed; for example,
                // model "AB 12", serial "S1" and id "42" give "<prefix>_AB12_S1_42". With no
                // worker id the key is removed, so getNativeLoginInfo then returns "".
                String deviceCode = (AppConstants.deviceCodePrefix
                        + "_" + MyApplication.deviceModel
                        + "_" + MyApplication.serialNumber
                        + "_" + id_worker)
                        .replaceAll(" ", "");
                SpUtils.putString("DEVICE_CODE", deviceCode);
            } else {
                SpUtils.remove("DEVICE_CODE");
            }

            // The remaining fields become "", so none of the values stored below are null.
            if (TextUtils.isEmpty(loginInfoObj.accessToken)) {
                loginInfoObj.accessToken = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.photoUrl)) {
                loginInfoObj.photoUrl = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.loginWay)) {
                loginInfoObj.loginWay = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.uid)) {
                loginInfoObj.uid = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.userId)) {
                loginInfoObj.userId = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.allAuthenticated)) {
                loginInfoObj.allAuthenticated = "";
            }
            if (TextUtils.isEmpty(loginInfoObj.phone)) {
                loginInfoObj.phone = "";
            }

            // id_worker may be "" here when neither workerId nor enterpriseInspectorId was given.
            SpUtils.putString("id_worker", id_worker);
            SpUtils.putString("cookies", loginInfoObj.accessToken);
            SpUtils.putString("LOGIN_FACE_URL", loginInfoObj.photoUrl);
            SpUtils.putString("LOGIN_WAY", loginInfoObj.loginWay);
            SpUtils.putString("uid", loginInfoObj.uid);
            SpUtils.putString("userId", loginInfoObj.userId);
            SpUtils.putString("allAuthenticated", loginInfoObj.allAuthenticated);
            SpUtils.putString("phone", loginInfoObj.phone);

            // Debug mode can turn on only in a debug package: it is on when no worker id is known
            // or when the id matches one of the two listed values, and off otherwise; release
            // packages always turn it off.
            if(MyApplication.isDebugPackage){
                if (TextUtils.isEmpty(id_worker)) {
                    //未知id-worker，打开调试功能
                    MyApplication.debugMode = true;
                }else if (id_worker.equals("5000055") || id_worker.equals("100185")) {//打开调试功能
                    MyApplication.debugMode = true;
                }else{
                    MyApplication.debugMode = false;
                }
            }else{
                MyApplication.debugMode = false;
            }

            Logger.info(TAG, "saveNativeLoginInfo success: workerId=" + id_worker + ", photoUrl=" + loginInfoObj.photoUrl + ", loginWay=" + loginInfoObj.loginWay + ", uid=" + loginInfoObj.uid + ", userId=" + loginInfoObj.userId + ", allAuthenticated=" + loginInfoObj.allAuthenticated + ", phone=" + loginInfoObj.phone);

            // 登陆后初始化
            MyApplication.initSensitiveResources();
            MyNotifyManager.getInstance().realInitJiguang();
            
            // 在jiguangHasInit初始化成功后获取registrationId
            if (MyNotifyManager.jiguangHasInit) {
                String registrationId = JPushInterface.getRegistrationID(MyApplication.getInstance());
                Logger.error(TAG, "jiguang registrationID:" + registrationId);
                if (!TextUtils.isEmpty(registrationId)) {
                    SpUtils.putString("registrationId", registrationId);
                }
            }
            // The permission check runs only for a known worker id and only when the Activity is a
            // PermissionGatedActivity; otherwise the flow just logs and ends.
            if (!TextUtils.isEmpty(id_worker)) {
                // 判断是否需要进行权限申请和检查
                if (mActivity instanceof PermissionGatedActivity) {
                    ((PermissionGatedActivity) mActivity).checkPermissions();
                } else {
                    Logger.info(TAG, "\u5f53\u524d Activity \u4e0d\u662f GrayPermissionBaseActivity\uff0c\u65e0\u6cd5\u6267\u884c\u5b8c\u6574\u6d41\u7a0b");
                }
            }

        } catch (Exception e) {
            // Errors are only logged; JavaScript gets no signal, and keys written before the
            // failure stay in place.
            Logger.error(TAG, "saveNativeLoginInfo error: " + e.getMessage());
            
        }
    }
    
    /**
     * 保存隐私政策同意状态
     * 
     * @param agreementValue 同意状态，true表示同意，false表示不同意
     */
    @JavascriptInterface
    public void saveNativeAgreePrivacyPolicy(boolean agreementValue) {
        Logger.info(TAG, "saveNativeAgreePrivacyPolicy: " + agreementValue);
        try {
            // Stores the flag that jumpNativeFaceLogin and getNativeAgreePrivacyPolicy read.
            SpUtils.putBoolean("agreePrivacyPolicy", agreementValue);
            Logger.info(TAG, "saveNativeAgreePrivacyPolicy success: " + agreementValue);
        } catch (Exception e) {
            Logger.error(TAG, "saveNativeAgreePrivacyPolicy error: " + e.getMessage());
            
        }
    }
    
    /**
     * 获取隐私政策同意状态
     * 
     * @return 同意状态，true表示同意，false表示不同意
     */
    @JavascriptInterface
    public boolean getNativeAgreePrivacyPolicy() {
        try {
            // Returns the stored flag, or false if reading it throws.
            boolean result = SpUtils.getBoolean("agreePrivacyPolicy");
            Logger.info(TAG, "getNativeAgreePrivacyPolicy: " + result);
            return result;
        } catch (Exception e) {
            Logger.error(TAG, "getNativeAgreePrivacyPolicy error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * 环境信息数据类
     */
    private static class EnvInfo {
        /**
         * Used both to parse saveNativeEnv input and to build getNativeEnv output, so these names
         * are the JSON keys on both sides.
         */
        public String code;
        public String name;
        public String host;
    }
    
    /**
     * 登录信息数据类
     */
    private static class LoginInfo {
        public String workerId;
        public String accessToken;
        /**
         * deviceCode is filled only for output; saveNativeLoginInfo ignores it on input and builds
         * its own.
         */
        public String deviceCode;
        public String photoUrl;
        public String loginWay;
        public String uid;
        public String userId;
        public String allAuthenticated;
        public String phone;
        public String identify;
        /**
         * Read only on input, as the fallback worker id when workerId is empty; getNativeLoginInfo
         * never sets it.
         */
        public String enterpriseInspectorId;
    }

    // ==================== Toast提示方法实现 ====================
    
    /**
     * 显示成功Toast（只有APP才有效果）
     * @param message 提示消息
     */
    @JavascriptInterface
    public void showOriginToastSuccess(String message) {
        // Callable from the page and from this class; it does nothing unless the Activity is an
        // MVPBaseActivity.
        Logger.info(TAG, "showOriginToastSuccess: " + message);
        // 只有Activity是MVPBaseActivity时才执行Toast逻辑
        if (mActivity != null && mActivity instanceof MVPBaseActivity) {
            ((MVPBaseActivity) mActivity).showToastSuccess(message);
        }
    }
    
    /**
     * 显示错误Toast（只有APP才有效果）
     * @param message 提示消息
     */
    @JavascriptInterface
    public void showOriginToastError(String message) {
        // Also the error path for this class's own bad-input checks, so those checks have no
        // visible effect without an MVPBaseActivity.
        Logger.info(TAG, "showOriginToastError: " + message);
        // 只有Activity是MVPBaseActivity时才执行Toast逻辑
        if (mActivity != null && mActivity instanceof MVPBaseActivity) {
            ((MVPBaseActivity) mActivity).showToastError(message);
        }
    }

    /**
     * 插件方H5页面发送账号变化
     *
     * @param loginAccount
     */
    @JavascriptInterface
    public void onLoginAccountChange(String loginAccount) {
        // Only logs the account; no state is stored or changed.
        Logger.info(TAG, "\u5206\u5305\u767b\u5f55\u8d26\u53f7loginAccount: " + loginAccount);
    }
    
}
