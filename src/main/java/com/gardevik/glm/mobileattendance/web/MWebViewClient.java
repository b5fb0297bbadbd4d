/*
 * Watches page loads in the WebView: it shows the optional progress view when a load starts, hides
 * it when the load ends, refuses links with the js scheme and cancels any load whose certificate
 * check fails. The url-to-state map lets each started load be handled once in onPageFinished. That
 * handling asks the activity to send location and, for pages with the same origin as the
 * activity's url, pushes project and token values into the page through handlerSendParams. The
 * WebView and URL from that finish are kept so that jsHandlerSendParams can run again without
 * arguments.
 */
package com.gardevik.glm.mobileattendance.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardevik.glm.mobileattendance.common.UserManager;
import com.gardevik.glm.mobileattendance.utils.AppUtils;
import com.gardevik.glm.mobileattendance.utils.SpUtils;
import com.gardevik.glm.mobileattendance.utils.UIThread;
import com.gardevik.glm.mobileattendance.web.tencent.TencentWebViewBaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理页面加载开始、加载完毕、SSL 错误及 URL 拦截等回调事件
 */
public class MWebViewClient extends WebViewClient {

    /**
     * Per URL, 0 means a load started and is not yet handled, and 1 means it was handled; entries
     * stay in the map after loads end.
     */
    private Map<String, Integer> map = new HashMap<>();

    /**
     * 进度条收缩控件
     */
    private View mProgressBar;

    public MWebViewClient(View mProgressBar, WebViewActivity activity) {
        this.mProgressBar = mProgressBar;
        this.mWebViewActivity = activity;
    }

    /**
     * @param webView WebView
     * @param url     url
     * @return true 拦截 js 协议的 url，其余交给 webView 自己处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // Returning true stops the WebView from loading a js: link, and nothing else is done with
        // it here; other schemes go to the default, which lets the WebView load them.
        if ("js".equals(uri.getScheme())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * @param view    WebView
     * @param handler SslErrorHandler
     * @param error   SslError
     */
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // 证书校验失败时取消加载网页
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        /**
         * 同一页面可能触发两次加载，只在第一次加载完毕时处理
         */
        map.put(url, 0);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * webView 加载页面完毕后会回调这个方法，在这里向网页发送定位和请求参数
     *
     * @param view WebView
     * @param url  url
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        //已开始加载但未处理过
        if (map.get(url) != null && 1 != map.get(url)) {
            map.put(url, 1);
            // 执行JS经纬度回调
            UIThread.runOnUiThread(() -> {
                // Kept so that jsHandlerSendParams can reach the same page later.
                this.localWebview = view;
                this.localURL = url;
                loadJSLocation(view, url);
                // 登录令牌只发给与入口页同源的页面
                if (TencentWebViewBaseActivity.isSameOrigin(url, mWebViewActivity.url)) {
                    jsHandlerSendParams();
                }
            });

        }
    }

    private WebView localWebview;
    private String localURL;
    private WebViewActivity mWebViewActivity;

    /**
     * The page must define a global handlerSendParams; the Gson output is a JSON object literal
     * placed straight into the call, and the evaluation result is logged with the URL. Nothing is
     * sent before a page has finished loading, because localWebview is still null.
     */
    public void jsHandlerSendParams() {
        try {
            Map<String, Object> maps = new HashMap<>();
            maps.put("x-project-id", SpUtils.getString("projectId"));
            maps.put("projectId", SpUtils.getString("projectId"));
            maps.put("x-ma-version", AppUtils.getVersionName());
            maps.put("x-org-id", "");
            maps.put("x-tenant-id", "");
            maps.put("x-tenant-node", "");
            maps.put("x-full-id", "");
            maps.put("isLeader", "");
            maps.put("x-glm-access-token", UserManager.getInstance().getToken());

            final Gson gson = new Gson();
            String str = gson.toJson(maps);

            if (localWebview != null) {
                localWebview.evaluateJavascript("javascript:handlerSendParams(" + str + ")", s -> Log.d("Android2Js", s +
                        " : " + localURL));
            }
            return;
        } catch (Exception ignored) {
        }

        // Reached only if the try block throws before its return; it builds and sends the same
        // payload again.
        Map<String, Object> maps = new HashMap<>();
        maps.put("x-project-id", SpUtils.getString("projectId"));
        maps.put("projectId", SpUtils.getString("projectId"));
        maps.put("x-ma-version", AppUtils.getVersionName());
        maps.put("x-org-id", "");
        maps.put("x-tenant-id", "");
        maps.put("x-tenant-node", "");
        maps.put("x-full-id", "");
        maps.put("isLeader", "");
        maps.put("x-glm-access-token", UserManager.getInstance().getToken());
        final Gson gson = new Gson();
        String str = gson.toJson(maps);
        if (localWebview != null) {
            localWebview.evaluateJavascript("javascript:handlerSendParams(" + str + ")",
                    s -> Log.d("Android2Js", s + " : " + localURL));
        }
    }

    private void loadJSLocation(WebView view, String url) {
        mWebViewActivity.sendLocationWhenPageFinish();
    }
}
