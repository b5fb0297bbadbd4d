// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.FaceFeature (closed native SDK).
package com.insightface.sdk.inspireface.base;

public class FaceFeature {
    public float[] data;
}
