/*
 * Asks the backend through MyOpenRequestManager.findDetailAck whether the e-signature for one
 * business record is finished, and turns each reply into a VerifyCallback outcome. The request
 * starts when subscribed. Each emitted reply or stream error leads to one callback call, and
 * nothing here disposes or cancels the subscription.
 */
package com.gardevik.glm.mobileattendance.web.tencent;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.FindDetailAckResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class TencentSignStatusQuery {
    public void querySignStatus(String businessid, String businessCode, TencentWebViewBaseActivity.VerifyCallback callback) {
        MyOpenRequestManager.getInstance().findDetailAck(businessid, businessCode)
                .subscribe(new Observer<GardevikResult<FindDetailAckResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GardevikResult<FindDetailAckResponse> response) {
                        // Only an ack status of exactly 1 counts as success. A failed result
                        // passes the server message through, and a missing data body or any other
                        // status gets a fixed message, so status 0 reaches onError with the
                        // not-finished text.
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                if (response.getData().getAckTencentStatus() == 1) {
                                    callback.onSuccess();
                                } else {
                                    callback.onError("腾讯电子签没有完成");
                                }
                            } else {
                                callback.onError("data 为空");
                            }
                        } else {
                            callback.onError(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stream errors reach the same onError as business failures, so callers
                        // handle both alike; the message passed is null when the throwable carries
                        // none.
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
