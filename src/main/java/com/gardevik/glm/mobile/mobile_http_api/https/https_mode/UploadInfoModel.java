/*
 * Uploads an info body and reports only whether it worked. onSuccess carries no data; onError
 * receives the wrapper's message or the exception message. The Disposable is ignored, and
 * callbacks run on whichever thread the Observable emits on.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class UploadInfoModel {

    public void uploadInfo(PostUploadInfoBody body, UploadInfoListener listener) {
        MyOpenRequestManager.getInstance().uploadInfo(body).subscribe(new Observer<GardevikResult<UploadInfoResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GardevikResult<UploadInfoResponse> uploadInfoResponse) {
                if (uploadInfoResponse.isSuccess()) {
                    // The UploadInfoResponse inside the wrapper is dropped; only the success flag
                    // is used.
                    listener.onSuccess();
                } else {
                    listener.onError(uploadInfoResponse.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // getMessage() can be null, so errorInfo may be null.
                listener.onError(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    public interface UploadInfoListener {

        void onSuccess();

        void onError(String errorInfo);
    }
}
