/*
 * Wraps two MyOpenRequestManager calls, one for the MQTT access settings and one for an MQTT token
 * refresh. Each subscribes an inline Observer to the returned observable and turns the wrapped
 * result into a call on a caller-supplied listener. A result counts as success only when isSuccess
 * is true and its data is present; any other result, or a stream error, goes to the listener's
 * onError with a message. The Disposable is not kept, so nothing here cancels a request in flight.
 * No scheduler is set here, so the listener runs on whatever thread the observable emits on.
 */
package com.gardevik.glm.mobile.no_feeling_attendance.service.mqttmodel;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.AccessServiceResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostAccessServiceBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostRefreshTokenBody;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.RefreshTokenResponse;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * MQTT access settings (/glm/iot/app/init) and MQTT token refresh, reported to listeners.
 */
public class MQTTHttpConfigRequestModel {

    public interface GetAccessServiceListener {
        void onSuccess(AccessServiceResponse response);

        void onError(String errorMsg);
    }

    public interface GetMQTTRefreshTokenListener {
        void onSuccess(String token, long expiresIn);

        void onError(String errorMsg);
    }

    public void getAccessService(PostAccessServiceBody body, GetAccessServiceListener listener) {
        MyOpenRequestManager.getInstance().getAccessService(body).subscribe(new Observer<GardevikResult<AccessServiceResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(GardevikResult<AccessServiceResponse> result) {
                // A success flag with null data is treated as failure, so onSuccess never receives
                // null.
                if (result.isSuccess() && result.getData() != null) {
                    listener.onSuccess(result.getData());
                } else {
                    listener.onError(result.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport and parsing failures arrive here, and Throwable.getMessage may be
                // null, so the listener can get a null message.
                listener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void getRefreshToken(PostRefreshTokenBody body, GetMQTTRefreshTokenListener listener) {
        MyOpenRequestManager.getInstance().getRefreshToken(body).subscribe(new Observer<GardevikResult<List<RefreshTokenResponse>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(GardevikResult<List<RefreshTokenResponse>> result) {
                // Only the first entry of the token list is used. An empty list counts as failure
                // even when the server flags success.
                if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty()) {
                    RefreshTokenResponse token = result.getData().get(0);
                    listener.onSuccess(token.getToken(), token.getExpireTime());
                } else {
                    listener.onError(result.getMessage());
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
}
