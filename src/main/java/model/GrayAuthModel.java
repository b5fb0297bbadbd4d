/*
 * Sends a gray-authorization request through MyOpenRequestManager and turns the reply into a
 * yes/no answer or an error message for the callback.
 */
package model;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.GrayAuthResponse;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.PostGrayAuthBody;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Asks the open service whether a gray-rollout item (e.g. no-feeling BLE / GPS) is enabled.
 */
public class GrayAuthModel {

    public interface GrayAuthCallback {
        void onResult(boolean isEnabled);

        void onError(String errorMsg);
    }

    public void check(PostGrayAuthBody body, GrayAuthCallback callback) {
        // No schedulers are set here, so the callbacks arrive on whatever thread the returned
        // observable emits on.
        MyOpenRequestManager.getInstance().getGrayAuthService(body).subscribe(new Observer<GrayAuthResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(GrayAuthResponse response) {
                if (response.isSuccess()) {
                    // Only a data value of TRUE counts as enabled; null or false gives false.
                    callback.onResult(Boolean.TRUE.equals(response.getData()));
                } else {
                    // A response the server marks as unsuccessful goes to onError with its
                    // message, not to onResult(false).
                    callback.onError(response.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
