/*
 * Describes the carrier and the current connection as short display strings for the device report,
 * with fixed fallback text when a service or network is missing.
 */
package com.gardevik.glm.mobile.mobile_http_api.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Operator name and network type for the device report's signal line.
 */
public class MyNetWorkInfo {

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        // A null or empty operator name gives the fixed fallback text instead.
        return name == null || name.isEmpty() ? "未知运营商" : name;
    }

    public static String getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives the fixed no-network text.
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Mobile data gets a fixed label; any other type, such as Ethernet, reports the platform's
        // type name.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "移动网络" : info.getTypeName();
    }
}
