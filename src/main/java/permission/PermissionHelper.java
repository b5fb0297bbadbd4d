/*
 * Wraps two permission prompts behind one callback shape. The camera request passes a one-item
 * permission list and three texts to BasePermissionModel and relays its outcome: a title, the
 * caller's reason, and a go-to-settings text shown after a refusal. The auto-start request shows a
 * confirm dialog and opens the system setting on consent. Both report through PermissionCallback,
 * so a caller picks the overload by argument order alone.
 */
package permission;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevik.glm.mobile.app_part.utils.DialogUtil;
import com.gardevik.glm.mobile.app_part.utils.StartUpUtil;
import com.permissionx.guolindev.base_model.BasePermissionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission requests that are not a screen of the guide: the camera for face screens, and the
 * auto-start setting.
 */
public class PermissionHelper {

    /**
     * One model per helper, reused by every camera request made through it.
     */
    private final BasePermissionModel permissionModel = new BasePermissionModel();

    /**
     * Asks for the camera, explaining why with the given text.
     */
    public void requestPermission(AppCompatActivity activity, String content, final PermissionCallback callback) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissionModel.requestDIYPermission(false, activity, permissions, "相机权限使用说明", content,
                "由于您拒绝相机权限，导致软件无法正常使用，需要跳转到系统设置中开启",
                new BasePermissionModel.PermissionCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(String reason) {
                        // Relays the model's outcome; a failure reason is passed on unchanged as
                        // onError's message.
                        callback.onError(reason);
                    }
                });
    }

    /**
     * Shows the given text and, on consent, opens the auto-start setting.
     */
    public void requestPermission(String content, final AppCompatActivity activity, final PermissionCallback callback) {
        DialogUtil.showISureQuitDialog(activity, "自启动权限", content, "取消", "跳转授权",
                new DialogUtil.ISureQuitDialogClickListener() {
                    @Override
                    public void onSure() {
                        DialogUtil.hideISureQuitDialog();
                        StartUpUtil.startToAutoStartSetting(activity);
                        // Success here means the user agreed and the setting screen was opened;
                        // nothing checks whether auto-start was actually enabled.
                        callback.onSuccess();
                    }

                    @Override
                    public void onQuit() {
                        DialogUtil.hideISureQuitDialog();
                        callback.onError("自启动权限获取失败");
                    }
                });
    }

    public interface PermissionCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

    /**
     * Both sub-interfaces add no methods, so a value of any of the three types is accepted where
     * PermissionCallback is asked for.
     */
    public interface Callback extends PermissionCallback {
    }

    public interface ResultCallback extends PermissionCallback {
    }
}
