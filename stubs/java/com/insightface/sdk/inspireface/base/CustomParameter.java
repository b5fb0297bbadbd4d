// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.CustomParameter (closed native SDK):
// the session switches the app sets; the stand-in ignores them.
package com.insightface.sdk.inspireface.base;

public class CustomParameter {
    public CustomParameter enableRecognition(boolean enable) {
        return this;
    }

    public CustomParameter enableFaceQuality(boolean enable) {
        return this;
    }

    public CustomParameter enableFaceAttribute(boolean enable) {
        return this;
    }

    public CustomParameter enableInteractionLiveness(boolean enable) {
        return this;
    }

    public CustomParameter enableLiveness(boolean enable) {
        return this;
    }

    public CustomParameter enableMaskDetect(boolean enable) {
        return this;
    }
}
