// Stand-in for the Baidu face SDK's com.baidu.idl.face.platform.LivenessTypeEnum (closed SDK):
// the one liveness action the app names.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye
}
