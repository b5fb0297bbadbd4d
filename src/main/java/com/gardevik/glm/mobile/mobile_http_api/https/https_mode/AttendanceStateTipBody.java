/*
 * Holds one worker identifier with a getter and setter; the field is also public, so it can be
 * read or set directly.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class AttendanceStateTipBody {

    /**
     * 用户标识
     */
    public String workerId;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }
}
