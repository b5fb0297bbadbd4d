/*
 * Builds OkHttp clients for the app's HTTP calls: a plain one with full body logging and a signed
 * one that adds appid, sign and ts headers. Both clients use the same timeouts and start with
 * RequestInterceptor. Each then appends any extra interceptors registered through the add methods.
 * A singleton holds those extra lists, and each getter builds a new client from them, so
 * interceptors must be registered before the client is requested.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.net.Interceptor.RequestInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import signing.SignUtils;
import logging.Logger;

public class OkHttpManager {


    /**
     * Used in seconds for the connect, read and write timeouts alike.
     */
    private static final int TIME_OUT = 15;//超时时间,s

    /**
     * Created on the first add and null until then, which the getters check.
     */
    private List<Interceptor> interceptors;

    /**
     * Added with addNetworkInterceptor, so these run per network exchange rather than once per
     * call.
     */
    private List<Interceptor> networkInterceptors;


    private static final String TAG = "netlog";

    public static OkHttpManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addInterceptor(Interceptor interceptor) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        }
        this.interceptors.add(interceptor);
    }

    public void addNetworkInterceptor(Interceptor interceptor) {
        if (this.networkInterceptors == null) {
            this.networkInterceptors = new ArrayList<>();
        }
        this.networkInterceptors.add(interceptor);
    }

    public OkHttpClient getOkHttp() {
        // Application interceptors run in the order added. RequestInterceptor comes first, so this
        // logger sees and prints the headers it set, with the token value redacted.
        HttpLoggingInterceptor bodyLogging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        bodyLogging.redactHeader("x-glm-access-token");
        // With retryOnConnectionFailure(false), a failed connection surfaces as an error instead
        // of being retried.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(bodyLogging);

        // Extra interceptors go after the built-in ones, so they see the request with its headers
        // already added.
        if (this.interceptors != null && !this.interceptors.isEmpty()) {
            for (Interceptor interceptor : this.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        if (this.networkInterceptors != null && !this.networkInterceptors.isEmpty()) {
            for (Interceptor interceptor : this.networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        return builder.build();
    }


    public OkHttpClient getOkHttpSign() {
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.HEADERS;
        // Logs headers only, not bodies, and sends the output through the app Logger under the
        // netlog tag.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.d(TAG, message);
            }
        });
        logging.setLevel(logLevel);
        logging.redactHeader("x-glm-access-token");

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor())
                .addInterceptor(logging).addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Environment values are read on each request, so a switched environment
                        // also applies to clients already built.
                        String appid = EnvironmentManager.INSTANCE().getEnvironment().getApp_id();
                        String secret = EnvironmentManager.INSTANCE().getEnvironment().getSecret();
                        // ts is milliseconds since the epoch and is made fresh for each request,
                        // so the sign differs on every call.
                        String ts = System.currentTimeMillis() + "";
                        // The secret wraps the string on both ends. For example, appid a1, ts 1000
                        // and secret s give sappida1ts1000s, which SignUtils then signs.
                        String preSign = secret + "appid" + appid + "ts" + ts + secret;
                        String sign = SignUtils.sign(preSign);

                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("appid", appid)
                                .header("sign", sign)
                                .header("ts", ts);

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });


        if (this.interceptors != null && !this.interceptors.isEmpty()) {
            for (Interceptor interceptor : this.interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        if (this.networkInterceptors != null && !this.networkInterceptors.isEmpty()) {
            for (Interceptor interceptor : this.networkInterceptors) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        return builder.build();
    }

    /**
     * The holder defers creating the singleton until getInstance first touches it, and class
     * initialization runs that creation only once, even across threads.
     */
    private static class Holder {
        public static final OkHttpManager INSTANCE = new OkHttpManager();
    }
}
