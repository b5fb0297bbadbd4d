package com.gardevik.glm.mobileattendance.web.tencent;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;
import com.gardevik.glm.mobile.mobile_http_api.https.https_mode.FindDetailAckResponse;

import od.h_2;

public class TencentSignStatusQuery {
    public void querySignStatus(String businessid, String businessCode, TencentWebViewBaseActivity.VerifyCallback callback) {
        MyOpenRequestManager.getInstance().findDetailAck(businessid, businessCode)
                .a(new h_2<GardevikResult<FindDetailAckResponse>>() {
                    @Override
                    public void onSubscribe(sd.b_2 d) {
                    }

                    @Override
                    public void onNext(GardevikResult<FindDetailAckResponse> response) {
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
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
