package com.gardevik.glm.mobile.mobile_http_api.bean;

import lombok.Data;

/**
 * The face-login reply: session token and who logged in.
 */
@Data
public class FaceLoginResult {
    private String accessToken;
    private String workerId;
    private String enterpriseInspectorId;
    private String photoUrl;
    private Long userId;
    private Long uid;
    private Boolean allAuthenticated;
    private String phone;
}
