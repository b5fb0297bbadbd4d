/*
 * Lombok generates getters and setters for every field. The object holds fixed base information
 * and a list of label and value items that DynamicInfoAdapter displays.
 */
package com.gardevik.glm.mobile.app_part.view.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 获取的水印相机所需的文本信息
 */

@Getter
@Setter
public class WaterCameraTextInfo {
    private BaseInfo baseInfo;
    private List<DynamicInfoItem> dynamicInfo;


    @Getter
    @Setter
    public static class BaseInfo {

        private String date;
        private String identificationCode;
        private String workerName;
    }

    @Getter
    @Setter
    public static class DynamicInfoItem {

        private String label;
        private String value;
    }
}
