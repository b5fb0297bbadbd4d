package com.gardevik.glm.mobile.mobile_http_api.bean.params;

import lombok.Data;

/**
 * Remote liveness-verify reply: error code/message and the liveness score.
 */
@Data
public class FaceVerifyResponse {
    public int error_code;
    public String error_msg;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private double face_liveness;
    }
}
