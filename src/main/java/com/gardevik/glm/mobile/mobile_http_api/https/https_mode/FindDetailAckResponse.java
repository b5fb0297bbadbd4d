/*
 * Data holder for a response with a single int status, ackTencentStatus, which is 0 until set.
 */
package com.gardevik.glm.mobile.mobile_http_api.https.https_mode;

public class FindDetailAckResponse {

    private int ackTencentStatus;

    public int getAckTencentStatus() {
        return ackTencentStatus;
    }

    public void setAckTencentStatus(int ackTencentStatus) {
        this.ackTencentStatus = ackTencentStatus;
    }
}
