/*
 * Carries the parameters of a face search: a face value, a project id, a liveness control level
 * and the logged-in worker id, each with a plain getter and setter.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean.params;

public class AFaceSearchParams {

    private String face;

    private String projectId;

    /**
     * This field starts as "HIGH", so callers that never set it send that level. The other three
     * fields start as null.
     */
    private String  livenessControl="HIGH";

    private String loginWorkerId;

    public String getLoginWorkerId() {
        return loginWorkerId;
    }

    public void setLoginWorkerId(String loginWorkerId) {
        this.loginWorkerId = loginWorkerId;
    }

    public String getLivenessControl() {
        return livenessControl;
    }

    public void setLivenessControl(String livenessControl) {
        this.livenessControl = livenessControl;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
