/*
 * Process-wide singleton that runs 1:1 face comparisons with the InspireFace SDK on one background
 * thread and delivers results on the main thread. compare() tags each call with a rising request
 * id and records it as the latest. The worker checks that id between its steps and stops, with no
 * callback, whenever it sees that a newer call has been made. On first use the worker launches the
 * SDK and creates one shared session. It then extracts a feature from the first detected face in
 * each bitmap and converts their comparison score into the value passed to onSuccess. Every
 * outcome, including missing images, is posted through the main-looper handler.
 */
package com.gardevik.glm.mobileattendance.activity.face_compare;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.insightface.sdk.inspireface.InspireFace;
import com.insightface.sdk.inspireface.base.FaceFeature;
import com.insightface.sdk.inspireface.base.ImageStream;
import com.insightface.sdk.inspireface.base.MultipleFaceData;
import com.insightface.sdk.inspireface.base.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FaceCompareManager {

    /**
     * Callbacks are always posted to the main looper, never invoked on the caller's or worker
     * thread.
     */
    public interface FaceCompareCallback {
        void onSuccess(float similarityPercent);

        void onFailure(String message);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FaceCompareManager instance;

    /**
     * A single thread runs requests one at a time in submission order, so session creation and use
     * do not overlap inside this class.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicLong requestCounter = new AtomicLong(0);
    /**
     * Ids start at 1; -1 means no call yet. volatile lets the worker see updates from the caller
     * thread. Example: calls 1, 2 and 3 made before the worker starts leave this at 3, so requests
     * 1 and 2 return at their first check and only 3 runs.
     */
    private volatile long latestRequestId = -1;

    /**
     * Set on the first successful initialization and reused. It stays null if the launch or
     * creation fails, so the next request tries again.
     */
    private volatile Session session;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FaceCompareManager() {
    }

    public static FaceCompareManager getInstance() {
        if (instance == null) {
            synchronized (FaceCompareManager.class) {
                if (instance == null) {
                    instance = new FaceCompareManager();
                }
            }
        }
        return instance;
    }

    public void compare(Context context, Bitmap bitmap1, Bitmap bitmap2, FaceCompareCallback callback) {
        // A null callback makes the call a no-op: no id is issued and no work is queued.
        if (callback == null) {
            return;
        }
        if (bitmap1 == null || bitmap2 == null) {
            // Missing images fail without taking an id, so they do not supersede a request already
            // in flight.
            runOnMain(() -> failMissingImages(callback));
            return;
        }

        long requestId = requestCounter.incrementAndGet();
        latestRequestId = requestId;

        // The work queues behind any earlier request that is still running or waiting.
        executor.execute(() -> compareInBackground(requestId, context, callback, bitmap1, bitmap2));
    }

    private void compareInBackground(long requestId, Context context, FaceCompareCallback callback, Bitmap bitmap1, Bitmap bitmap2) {
        // Skips requests that were superseded while waiting in the queue.
        if (requestId != latestRequestId) {
            return;
        }

        if (!ensureSessionInitialized(context)) {
            // The id is checked again after each step that may take time, so a failure is reported
            // only for the latest request.
            if (requestId == latestRequestId) {
                runOnMain(() -> failSdkInit(callback));
            }
            return;
        }

        if (requestId != latestRequestId) {
            return;
        }

        // Both extractions run before either result is tested, so a missing face in either image
        // gives the same failure.
        FaceFeature feature1 = extractFeature(bitmap1);
        FaceFeature feature2 = extractFeature(bitmap2);

        if (requestId != latestRequestId) {
            return;
        }

        if (feature1 == null || feature2 == null) {
            if (requestId == latestRequestId) {
                runOnMain(() -> failNoFace(callback));
            }
            return;
        }

        // FaceComparison's raw score is converted by the SDK, and that converted value is what
        // onSuccess receives.
        float score = InspireFace.FaceComparison(feature1, feature2);
        float similarityPercent = InspireFace.CosineSimilarityConvertToPercentage(score);
        if (requestId == latestRequestId) {
            runOnMain(() -> notifySuccess(callback, similarityPercent));
        }
    }

    private boolean ensureSessionInitialized(Context context) {
        if (session != null) {
            return true;
        }
        // GlobalLaunch takes an Application, so a context whose application context is not one
        // makes initialization fail.
        Context appContext = context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return false;
        }
        // A failed launch leaves session null, so the next request starts again from the launch.
        boolean ok = InspireFace.GlobalLaunch((Application) appContext, "Pikachu");
        if (!ok) {
            return false;
        }

        // The session enables recognition together with quality, attribute, liveness,
        // interaction-liveness and mask features.
        session = InspireFace.CreateSession(
                InspireFace.CreateCustomParameter()
                        .enableRecognition(true)
                        .enableFaceQuality(true)
                        .enableFaceAttribute(true)
                        .enableInteractionLiveness(true)
                        .enableLiveness(true)
                        .enableMaskDetect(true),
                0,
                10,
                -1,
                -1
        );

        return session != null;
    }

    private FaceFeature extractFeature(Bitmap bitmap) {
        // Returns null for a missing input, a failed stream or no detected face; the caller
        // reports every null as no face found.
        if (session == null || bitmap == null) {
            return null;
        }
        ImageStream stream = InspireFace.CreateImageStreamFromBitmap(
                bitmap,
                0
        );
        if (stream == null) {
            return null;
        }
        try {
            MultipleFaceData faceData = InspireFace.ExecuteFaceTrack(session, stream);
            if (faceData == null || faceData.detectedNum == 0) {
                return null;
            }
            // When several faces are detected, the feature comes from the first token.
            return InspireFace.ExtractFaceFeature(session, stream, faceData.tokens[0]);
        } finally {
            // The native image stream is released on every path after it is created, including the
            // early null return and exceptions.
            InspireFace.ReleaseImageStream(stream);
        }
    }

    /**
     * Fixed failure messages that the activity shows as the score text and in a toast.
     */
    private static void failMissingImages(FaceCompareCallback callback) {
        callback.onFailure("请选择两张图片");
    }

    private static void failSdkInit(FaceCompareCallback callback) {
        callback.onFailure("SDK 初始化失败");
    }

    private static void failNoFace(FaceCompareCallback callback) {
        callback.onFailure("未检测到人脸或仅支持单人脸");
    }

    private static void notifySuccess(FaceCompareCallback callback, float similarityPercent) {
        callback.onSuccess(similarityPercent);
    }

    private void runOnMain(Runnable runnable) {
        // Posting rather than running inline means even a call made on the main thread gets its
        // callback after compare() returns.
        mainHandler.post(runnable);
    }
}
