package com.gardevik.glm.mobile.mobile_http_api.bean;

import java.util.List;

import lombok.Data;

/**
 * The environment list: each entry's code, name and host.
 */
@Data
public class ChangeEnvResponse {
    private boolean success;
    private String message;
    private List<DataBean> data;

    @Data
    public static class DataBean {
        private String code;
        private String name;
        private String host;
    }
}
