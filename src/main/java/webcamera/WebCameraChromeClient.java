package webcamera;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gardevik.glm.mobileattendance.web.WebViewChromeClient;
import com.gardevik.glm.mobileattendance.web.tencent.TencentWebViewBaseActivity;

/**
 * The e-sign page's file input: a video input is the face check (front camera), anything else a
 * plain recording. The activity checks the camera permission first and then calls back
 * openCamera or openCameraForVerify.
 */
public class WebCameraChromeClient extends WebChromeClient {
    private final TencentWebViewBaseActivity activity;

    public WebCameraChromeClient(TencentWebViewBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        WebCameraManager.getInstance().setPendingCallback(filePathCallback);
        boolean verify = false;
        for (String type : params.getAcceptTypes()) {
            verify |= type != null && type.contains("video");
        }
        activity.checkCameraPermission(!verify, verify);
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        WebViewChromeClient.askUser(activity, request);
    }

    public void openCamera() {
        WebCameraManager.getInstance().startRecord(activity, false);
    }

    public void openCameraForVerify(boolean isTencentVerify) {
        WebCameraManager.getInstance().startRecord(activity, isTencentVerify);
    }
}
