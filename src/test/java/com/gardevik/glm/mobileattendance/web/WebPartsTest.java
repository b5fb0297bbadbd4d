/*
 * Robolectric tests of the web shell's native parts: the watermark camera, the file chooser and
 * the e-sign screen. Each is driven through the JavaScript bridge or the WebView's
 * WebChromeClient, and the test then reads the last JavaScript the shell evaluated. Opening the
 * shell and reaching the bridge and that JavaScript go through the helpers in WebShellTest. Three
 * nested shadows, switched on only for the camera test through @Config, make the emulated camera
 * open a session, deliver a frame and carry JPEG bytes. await alternates real sleeps with looper
 * time so camera, compressor and HTTP threads can finish.
 */
package com.gardevik.glm.mobileattendance.web;

import static com.gardevik.glm.mobileattendance.web.WebShellTest.bridge;
import static com.gardevik.glm.mobileattendance.web.WebShellTest.lastJs;
import static com.gardevik.glm.mobileattendance.web.WebShellTest.openShell;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.https.MyOpenRequestManager;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;
import com.gardevik.glm.mobileattendance.web.tencent.TencentWebViewActivity;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The shell's watermark camera, file chooser and e-sign page. */
@RunWith(RobolectricTestRunner.class)
public class WebPartsTest {

    /** Runs the UI thread while background threads (camera, compressor, HTTP) work, until done or 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms real sleep plus 50 ms looper time. It returns
        // silently when time runs out, so each caller asserts its condition afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    @Config(shadows = {CameraWithoutHandler.class, Shutter.class, JpegFrame.class})
    public void waterCameraSendsTheCompressedPhotoAsBase64() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One front camera with id "1" is registered with a single 64x48 output size, the same
        // size as the JPEG that JpegFrame supplies.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(64, 48)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        WebViewActivity shell = openShell();
        View camera = shell.findViewById(R.id.water_camera_container);
        // The phone's compositor gives the preview its surface; Robolectric draws none.
        ((TextureView) camera.findViewById(R.id.texture_view)).setSurfaceTexture(new SurfaceTexture(0));

        // The payload sets the overlay's top margin and the base info that is shown. The name text
        // view is checked against its workerName below.
        String show = "{\"topMargin\":0.1,\"text\":{\"baseInfo\":{\"workerName\":\"张三\",\"date\":\"2024-05-01\"}}}";
        bridge(shell).openWaterCamera(show);
        // Opening is asynchronous, so the test waits until the container turns visible before
        // opening the camera a second time.
        await(() -> camera.getVisibility() == View.VISIBLE);
        // Showing it again reopens the camera in place of the first, which leaves no thread behind.
        long cameraThreads = cameraThreads();
        bridge(shell).openWaterCamera(show);
        ShadowLooper.idleMainLooper();
        assertEquals(cameraThreads, cameraThreads());
        assertEquals("张三", ((TextView) camera.findViewById(R.id.name_text)).getText().toString());
        View shoot = camera.findViewById(R.id.capture_button);
        // The click is repeated each round until the button turns disabled, which the test takes
        // as the sign that a capture began.
        await(() -> {
            shoot.performClick();
            return !shoot.isEnabled();
        });
        await(() -> lastJs(shell) != null && lastJs(shell).contains("receiveWaterCameraImage"));
        // base64 of a JPEG starts with /9j/ (FF D8 FF).
        assertTrue(lastJs(shell), lastJs(shell).startsWith("javascript:receiveWaterCameraImage({\"imageBase64\":\"data:image/jpeg;base64,/9j/"));
        // The page gets the compressed file itself, not a larger re-encoding of it.
        byte[] saved = Files.readAllBytes(new File(app.getFilesDir(), "waterCamera/water_camera_photo.jpg").toPath());
        // The whole Base64 of the saved file must sit between "base64," and the closing quote.
        // This checks that the page receives those exact bytes.
        assertTrue(lastJs(shell).contains("base64," + Base64.getEncoder().encodeToString(saved) + "\""));
    }

    private static long cameraThreads() {
        // Counts live threads named CameraBackground. The reopen check compares this count before
        // and after a second open.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CameraBackground")).count();
    }

    @Test
    public void fileChooserHandsThePickedImageAndTheCapturedVideoToThePage() {
        // Media read permissions are granted up front so the chooser goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebViewActivity shell = openShell();
        WebView web = shell.findViewById(R.id.webview);
        AtomicReference<Uri[]> input = new AtomicReference<>();
        // PictureSelector drops an open within 600 ms of the clock's start as a double tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The selector's own screen must be one the manifest declares.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An image accept type must start the picker library's own activity, and the next started
        // intent is checked for it.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input::set, accepting("image/*"));
        ShadowLooper.idleMainLooper();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        // Manifest checking is switched off again, so later intents such as the video capture do
        // not have to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        File picked = new File(shell.getFilesDir(), "picked.jpg");
        LocalMedia media = LocalMedia.generateLocalMedia(picked.getPath(), "image/jpeg");
        media.setRealPath(picked.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        assertEquals("content://" + shell.getPackageName() + ".install/files/picked.jpg", input.get()[0].toString());

        // A video accept type starts ACTION_VIDEO_CAPTURE, and the URI returned in the result data
        // must reach the page unchanged.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, input::set, accepting("video/*"));
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(shell).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(shell).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, input.get());

        // A type with no picker is answered at once, so the page's file input still works.
        boolean[] answered = new boolean[1];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answered[0] = uris == null, accepting("application/pdf"));
        ShadowLooper.idleMainLooper();
        assertTrue(answered[0]);
    }

    @Test
    public void eSignPollsTheStatusUntilSignedAndThePageGetsTheResult() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            SpUtils.putString("envHost", server.baseUrl());
            MyOpenRequestManager.getInstance().init();
            WebViewActivity shell = openShell();
            // The sign request names a sign URL on the local backend and the id S1, whose status
            // the test changes later.
            bridge(shell).goToTencentSign("{\"signUrl\":\"" + server.baseUrl() + "/sign\",\"signId\":\"S1\",\"businessCode\":\"salary\"}");
            ShadowLooper.idleMainLooper();
            Intent open = shadowOf(shell).getNextStartedActivity();
            // The sign screen is built from the exact intent the shell started, so it receives the
            // shell's extras.
            TencentWebViewActivity sign = Robolectric.buildActivity(TencentWebViewActivity.class, open).setup().get();
            // The page's face check gets the camera only once the user allows it.
            boolean[] granted = new boolean[1];
            WebView page = sign.findViewById(R.id.main_webview);
            shadowOf(page).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(server.baseUrl()); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { granted[0] = true; }
                public void deny() { }
            });
            // The page's camera request stays ungranted until the positive button of the dialog it
            // raised is pressed.
            assertFalse(granted[0]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(granted[0]);

            // 3 s of looper time and 1.5 s of real time pass while S1 is unsigned, and the screen
            // must still be open and polling.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            assertFalse("unsigned: keeps polling", sign.isFinishing());
            // Once the backend reports S1 as signed, 5 s of looper time and then await give the
            // poll time to see it and finish the screen.
            server.state().setSignStatus("S1", 1);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            await(sign::isFinishing);
            assertTrue(sign.isFinishing());

            // The sign screen's result code and intent are handed back to the shell, which must
            // evaluate a success callback on the page.
            shadowOf(shell).receiveResult(open, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
            ShadowLooper.idleMainLooper();
            assertEquals("javascript:receiveTencentSignMsg({\"success\":true})", lastJs(shell));
        } finally {
            BackendServer.stop();
        }
    }

    /**
     * Builds chooser params for a single MIME type in single-file open mode, with capture off and
     * no title, filename hint or intent, so each call varies only in the accepted type.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** Camera2 answers a session's callbacks on the calling thread's looper when no handler is given. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class CameraWithoutHandler extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws android.hardware.camera2.CameraAccessException {
            // When no handler is given, callbacks go to a Handler on the calling thread's looper.
            // On a thread without a looper, myLooper() returns null and this constructor throws.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A still capture puts one frame into each target surface, as the camera does. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Shutter extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Locking and posting a canvas on each target surface sends one frame into each,
            // including the image reader's surface.
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            // The value returned is the capture's sequence id.
            return 1;
        }
    }

    /** The reader's frame carries a JPEG, as a camera's JPEG stream does. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegFrame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Each call compresses a blank 64x48 bitmap at quality 90, so the reader's frame holds
            // real JPEG bytes.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            // JPEG data comes as a single plane. The strides are 0 because the bytes are
            // compressed, and each getBuffer call wraps a fresh copy of the array.
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg.toByteArray()); }
            }};
        }
    }
}
