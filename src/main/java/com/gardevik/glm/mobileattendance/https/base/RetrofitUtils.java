/*
 * Builds OkHttpClient instances, creating a new one on every call and caching none, that differ
 * only in the extra interceptor objects attached beside a HEADERS-level logging interceptor. One
 * variant signs each request with an app id, a millisecond timestamp and a SignUtils result
 * computed at send time. Another carries a fixed upload token, two defer to RequestInterceptor or
 * RequestInterceptorCompany together with TokenInterceptor, and one wraps each response body in
 * ProgressResponseBody so a listener hears about download progress as the body is read.
 */
package com.gardevik.glm.mobileattendance.https.base;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.gardevik.glm.mobileattendance.net.Interceptor.RequestInterceptor;
import com.gardevik.glm.mobileattendance.net.Interceptor.RequestInterceptorCompany;
import com.gardevik.glm.mobileattendance.net.Interceptor.TokenInterceptor;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;
import sign.SignUtils;
import logging.Logger;

/**
 * Factories for OkHttpClient instances. Each one starts from getUnsafeOkHttpClient() and logs at
 * HEADERS level through Logger.
 */
public class RetrofitUtils {

    /**
     * Shared by every client's logger, so all network log lines can be filtered under one tag.
     */
    private static final String TAG = "netlog";
    private static String time = "";

    /**
     * @param APP_ID     appId
     * @param APP_SECRET secret
     * @return 设置Okhttp Client参数
     */
    public static OkHttpClient getOkHttpClient(final String APP_ID, final String APP_SECRET) {
        // 日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        // At HEADERS level the logged lines cover request and response lines and headers, but not
        // bodies.
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.a(loggingInterceptor);
        httpClientBuilder.a(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                String appId = APP_ID;
                // Taken inside intercept, so the timestamp and its signature are recomputed for
                // every request rather than fixed when the client is built.
                String currentTime = System.currentTimeMillis() + "";
                String appSecret = APP_SECRET;
                // With secret "S", app id "A" and time 123, the string is "SappidAts123S": the
                // secret at both ends, with each name followed by its value in between.
                String signStr = appSecret + "appid" + appId + "ts" + currentTime + appSecret;
                String signStrResult = SignUtils.sign(signStr);
                Request original = chain.request();
                // The original request is left as is; the copy uses the same currentTime that went
                // into the signed string, so the sent timestamp and the signed one match.
                Request request = original.newBuilder()
                        .c("appid", appId)
                        .c("sign", signStrResult)
                        .c("ts", currentTime)
                        .build();
                Logger.log(TAG, "header->{" + request.d().toString() + "}");
                // Only the rebuilt copy continues down the chain.
                return chain.proceed(request);
            }
        });
        // APP_ID and APP_SECRET are captured by the interceptor, so they stay fixed for this
        // client's lifetime; other credentials need another call to this factory.
        return httpClientBuilder.build();
    }

    /**
     * 正常网络请求
     */
    public static OkHttpClient getOkHttpClientNormal() {
        // 日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.a(loggingInterceptor);

        // This line is the only difference from getOkHttpClientNormalCompany, which uses
        // RequestInterceptorCompany here; both then attach a fresh TokenInterceptor.
        httpClientBuilder.a(new RequestInterceptor());
        httpClientBuilder.a(new TokenInterceptor());
        return httpClientBuilder.build();
    }

    /**
     * Built the same way as getOkHttpClientNormal, except that RequestInterceptorCompany takes the
     * place of RequestInterceptor.
     */
    public static OkHttpClient getOkHttpClientNormalCompany() {
        // 日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.a(loggingInterceptor);

        httpClientBuilder.a(new RequestInterceptorCompany());
        // A new TokenInterceptor instance is created per client, so no interceptor state is shared
        // between clients built by these factories.
        httpClientBuilder.a(new TokenInterceptor());
        return httpClientBuilder.build();
    }

    /**
     * 上传文件
     *
     * @param h5LoginToken token
     * @return 设置Okhttp Client参数
     */
    public static OkHttpClient getOkHttpClientUploadFile(final String h5LoginToken) {
        // 日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.a(loggingInterceptor);
        // h5LoginToken is captured when the client is built, so a changed token needs a new client
        // from this factory.
        httpClientBuilder.a(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .c("x-glm-access-token", h5LoginToken)
                        .build();
                return chain.proceed(request);
            }
        });
        return httpClientBuilder.build();
    }

    /**
     * 进度回调的接口
     */
    public static OkHttpClient getOkHttpClientWithProgress(final ProgressResponseListener progressListener) {
        // 日志显示级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.log(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.a(loggingInterceptor);
        httpClientBuilder

                .a(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The request passes through unchanged and only the response is altered
                        // after proceed returns, so progress is reported later, as the caller
                        // consumes the body, not during the network call.
                        Response originalResponse = chain.proceed(chain.request());
                        //包装响应体并返回
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                                .build();
                    }

                })
                .build();
        // The listener is fixed for this client's lifetime; a different listener needs another
        // client.
        return httpClientBuilder.build();
    }

    /**
     * Builds a client from an untouched default builder; every factory above copies its settings
     * through newBuilder and never uses it directly.
     */
    private static OkHttpClient getUnsafeOkHttpClient() {
        // Default TLS settings: server certificates and host names are verified
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        return okHttpClient;
    }
}
