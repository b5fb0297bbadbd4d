/*
 * Exception for failed server data. The Result constructor uses the result's message as its own
 * and also shows a short toast reading "[code]:message" through the application context.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import android.widget.Toast;

import com.gardevik.glm.mobile.mobile_http_api.net.Result;
import com.gardevik.glm.mobile.mobile_http_api.utils.AppUtils;

public class ServerDataException extends Exception {

    public ServerDataException() {
        super("获取数据失败！");
    }

    public ServerDataException(String msg) {
        super(msg);
    }

    public ServerDataException(Result result) {
        super(result.getMessage());
        String exceptionMsg = "[" + result.getCode() + "]:" + result.getMessage();
        Toast.makeText(AppUtils.getApp(), exceptionMsg, Toast.LENGTH_SHORT).show();
    }
}
