/*
 * Shared base for the e-signature screens. It sets up a WebView with a logging client, a
 * camera-capable chrome client and an SSL prompt, and it pushes login parameters into a page from
 * the start URL's origin when that page finishes loading. Camera permission uses request codes 12
 * (plain camera) and 11 (verify mode) for both runtime requests and the settings screen, and both
 * result callbacks route back into the camera flow. Sign status is polled on its own
 * HandlerThread: the first check comes 3 s after start, failures retry every 5 s, and success
 * notifies the listener and stops.
 */
package com.gardevik.glm.mobileattendance.web.tencent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import com.gardevik.glm.mobile.app_part.base_mvp.PermissionBaseActivity;
import com.gardevik.glm.mobile.app_part.utils.DialogUtil;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;
import webcamera.WebCameraChromeClient;
import webcamera.WebCameraManager;

/**
 * 功能说明：这个类主要是用来放一些 通用的权限 拍摄 等 公共的类
 *
 */
public class TencentWebViewBaseActivity extends PermissionBaseActivity {
    /**
     * Subclasses assign this before calling loadUrl, and the back handler dereferences it, so it
     * must be set before back is pressed.
     */
    public WebView webView;
    AlertDialog permissionDialog;
    private WebCameraChromeClient cameraHelper;
    /**
     * Keeps the last isTencentVerify argument, so a return from settings or from a permission
     * prompt replays the camera flow in the same mode.
     */
    private boolean verifyMode;
    /**
     * Read at each status poll; subclasses fill these from the intent before polling starts.
     */
    public String businessId;
    public String businessCode;
    private TencentSignStatusQuery signStatusQuery;
    private PollingHandler pollingHandler;
    private VerifyFinishedListener verifyListener;
    /**
     * Set first in onDestroy; every polling step checks it, so replies that arrive after
     * destruction neither notify the listener nor reschedule.
     */
    private boolean destroyed = false;

    /**
     * Also cancels the pending camera request held by WebCameraManager so that request is not left
     * open after the denial.
     */
    private void showPermissionDeniedTip() {
        Toast.makeText(this, "用户拒绝了权限,5秒后按钮可再点击", Toast.LENGTH_SHORT).show();
        WebCameraManager.getInstance().cancelPendingRequest();
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED. From API 23 the runtime check is used;
     * below that, the package manager check is used, which reflects install-time grants.
     */
    private int checkPermissionGranted(String permission) {
        int result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = checkSelfPermission(permission);
            Logger.debug("TencentWebViewBaseActivity", "checkSdkPermission >=23 " + result + " permission=" + permission);
        } else {
            result = getPackageManager().checkPermission(
                    permission, getPackageName());
            Logger.debug("TencentWebViewBaseActivity", "checkSdkPermission <23 =" + result + " permission=" + permission);
        }
        return result;
    }

    /**
     * The request code comes back in onActivityResult, where 11 or 12 re-runs the permission
     * check. If no activity resolves the intent, nothing starts and no result arrives.
     */
    private void openAppSettings(int code) {
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            startActivityForResult(intent, code);
        }
    }

    /**
     * Creates the query helper on first use and reuses it afterwards; businessId and businessCode
     * are read at call time, not captured.
     */
    private void checkSignStatus(VerifyCallback callback) {
        if (this.signStatusQuery == null) {
            this.signStatusQuery = new TencentSignStatusQuery();
        }
        this.signStatusQuery.querySignStatus(businessId, businessCode, callback);
    }

    // 打印 JS 调用的返回值
    private static void logJs(String msg) {
        Logger.debug("Android2Js", msg + " : " );
    }

    private void promptPermissionSettings(final int request) {
        showPermissionSettingsDialog(request);
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so the user must pick a button.
     * Both buttons clear permissionDialog so onDestroy does not touch a stale reference. Confirm
     * opens app settings with the same request code, and cancel drops the pending camera request.
     */
    private void showPermissionSettingsDialog(final int request) {
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限申请提示")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {//确定
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;
                        openAppSettings(request);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {//取消
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            permissionDialog.dismiss();
                        }
                        permissionDialog = null;
                        WebCameraManager.getInstance().cancelPendingRequest();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Always reports RESULT_OK with the flag set to true, whether reached by a completed
     * signature, the back button or a confirmed quit, so the caller cannot tell these cases apart
     * from the result.
     */
    public void finishWithResult() {
        Intent ret = new Intent();
        ret.putExtra("SALARY_VERIFY_RESULT", true);
        setResult(Activity.RESULT_OK, ret);
        finish();
    }

    /**
     * The clients are installed before the load, so callbacks for the first page are seen. The
     * openUrl captured here is what onPageFinished compares against, so parameters go only to
     * pages with the same scheme, host and port as the start URL.
     */
    public void loadUrl(String openUrl) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView views, WebResourceRequest request) {
                Logger.debug("TencentWebViewBaseActivity", "wbtest shouldOverrideUrlLoading():" + views.getUrl());
                return super.shouldOverrideUrlLoading(views, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.debug("TencentWebViewBaseActivity", "wbtest onPageStarted():" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("TencentWebViewBaseActivity", "wbtest onPageFinished():" + url);
                if (!isSameOrigin(url, openUrl)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendParamsToJs();
                    }
                });
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Logger.warn("TencentWebViewBaseActivity", "webview访问网址ssl证书无效！询问客户");
                AlertDialog.Builder builder = new AlertDialog.Builder(TencentWebViewBaseActivity.this);
                builder.setMessage("当前页面证书不可信，是否继续访问?");
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        cameraHelper = new WebCameraChromeClient(this);
        webView.setWebChromeClient(cameraHelper);
        WebCameraManager.getInstance().setupWebView(webView, getApplicationContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(openUrl);
    }

    public static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * Builds a flat string map, serializes it with Gson and inlines the JSON as an object literal
     * in a call to the page's handlerSendParams; several keys are sent as empty strings. A copy
     * without the access token is logged, and the page's return value is only logged.
     */
    public void sendParamsToJs() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("x-project-id", SpUtils.getString("projectId"));
            params.put("projectId", SpUtils.getString("projectId"));
            params.put("x-ma-version", AppUtils.getVersionName());
            params.put("x-org-id", "");
            params.put("x-tenant-id", "");
            params.put("x-tenant-node", "");
            params.put("x-full-id", "");
            params.put("isLeader", "");
            params.put("x-glm-access-token", UserManager.getInstance().getToken());
            Gson gson = new Gson();
            String loginInfo = gson.toJson(params);
            // 日志中不输出 token
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("x-glm-access-token");
            Logger.info("Andiroid2Js", "" + gson.toJson(logParams));
            // Skips the script call when no WebView has been assigned.
            if (webView != null) {
                webView.evaluateJavascript("javascript:handlerSendParams(" + loginInfo + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        TencentWebViewBaseActivity.logJs(s);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * isFirstTime selects request code 12 and openCamera, otherwise 11 and openCameraForVerify;
     * the mode is stored first so a later result can replay it. When permission is missing, API 23
     * and above issue a runtime request whichever way the rationale check goes, while older
     * versions go straight to the settings dialog.
     */
    public void checkCameraPermission(boolean isFirstTime, boolean isTencentVerify) {
        verifyMode = isTencentVerify;
        if (checkPermissionGranted(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("TencentWebViewBaseActivity", "checkSelfPermission false");
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Logger.debug("TencentWebViewBaseActivity", "shouldShowRequestPermissionRationale true");
                    if (isFirstTime) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                12);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                11);
                    }
                } else {
                    Logger.debug("TencentWebViewBaseActivity", "shouldShowRequestPermissionRationale false");
                    if (isFirstTime) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                12);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                11);
                    }
                }
            } else {
                if (isFirstTime) {
                    promptPermissionSettings(12);
                } else {
                    promptPermissionSettings(11);
                }
            }

        } else {
            Logger.debug("TencentWebViewBaseActivity", "checkSelfPermission true");
            if (isFirstTime) {
                // cameraHelper is created in loadUrl, so this path depends on loadUrl having run.
                cameraHelper.openCamera();
            } else {
                cameraHelper.openCameraForVerify(isTencentVerify);
            }
        }
    }

    /**
     * Replaces the listener and any earlier poller: queued messages are removed and the old looper
     * is quit before a new HandlerThread starts, so only one poller is active. The first message
     * fires 3000 ms later; further ones come only from the error branch in PollingHandler.
     */
    public void startSignPolling(VerifyFinishedListener listener) {
        this.verifyListener = listener;
        Logger.warn("TencentWebViewBaseActivity", "是否腾讯是");
        if (pollingHandler != null) {
            pollingHandler.removeCallbacksAndMessages(null);
            pollingHandler.getLooper().quit();
        }
        HandlerThread handlerThread = new HandlerThread("WebViewtcHandler");
        handlerThread.start();
        pollingHandler = new PollingHandler(handlerThread.getLooper(), TencentWebViewBaseActivity.this);
        pollingHandler.removeMessages(1);
        pollingHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Runs on the polling thread's looper and acts only on what == 1, returning early once the
     * weakly held activity has been collected. Success calls the listener once and schedules
     * nothing more. An error replaces any queued message with one 5000 ms later, so polling
     * repeats every 5 s until success or destruction.
     */
    class PollingHandler extends Handler {
        //我们要操作的对象,这里用 弱引用
        WeakReference<TencentWebViewBaseActivity> activityRef;

        public PollingHandler(Looper looper, TencentWebViewBaseActivity sign) {
            super(looper);
            activityRef = new WeakReference<TencentWebViewBaseActivity>(sign);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //被回收的对象 不处理任何消息
            if (activityRef.get() == null) {  //不处理消息, 在释放资源时  需要去 移除消息
                return;
            }
            if (msg.what == 1) {
                if (!destroyed) {
                    checkSignStatus(new VerifyCallback() {
                        @Override
                        public void onSuccess() {
                            if (!destroyed) {
                                if (verifyListener != null) {
                                    verifyListener.onVerifyFinished("");
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            if (!destroyed) {
                                // pollingHandler is null after onDestroy, which also keeps a late
                                // error reply from rescheduling.
                                if (pollingHandler != null) {
                                    pollingHandler.removeMessages(1);
                                    pollingHandler.sendEmptyMessageDelayed(1, 5000);//每隔5秒获取一次。
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Called once, when a poll reports the signature as complete; the only call site passes an
     * empty string.
     */
    protected interface VerifyFinishedListener {
        void onVerifyFinished(String result);
    }

    public interface VerifyCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Shows a two-button dialog; only the confirm button runs listener.onQuit, and the other
     * button just hides the dialog and stays on the page.
     */
    protected void confirmQuit(final QuitListener listener) {
        DialogUtil.showISureQuitDialog(this, "温馨提示", "是否退出当前流程？", "取消", "确定", new DialogUtil.ISureQuitDialogClickListener() {
            @Override
            public void onQuit() {
                DialogUtil.hideISureQuitDialog();
            }

            @Override
            public void onSure() {
                DialogUtil.hideISureQuitDialog();
                listener.onQuit();
            }
        });
    }

    interface QuitListener {
        void onQuit();
    }


    /**
     * REQUEST_VIDEO results go to WebCameraManager. Codes 12 and 11 are returns from the app
     * settings screen and re-run the permission check with the stored verifyMode, so a permission
     * granted in settings opens the camera without another tap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TencentWebViewBaseActivity", "onActivityResult --------" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WebCameraManager.REQUEST_VIDEO) { // 录像
            Logger.debug("TencentWebViewBaseActivity", "onActivityResult recordVideo");
            WebCameraManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        } else if (12 == requestCode) {
            Logger.debug("TencentWebViewBaseActivity", "onActivityResult camera");
            checkCameraPermission(true, verifyMode);
        } else if (11 == requestCode) {
            Logger.debug("TencentWebViewBaseActivity", "onActivityResult cameraAndSome");
            checkCameraPermission(false, verifyMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back first walks the WebView history. Only when no history is left does it ask to quit,
        // and a confirmed quit finishes with the result. A callback added later by a subclass
        // takes precedence over this one.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (TencentWebViewBaseActivity.this.webView.canGoBack()) {
                    TencentWebViewBaseActivity.this.webView.goBack();
                } else {
                    TencentWebViewBaseActivity.this.confirmQuit(new TencentWebViewBaseActivity.QuitListener() {
                        @Override
                        public void onQuit() {
                            TencentWebViewBaseActivity.this.finishWithResult();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before teardown so callbacks already in flight see it. Queued messages
        // are then removed, the looper is quit to end the HandlerThread, and the field is nulled
        // so the error branch cannot reschedule.
        destroyed = true;
        if (this.pollingHandler != null) {
            this.pollingHandler.removeCallbacksAndMessages(null);
            this.pollingHandler.getLooper().quit();
            this.pollingHandler = null;
        }
        if (this.permissionDialog != null) {
            if (this.permissionDialog.isShowing()) {
                this.permissionDialog.dismiss();
            }
            this.permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) { // Request for camera permission.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission has been granted
                    Logger.debug("TencentWebViewBaseActivity", "onRequestPermissionsResult grant");
                    cameraHelper.openCamera();

                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                        && !(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA))) {
                    Logger.debug("TencentWebViewBaseActivity", "onRequestPermissionsResult deny");
                    promptPermissionSettings(12);

                } else {
                    Logger.debug("TencentWebViewBaseActivity", "拒绝权限并且之前没有点击不再提醒");
                    showPermissionDeniedTip();
                }
            }
        } else if (requestCode == 11) { // Request for camera permission with verify mode.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission has been granted
                    Logger.debug("TencentWebViewBaseActivity", "PERMISSION_QUEST_CAMERA_RECORD_VERIFY GRANTED ");
                    cameraHelper.openCameraForVerify(verifyMode);
                } else if (!(ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))) {
                    Toast.makeText(this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行", Toast.LENGTH_LONG).show();
                    promptPermissionSettings(11);
                } else {
                    Logger.debug("TencentWebViewBaseActivity", "onRequestPermissionsResult  camera deny");
                    showPermissionDeniedTip();
                }
            }
        }
    }
}
