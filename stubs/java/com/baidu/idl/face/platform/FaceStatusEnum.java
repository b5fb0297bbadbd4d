// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.FaceStatusEnum (closed SDK):
// only the statuses the app's face screen reads.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK,
    Error_DetectTimeout,
    Error_LivenessTimeout,
    Error_Timeout
}
