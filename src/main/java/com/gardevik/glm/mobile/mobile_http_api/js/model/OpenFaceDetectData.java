/*
 * Holds location and role details as a mutable Serializable bean. Each field is read by one getter
 * and written by one setter with no checks. Every field is a reference type, so each one stays
 * null until its setter runs.
 */
package com.gardevik.glm.mobile.mobile_http_api.js.model;

import java.io.Serializable;

public class OpenFaceDetectData implements Serializable {

    private String building;

    private String address;
    /**
     * Boxed Boolean, so it can be null as well as true or false. Using getLowCheck() directly in a
     * condition throws NullPointerException when it was never set.
     */
    private Boolean lowCheck;

    private String type;

    private String segmentId;

    /**
     角色
     */
    private String roles;

    /**
     市
     */
    private String city;

    /**
     省份
     */
    private String province;

    /**
     区
     */
    private String district;

    /**
     * Plain String that is null until set; no format is checked.
     */
    private String projectId;

    public String getAddress() {
        return address;
    }

    public String getBuilding() {
        return building;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public Boolean getLowCheck() {
        return lowCheck;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProvince() {
        return province;
    }

    public String getRoles() {
        return roles;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Accepts null, which returns lowCheck to its unset state.
     */
    public void setLowCheck(Boolean lowCheck) {
        this.lowCheck = lowCheck;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
