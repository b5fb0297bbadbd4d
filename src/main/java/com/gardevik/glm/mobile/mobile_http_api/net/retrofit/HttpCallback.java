package com.gardevik.glm.mobile.mobile_http_api.net.retrofit;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.Logger;

/**
 * Observer for one request: onNext hands the value to onSuccess; errors are logged.
 */
public abstract class HttpCallback<T> implements Observer<T> {
    private static final String TAG = "HttpCallback";

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        Logger.e(TAG, "" + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
