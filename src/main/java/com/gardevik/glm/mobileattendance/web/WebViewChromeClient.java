/*
 * Serves file-input and device-permission requests from the loaded page. onShowFileChooser keeps
 * the page's callback, picks the first accept type that mentions image or video, and posts a
 * PermissionRequestTask. That task ends in openChooser on success, or in a null answer to the page
 * on refusal. Images come from a single-pick PictureSelector gallery and go back to the page as
 * URIs; video starts the system capture activity instead. Page requests for device resources such
 * as camera or microphone go through a confirm dialog.
 */
package com.gardevik.glm.mobileattendance.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.utils.GlideEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

import file.FileUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import logging.Logger;

public class WebViewChromeClient extends WebChromeClient {
    /**
     * The page's pending chooser callback. It is set in onShowFileChooser and read here and by
     * PermissionResultCallback. It is cleared after images are delivered or when no accept type
     * matches.
     */
    ValueCallback<Uri[]> filePathCallback;
    WebViewActivity activity;
    PermissionModel permissionModel;
    /**
     * Built once by createPictureConfig and then reused for every gallery opening.
     */
    PictureSelectorStyle pictureConfig;

    public WebViewChromeClient(WebViewActivity context, PermissionModel permissionModel) {
        this.activity = context;
        this.permissionModel = permissionModel;
    }

    /**
     * 配置PictureSelector的样式
     */
    private PictureSelectorStyle createPictureConfig() {
        // The style is built only on the first call; later calls return the same cached object.
        if (pictureConfig == null) {
            pictureConfig = new PictureSelectorStyle();
            //自定义PictureSelector的顶部样式
            TitleBarStyle titleStyle = new TitleBarStyle();
            titleStyle.setTitleTextSize(50);
            titleStyle.setTitleBarHeight(130);
            titleStyle.setTitleCancelTextSize(40);
            titleStyle.setDisplayTitleBarLine(true);
            titleStyle.setTitleLeftBackResource(R.drawable.gardevik_back);
            pictureConfig.setTitleBarStyle(titleStyle);
            //设置底部的显示样式
            BottomNavBarStyle bottomStyle = new BottomNavBarStyle();
            bottomStyle.setBottomNarBarHeight(130);
            bottomStyle.setBottomSelectNumTextSize(40);
            bottomStyle.setBottomPreviewNormalTextSize(40);
            bottomStyle.setBottomOriginalTextSize(40);
            pictureConfig.setBottomBarStyle(bottomStyle);
            //设置每个照片item的样式
            SelectMainStyle itemStyle = new SelectMainStyle();
            itemStyle.setSelectTextSize(40);
            itemStyle.setSelectNormalTextSize(40);
            pictureConfig.setSelectMainStyle(itemStyle);
        }
        return pictureConfig;
    }

    private void requestMediaPermission(String acceptType) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it.
        activity.runOnUiThread(new PermissionRequestTask(this, acceptType));
    }

    /**
     * 调用系统（拍视频或者开相册)
     */
    final void openChooser(String acceptTypes) {

        if (acceptTypes.contains("image")) {
            // Single pick, two grid columns, no preview, and a size cap of 100 * 1024 * 1024 =
            // 104,857,600.
            PictureSelector.create(activity)//绑定Activity
                    .openGallery(SelectMimeType.ofImage()) //选择文件的类型
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setSelectMaxFileSize(100 * 1024 * 1024L)
                    .isPreviewImage(false)
                    .setImageSpanCount(2)
                    .setMaxSelectNum(1)
                    .setSelectorUIStyle(createPictureConfig())
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // One URI per picked item, built from its real path through
                            // FileUriUtils. An empty result gives an empty array.
                            Uri[] resultUris = new Uri[result.size()];
                            for (int i = 0; i < result.size(); i++) {
                                LocalMedia localMedia = result.get(i);

                                Logger.error("MWebChromeClient", "返回了32 " + localMedia.getPath());
                                Uri uri = FileUriUtils.fromFile(activity, new File(localMedia.getRealPath()));
                                resultUris[i] = uri;
                            }
                            // The callback is dropped after use, so a later result cannot be sent
                            // through the same callback twice.
                            filePathCallback.onReceiveValue(resultUris);
                            filePathCallback = null;
                        }

                        @Override
                        public void onCancel() {
                            Logger.error("MWebChromeClient", "返回了4");
                            // A cancelled pick answers the page with null.
                            filePathCallback.onReceiveValue(null);
                        }
                    });
        } else if (acceptTypes.contains("video")) {
            // The capture extras ask for quality 1, a 2-second limit and the front camera. The
            // result returns to the activity under request code 17, not to this class, so the page
            // callback is not answered on this path.
            Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //录制视频质量，范围：0-1
            i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            //录制时长，单位：秒
            i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2);
            //相机自动对焦
            i.putExtra("autofocus", true);
            // 指定前置摄像头
            i.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            i.putExtra("android.intent.extras.CAMERA_FACING", 1);
            activity.startActivityForResult(i, 17);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @TargetApi(21)
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Delegates to the static askUser so the same dialog can be used without an instance.
        askUser(activity, request);
    }

    /**
     * 询问用户是否允许该页面使用所请求的资源
     */
    @TargetApi(21)
    public static void askUser(Activity activity, final PermissionRequest request) {
        // The dialog lists the origin and the requested resources. OK grants every requested
        // resource, and both Cancel and dismissal deny, so each way of closing the dialog answers
        // the request.
        new AlertDialog.Builder(activity)
                .setMessage(request.getOrigin() + "\n" + Arrays.toString(request.getResources()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.deny();
                    }
                })
                .show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    /**
     * 选择文件时申请文件访问权限
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        Logger.error("MWebChromeClient", "返回了5 ");
        // Stored first because the permission result may arrive later, on another path, through
        // PermissionResultCallback.
        this.filePathCallback = valueCallback;

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        for (int i = 0; i < acceptTypes.length; i++) {
            if (acceptTypes[i].contains("image") || acceptTypes[i].contains("video")) {
                requestMediaPermission(acceptTypes[i]);
                return true;
            }
        }
        // With no image or video type, or an empty type list, the page is answered with null right
        // away and the stored callback is cleared.
        valueCallback.onReceiveValue(null);
        this.filePathCallback = null;
        return true;
    }

}
