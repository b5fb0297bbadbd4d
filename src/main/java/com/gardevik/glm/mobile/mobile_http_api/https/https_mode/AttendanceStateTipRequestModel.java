/*
 * Requests attendance-state tips for a project and turns the RxJava result into listener calls.
 * When the wrapper reports success, onSuccess receives its data list; otherwise onError receives
 * its message. On a transport or parsing failure, onError receives the exception message. The
 * Disposable is ignored, so the request cannot be cancelled from here, and callbacks run on
 * whichever thread the returned Observable emits on.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.https.base.GardevikResult;

import java.util.List;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public class AttendanceStateTipRequestModel {

    public void getAttendanceStateTip(String projectId, GetAttendanceStateTipListener listener) {
        MyOpenRequestManager.getInstance().getAttendanceStateTip(projectId).subscribe(new Observer<GardevikResult<List<AttendanceStateTipResponse>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(GardevikResult<List<AttendanceStateTipResponse>> listGardevikResult) {
                // isSuccess() alone picks the branch; getData() is passed on exactly as returned.
                if (listGardevikResult.isSuccess()) {
                    listener.onSuccess(listGardevikResult.getData());
                } else {
                    listener.onError(listGardevikResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // getMessage() can be null, so listeners must accept a null msg.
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
