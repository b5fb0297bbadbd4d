/*
 * A plain data holder for five device-describing strings: model, serial, device, brand and IMEI.
 * Each has a getter and setter with no checks or conversion, and every field stays null until it
 * is set.
 */
package com.gardevik.glm.mobile.mobile_http_api.bean;

public class EnvListRequest {

    private String MODEL;
    private String SERIAL;
    private String DEVICE;
    private String BRAND;
    private String IMEI;

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public String getSERIAL() {
        return SERIAL;
    }

    public void setSERIAL(String SERIAL) {
        this.SERIAL = SERIAL;
    }

    public String getDEVICE() {
        return DEVICE;
    }

    public void setDEVICE(String DEVICE) {
        this.DEVICE = DEVICE;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }
}
