// Stand-in for InspireFace's com.insightface.sdk.inspireface.base.Session (closed native SDK).
package com.insightface.sdk.inspireface.base;

public class Session {
}
