// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.FaceBasicToken (closed native SDK).
package com.insightface.sdk.inspireface.base;

public class FaceBasicToken {
}
