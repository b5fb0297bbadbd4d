/*
 * Plain Lombok bean carrying the face, place, time and identity of an out-of-work check-in, plus a
 * sign field.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

import lombok.Data;

/**
 * Signed out-of-work face check-in request body, with the address.
 */
@Data
public class FaceCheckInOutWorkParams {
    private String face;
    private String province;
    private String city;
    private String district;
    private String building;
    private String address;
    /**
     * Coordinates and the timestamp are held as strings, not as numbers.
     */
    private String latitude;
    private String longitude;
    private String timestamp;
    private String projectId;
    private String workerId;
    private String enterpriseInspectorId;
    private String deviceCode;
    private String sign;
}
