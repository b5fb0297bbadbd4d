/*
 * Collects the URL and a first-launch flag in a Bundle and starts WebViewActivity with them from
 * the application context.
 */
package com.gardevik.glm.mobileattendance.web;

import android.content.Intent;
import android.os.Bundle;

import com.gardevik.glm.mobileattendance.utils.AppUtils;

/**
 * 建造者设计模式
 *
 */

public class WebClientBuilder {

    final Bundle bundle = new Bundle();

    public WebClientBuilder url(String url) {
        // The values travel under the keys web_url and is_first, so the reading side must use the
        // same keys.
        bundle.putString("web_url", url);
        return this;
    }

    public WebClientBuilder isFirst(boolean isFirst) {
        bundle.putBoolean("is_first", isFirst);
        return this;
    }

    public void go() {
        Intent mIntent = new Intent(AppUtils.getApp(), WebViewActivity.class);
        //从非 Activity 的 Context 启动，需要新任务栈
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtras(bundle);
        AppUtils.getApp().startActivity(mIntent);
    }

}
