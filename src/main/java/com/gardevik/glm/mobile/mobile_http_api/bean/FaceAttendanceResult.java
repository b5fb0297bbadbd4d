/*
 * Reply data for one face check-in: who was recorded, their photo, the time and the in/out type.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean;

import lombok.Data;

/**
 * A recorded face check-in.
 */
@Data
public class FaceAttendanceResult {
    private String name;
    private String photo;
    private long clockedTime;
    private String inOutType;
}
