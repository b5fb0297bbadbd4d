/*
 * Requests a time value and passes the outcome to a listener. When the wrapper reports success,
 * onSuccess receives its Long data; otherwise onError receives the wrapper's message. On failure,
 * onError receives the exception message. The Disposable is ignored, and callbacks run on
 * whichever thread the Observable emits on.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class GetCurrentTimeModel {

    public void getCurrentTime(GetCurrentTimeListener listener) {
        MyOpenRequestManager.getInstance().getCurrentTime().subscribe(new Observer<GardevikResult<Long>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GardevikResult<Long> booleanGardevikResult) {
                if (booleanGardevikResult.isSuccess()) {
                    // The value is passed as a boxed Long without unboxing, so no null check
                    // happens here.
                    listener.onSuccess(booleanGardevikResult.getData());
                } else {
                    listener.onError(booleanGardevikResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // getMessage() can be null.
                listener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public interface GetCurrentTimeListener {

        void onSuccess(Long currentTime);

        void onError(String msg);

    }
}
