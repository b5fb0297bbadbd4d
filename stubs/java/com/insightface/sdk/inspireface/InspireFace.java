// Stand-in for InspireFace's com.insightface.sdk.inspireface.InspireFace (closed native SDK, not
// served here). No face model: the whole image counts as one face, and its feature is the image
// scaled to 16x16 grey levels, so two images compare by the cosine of those vectors.
package com.insightface.sdk.inspireface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.insightface.sdk.inspireface.base.CustomParameter;
import com.insightface.sdk.inspireface.base.FaceBasicToken;
import com.insightface.sdk.inspireface.base.FaceFeature;
import com.insightface.sdk.inspireface.base.ImageStream;
import com.insightface.sdk.inspireface.base.MultipleFaceData;
import com.insightface.sdk.inspireface.base.Session;

public class InspireFace {

    private static final int FEATURE_SIDE = 16;

    public static boolean GlobalLaunch(Context context, String resourcePack) {
        return context != null;
    }

    public static CustomParameter CreateCustomParameter() {
        return new CustomParameter();
    }

    public static Session CreateSession(CustomParameter parameter, int detectMode, int maxDetectFaceNum,
                                        int detectPixelLevel, int trackByDetectModeFPS) {
        return new Session();
    }

    public static ImageStream CreateImageStreamFromBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            return null;
        }
        ImageStream stream = new ImageStream();
        stream.bitmap = bitmap;
        return stream;
    }

    public static MultipleFaceData ExecuteFaceTrack(Session session, ImageStream stream) {
        MultipleFaceData data = new MultipleFaceData();
        if (stream.bitmap.getWidth() > 0 && stream.bitmap.getHeight() > 0) {
            data.detectedNum = 1;
            data.tokens = new FaceBasicToken[]{new FaceBasicToken()};
        }
        return data;
    }

    public static FaceFeature ExtractFaceFeature(Session session, ImageStream stream, FaceBasicToken token) {
        Bitmap bitmap = stream.bitmap;
        float[] data = new float[FEATURE_SIDE * FEATURE_SIDE];
        for (int y = 0; y < FEATURE_SIDE; y++) {
            for (int x = 0; x < FEATURE_SIDE; x++) {
                int pixel = bitmap.getPixel(x * bitmap.getWidth() / FEATURE_SIDE, y * bitmap.getHeight() / FEATURE_SIDE);
                // grey level shifted to [-0.5, 0.5] so dark and light images point apart
                data[y * FEATURE_SIDE + x] = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 765f - 0.5f;
            }
        }
        FaceFeature feature = new FaceFeature();
        feature.data = data;
        return feature;
    }

    public static void ReleaseImageStream(ImageStream stream) {
        stream.bitmap = null;
    }

    /** Cosine similarity of the two features, in [-1, 1]; 0 when either is blank. */
    public static float FaceComparison(FaceFeature feature1, FaceFeature feature2) {
        double dot = 0, norm1 = 0, norm2 = 0;
        for (int i = 0; i < feature1.data.length; i++) {
            dot += feature1.data[i] * feature2.data[i];
            norm1 += feature1.data[i] * feature1.data[i];
            norm2 += feature2.data[i] * feature2.data[i];
        }
        if (norm1 == 0 || norm2 == 0) {
            return 0f;
        }
        return (float) (dot / Math.sqrt(norm1 * norm2));
    }

    /** Maps a cosine similarity to about 0..1. */
    public static float CosineSimilarityConvertToPercentage(float similarity) {
        return Math.max(0f, Math.min(1f, (similarity + 1f) / 2f));
    }
}
