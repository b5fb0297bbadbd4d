/*
 * Supplies a reusable transformer that subscribes an Observable on the IO scheduler and delivers
 * its results on the Android main thread.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * 统一的线程调度转换，减少代码量
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        return new ObservableTransformer<T, T>() {

            @Override
            public ObservableSource<T> apply(Observable<T> observable) {
                // Apply it with compose() so both schedulers are set in one place for each call
                // chain.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }

        };
    }
}
