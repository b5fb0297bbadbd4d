package com.gardevik.glm.mobileattendance.web;

import ac.i_2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.idl.face.platform.ui.R;
import com.gardevik.glm.mobile.app_part.utils.GlideEngine;

import file.FileUriUtils;

import hc.l_2;

import java.io.File;
import java.util.ArrayList;

import logging.Logger;

import pc.f_2;

public class WebViewChromeClient extends WebChromeClient {
    ValueCallback<Uri[]> filePathCallback;
    WebViewActivity activity;
    PermissionModel permissionModel;
    pc.c_2 pictureConfig;

    public WebViewChromeClient(WebViewActivity context, PermissionModel permissionModel) {
        this.activity = context;
        this.permissionModel = permissionModel;
    }

    /**
     * 配置PictureSelector的样式
     */
    private pc.c_2 createPictureConfig() {
        if (pictureConfig == null) {
            pictureConfig = new pc.c_2();
            //自定义PictureSelector的顶部样式
            f_2 titleStyle = new f_2();
            titleStyle.y(50);
            titleStyle.v(130);
            titleStyle.w(40);
            titleStyle.u(true);
            titleStyle.x(R.drawable.gardevik_back);
            pictureConfig.h(titleStyle);
            //设置底部的显示样式
            pc.b_2 bottomStyle = new pc.b_2();
            bottomStyle.x(130);
            bottomStyle.z(40);
            bottomStyle.w(40);
            bottomStyle.y(40);
            pictureConfig.f(bottomStyle);
            //设置每个照片item的样式
            pc.e_2 itemStyle = new pc.e_2();
            itemStyle.c0(40);
            itemStyle.b0(40);
            pictureConfig.g(itemStyle);
        }
        return pictureConfig;
    }

    private void requestMediaPermission(String acceptType) {
        activity.runOnUiThread(new PermissionRequestTask(this, acceptType));
    }

    /**
     * 调用系统（拍视频或者开相册)
     */
    final void openChooser(String acceptTypes) {

        if (acceptTypes.contains("image")) {
            i_2.a(activity)//绑定Activity
                    .c(bc.d_2.c()) //选择文件的类型
                    .c(GlideEngine.createGlideEngine())
                    .g(100 * 1024 * 1024L)
                    .b(false)
                    .d(2)
                    .f(1)
                    .h(createPictureConfig())
                    .a(new l_2<fc.a_2>() {
                        @Override
                        public void a(ArrayList<fc.a_2> result) {
                            Uri[] resultUris = new Uri[result.size()];
                            for (int i = 0; i < result.size(); i++) {
                                fc.a_2 localMedia = result.get(i);

                                Logger.error("MWebChromeClient", "返回了32 " + localMedia.w());
                                Uri uri = FileUriUtils.fromFile(activity, new File(localMedia.z()));
                                resultUris[i] = uri;
                            }
                            filePathCallback.onReceiveValue(resultUris);
                            filePathCallback = null;
                        }

                        @Override
                        public void onCancel() {
                            Logger.error("MWebChromeClient", "返回了4");
                            filePathCallback.onReceiveValue(null);
                        }
                    });
        } else if (acceptTypes.contains("video")) {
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
        request.grant(request.getResources());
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
        this.filePathCallback = valueCallback;

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        for (int i = 0; i < acceptTypes.length; i++) {
            requestMediaPermission(acceptTypes[i]);
        }
        return true;
    }

}
