/*
 * Parses a JSON command into face-detection data and then opens the face liveness screen with it.
 * loadData must run before actionNew, because actionNew reads the JSData it stored. An empty
 * command leaves the previously stored data unchanged, and action(Object) does nothing.
 */
package com.gardevik.glm.mobileattendance.js.option;

import android.app.Activity;
import android.text.TextUtils;

import com.gardevik.glm.mobile.app_part.js.BaseJSTask;
import com.gardevik.glm.mobile.app_part.js.JSData;
import com.gardevik.glm.mobile.app_part.utils.GsonUtils;
import com.gardevik.glm.mobile.mobile_http_api.js.model.OpenFaceDetectData;
import com.gardevik.glm.mobileattendance.activity.faceDetected.FaceLivenessDetectActivity;
import com.google.gson.reflect.TypeToken;

public class OpenFaceDetect extends BaseJSTask<OpenFaceDetectData> {

    public static final String KEY = "openFaceDetect";

    @Override
    public void action(Object activity) {

    }

    @Override
    public void actionNew(Activity activity, boolean isNeedFace) {
        // The parsed payload is passed on without any null or address check, and isNeedFace is
        // forwarded unchanged.
        OpenFaceDetectData openFaceDetectData = getJsData().getData();
        FaceLivenessDetectActivity.startFaceDetect(activity,openFaceDetectData,isNeedFace);
    }

    @Override
    public void loadData(String command) {
        if (!TextUtils.isEmpty(command)) {
            // The anonymous TypeToken subclass keeps the generic type JSData<OpenFaceDetectData>
            // at runtime, so Gson builds the nested payload object instead of a raw map.
            JSData<OpenFaceDetectData> jsData = GsonUtils.fromJson(command, new TypeToken<JSData<OpenFaceDetectData>>() {
            }.getType());
            setJsData(jsData);
        }
    }
}
