/*
 * Creates Retrofit service proxies and caches them per base URL, so repeated getService calls for
 * the same host reuse one ApiService object. The no-argument getService uses AppConfig.MYAPIHOST
 * and falls back to the host held by EnvironmentManager when that is empty.
 */
package com.gardevik.glm.mobileattendance.net.retrofit;

import com.gardevik.glm.mobileattendance.common.AppConfig;
import com.gardevik.glm.mobileattendance.environment.EnvironmentManager;
import com.gardevik.glm.mobileattendance.net.ApiService;
import com.gardevik.glm.mobileattendance.net.convert.JsonConverterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ServiceManager {
    private static final Map<String, Object> mServiceMap = new ConcurrentHashMap<>();


    public static ApiService getService() {
        if (AppConfig.MYAPIHOST.equals("")) {
            return getService(EnvironmentManager.INSTANCE().getHost(), ApiService.class);
        } else {
            return getService(AppConfig.MYAPIHOST, ApiService.class);
        }
    }


    public static <T> T getService(String baseUrl, Class<T> serviceClass) {
        // Lookup and insert run under one class lock, so two threads cannot both create a proxy
        // for the same URL. The cache is keyed by base URL only, so the object stored for a URL is
        // the one built for the first class requested with it.
        synchronized (ServiceManager.class) {
            Object service = mServiceMap.get(baseUrl);
            if (service == null) {
                service = getRetrofit(baseUrl).create(serviceClass);
                mServiceMap.put(baseUrl, service);
            }
            return (T) service;
        }
    }


    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpManager.getInstance().getOkHttp())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
