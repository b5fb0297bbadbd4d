/*
 * Holds one Handler on the main looper so code on any thread can queue work for the UI thread.
 */
package com.gardevik.glm.mobileattendance.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程工具类
 */
public class UIThread {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    //  获取UI线程中的Handler
    public static Handler getMainHandler() {
        return sHandler;
    }

    // 在UI线程中执行传入的runnable
    public static void runOnUiThread(Runnable runnable) {
        // post always queues the task, so it runs later even when called from the UI thread.
        sHandler.post(runnable);
    }
}
