/*
 * Creates and caches Retrofit service proxies per base URL in two families. Normal services use
 * one client and company services use another, and both use the JSON converter and the RxJava2
 * call adapter. The getters check the cache under a class-wide lock and build a Retrofit only on a
 * miss. cleanCache empties the cache so the next call rebuilds.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.RetrofitUtils;
import com.gardevik.glm.mobile.mobile_http_api.net.ApiService;
import com.gardevik.glm.mobile.mobile_http_api.net.convert.JsonConverterFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;

public class ServiceManager {

    /**
     * Keys are the base URL for normal services and the base URL plus #company for company ones,
     * and values are the created proxies.
     */
    private static final Map<String, Object> mServiceMap = new ConcurrentHashMap<>();


    /**
     * Empties both families at once, so each later getter call creates a new Retrofit and service.
     */
    public static void cleanCache() {
        if (mServiceMap != null) mServiceMap.clear();
    }

    public static Retrofit getRetrofit(String baseUrl) {
        // A new Retrofit is built on every call, and only the getService methods cache what it
        // creates.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(RetrofitUtils.getOkHttpClientNormal())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }



    public static Retrofit getRetrofitCompany(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(RetrofitUtils.getOkHttpClientNormalCompany())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 配置路由等配置的ApiService
     */
    public static ApiService getService() {
        // The host is read on each call, so after a host change this resolves to a different cache
        // entry.
        return getService(EnvironmentManager.INSTANCE().getHost(), ApiService.class);
    }



    public static ApiService getServiceCompany() {
        return getServiceCompany(EnvironmentManager.INSTANCE().getHost(), ApiService.class);
    }


    public static <T> T getService(String baseUrl, Class<T> clazz) {
        synchronized (ServiceManager.class) {
            // The key is baseUrl alone; getServiceCompany keys its clients apart. A later call with
            // the same URL returns the cached object whatever clazz is asked for, and the unchecked
            // cast then fails at the caller on a mismatch.
            Object service = mServiceMap.get(baseUrl);
            if (service == null) {
                service = getRetrofit(baseUrl).create(clazz);
                mServiceMap.put(baseUrl, service);
            }
            //noinspection unchecked
            return (T) service;
        }
    }

    public static <T> T getServiceCompany(String baseUrl, Class<T> clazz) {
        synchronized (ServiceManager.class) {
            // The #company suffix keeps this entry apart from a normal service for the same URL.
            Object service = mServiceMap.get(baseUrl + "#company");
            if (service == null) {
                service = getRetrofitCompany(baseUrl).create(clazz);
                mServiceMap.put(baseUrl + "#company", service);
            }
            //noinspection unchecked
            return (T) service;
        }
    }
}
