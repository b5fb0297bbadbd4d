/*
 * Wraps PermissionBuilder requests in custom dialogs: each request method chains an explanation
 * dialog before the system request, a settings-redirect dialog for the forward-to-settings case,
 * and a final result reported through PermissionCallback. The dialog fields and the fade animator
 * live on the instance and are shared across calls. Each callback therefore first dismisses the
 * dialogs its own method can have opened, then shows its new one. The three methods differ only in
 * the explanation dialog used and, for the once-only variant, in showing it a single time per
 * call.
 */
package com.permissionx.guolindev.base_model;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import permission.PermissionBuilder;

import java.util.List;

public class BasePermissionModel {
    public static final String TAG = "BasePermissionModel";
    //各手机品牌
    public static final String HUAWEI = "huawei";
    public static final String VIVO = "vivo";
    public static final String XIAOMI = "xiaomi";
    public static final String OPPO = "oppo";
    public static final String HONOR = "honor";
    public static final String MEIZU = "meizu";
    /**
     * Explanation dialog for requestDIYPermission and requestDIYPermissionOnlyOnce, kept so later
     * callbacks and later calls can dismiss it.
     */
    PermissionDialog customDialog;
    /**
     * Settings-redirect dialog shared by all three request methods.
     */
    JumpPermissionDialog customDialogtwo;
    /**
     * Explanation dialog used only by requestDIYPermissionNew.
     */
    PopupPermissionDialog paopaoCustomDialog;

    /**
     * Holds the fade of the most recent explanation dialog; each new dialog replaces it.
     */
    private ObjectAnimator fadeInAnimator;

    /**
     * finalCancle is passed straight to showRequestReasonDialog as its second argument; the title
     * and content strings fill the explanation dialog, and the jump content fills the settings
     * dialog.
     */
    public void requestDIYPermission(boolean finalCancle, AppCompatActivity fragmentActivity, List<String> permissons,
                                     String permissions_title, String permissions_content,
                                     String permissions_jump_content, final PermissionCallback permissionCallback) {

        PermissionBuilder.with(fragmentActivity).permissions(permissons).explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    customDialog = new PermissionDialog(fragmentActivity, permissions_title, permissions_content, "直接授权", "取消", deniedList);
                    // The window background is made transparent and the content starts at alpha 0,
                    // so the dialog stays invisible for the 500 ms start delay and then fades in
                    // over 300 ms; setting alpha first keeps it from showing at full opacity
                    // during the delay.
                    customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    final View contentView = customDialog.findViewById(android.R.id.content);
                    contentView.setAlpha(0f);
                    fadeInAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
                    fadeInAnimator.setDuration(300);
                    fadeInAnimator.setStartDelay(500);
                    fadeInAnimator.start();
                    scope.showRequestReasonDialog(customDialog, finalCancle);
                })
                .onForwardToSettings((forwardScope, deniedList) -> {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    customDialogtwo = new JumpPermissionDialog(fragmentActivity, permissions_jump_content, "跳转授权", "取消", deniedList);
                    forwardScope.showForwardToSettingsDialog(customDialogtwo);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    if (allGranted) {
                        permissionCallback.onSuccess();
                    } else {
                        permissionCallback.onFailure("您拒绝了如下权限：" + deniedList);
                    }
                });
    }

    /**
     * Same flow as requestDIYPermission, but the explanation is a PopupPermissionDialog that also
     * receives the image resource and the H5_title list.
     */
    public void requestDIYPermissionNew(boolean finalCancle, AppCompatActivity fragmentActivity,
                                        int img, List<String> permissons,
                                        String permissions_title,
                                        List<String> H5_title,
                                        String permissions_jump_content, final PermissionCallback permissionCallback) {

        PermissionBuilder.with(fragmentActivity).permissions(permissons).explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    if (paopaoCustomDialog != null) {
                        paopaoCustomDialog.dismiss();
                    }
                    paopaoCustomDialog = new PopupPermissionDialog(fragmentActivity, permissions_title, img, H5_title, "直接授权", "取消", deniedList);
                    paopaoCustomDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    final View contentView = paopaoCustomDialog.findViewById(android.R.id.content);
                    contentView.setAlpha(0f);
                    fadeInAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
                    fadeInAnimator.setDuration(300);
                    fadeInAnimator.setStartDelay(500);
                    fadeInAnimator.start();
                    scope.showRequestReasonDialog(paopaoCustomDialog, finalCancle);
                })
                .onForwardToSettings((forwardScope, deniedList) -> {
                    if (paopaoCustomDialog != null) {
                        paopaoCustomDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    customDialogtwo = new JumpPermissionDialog(fragmentActivity, permissions_jump_content, "跳转授权", "取消", deniedList);
                    forwardScope.showForwardToSettingsDialog(customDialogtwo);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (paopaoCustomDialog != null) {
                        paopaoCustomDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    if (allGranted) {
                        permissionCallback.onSuccess();
                    } else {
                        permissionCallback.onFailure("您拒绝了如下权限：" + deniedList);
                    }
                });
    }


    /**
     * Flag for requestDIYPermissionOnlyOnce, reset at the start of each call; being a field, it is
     * shared by every pending once-only chain on this instance.
     */
    private boolean needDeny = false;

    public void requestDIYPermissionOnlyOnce(boolean finalCancle, AppCompatActivity fragmentActivity, List<String> permissons,
                                             String permissions_title, String permissions_content,
                                             String permissions_jump_content, final PermissionCallback permissionCallback) {
        needDeny = false;
        PermissionBuilder.with(fragmentActivity).permissions(permissons).explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                    // After the first explanation in this call, later explanation callbacks only
                    // close open dialogs and show no new one.
                    if (needDeny) {
                        if (customDialogtwo != null) {
                            customDialogtwo.dismiss();
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                    } else {
                        if (customDialogtwo != null) {
                            customDialogtwo.dismiss();
                        }
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        customDialog = new PermissionDialog(fragmentActivity, permissions_title, permissions_content, "直接授权", "取消", deniedList);
                        customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        final View contentView = customDialog.findViewById(android.R.id.content);
                        contentView.setAlpha(0f);
                        fadeInAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
                        fadeInAnimator.setDuration(300);
                        fadeInAnimator.setStartDelay(500);
                        fadeInAnimator.start();
                        scope.showRequestReasonDialog(customDialog, finalCancle);
                        // Set after showing, so only the first explanation callback of the call
                        // displays a dialog.
                        needDeny = true;
                    }
                })
                .onForwardToSettings((forwardScope, deniedList) -> {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    customDialogtwo = new JumpPermissionDialog(fragmentActivity, permissions_jump_content, "跳转授权", "取消", deniedList);
                    forwardScope.showForwardToSettingsDialog(customDialogtwo);
                })
                .request((allGranted, grantedList, deniedList) -> {
                    if (customDialog != null) {
                        customDialog.dismiss();
                    }
                    if (customDialogtwo != null) {
                        customDialogtwo.dismiss();
                    }
                    if (allGranted) {
                        permissionCallback.onSuccess();
                    } else {
                        permissionCallback.onFailure("您拒绝了如下权限：" + deniedList);
                    }
                });
    }

    /**
     * Each completed request chain calls exactly one of these; onFailure gets a fixed prefix
     * followed by the denied permissions.
     */
    public interface PermissionCallback {
        void onSuccess();

        void onFailure(String reason);
    }


}
