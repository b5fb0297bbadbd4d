// Stand-in for the Baidu face UI's com.baidu.idl.face.platform.ui.FaceLivenessActivity (closed SDK,
// customized faceplatform-ui): a camera preview that hands the first frame after each (re)start back
// through onLivenessCompletion as a base64 JPEG; no frame within the time limit reports a timeout.
// It does no face or action detection.
package com.baidu.idl.face.platform.ui;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.gardevik.glm.mobile.app_part.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FaceLivenessActivity extends AppCompatActivity implements VolumeUtils.VolumeCallback {

    private static final String TAG = "FaceLivenessActivity";
    /** Time allowed for a frame after the preview starts or detection is reset. */
    public static final long DETECT_TIMEOUT_MS = 20000;

    /** 1 = front camera, 0 = back camera. */
    public static int currentCameraType = 1;

    protected boolean mIsCompletion = false;
    protected boolean needChangeCamerea = false;
    protected boolean isSingleMovement = true;
    protected boolean isNeedLiveDetectedAction = true;
    protected String currentLevel;
    protected BroadcastReceiver mVolumeReceiver;
    protected TextView mTipsTopView;

    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mDetecting = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mDetecting = false;
            onLivenessCompletion(isNeedLiveDetectedAction ? FaceStatusEnum.Error_LivenessTimeout
                    : FaceStatusEnum.Error_DetectTimeout, "检测超时", null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preOnCreate();
        super.onCreate(savedInstanceState);
        initChangeCamera();
        initSingleMovement();
        setContentView(R.layout.activity_face_liveness);
        mTipsTopView = findViewById(R.id.liveness_top_tips);
        mSurfaceView = findViewById(R.id.liveness_surface);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                attachPreview(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void preOnCreate() {
    }

    public void initChangeCamera() {
    }

    protected void initSingleMovement() {
    }

    /** Opens the camera (once) and starts detection. */
    protected void startPreview() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(findCameraId());
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed: " + e.getMessage());
            return;
        }
        mCamera.setPreviewCallback(this::onPreviewFrame);
        attachPreview(mSurfaceView.getHolder());
        mDetecting = true;
        restartTimeout();
    }

    protected void stopPreview() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Detection waits after a completion until this is called. */
    public void resetFaceDetect(boolean isShowTip) {
        mIsCompletion = false;
        mDetecting = true;
        if (mCamera != null) {
            restartTimeout();
        }
    }

    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
    }

    @Override
    public void volumeChanged() {
    }

    protected Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void onResume() {
        // Unlike the Baidu activity, whose onResume registers the volume receiver and starts the
        // preview, this one does neither, so the camera opens only when startPreview is called.
        super.onResume();
    }

    @Override
    public void onStop() {
        stopPreview();
        VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver);
        mVolumeReceiver = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopPreview();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void restartTimeout() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, DETECT_TIMEOUT_MS);
    }

    private void attachPreview(SurfaceHolder holder) {
        if (mCamera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview failed: " + e.getMessage());
        }
    }

    private int findCameraId() {
        int facing = currentCameraType == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Any frame of full NV21 size counts as a success here, with no face or liveness check; the
     * Baidu SDK reports OK only after a detected face passes its actions.
     */
    private void onPreviewFrame(byte[] data, Camera camera) {
        if (mIsCompletion || !mDetecting || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (data.length < size.width * size.height * 3 / 2) {
            return;
        }
        mHandler.removeCallbacks(mTimeoutRunnable);
        mDetecting = false;
        mIsCompletion = true;
        HashMap<String, String> images = new HashMap<>();
        images.put("bestImage0", frameToBase64Jpeg(data, size.width, size.height));
        onLivenessCompletion(FaceStatusEnum.OK, "检测成功", images);
    }

    /** NV21 preview frame to a base64 JPEG. */
    private static String frameToBase64Jpeg(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int c = Math.max(luma, 0) * 1192;
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value >> 10, 0), 255);
    }
}
