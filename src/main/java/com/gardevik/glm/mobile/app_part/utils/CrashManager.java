/*
 * Records the stack trace of each uncaught exception it receives through ErrorLogControl, tagged
 * with the version given to init, optionally passes it to a callback, and then forwards the
 * exception to the handler that was the default before this one. The singleton installs itself on
 * the first getInstance, so init and setOnDealCallback must follow that call and run before a
 * crash to take effect.
 */
package com.gardevik.glm.mobile.app_part.utils;

import com.gardevik.glm.mobile.mobile_http_api.utils.ErrorLogControl;

import java.io.PrintWriter;
import java.io.StringWriter;

import logging.Logger;

public class CrashManager implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashManager";
    /**
     * Null until init is called; until then the callback text ends in "softVersion:null".
     */
    String softVersion;
    private OnDealCallback onDealCallback;
    private Thread.UncaughtExceptionHandler defaultHandler;

    //单例
    public static CrashManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static CrashManager INSTANCE = new CrashManager();
    }

    /**
     * Installs itself as the default handler when getInstance is first called; the previous
     * default handler is kept, and each exception is forwarded to it after being saved.
     */
    private CrashManager() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置全局的异常类为本类
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private static String getStackTrace(Throwable exception) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        try {
            exception.printStackTrace(printWriter);
            return writer.toString();
        } finally {
            printWriter.close();
        }
    }

    private void saveLog(Thread thread, Throwable eo) {
        String content = "";
        try {
            // A null throwable, or a failure while formatting the trace, leaves content empty, and
            // that empty log is still saved.
            content = eo != null ? getStackTrace(eo) : "";
        } catch (Exception e) {
        }
        ErrorLogControl.saveErrorLog(content, softVersion);
        if (onDealCallback != null) {
            onDealCallback.onDeal(content + " softVersion:" + softVersion);
        }
        Logger.debug(TAG, "全局异常：" + content);
    }

    public void init(String softVersion) {
        this.softVersion = softVersion;
    }

    public void setOnDealCallback(OnDealCallback onDealCallback) {
        this.onDealCallback = onDealCallback;
    }

    //当UncaughtException发生时会转入该函数来处理
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Exceptions thrown while saving are swallowed, so saving never stops the forwarding below.
        try {
            saveLog(thread, ex);
        } catch (Exception e) {
        }
        // Without a previous handler, the exception stops here after saving; the identity check
        // keeps the handler from calling itself.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public interface OnDealCallback {
        void onDeal(String cl);
    }

}
