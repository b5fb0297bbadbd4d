// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.MultipleFaceData (closed native SDK).
package com.insightface.sdk.inspireface.base;

public class MultipleFaceData {
    public int detectedNum;
    public FaceBasicToken[] tokens = new FaceBasicToken[0];
}
