/*
 * Bridges a page's file chooser and the camera app. WebCameraChromeClient parks the page's
 * callback here and starts a recording. The activity then forwards its result to
 * handleActivityResult, which answers the page once and drops the callback.
 */
package webcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import logging.Logger;

/**
 * The e-sign page's camera: holds the page's pending file request and answers it with the
 * recording the camera app returns (request 17), or with nothing when cancelled.
 */
public class WebCameraManager {
    private static final String TAG = "WebCameraManager";
    public static final int REQUEST_VIDEO = 17;
    /**
     * One shared instance, so the callback stored by the chrome client is the one the activity's
     * result reaches.
     */
    private static final WebCameraManager INSTANCE = new WebCameraManager();
    private ValueCallback<Uri[]> pendingCallback;

    public static WebCameraManager getInstance() {
        return INSTANCE;
    }

    public void setupWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        Logger.debug(TAG, "setupWebView " + context.getPackageName());
    }

    void setPendingCallback(ValueCallback<Uri[]> callback) {
        // Answers any older request with null first, so only one request is open at a time and
        // none is left waiting.
        cancelPendingRequest();
        pendingCallback = callback;
    }

    /** Starts the camera app recording; front camera when asked. */
    void startRecord(Activity activity, boolean frontCamera) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the camera app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (frontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        activity.startActivityForResult(intent, REQUEST_VIDEO);
    }

    public void cancelPendingRequest() {
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(null);
            pendingCallback = null;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with nothing pending, are ignored, so every activity
        // result can be forwarded here.
        if (requestCode != REQUEST_VIDEO || pendingCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // RESULT_OK with a returned URI answers with that single URI; a cancel or a missing URI
        // answers null.
        pendingCallback.onReceiveValue(resultCode == Activity.RESULT_OK && uri != null ? new Uri[]{uri} : null);
        pendingCallback = null;
    }
}
