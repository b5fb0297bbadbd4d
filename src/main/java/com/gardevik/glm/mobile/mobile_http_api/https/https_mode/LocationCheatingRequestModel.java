/*
 * Sends a location-cheating report and reports the outcome to a listener that carries no payload.
 * onSuccess fires when the response says it succeeded. onError receives the response message or,
 * on a transport failure, the exception message.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class LocationCheatingRequestModel {


    public void locationCheating(LocationCheatingBody body, LocationCheatingRequestModelListener listener) {
        // The Disposable is ignored, so the request cannot be cancelled, and callbacks run on
        // whichever thread the Observable emits on.
        MyOpenRequestManager.getInstance().locationCheating(body).subscribe(new Observer<LocationCheatingResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LocationCheatingResponse locationCheatingResponse) {
                // The response type is checked directly here, not through GardevikResult as in the
                // other models.
                if (locationCheatingResponse.isSuccess()) {
                    listener.onSuccess();
                } else {
                    listener.onError(locationCheatingResponse.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public interface LocationCheatingRequestModelListener {

        void onSuccess();

        /**
         * errorInfo can be null when the throwable or the response has no message.
         */
        void onError(String errorInfo);
    }
}
