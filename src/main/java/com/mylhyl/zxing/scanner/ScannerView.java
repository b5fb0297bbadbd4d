/*
 * Combines a SurfaceView for the camera preview with a ViewfinderView overlay and turns preview
 * frames into scan results. The host calls onResume and onPause. The preview starts only when the
 * camera is open and the surface exists, whichever happens second. Each frame is requested with a
 * one-shot callback and decoded on a HandlerThread. A miss returns to the main thread to request
 * the next frame; a hit shows a thumbnail and calls the listener. The busy flag ties these steps
 * together so that at most one frame is decoded at a time.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import barcode.ScanResult;
import camera.ScanFrameProvider;
import logging.Logger;
import parse.ParsedContent;
import scan.ScanCompletionListener;

/**
 * Camera preview with the scan overlay on top. Preview frames are decoded one at a time with
 * zxing on a background thread; the first code found goes to the listener on the main thread,
 * and decoding then rests until restartPreviewAfterDelay.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback, ScanFrameProvider {
    private static final String TAG = "ScannerView";

    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    /**
     * Decode outcomes come back through this handler, so the overlay and the listener are reached
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private ScannerConfig config = new ScannerConfig.Builder().build();
    private ScanCompletionListener listener;

    private Camera camera;
    /**
     * Read from the camera's current preview size in onResume; they give the layout of each
     * frame's bytes and the space that the framing rect is scaled into.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean hasSurface;
    private boolean previewing;
    private boolean lightOn;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /** A frame is being decoded, or a result was handed out and no restart has come yet. */
    private boolean busy;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(context, null);
        addView(viewfinderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewfinderView.setFrameProvider(this);
        setScannerOptions(config);
        surfaceView.getHolder().addCallback(this);
    }

    public void setScannerOptions(ScannerConfig config) {
        this.config = config;
        viewfinderView.setConfig(config);
        // Hints are rebuilt on every call; with formats null the map stays empty, and setHints
        // replaces whatever an earlier config set.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (config.getFormats() != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, config.getFormats());
        }
        reader.setHints(hints);
    }

    public void setOnScannerCompletionListener(ScanCompletionListener listener) {
        this.listener = listener;
    }

    /** Opens the camera; the preview starts as soon as the surface exists. */
    public void onResume() {
        decodeThread = new HandlerThread("ScannerDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        // Cleared here so that a result never restarted, or a decode cut off by the last pause,
        // does not block decoding after resuming.
        busy = false;
        try {
            // Camera.open takes the first back-facing camera. It throws when the camera is busy or
            // not permitted, and returns null when there is no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Logger.e(TAG, "打开相机失败: " + e.getMessage());
        }
        // Without a camera nothing else is set up; the decode thread keeps running until onPause
        // quits it.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // This turns only what is shown. The bytes in onPreviewFrame keep the camera's own
        // orientation, which is why getFramingRectInPreview may swap axes.
        camera.setDisplayOrientation(portrait ? 90 : 0);
        // Reapplies a torch state chosen through toggleLight, even one chosen before the camera
        // opened.
        applyLight();
        // Returns at once if the surface does not exist yet; surfaceCreated then starts the
        // preview.
        startPreview();
    }

    /** Stops the preview, releases the camera and the decode thread. */
    public void onPause() {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        previewing = false;
        if (decodeThread != null) {
            // quit drops decode tasks still queued; a decode already running finishes, and its
            // post to the main thread still happens.
            decodeThread.quit();
            decodeThread = null;
        }
        viewfinderView.recycleLineBitmap();
    }

    /** Clears the shown result and decodes again after delayMs. */
    public void restartPreviewAfterDelay(long delayMs) {
        // Runs on the main thread after delayMs and clears busy there before requesting a frame;
        // if the preview is not running, requestFrame does nothing.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewfinderView.clearResultBitmap();
                busy = false;
                requestFrame();
            }
        }, delayMs);
    }

    public void toggleLight(boolean on) {
        lightOn = on;
        applyLight();
    }

    private void applyLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated; the guard lets only the later of the two
        // start the preview, and only once.
        if (camera == null || !hasSurface || previewing) {
            return;
        }
        try {
            // The display must be attached before startPreview; an IOException here leaves
            // previewing false.
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
            requestFrame();
        } catch (IOException e) {
            Logger.e(TAG, "相机预览失败: " + e.getMessage());
        }
    }

    private void requestFrame() {
        if (camera != null && previewing && !busy) {
            // A one-shot callback delivers a single frame and then unregisters, so each frame
            // needs a new request.
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        // Without a listener the frame is dropped and no new frame is requested, so setting a
        // listener later does not by itself restart decoding.
        if (busy || decodeHandler == null || listener == null) {
            return;
        }
        final Rect rect = config.isFullScreenScan()
                ? new Rect(0, 0, previewWidth, previewHeight) : getFramingRectInPreview();
        // Null while the view has no size or the camera is gone; the next frame is requested to
        // try again.
        if (rect == null) {
            requestFrame();
            return;
        }
        busy = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, rect);
            }
        });
    }

    private void decode(byte[] data, Rect rect) {
        // Treats the first previewWidth × previewHeight bytes as luminance, as in the camera's
        // default NV21 format, and crops them to rect. The crop must lie inside the preview size.
        // false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
            // no code in this frame
        } finally {
            // Reset after every attempt, hit or miss, so state from one frame does not carry into
            // the next.
            reader.reset();
        }
        if (result == null) {
            // A miss returns to the main thread to clear busy and request the next frame.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    busy = false;
                    requestFrame();
                }
            });
            return;
        }
        final Result found = result;
        final Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The overlay gets its own immutable copy, a different object from the bitmap
                // handed to the listener.
                viewfinderView.setResultBitmap(thumbnail.copy(Bitmap.Config.ARGB_8888, false));
                if (listener != null) {
                    listener.onScanCompleted(new ScanResult(found), new ParsedContent(found), thumbnail);
                }
            }
        });
    }

    @Override
    public Rect getFramingRect() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        // A centred square of 5/8 of the shorter side: a 1080×1920 view gives side 675, left 202
        // and top 622, so Rect(202, 622, 877, 1297).
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The view frame scaled to the preview; a portrait view over a landscape preview swaps the
     * axes, as the preview is shown turned by 90 degrees.
     */
    @Override
    public Rect getFramingRectInPreview() {
        Rect frame = getFramingRect();
        if (frame == null || camera == null) {
            return null;
        }
        int width = getWidth();
        int height = getHeight();
        // In the same orientation each axis scales on its own. A 1080×1920 view over a 1920×1080
        // preview takes the branch below instead, and the frame above becomes Rect(622, 202, 1297,
        // 877). Multiplying before dividing keeps integer truncation to one step.
        if ((width < height) == (previewWidth < previewHeight)) {
            return new Rect(frame.left * previewWidth / width, frame.top * previewHeight / height,
                    frame.right * previewWidth / width, frame.bottom * previewHeight / height);
        }
        return new Rect(frame.top * previewWidth / height, frame.left * previewHeight / width,
                frame.bottom * previewWidth / height, frame.right * previewHeight / width);
    }

    @Override
    public Point getScreenResolution() {
        return new Point(getWidth(), getHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open until onPause, and the next surfaceCreated
        // starts the preview again.
        hasSurface = false;
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }
}
