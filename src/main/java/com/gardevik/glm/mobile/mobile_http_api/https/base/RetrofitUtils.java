/*
 * Factory methods that each build a new OkHttp client for one kind of call. Every factory starts
 * from getUnsafeOkHttpClient, adds a header-level logging interceptor that writes to the "netlog"
 * tag, and then adds its own interceptors: signed app-id headers, the project's request and token
 * interceptors, a fixed access-token header, or a response body that reports progress.
 * Interceptors added with addInterceptor run in the order they are added. Because the logging one
 * is always first, it sees each request before the later interceptors change it. No client is
 * cached, so each call returns a separate client.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.base;

import com.gardevik.glm.mobile.mobile_http_api.net.Interceptor.RequestInterceptor;
import com.gardevik.glm.mobile.mobile_http_api.net.Interceptor.RequestInterceptorCompany;
import com.gardevik.glm.mobile.mobile_http_api.net.Interceptor.TokenInterceptor;

import java.io.IOException;

import logging.Logger;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import signing.SignUtils;

public class RetrofitUtils {
    private static String time = "";
    private static final String TAG = "netlog";
    /**
     * Every request gets appid, ts and sign headers, and a new timestamp and signature are
     * computed each time a request passes through this interceptor.
     */
    public static OkHttpClient getOkHttpClient(String APP_ID, String APP_SECRET) {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        // HEADERS level logs request and response lines and headers but no bodies, sending each
        // message to the project Logger.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.info(TAG, message);
            }
        });
        // 设置日志级别
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.addInterceptor(loggingInterceptor);
        //设置请求头拦截
        httpClientBuilder.addInterceptor(new Interceptor() {
            // Runs after the logging interceptor, so the headers set here are missing from its
            // output; the line that logs request.headers() covers them.
            @Override
            public Response intercept(Chain chain) throws IOException {

                String appid = APP_ID;
                // ts is the current time in milliseconds as a decimal string, and the same string
                // is both signed and sent.
                String ts = System.currentTimeMillis() + "";
                // The signed text is the secret, the literal "appid", the app id, the literal
                // "ts", the timestamp and the secret again, joined without separators. For app id
                // "A1" and ts "1000" it is secret + "appidA1ts1000" + secret. The secret itself
                // goes into no header.
                String sign = SignUtils.sign(APP_SECRET + "appid" + appid + "ts" + ts + APP_SECRET);
                // header() replaces any existing value with the same name instead of adding a
                // second one.
                Request request = chain.request()
                        .newBuilder()
                        .header("appid", appid)
                        .header("sign", sign)
                        .header("ts", ts)
                        .build();
                Logger.info(TAG, "header->{"+request.headers().toString()+"}");
                return chain.proceed(request);
            }
        });
        return httpClientBuilder.build();
    }

    /**
     * RequestInterceptor runs before TokenInterceptor on the way out, and both run after logging.
     */
    public static OkHttpClient getOkHttpClientNormal() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.info(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.addInterceptor(loggingInterceptor);

        httpClientBuilder.addInterceptor(new RequestInterceptor());

        httpClientBuilder.addInterceptor(new TokenInterceptor());
        return httpClientBuilder.build();
    }

    /**
     * Same chain as getOkHttpClientNormal, except that RequestInterceptorCompany takes the place
     * of RequestInterceptor.
     */
    public static OkHttpClient getOkHttpClientNormalCompany() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.info(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.addInterceptor(loggingInterceptor);

        httpClientBuilder.addInterceptor(new RequestInterceptorCompany());

        httpClientBuilder.addInterceptor(new TokenInterceptor());
        return httpClientBuilder.build();
    }

    /**
     * The token is captured when the client is built, so a changed token needs a new client. It
     * must be non-null, because OkHttp rejects a null header value when the request is rebuilt.
     */
    public static OkHttpClient getOkHttpClientUploadFile(String h5LoginToken) {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.info(TAG, message);
            }
        });
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.addInterceptor(loggingInterceptor);
        //设置请求头拦截
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder()
                        .header("x-glm-access-token", h5LoginToken)
                        .build();
                return chain.proceed(request);
            }
        });
        return httpClientBuilder.build();
    }

    /**
     * Progress is reported while the caller reads the response body, not while the request is
     * sent, so nothing is reported until the body is consumed.
     */
    public static OkHttpClient getOkHttpClientWithProgress(ProgressResponseListener uiProgressResponseListener) {
        //设置Logger的日志级别
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.HEADERS;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.info(TAG, message);
            }
        });
        //设置Http日志拦截器的基本级别
        loggingInterceptor.setLevel(level);
        //定制OkHttp
        OkHttpClient.Builder httpClientBuilder = getUnsafeOkHttpClient().newBuilder();
        httpClientBuilder.addInterceptor(loggingInterceptor);
        //新建网络连接拦截器
        okhttp3.Interceptor networkInterceptor = new okhttp3.Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Proceeds first and then replaces only the body; the status, headers and other
                // parts of the original response stay the same.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), uiProgressResponseListener))
                        .build();
            }
        };

        //OkHttp进行添加拦截器loggingInterceptor
        httpClientBuilder.addInterceptor(networkInterceptor).build();
        return httpClientBuilder.build();
    }

    /**
     * Each factory calls this once, so each returned client has its own connection pool and
     * dispatcher instead of sharing them with the other factories.
     */
    private static OkHttpClient getUnsafeOkHttpClient() {
        // 使用系统默认的证书校验与主机名校验
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }
}
