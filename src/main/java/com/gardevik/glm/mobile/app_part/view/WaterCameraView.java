/*
 * Shows a front-camera preview under a text overlay and turns one still capture into a JPEG Base64
 * data URI for a listener. The flow starts with checkRequestPermissionThenShow, which asks for
 * camera permission and, on success, calls show(). show() sets the top margin, fills in the text
 * and opens the camera once the TextureView surface exists. openCamera picks a front camera and
 * sizes, creates the ImageReader and a background thread, then opens the device; stateCallback
 * builds the repeating preview session. A capture lands in the ImageReader, and processImage
 * mirrors, rotates, saves, compresses and encodes it before posting the result to the main thread.
 * isCapturing is shared between the main and background threads to allow one capture at a time,
 * and closeCamera tears everything down before each reopen and on hide, onPause and onDestroy.
 */
package com.gardevik.glm.mobile.app_part.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;

import compress.CompressListener;
import compress.ImageCompressor;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.app_part.view.adapter.DynamicInfoAdapter;
import com.gardevik.glm.mobile.app_part.view.model.WaterCameraTextInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import json.JsonUtils;
import logging.Logger;

/**
 * 拍照View
 * 1. 调用checkRequestPermissionThenShow()先判断是否已有相机权限，如无先申请权限;
 * 2. 如上一步显示申请权限失败则调用hide()隐藏相机;
 * 3. 如上一步显示申请权限成功则显示相机显示,申请权限方法里调用过了，这里不用单独调用。/
 * 4. 在 onResume/onPause 中调用配套方法.
 */
public class WaterCameraView extends FrameLayout {
    private static final String TAG = "WaterCameraView";
    private static final int CAMERA_REQUEST_CODE = 1001;

    // 按钮状态常量
    private static final int BUTTON_STATE_NORMAL = 0;      // 正常
    /**
     * setCaptureButtonState checks only for this value; any other value, BUTTON_STATE_NORMAL
     * included, gives the enabled look.
     */
    private static final int BUTTON_STATE_DISABLED = 1;   // 不可用

    private TextureView textureView;
    /**
     * show() makes at most one of textOverlay (plain text) and textContainer (structured baseInfo
     * plus dynamicInfo list) visible, and hides both when the text is empty.
     */
    private TextView textOverlay;
    private LinearLayout textContainer;
    private TextView nameText;
    private TextView idCardText;
    private TextView dateText;
    private RecyclerView dynamicInfoRecyclerView;
    private DynamicInfoAdapter dynamicInfoAdapter;
    private Button captureButton;
    private String textJson; // 保存文字信息 JSON
    /**
     * onResume also reads this and textJson to call show() again, so they keep the values from the
     * last checkRequestPermissionThenShow.
     */
    private float topMarginRatio; // 顶部边距比例，保存以便权限获取后使用
    /**
     * Non-null only between a checkRequestPermissionThenShow call with an activity and the next
     * hide(); onResume does nothing while it is null.
     */
    private MVPBaseActivity mMVPBaseActivity;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Preview request builder, created in createCameraPreviewSession and finished in the session's
     * onConfigured callback, where continuous-picture autofocus is added before the repeating
     * request is built.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private ImageReader imageReader;
    /**
     * Set by openCamera to the first front-facing id and not cleared by closeCamera, so later
     * opens reuse it and the "no front camera" branch only fires while no front camera has ever
     * been found.
     */
    private String cameraId;
    private Size previewSize;
    /**
     * Like previewSize, this keeps its value across closeCamera; a later openCamera overwrites it
     * only if the front camera reports JPEG sizes.
     */
    private Size jpegSize; // JPEG格式的尺寸

    private android.os.Handler backgroundHandler;
    /**
     * A new thread is started by each openCamera and stopped by closeCamera; the device callbacks,
     * the session callbacks and processImage run on it.
     */
    private android.os.HandlerThread backgroundThread;

    private OnImageCapturedListener imageCapturedListener;
    private Activity activity;

    /**
     * Guards against a second capture while one is in flight. capturePhoto sets it on the main
     * thread. processImage resets it on the background thread when it gets no image. The success
     * post, handleImageProcessError and show() also reset it.
     */
    private boolean isCapturing = false; // 是否正在拍照
    /**
     * Set true when openCamera finds a front camera and never set back to false;
     * rotateBitmapToMatchPreview mirrors the photo while it is true.
     */
    private boolean isFrontCamera = false; // 是否是前置摄像头

    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(android.view.Surface.ROTATION_0, 90);
        ORIENTATIONS.append(android.view.Surface.ROTATION_90, 0);
        ORIENTATIONS.append(android.view.Surface.ROTATION_180, 270);
        ORIENTATIONS.append(android.view.Surface.ROTATION_270, 180);
    }

    /**
     * Created lazily on the first permission request and reused by later calls.
     */
    private WaterCameraPermissionModel waterCameraPermissionModel;

    public WaterCameraView(Context context) {
        this(context, null);
    }

    public WaterCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance runs init() exactly once.
     */
    public WaterCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the view tree and wiring once; no camera work happens here, so the camera only opens
     * later through show() or the surface callback.
     */
    private void init(Context context) {
        // 设置背景为黑色，覆盖下面的组件
        setBackgroundColor(0xFF000000);

        // attachToRoot is true, so the layout's children are added directly under this FrameLayout
        // and the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_water_camera_view, this, true);
        textureView = findViewById(R.id.texture_view);
        textOverlay = findViewById(R.id.text_overlay);
        textContainer = findViewById(R.id.text_container);
        nameText = findViewById(R.id.name_text);
        idCardText = findViewById(R.id.id_card_text);
        dateText = findViewById(R.id.date_text);
        dynamicInfoRecyclerView = findViewById(R.id.dynamic_info_recycler_view);
        captureButton = findViewById(R.id.capture_button);

        // 初始化RecyclerView
        dynamicInfoRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        dynamicInfoAdapter = new DynamicInfoAdapter();
        dynamicInfoRecyclerView.setAdapter(dynamicInfoAdapter);

        // capturePhoto ignores clicks while a capture is running or before the session is
        // configured.
        captureButton.setOnClickListener(v -> capturePhoto());

        // The camera opens from one of two places: here, when the surface becomes ready after
        // show(), or in show() itself when the surface already exists.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Only opens while this view is VISIBLE, so a surface created while the view is
                // hidden does not start the camera.
                if (getVisibility() == VISIBLE) {
                    openCamera();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself; the
                // camera is not closed here, and closing is left to hide, onPause and onDestroy.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }


    /**
     * 检查相机权限并显示
     *
     * @param topMarginRatio 顶部边距，比例 0-1，按屏幕高度计算，0.1相对于0表示下移屏幕高度的10%
     * @param textJson       文字信息
     */
    public void checkRequestPermissionThenShow(MVPBaseActivity mMVPBaseActivity, float topMarginRatio, String textJson) {
        // With a null activity nothing is stored and no permission is requested, so the saved
        // ratio and text from an earlier call stay in place.
        if (mMVPBaseActivity == null) {
            Logger.error(TAG, "Activity is null, cannot request permission");
            return;
        }
        // Stored before the request so onResume can call show() with the same values later.
        this.topMarginRatio = topMarginRatio;
        this.textJson = textJson;
        this.mMVPBaseActivity = mMVPBaseActivity;

        // 初始化权限申请工具
        if (waterCameraPermissionModel == null) {
            waterCameraPermissionModel = new WaterCameraPermissionModel();
        }

        // 申请相机权限
        waterCameraPermissionModel.requestCameraPermission(mMVPBaseActivity, new WaterCameraPermissionModel.PermissionResult() {
            @Override
            public void onSuccess() {
                show(topMarginRatio, textJson);
            }

            @Override
            public void onError(String message) {
                // On failure only a toast appears and visibility is left unchanged, so the caller
                // has to call hide() itself.
                mMVPBaseActivity.showToastError(message);
            }
        });
    }

    /**
     * 显示相机并开始预览
     *
     * @param topMarginRatio 顶部边距，比例 0-1，按屏幕高度计算，0.1相对于0表示下移屏幕高度的10%
     * @param textJson       文字信息 JSON，包含 baseInfo（workerName、identificationCode、date）和 dynamicInfo
     *                       如果不包含 baseInfo 或解析失败，则作为普通文本显示
     */
    public void show(float topMarginRatio, String textJson) {

        // 重置拍照状态，确保可以正常拍照
        isCapturing = false;
        // Clears a capture left unfinished by an earlier showing, so the button works again after
        // a re-show.
        setCaptureButtonState(BUTTON_STATE_NORMAL);

        // 如果 Context 已经可用，计算并缓存屏幕高度（避免重复计算）
        if (screenHeightPx == null) {
            // Cached on the first show() only; later calls reuse this height even if the display
            // changes.
            Context context = getContext();
            if (context != null) {
                screenHeightPx = context.getResources().getDisplayMetrics().heightPixels;
                Logger.info(TAG, "首次获取屏幕高度: " + screenHeightPx + "px");
            } else {
                // Context 不可用时，使用默认值（避免 NPE）
                screenHeightPx = 1920; // 默认屏幕高度
                // Fallback used only when there is no Context; the margin is then computed against
                // 1920px.
                Logger.warn(TAG, "Context is null, using default screen height: " + screenHeightPx);
            }
        }

        // 计算 topMargin（像素值）
        int topMarginPx = (int) (screenHeightPx * topMarginRatio);
        // topMarginPx above truncates toward zero. For example, a 2400px screen with ratio 0.1
        // gives 240px, and 1920px with ratio 0.25 gives 480px.
        Logger.info(TAG, "计算 topMargin: " + topMarginPx + "px (ratio: " + topMarginRatio + ")");

        // 设置顶部边距
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // With no layout params (the view is not yet laid out in a parent), the margin is skipped
        // for this call.
        if (layoutParams != null) {
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginParams.topMargin = topMarginPx;
                // The params are set again so the parent sees the changed margin and lays the view
                // out anew.
                setLayoutParams(marginParams);
            } else {
                // 如果不是 MarginLayoutParams，尝试转换
                ViewGroup parent = (ViewGroup) getParent();
                // Without a parent the margin is not applied.
                if (parent != null) {
                    // Builds margin params from the existing params' width and height, with the
                    // top margin added on top.
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(layoutParams);
                    params.topMargin = topMarginPx;
                    setLayoutParams(params);
                }
            }
        }

        // 设置文字信息（如果是 JSON 格式，解析并显示多行文字）
        if (!TextUtils.isEmpty(textJson)) {
            // Any exception in the structured branch, including text that is not JSON, falls
            // through to the plain-text catch below.
            try {
                // 尝试解析为 JSON
                if (JsonUtils.toJsonObject(textJson).containsKey("baseInfo")) {
                    // 解析 JSON
                    WaterCameraTextInfo waterCameraTextInfo = JsonUtils.fromJson(textJson, WaterCameraTextInfo.class);

                    // 显示基础信息（第一块）
                    if (waterCameraTextInfo.getBaseInfo() != null) {
                        // When baseInfo is null, this block is skipped, and the three TextViews
                        // keep whatever an earlier show() wrote.
                        WaterCameraTextInfo.BaseInfo baseInfo = waterCameraTextInfo.getBaseInfo();
                        // Null fields default to empty strings, so a missing value clears the
                        // previous text instead of leaving it.
                        String workerName = "", identificationCode = "", date = "";
                        if (baseInfo.getWorkerName() != null) {
                            workerName = baseInfo.getWorkerName();
                        }
                        // 显示姓名
                        nameText.setText(workerName);

                        if (baseInfo.getIdentificationCode() != null) {
                            identificationCode = baseInfo.getIdentificationCode();
                        }
                        // An empty id shows nothing; otherwise it is wrapped in parentheses, e.g.
                        // "123" becomes "(123)".
                        if(identificationCode.isEmpty()){
                            idCardText.setText("");
                        }else {
                            String displayIdCard = "(" + identificationCode + ")";
                            idCardText.setText(displayIdCard);
                        }

                        if (baseInfo.getDate() != null) {
                            date = baseInfo.getDate();
                        }
                        dateText.setText(date);
                    }

                    // 更新 RecyclerView 的 dynamicInfo
                    if (waterCameraTextInfo.getDynamicInfo() != null && !waterCameraTextInfo.getDynamicInfo().isEmpty()) {
                        // Only a non-empty list is passed on; a null or empty list clears the
                        // adapter through setData(null).
                        dynamicInfoAdapter.setData(waterCameraTextInfo.getDynamicInfo());
                    } else {
                        // 清空数据
                        dynamicInfoAdapter.setData(null);
                    }

                    // Structured mode: the multi-line container is shown and the plain overlay is
                    // hidden, even if baseInfo was null.
                    textContainer.setVisibility(VISIBLE);
                    textOverlay.setVisibility(GONE); // 隐藏普通文本视图
                } else {
                    // 普通文本模式
                    textOverlay.setText(textJson);
                    // JSON without a baseInfo key is shown verbatim as plain text.
                    textOverlay.setVisibility(VISIBLE);
                    textContainer.setVisibility(GONE); // 隐藏多行文字容器
                }
            } catch (Exception e) {
                // JSON 解析失败，使用普通文本模式
                Logger.error(TAG, "解析文字信息失败，使用普通文本模式: " + e.getMessage());
                textOverlay.setText(textJson);
                textOverlay.setVisibility(VISIBLE);
                textContainer.setVisibility(GONE); // 隐藏多行文字容器
            }
        } else {
            // Null or empty text hides both text areas.
            textOverlay.setVisibility(GONE);
            textContainer.setVisibility(GONE);
        }

        // 如果 TextureView 可用，打开相机
        if (textureView != null && textureView.isAvailable()) {
            // The camera opens here only if the surface already exists; otherwise
            // onSurfaceTextureAvailable opens it once the view is visible.
            openCamera();
        }

        // 延迟显示组件（先显示黑色背景，再显示组件）
        postDelayed(() -> {
            // The camera may already be opening during these 200ms; the view stays at its current
            // visibility until the delay ends.
            setVisibility(VISIBLE);
        }, 200); // 延迟200ms显示
    }

    /**
     * 隐藏相机
     */
    public void hide() {
        // Clearing the activity makes onResume do nothing until checkRequestPermissionThenShow is
        // called again.
        mMVPBaseActivity = null;
        // 先隐藏组件，再停止相机
        setVisibility(GONE);
        // 停止相机
        closeCamera();
    }

    /**
     * 设置 Activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 释放资源（在不再需要时调用）
     */
    public void onDestroy() {
        // Does the same teardown as onPause and leaves mMVPBaseActivity set.
        closeCamera();
    }

    /**
     * 暂停相机（用于Activity/Fragment的onPause）
     */
    public void onPause() {
        // Visibility is left as it is, so onResume can tell the camera was showing and reopen it.
        closeCamera();
    }

    /**
     * 恢复相机（用于Activity/Fragment的onResume）
     * 相机正在显示时重新打开相机，否则在已有权限时显示相机
     */
    public void onResume() {
        // Three cases: a visible view with a ready surface reopens the camera; a hidden view with
        // permission granted goes through show() again; a visible view without a surface waits for
        // the surface callback.
        if (mMVPBaseActivity != null) {
            if (getVisibility() == VISIBLE) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && textureView != null
                        && textureView.isAvailable()) {
                    openCamera();
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                ) {
                    // Reuses the ratio and text saved by checkRequestPermissionThenShow.
                    show(topMarginRatio, textJson);
                }
            }
        }
    }

    private void openCamera() {
        // Below Android M the permission is granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.error(TAG, "Camera permission not granted");
                return;
            }
        }

        CameraManager cameraManager = (CameraManager) getContext().getSystemService(android.content.Context.CAMERA_SERVICE);
        try {
            if (cameraManager == null) {
                Logger.error(TAG, "CameraManager is null");
                return;
            }

            // Only the first front-facing camera in list order is used; back cameras are passed
            // over, and the loop breaks after the first match.
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    // 记录是否是前置摄像头，用于图片旋转修正
                    isFrontCamera = true;
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        // 获取适合预览的尺寸
                        Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                        if (sizes != null && sizes.length > 0) {
                            // 先选择第一个尺寸
                            previewSize = sizes[0];
                            // 尝试找到更适合的尺寸
                            for (Size size : sizes) {
                                // The first size in list order that fits within 1920x1080 is
                                // taken, not the largest one. For example, [4032x3024, 1920x1080,
                                // 1280x720] gives 1920x1080; if none fits, sizes[0] stays.
                                if (size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                                    previewSize = size;
                                    break;
                                }
                            }
                        }

                        // 获取JPEG格式的尺寸
                        Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                        if (jpegSizes != null && jpegSizes.length > 0) {
                            jpegSize = jpegSizes[0];
                            // 选择合适的尺寸
                            for (Size size : jpegSizes) {
                                // Same rule for the JPEG size, so the photo is at most 1920x1080
                                // whenever the camera lists such a size.
                                if (size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                                    jpegSize = size;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }

            // Reached with no id only if no front camera has ever been found, since cameraId is
            // not cleared between opens.
            if (cameraId == null) {
                Logger.error(TAG, "No front camera found");
                showToast("未找到前置摄像头");
                return;
            }

            // 检查TextureView是否可用
            if (textureView == null || !textureView.isAvailable()) {
                // Returns before any reader, thread or device is created, so there is nothing to
                // close on this path.
                Logger.error(TAG, "TextureView is not available");
                return;
            }

            // 设置ImageReader用于拍照（JPEG格式）
            // 注意：当使用SurfaceTexture预览时，ImageReader作为第二个目标，用于拍照
            if (jpegSize == null) {
                // The ImageReader is still created with JPEG format even when it falls back to the
                // preview size.
                jpegSize = previewSize; // 如果没找到JPEG尺寸，使用预览尺寸
            }
            // ImageReader使用JPEG尺寸（没有JPEG尺寸时即为上面取的预览尺寸）
            Size readerSize = jpegSize;
            // A camera opened before (show() again, or onResume and the surface callback both)
            // is closed first, so its reader, thread and device are not left open.
            closeCamera();
            // maxImages is 1, so each image must be closed (processImage does this in finally)
            // before the next capture can be delivered.
            imageReader = ImageReader.newInstance(readerSize.getWidth(), readerSize.getHeight(),
                    ImageFormat.JPEG,
                    1);
            // closeCamera above cleared backgroundHandler, and startBackgroundThread runs only
            // afterwards. The handler passed with this listener is therefore null, so ImageReader
            // calls it on the calling thread's looper. The callback then hands processImage to the
            // new background handler.
            imageReader.setOnImageAvailableListener(reader -> {
                if (backgroundHandler != null) {
                    backgroundHandler.post(() -> processImage(reader.acquireLatestImage()));
                }
            }, backgroundHandler);

            // The thread must exist before openCamera so the device callbacks have a handler to
            // run on.
            startBackgroundThread();
            // Opening is asynchronous; the preview starts in stateCallback.onOpened, not here.
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // Only CameraAccessException is caught here; other exceptions thrown in this method
            // propagate to the caller.
            Logger.error(TAG, "openCamera error: " + e.getMessage());
            showToast("打开相机失败");
        }
    }

    /**
     * Runs on backgroundHandler. onOpened starts the preview session; disconnect and error close
     * the device and clear it, while captureSession is left for closeCamera.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            // Called on the background thread, so the null handler passed to createCaptureSession
            // delivers the session callbacks to that thread's looper.
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            Logger.error(TAG, "Camera error: " + error);
            showToast("相机错误");
        }
    };

    private void createCameraPreviewSession() {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Returns quietly if the surface went away or the device was closed between opening
            // and this call.
            if (texture == null || cameraDevice == null) {
                return;
            }

            // The camera fills the TextureView at previewSize; the view then draws that buffer
            // scaled to its own size.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);

            // Only the preview surface is a target of the repeating request. The ImageReader
            // surface is part of the session but gets frames only from capturePhoto's still
            // request.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);

            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(previewSurface);

            // 同时添加ImageReader的surface，用于拍照
            if (imageReader != null) {
                surfaces.add(imageReader.getSurface());
            }

            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // The device may have been closed while the session was being configured.
                    if (cameraDevice == null) {
                        return;
                    }

                    // capturePhoto checks this field, so captures stay ignored until this point.
                    captureSession = session;
                    try {
                        // 设置自动对焦
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                        CaptureRequest previewRequest = captureRequestBuilder.build();
                        // Repeats the preview request indefinitely on the background handler, with
                        // no per-frame callback.
                        captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        Logger.error(TAG, "createCameraPreviewSession error: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    Logger.error(TAG, "Camera capture session configuration failed");
                }
            }, null);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "createCameraPreviewSession error: " + e.getMessage());
        }
    }

    /**
     * Runs on the main thread from the button click; the result comes back later through the
     * ImageReader listener and processImage.
     */
    private void capturePhoto() {
        // 如果正在拍照，直接返回，避免重复拍照
        if (isCapturing) {
            return;
        }

        // 检查相机是否就绪
        if (cameraDevice == null || captureSession == null) {
            // Nothing is changed and no listener is called; the click is simply ignored.
            return;
        }

        // 立即禁用按钮，防止重复点击
        isCapturing = true;
        // The button stays disabled until processImage, handleImageProcessError or show() restores
        // it.
        setCaptureButtonState(BUTTON_STATE_DISABLED);

        try {
            // The still request targets only the ImageReader and sets no JPEG orientation, so
            // rotation and mirroring are done later in software by rotateBitmapToMatchPreview.
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());

            CaptureRequest captureRequest = captureBuilder.build();

            // The completion callback only logs; the state is reset once the image has been
            // processed.
            captureSession.capture(captureRequest, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                               @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    // 拍照完成，等待图片处理回调，不在这里恢复按钮
                    Logger.info(TAG, "Capture completed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "capturePhoto error: " + e.getMessage());
            // 拍照失败，重置状态
            isCapturing = false;
            setCaptureButtonState(BUTTON_STATE_NORMAL);
            showToast("拍照失败");
            if (imageCapturedListener != null) {
                imageCapturedListener.onError("拍照失败");
            }
        }
    }

    /**
     * 设置拍照按钮状态
     */
    private void setCaptureButtonState(int state) {
        // Does nothing if the button was not found in the inflated layout.
        if (captureButton == null) {
            return;
        }

        if (state == BUTTON_STATE_DISABLED) {
            // 不可用状态
            captureButton.setEnabled(false);
            captureButton.setBackgroundResource(R.drawable.btn_capture_style_disabled);
            captureButton.setTextColor(0xFF9E9E9E);
        } else {
            // 正常状态
            captureButton.setEnabled(true);
            captureButton.setBackgroundResource(R.drawable.btn_capture_style);
            captureButton.setTextColor(0xFF268DFF);
        }
    }

    /**
     * Runs on the background thread. Every exit path either resets isCapturing or closes the
     * image, and the bytes are copied out before the finally block closes it.
     */
    private void processImage(Image image) {
        // acquireLatestImage gave nothing, so there is nothing to close. The flag is reset here
        // and the button is restored on the main thread, with no error reported to the listener.
        if (image == null) {
            // 图片为空，重置状态
            isCapturing = false;
            post(() -> {
                setCaptureButtonState(BUTTON_STATE_NORMAL);
            });
            return;
        }

        // 如果正在拍照标志已经被重置，直接关闭图片
        if (!isCapturing) {
            // Drops an image that arrives after show() reset the flag, so a capture from an
            // earlier showing is not delivered.
            image.close();
            return;
        }

        try {
            // 从Image获取Bitmap（JPEG格式）
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // A JPEG image carries its whole encoded file in its single plane; copying it frees it
            // from the Image's lifetime.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            // 解码JPEG字节数据为Bitmap
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            // 根据预览效果进行镜像和旋转处理，使照片与预览一致
            Bitmap bitmap = rotateBitmapToMatchPreview(originalBitmap);

            // 准备文件路径
            File waterCameraDir = getWaterCameraDir();
            // mkdirs runs only when the directory is missing.
            if (!waterCameraDir.exists()) {
                waterCameraDir.mkdirs();
            }
            // Fixed name: each capture overwrites the previous temp file.
            File tempImageFile = new File(waterCameraDir, "water_camera_temp.jpg");

            // 将处理后的Bitmap保存到文件（用于后续压缩）
            FileOutputStream fos = new FileOutputStream(tempImageFile);
            // Written at quality 100 before the compressor reduces it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // 释放原始Bitmap（如果旋转创建了新的Bitmap）
            if (originalBitmap != bitmap) {
                // The original is recycled only when rotation made a new bitmap; if the same
                // object came back, the single recycle below covers it.
                originalBitmap.recycle();
            }
            bitmap.recycle();

            // 使用ImageCompressor压缩图片
            ImageCompressor.compress(tempImageFile, waterCameraDir)
                    .setMaxSize(200)
                    .setCompressLevel(4)
                    .setListener(new CompressListener() {
                        // The compressor's callbacks report the final result; the flag and button
                        // are reset only in onSuccess's post or in handleImageProcessError.
                        @Override
                        public void onStart() {
                            Logger.info(TAG, "开始压缩图片");
                        }

                        @Override
                        public void onSuccess(File output) {
                            Logger.info(TAG, "图片压缩成功: " + output.getAbsolutePath());
                            // The bytes are read before the rename, so the Base64 payload does not
                            // depend on whether renameTo succeeds.
                            try {
                                // 读取压缩后的文件内容
                                byte[] jpeg = FileIOUtils.readFile2BytesByStream(output);

                                // 重命名为固定文件名
                                File finalImageFile = new File(waterCameraDir, "water_camera_photo.jpg");
                                // An older photo is deleted first so the rename can take the fixed
                                // name.
                                if (finalImageFile.exists()) {
                                    finalImageFile.delete(); // 如果已存在，先删除
                                }
                                output.renameTo(finalImageFile);

                                // 将压缩后的文件原样转换为Base64(JPEG)
                                String imageBase64 = "data:image/jpeg;base64," + EncodeUtils.base64Encode2String(jpeg);

                                // 删除临时文件
                                if (tempImageFile.exists()) {
                                    // Only the temp copy is deleted; the compressed photo stays on
                                    // disk under the fixed name.
                                    tempImageFile.delete();
                                }

                                // 在主线程更新UI
                                post(() -> {
                                    // 通过监听器返回Base64字符串（JPEG格式）
                                    if (imageCapturedListener != null) {
                                        // The listener runs on the main thread before the flag
                                        // resets, so a capture started inside it is still ignored.
                                        imageCapturedListener.onImageCaptured(imageBase64);
                                    }

                                    // 重置拍照状态
                                    isCapturing = false;
                                    setCaptureButtonState(BUTTON_STATE_NORMAL);
                                });
                            } catch (Exception e) {
                                Logger.error(TAG, "处理压缩后图片失败: " + e.getMessage());
                                // Failures after compression go through the same reset-and-report
                                // path as the other errors.
                                handleImageProcessError("处理压缩后图片失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.error(TAG, "图片压缩失败: " + e.getMessage());
                            // A compression failure also removes the temp file, inside
                            // handleImageProcessError.
                            handleImageProcessError("图片压缩失败");
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, "processImage error: " + e.getMessage());
            // Covers decoding failures too: if decodeByteArray returns null, the steps after it
            // throw and end up here.
            handleImageProcessError("处理图片失败");
        } finally {
            // 关闭Image
            image.close();
        }
    }

    /**
     * 处理图片相关错误
     */
    private void handleImageProcessError(String errorMsg) {
        // 重置状态
        isCapturing = false;
        // The flag resets at once on the calling thread; the button, toast and listener are
        // updated on the main thread.
        post(() -> {
            setCaptureButtonState(BUTTON_STATE_NORMAL);
            showToast(errorMsg);
            if (imageCapturedListener != null) {
                imageCapturedListener.onError(errorMsg);
            }
        });

        // 删除临时文件
        File waterCameraDir = getWaterCameraDir();
        // Only the temp file is deleted; a water_camera_photo.jpg from an earlier success is left
        // alone.
        File tempImageFile = new File(waterCameraDir, "water_camera_temp.jpg");
        if (tempImageFile.exists()) {
            tempImageFile.delete();
        }
    }

    /**
     * 拍照结果回调接口
     */
    public interface OnImageCapturedListener {
        /**
         * 拍照成功回调，返回Base64字符串（JPEG格式）
         *
         * @param imageBase64 图片的Base64字符串，格式：data:image/jpeg;base64,xxx
         */
        void onImageCaptured(String imageBase64);

        /**
         * 拍照失败回调
         */
        void onError(String errorMsg);
    }

    /**
     * Replaces any earlier listener; null is allowed and turns off the result callbacks.
     */
    public void setOnImageCapturedListener(OnImageCapturedListener listener) {
        this.imageCapturedListener = listener;
    }

    /**
     * 根据预览效果对 Bitmap 进行镜像和旋转处理，使照片与预览一致
     * 此方法只进行旋转和镜像，不进行裁剪或缩放，不改变分辨率
     *
     * @param originalBitmap 原始 Bitmap（来自相机）
     * @return 处理后的 Bitmap
     */
    private Bitmap rotateBitmapToMatchPreview(Bitmap originalBitmap) {
        // A null bitmap (for example, undecodable JPEG bytes) is passed straight back.
        if (originalBitmap == null) return originalBitmap;

        // 获取设备当前旋转角度
        int deviceRotation = 0;
        // Without an Activity context the rotation stays ROTATION_0, which leads to the 90-degree
        // case below.
        if (getContext() instanceof Activity) {
            deviceRotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        }

        // 创建变换矩阵（只进行旋转和镜像，不进行裁剪或缩放）
        Matrix matrix = new Matrix();

        // 对于前置摄像头，需要水平镜像
        // 注意：预览时 captureRequestBuilder 没有设置 SCALER_CROP_REGION，所以不需要裁剪
        if (isFrontCamera) {
            // 水平镜像
            matrix.postScale(-1, 1, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
        }

        // 根据设备旋转角度进行旋转校正
        int rotationDegrees = 0;
        // The mirror is applied first and the rotation second, both around the centre. For
        // example, ROTATION_0 on a front camera mirrors, then turns 90 degrees, so a 1920x1080
        // frame comes out 1080x1920.
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                rotationDegrees = 90;
                break;
            case Surface.ROTATION_90:
                rotationDegrees = 0;
                break;
            case Surface.ROTATION_180:
                rotationDegrees = 270;
                break;
            case Surface.ROTATION_270:
                rotationDegrees = 180;
                break;
        }

        // Rotation is added only when needed, which lets the identity check below skip the copy.
        if (rotationDegrees != 0) {
            matrix.postRotate(rotationDegrees, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f);
        }

        // 如果矩阵是单位矩阵，直接返回原图
        if (matrix.isIdentity()) {
            // The matrix is identity only when there is no mirror and the rotation is 0.
            return originalBitmap;
        }

        // 应用变换（只进行旋转和镜像，不进行裁剪或缩放）
        try {
            // Makes a new bitmap of the rotated size with filtering; processImage then recycles
            // the original.
            return Bitmap.createBitmap(originalBitmap, 0, 0,
                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Logger.error(TAG, "rotateBitmapToMatchPreview error: " + e.getMessage());
            // On failure the original is returned, so processImage's identity comparison recycles
            // it only once.
            return originalBitmap;
        }
    }

    private File getWaterCameraDir() {
        // 使用应用私有文件目录
        Context context = getContext();
        // The directory lives under the app's internal files directory and is created on demand by
        // processImage.
        File filesDir = context.getFilesDir();
        return new File(filesDir, "waterCamera");
    }

    // 缓存屏幕高度（像素），避免重复计算
    private Integer screenHeightPx = null;

    private void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new thread is made on each call; openCamera calls closeCamera first, so the previous
     * thread is stopped before this one replaces it.
     */
    private void startBackgroundThread() {
        backgroundThread = new android.os.HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new android.os.Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread != null) {
            // quitSafely lets messages already queued run before the looper ends, and join blocks
            // the caller until the thread has exited.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                // If join is interrupted, the fields stay set even though the looper has been told
                // to quit.
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                Logger.error(TAG, "stopBackgroundThread error: " + e.getMessage());
            }
        }
    }

    /**
     * Closes the session, the device and the reader in that order, then stops the thread. Each
     * step checks for null, so repeated calls or a call before any open do nothing extra.
     * isCapturing is not reset here.
     */
    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        stopBackgroundThread();
    }
}
