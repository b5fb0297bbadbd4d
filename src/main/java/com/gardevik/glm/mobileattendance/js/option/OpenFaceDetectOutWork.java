/*
 * Parses a JSON command into face-detection data the same way as the plain face task. Before
 * opening the liveness screen, it checks that a payload exists and that it carries a non-empty
 * address; if not, it shows an error toast instead. loadData must run first. On either error path
 * the activity given to actionNew is cast to WebViewActivity.
 */
package com.gardevik.glm.mobileattendance.js.option;

import android.app.Activity;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;
import com.gardevik.glm.mobile.app_part.js.JSData;
import com.gardevik.glm.mobile.app_part.utils.GsonUtils;
import com.gardevik.glm.mobile.mobile_http_api.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;
import com.gardevik.glm.mobileattendance.web.WebViewActivity;
import com.google.gson.reflect.TypeToken;

public class OpenFaceDetectOutWork extends BaseJSTask<OpenFaceDetectData> {

    public static final String KEY = "openFaceDetectOutWork";
    @Override
    public void action(Object activity) {

    }

    @Override
    public void actionNew(Activity activity, boolean isNeedFace) {
        // A command parsed without a data object ends up here and only gets the generic data-error
        // toast.
        if (getJsData().getData() != null) {
            // A null or empty address shows a message that no location was obtained, so the face
            // screen opens only once a location is present.
            if (TextUtils.isEmpty(getJsData().getData().getAddress())) {
                ((WebViewActivity) activity).showToastError("没有获取到位置信息，无法外勤打卡");
            } else {
                FaceLivenessDetectActivity.startFaceDetect(activity, getJsData().getData(),isNeedFace);
            }
        } else {
            ((WebViewActivity) activity).showToastError("数据异常");
        }
    }

    @Override
    public void loadData(String s) {
        if (!TextUtils.isEmpty(s)) {
            JSData<OpenFaceDetectData> jsData = GsonUtils.fromJson(s, new TypeToken<JSData<OpenFaceDetectData>>() {
            }.getType());
            setJsData(jsData);
        }
    }
}
