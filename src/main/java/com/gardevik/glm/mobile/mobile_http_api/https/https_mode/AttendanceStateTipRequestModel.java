package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;

import java.util.List;

import od.h_2;

import sd.b_2;

public class AttendanceStateTipRequestModel {

    /**
     * Each response ends in exactly one listener call. Transport failures pass e.getMessage(),
     * which can be null.
     */
    public void getAttendanceStateTip(String projectId, GetAttendanceStateTipListener listener) {
        MyOpenRequestManager.getInstance().getAttendanceStateTip(projectId).a(new h_2<GardevikResult<List<AttendanceStateTipResponse>>>() {
            @Override
            public void onSubscribe(b_2 d) {

            }

            @Override
            public void onNext(GardevikResult<List<AttendanceStateTipResponse>> listGardevikResult) {
                // An unsuccessful result goes to onError with the server message, not to onSuccess
                // with empty data.
                if (listGardevikResult.isSuccess()) {
                    listener.onSuccess(listGardevikResult.getData());
                } else {
                    listener.onError(listGardevikResult.getMessage());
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


    public interface GetAttendanceStateTipListener {

        void onSuccess(List<AttendanceStateTipResponse> list);

        void onError(String msg);

    }
}
