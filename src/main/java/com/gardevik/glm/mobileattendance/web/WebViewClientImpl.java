/*
 * Follows page loads in the WebView and reacts to them. onPageStarted marks a URL as loading;
 * onPageFinished picks a slide animation from the back-forward history, sets the toolbar from
 * keywords in the URL, and handles the first finish of each started load. For that first finish it
 * may start sending app parameters and always calls onParamsReady, which stores the WebView and
 * tells the listener through onJsReady. Parameters are built on a worker thread and passed to the
 * page's handlerSendParams on the UI thread. Load errors go to the listener, SSL errors cancel the
 * load, and URLs with the "js" scheme are swallowed.
 */
package com.gardevik.glm.mobileattendance.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.common.UserManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class WebViewClientImpl extends WebViewClient {
    private PageEventListener presenter;
    private WebViewActivity activity;
    private WebView webView;
    /**
     * URL of the previously finished page; it starts empty so the first page gets no forward
     * animation.
     */
    private String lastUrl = "";
    //H5进行sendParams的调用时机：false表示在onPageFinished时调用
    private boolean paramsOnFirstLoad;
    private Animation slideInLeftAnimation;
    private Animation slideInAnimation;
    /**
     * Set by onParamsReady and used only in the log line of the JavaScript result.
     */
    private String initialUrl;
    private String currentUrl;
    /**
     * Guards the automatic parameter send so it happens at most once per client instance.
     */
    private boolean jsParamsSent;
    //页面加载状态：0 开始加载；1 已完成加载
    private Map<String, Integer> pageLoadState = new HashMap<>();

    public WebViewClientImpl(boolean paramsOnFirstLoad, WebViewActivity context, PageEventListener presenter) {
        super();
        this.paramsOnFirstLoad = paramsOnFirstLoad;
        this.activity = context;
        this.presenter = presenter;
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.web_slide_in_right);
        slideInLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.web_slide_in_left);
    }

    private void logJsResult(String value) {
        Logger.info("Android2Js", value + " : " + initialUrl);
    }

    /**
     * 让webView调用js方法
     *
     * @param params
     */
    private void sendParamsToJs(String params) {
        // Skipped while the activity is finishing, which avoids running script in a screen that is
        // closing.
        if (activity.isFinishing()) {
            return;
        }
        // webView is set only by onParamsReady, so parameters sent before the first handled page
        // finish are logged and dropped.
        if (null == webView) {
            Logger.info("Android2Js", "页面尚未初始化，无法传递参数");
            return;
        }
        // The JSON is inserted as a literal argument, so the page receives an object, for example
        // handlerSendParams({"projectId":"p1",...}).
        Logger.info("Android2Js", "传递的参数为：" + params);
        //直接调用js
        webView.evaluateJavascript("javascript:handlerSendParams(" + params + ")",
                this::logJsResult);
    }

    /**
     * 创建JSON并调用sendParamsToJs
     */
    private void buildAndSendParams() {
        // Runs on the thread started by sendParamsAsync; only the finished JSON string crosses to
        // the UI thread, where WebView calls must run. The org, tenant, full-id and leader fields
        // are always sent as empty strings. Any exception while building is logged and nothing is
        // sent.
        try {
            Map<String, String> data = new HashMap<>();
            data.put("x-project-id", SpUtils.getString("projectId"));
            data.put("projectId", SpUtils.getString("projectId"));
            data.put("x-ma-version", AppUtils.getVersionName());
            data.put("x-org-id", "");
            data.put("x-tenant-id", "");
            data.put("x-tenant-node", "");
            data.put("x-full-id", "");
            data.put("isLeader", "");
            data.put("x-glm-access-token", UserManager.getInstance().getToken());
            data.put("x-device-code", SpUtils.getString("DEVICE_CODE"));
            String dataJson = new Gson().toJson(data);
            activity.runOnUiThread(() -> sendParamsToJs(dataJson));
        } catch (Exception e) {
            Logger.error("MWebViewClient", "jsHandlerSendParams build json: " + e.getMessage());
        }

    }

    private void onParamsReady(WebView view, String url) {
        // Runs on the UI thread through runOnUiThread in onPageFinished, which makes the view
        // usable by sendParamsToJs.
        this.webView = view;
        this.initialUrl = url;
        if (null != presenter) {
            presenter.onJsReady();
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void sendParamsAsync() {
        if (activity == null) {
            return;
        }
        // Each call starts a new thread; it is a no-op when there is no activity.
        new Thread(this::buildAndSendParams, "jsHandlerSendParams").start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        currentUrl = url;
        //1、页面验证
        WebBackForwardList webBackForwardList = view.copyBackForwardList();
        int index = webBackForwardList.getCurrentIndex();
        String preUrl = "";
        if (index > 0) {
            WebHistoryItem item = webBackForwardList.getItemAtIndex(index - 1);
            preUrl = item.getUrl();
        }
        if (preUrl.equals(lastUrl)) {
            if (!url.equals(lastUrl)) {
                // On the very first page preUrl and lastUrl are both empty, so this branch is
                // reached, but the empty lastUrl stops the animation.
                if (null != slideInAnimation && !TextUtils.isEmpty(lastUrl)) {
                    view.startAnimation(slideInAnimation);
                    Logger.error("MWebViewClient", "动画啊1新页面");
                }
            } else {
                Logger.error("MWebViewClient", "动画啊2重复新页面");
            }
        } else {
            if (!url.equals(lastUrl)) {
                if (null != slideInLeftAnimation) {
                    view.startAnimation(slideInLeftAnimation);
                    Logger.error("MWebViewClient", "动画啊3返回不同");
                }
            } else {
                Logger.error("MWebViewClient", "动画啊4返回相同");
            }
        }
        lastUrl = url;
        Logger.debug("MWebViewClient", "动画啊H5页面：" + url);

        //2、根据页面来配置按钮状态与标题
        if (!TextUtils.isEmpty(url)) {
            // Matching is case-insensitive through upper-casing. "CLOCK" is tested first and gives
            // (back, title) = (true, true); "MYLOCATION" or "INDEX" gives (true, false); anything
            // else, or an empty URL, gives (false, false).
            String urlUpper = url.toUpperCase();
            if (urlUpper.contains("CLOCK")) {
                //打卡界面
                if (null != presenter) {
                    presenter.updateToolbar(true, true);
                }
            } else if (urlUpper.contains("MYLOCATION") || urlUpper.contains("INDEX")) {
                //主页界面
                if (null != presenter) {
                    presenter.updateToolbar(true, false);
                }
            } else {
                //除去以上界面的其他界面
                if (null != presenter) {
                    presenter.updateToolbar(false, false);
                }
            }

        } else {
            //除去以上界面的其他界面
            if (null != presenter) {
                presenter.updateToolbar(false, false);
            }
        }

        // 页面加载完成回调
        if (pageLoadState.get(url) != null && 1 != pageLoadState.get(url)) {
            pageLoadState.put(url, 1);
            if (activity != null) {
                // When paramsOnFirstLoad is true nothing is sent here, and sendParamsAsync must be
                // called from elsewhere.
                if (!paramsOnFirstLoad) {
                    //只在第一次页面加载的时候，调用onPageFinished调用sendParamsAsync
                    if (!jsParamsSent) {
                        jsParamsSent = true;
                        sendParamsAsync();
                    }
                }
                activity.runOnUiThread(() -> onParamsReady(view, url));
            }
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The entry that lets the next onPageFinished for this URL count as a fresh load.
        pageLoadState.put(url, 0);
    }

    /**
     * 网络连接错误
     *
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error("MWebViewClient", "onReceivedErrorOld：" + errorCode + ", " + description);
        if (null != presenter) {
            presenter.onLoadError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Logger.error("MWebViewClient", "接收到http错误：" + errorResponse.getStatusCode());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; the presenter is not told about it.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.i("MWebViewClient", "shouldOverrideUrlLoading: " + request.getUrl().toString());
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        // URLs with the "js" scheme are consumed without navigating; all other URLs follow the
        // default handling.
        if ("js".equals(scheme)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 网络连接错误
     *
     * @param view
     * @param request
     * @param error
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The version check wraps only the log line; the error still goes to the presenter in the
        // same form as the older overload.
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.error("MWebViewClient", "onReceivedErrorNew：" + error.getErrorCode());
        }
        if (null != presenter) {
            presenter.onLoadError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    /**
     * Implemented by the screen's presenter. updateToolbar takes the visibility of the back button
     * and of the title, in that order.
     */
    interface PageEventListener {
        //页面首次加载完成后回调
        void onJsReady();

        void onLoadError(WebView view, int errorCode, String description, String failingUrl);

        void updateToolbar(boolean backVisibility, boolean titleVisibility);
    }

}
