/*
 * Turns a web page's file input into a native pick. The WebView hands over a callback through
 * onShowFileChooser or an openFileChooser variant, the callback is kept in uploadFiles or
 * uploadFile, and openCamera opens either the PictureSelector gallery for images or the system
 * video recorder. The hosting activity must pass its results into onActivityResult, which matches
 * the request code, applies a 5 MB limit to a returned data URI, and answers whichever callback is
 * pending before clearing it. Picked images reach a multi-file input as FileProvider content URIs
 * built in onActivityResultAboveL, and a cancelled result answers the page with null.
 */
package com.gardevik.glm.mobileattendance.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.gardevik.glm.mobileattendance.utils.FileUtils;
import com.gardevik.glm.mobileattendance.utils.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * 处理网页中 <input type="file" /> 的文件选择（图片、视频）
 * uploadFile,uploadFiles 用于把选取的文件回传给网页
 */

public class MWebChromeClient extends WebChromeClient {
    private static final String TAG = "MWebChromeClient";
    private Activity mActivity;
    /**
     * Request code for the image gallery; it and VIDEO_REQUEST must stay distinct so
     * onActivityResult can tell which launch returned.
     */
    private static final int PHOTO_REQUEST = 34;
    /**
     * <input type="file" />
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * <input type="file" />（多文件）
     */
    private ValueCallback<Uri[]> uploadFiles;
    private Uri imageUri;

    /**
     * The activity is used to start pickers and show toasts, and its results must be forwarded to
     * onActivityResult, because WebChromeClient receives none itself.
     */
    public MWebChromeClient(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 获取网页标题
     *
     * @param view
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * @param view
     * @param newProgress
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    /**
     * 询问用户后才授予网页请求的权限
     *
     * @param request
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        WebViewChromeClient.askUser(mActivity, request);
    }

    /**
     * 处理 <input type="file" />
     *
     * @param uploadMsg 用于设置读取 web 中 file 的值
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Only stores the callback; this variant opens no picker.
        this.uploadFile = uploadMsg;
    }

    /**
     * 注意，该方法只有在 <input type='file' /> 点击的时候才会触发
     *
     * @param uploadMsg   用于设置读取 web 中 file 的值
     * @param acceptType 选择文件的类型，如图片 image/*
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.uploadFile = uploadMsg;
        openCamera(acceptType);
    }

    /**
     * @param uploadMsg
     * @param acceptType
     * @param capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        // The capture hint is not used, so the picker depends on acceptType alone.
        this.uploadFile = uploadMsg;
        openCamera(acceptType);
    }

    /**
     * 一个input可以选取多个文件
     *
     * @param mWebView    WebView，它将要再此WebView中显示当前网页
     * @param filePathCallback 用于设置读取 web 中 file 的值
     * @param fileChooserParams   input里定义的属性，用于定义选择类型
     * @return true
     */
    @Override
    public boolean onShowFileChooser(WebView mWebView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        //主要在这个方法中获取 input 定义的类型，然后转到 openCamera 调用追踪 onActivityResultAboveL 方法
        this.uploadFiles = filePathCallback;

        String[] allowTypes = fileChooserParams.getAcceptTypes();
        for (int i = 0; i < allowTypes.length; i++) {
            if (allowTypes[i].contains("image") || allowTypes[i].contains("video")) {
                openCamera(allowTypes[i]);
                return true;
            }
        }
        // No usable type was found, so the page is answered with null at once instead of waiting
        // for a result that will never arrive.
        filePathCallback.onReceiveValue(null);
        this.uploadFiles = null;
        return true;
    }

    private static final int VIDEO_REQUEST = 0x11;

    private void openCamera(String type) {
        // The image branch is tested first, so a type containing both words opens the gallery, and
        // a type containing neither starts nothing.
        if (type.contains("image")) {
            // Gallery-only picker with up to 3 images, a 2-column grid and no preview; its result
            // comes back with PHOTO_REQUEST.
            PictureSelector.create(mActivity).openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(3)
                    .isPreviewImage(false)
                    .imageSpanCount(2)
                    .forResult(PHOTO_REQUEST);
        } else if (type.contains("video")) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 1 asks the recorder for high quality, and the duration limit is in seconds,
            // so recording stops at 2 seconds.
            intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2);
            intent.putExtra("autofocus", true);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            // Started on the activity, so the result reaches the activity first and must be
            // forwarded here with VIDEO_REQUEST.
            mActivity.startActivityForResult(intent, VIDEO_REQUEST);
        }
    }

    /**
     * Only OK and CANCELED results are handled; for OK the request code picks the branch, and each
     * branch that answers a callback then sets it to null so that it is used only once.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_REQUEST) {
                // A result that arrives with no pending callback is dropped.
                if (uploadFile == null && uploadFiles == null) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                if (result != null) {
                    // The limit is 5242880 bytes, which is 5 × 1024 × 1024; a 6,000,000-byte file
                    // shows the toast, and every pending callback receives null.
                    long mediaFileSize = FileUtils.getFileLengthByUri(mActivity, result);
                    // 文件不能大于 5M
                    if (mediaFileSize > 5242880L) {
                        Toast.makeText(mActivity, "您选择的文件不能大于5M,请重新选择", Toast.LENGTH_SHORT).show();
                        cancelUploads();
                        return;
                    }
                }
                // The multi-file callback takes precedence and is filled from the picker's own
                // result list rather than from the single data URI.
                if (uploadFiles != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else {
                    if (uploadFile != null) {
                        uploadFile.onReceiveValue(result);
                        uploadFile = null;
                    }
                }
            } else if (requestCode == VIDEO_REQUEST) {
                // Both callbacks get the same recorded video URI; the multi-file one wraps it in a
                // one-element array, which holds null if the recorder returned no data.
                if (uploadFile != null) {
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                            : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                            : intent.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelUploads();
        }
    }

    // Answers the page's pending file input with nothing.
    private void cancelUploads() {
        if (uploadFile != null) {
            uploadFile.onReceiveValue(null);
            uploadFile = null;
        }
        if (uploadFiles != null) {
            uploadFiles.onReceiveValue(null);
            uploadFiles = null;
        }
    }

    /**
     * Builds the Uri array for a multi-file input from the PictureSelector result and answers
     * uploadFiles once.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PHOTO_REQUEST || uploadFiles == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        // 以图片选择器的结果为准
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(intent);
        // The delivered array has exactly one entry per picked item, so 3 picks give the page 3
        // content URIs, whatever the intent's data or clip data held.
        results = new Uri[result.size()];
        for (int i = 0; i < result.size(); i++) {
            String path;
            // From Android Q the picker's Q copy path is used, below it the plain path;
            // FileProvider wraps both, and it throws IllegalArgumentException if a file lies
            // outside the paths configured for that authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = "com.gardevik.glm.mobileattendance.install";
                results[i] = FileProvider.getUriForFile(mActivity,
                        path, new File(result.get(i).getAndroidQToPath()));
            } else {
                path = "com.gardevik.glm.mobileattendance.install";
                results[i] = FileProvider.getUriForFile(mActivity,
                        path, new File(result.get(i).getPath()));
            }
        }
        uploadFiles.onReceiveValue(results);
        uploadFiles = null;
    }
}
