/*
 * Asks for the camera permission through BasePermissionModel.requestDIYPermission and passes the
 * outcome to the caller as a PermissionResult. Each request refills the shared permission list
 * with only CAMERA and supplies three fixed dialog texts. A denial becomes onError with a fixed
 * message, and a grant becomes onSuccess.
 */
package com.gardevik.glm.mobile.app_part.view;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;

import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印相机拍照权限申请类
 */

public class WaterCameraPermissionModel extends BasePermissionModel {
    private static final String TAG = "WaterCameraPermissionModel";
    /**
     * The list is reused across requests, so each request clears it before adding CAMERA. Without
     * the clear, repeated calls would build up duplicate entries.
     */
    private List<String> cameraPermission;

    public WaterCameraPermissionModel(){
        cameraPermission = new ArrayList<>();
    }
    public void requestCameraPermission(AppCompatActivity baseActivity, final PermissionResult permissionResult){
        cameraPermission.clear();
        cameraPermission.add(Manifest.permission.CAMERA);
        // Passes false as the first flag, then the activity, the single-entry list and three fixed
        // prompt texts.
        requestDIYPermission(false,baseActivity,cameraPermission,"\u76f8\u673a\u6743\u9650\u4f7f\u7528\u8bf4\u660e","\u9700\u8981\u83b7\u53d6\u76f8\u673a\u6743\u9650\uff0c\u8fdb\u884c\u6c34\u5370\u76f8\u673a\u62cd\u7167\uff0c\u5efa\u8bae\u9009\u62e9\"\u4ec5\u5728\u4f7f\u7528\u4e2d\u5141\u8bb8\"","\u7531\u4e8e\u60a8\u62d2\u7edd\u76f8\u673a\u6743\u9650\uff0c\u5bfc\u81f4\u8f6f\u4ef6\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u9700\u8981\u8df3\u8f6c\u5230\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5f00\u542f", new BasePermissionModel.PermissionCallback() {
            @Override
            public void onFailure(String text) {
                // The failure text from the base model is ignored, and a fixed message is reported
                // in its place.
                permissionResult.onError("\u60a8\u62d2\u7edd\u4e86\n<\u76f8\u673a\u6743\u9650>\n");
            }

            @Override
            public void onSuccess() {
                permissionResult.onSuccess();
            }
        });
    }

    /**
     * The caller implements this callback, and exactly one of its methods runs for each request
     * outcome.
     */
    public interface PermissionResult{

        void onError(String text);
        //权限同意了
        void onSuccess();
    }
}
