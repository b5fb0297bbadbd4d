/*
 * A WebView that reapplies AutoSize's global density conversion each time its overscroll mode is
 * set. Every constructor only passes its arguments on to WebView.
 */
package com.gardevik.glm.mobile.app_part.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import me.jessyan.autosize.AutoSize;

/**
 * 自适应屏幕的WebView布局
 */

public class AutoWebView extends WebView {
    public AutoWebView(Context context) {
        super(context);
    }

    /**
     * The override first lets WebView store the mode and then recomputes the density.
     */
    @Override
    public void setOverScrollMode(int mode) {
        // The cast requires the view's context to be an Activity. Any other context makes this
        // call throw ClassCastException.
        super.setOverScrollMode(mode);
        // 重新适配全局屏幕密度
        AutoSize.autoConvertDensityOfGlobal((Activity) getContext());
    }

    public AutoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AutoWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
}
