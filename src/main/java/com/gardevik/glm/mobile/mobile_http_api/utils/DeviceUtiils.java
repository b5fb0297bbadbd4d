/*
 * Static getters that return the device's model, brand, serial and device name straight from
 * android.os.Build, with nothing cached.
 */
package com.gardevik.glm.mobile.mobile_http_api.utils;

import android.os.Build;

/**
 * The device's Build fields.
 */
public class DeviceUtiils {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static String getDeviceDevice() {
        return Build.DEVICE;
    }
}
