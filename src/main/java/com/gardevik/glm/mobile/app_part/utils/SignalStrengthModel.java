/*
 * Turns telephony signal-strength callbacks into a text report of the connection type and a signal
 * level on a 1–5 scale. init registers an inner PhoneStateListener with TelephonyManager. On each
 * callback the listener gets a numeric connection type from NetworkUtils and picks either a Wi‑Fi
 * RSSI bucket or the cellular level. It then maps that number to a label and passes time,
 * operator, type and label to the OnSignalChangeListener. Both init and stopSignalListener return
 * at once unless needThisFunction is true.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import logging.Logger;
import network.ConnectionInfo;
import network.NetworkUtils;

public class SignalStrengthModel {
    private static final String TAG = "SignalStrengthModel";

    /**
     * Gate checked first by init and stopSignalListener; while it is false, neither of them
     * registers or unregisters anything.
     */
    private boolean needThisFunction = false;


    /**
     * Written by the listener on each callback and kept between callbacks, so a type code the
     * switch does not handle leaves signal_type at its previous label.
     */
    String signal_type;
    long single_time;
    private ConnectionInfo myConnectionType;
    private String operatorsName;
    /**
     * Level on a 1–5 scale shared by Wi‑Fi and cellular readings; 0 means no reading and maps to
     * the unknown label.
     */
    int mqtt_signal_val;
    String signalLevelString;

    /**
     * SignalStrength.getLevel returns 0 (none or unknown) to 4 (great), and adding one puts it on
     * the same 1–5 scale as the Wi‑Fi buckets: level 2 becomes 3. Below API 23, where getLevel
     * does not exist, 0 is returned and shown as unknown.
     */
    public static int getNetworkCellLevel(SignalStrength signalStrength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return signalStrength.getLevel() + 1;
        } else {
            return 0;
        }
    }

    private WifiManager wifiManager;

    /**
     * Buckets the current Wi‑Fi RSSI in dBm into levels 5 down to 1, creating the WifiManager on
     * first use. Example: −65 fails the first test, passes −50 > x ≥ −70 and gives 4. Readings
     * above 0 or below −100 give 1. Before API 24 the result is 0.
     */
    private int getNetworkWifiLevel(Context context) {
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int signLevel = wifiInfo.getRssi();
            int level = 0;
            if (signLevel <= 0 && signLevel >= -50) {
                level = 5;
                System.out.println("level==========1===========" + signLevel);
            } else if (signLevel < -50 && signLevel >= -70) {
                level = 4;
                System.out.println("level===========2==========" + signLevel);
            } else if (signLevel < -70 && signLevel >= -80) {
                level = 3;
                System.out.println("level==========3===========" + signLevel);
            } else if (signLevel < -80 && signLevel >= -100) {
                level = 2;
                System.out.println("level==========4===========" + signLevel);
            } else {
                level = 1;
                System.out.println("level==========5===========" + signLevel);
            }
            return level;
        } else {
            return 0;
        }
    }

    private TelephonyManager mTelephonyManager;
    private PhoneStatListener mListener;

    /**
     * Bound to the outer instance: it reads myConnectionType and operatorsName and overwrites the
     * outer result fields on every signal change.
     */
    private class PhoneStatListener extends PhoneStateListener {
        private Context context;
        private OnSignalChangeListener onSignalChangeListener;

        public PhoneStatListener(Context context, OnSignalChangeListener onSignalChangeListener) {
            super();
            this.context = context;
            this.onSignalChangeListener = onSignalChangeListener;
        }

        //此时正在使用的算法：根据2G  3G 4G 5G 还有wifi，来自动识别。wifi信号强度是正常的rssi
        @Override
        public void onSignalStrengthsChanged(SignalStrength sStrength) {
            super.onSignalStrengthsChanged(sStrength);
            single_time = System.currentTimeMillis();
            // The level is reset first, so types with no reading (unrecognised, no network, wired)
            // report unknown instead of a stale level.
            mqtt_signal_val = 0;
            int networkType = -1;
            // Any exception from the type lookup is swallowed and leaves networkType at −1, which
            // is reported as an unrecognised network.
            try {
                networkType = NetworkUtils.getNetworkType(context, myConnectionType);
            } catch (Exception e) {
            }
            switch (networkType) {

                case -1:
                    signal_type = "网络未识别";
                    break;
                case 0:
                    signal_type = "无网络";
                    break;
                case 1:
                    signal_type = "wifi";
                    mqtt_signal_val = getNetworkWifiLevel(context);
                    break;
                case 2:
                    mqtt_signal_val = getNetworkCellLevel(sStrength);
                    signal_type = "2G";
                    break;
                case 3:
                    mqtt_signal_val = getNetworkCellLevel(sStrength);
                    signal_type = "3G";
                    break;
                case 4:
                    mqtt_signal_val = getNetworkCellLevel(sStrength);
                    signal_type = "4G";
                    break;
                case 5:
                    mqtt_signal_val = getNetworkCellLevel(sStrength);
                    signal_type = "手机流量";
                    break;
                case 6:
                    signal_type = "网线";
                    break;
                case 7:
                    mqtt_signal_val = getNetworkCellLevel(sStrength);
                    signal_type = "5G";
                    break;
            }
            // 0 or any value outside 1–5 gives unknown. Example: Wi‑Fi at −65 dBm gives 4,
            // labelled fairly strong.
            switch (mqtt_signal_val) {
                case 1:
                    signalLevelString = "无";
                    break;
                case 2:
                    signalLevelString = "微弱";
                    break;
                case 3:
                    signalLevelString = "较弱";
                    break;
                case 4:
                    signalLevelString = "较强";
                    break;
                case 5:
                    signalLevelString = "最强";
                    break;
                default:
                    signalLevelString = "未知";
                    break;
            }
            onSignalChangeListener.onSignalChange(single_time, operatorsName, signal_type, signalLevelString);
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("WrongConstant")
    public void init(Context context, ConnectionInfo connectionType, OnSignalChangeListener listener) {
        if (!needThisFunction) {
            return;
        }
        //init TelephoneManager
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //new PhoneStateListener
        mListener = new PhoneStatListener(context, listener);
        //获取网络状态
        myConnectionType = connectionType;
        //register listener
        mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        //初始化运营商
        operatorsName = NetworkUtils.getOperatorName(mTelephonyManager);
        Logger.d(TAG, "运营商：" + operatorsName);
    }

    /**
     * 停止信号强度监听
     */
    public void stopSignalListener() {
        if (!needThisFunction) {
            return;
        }
        // Unregisters by listening again with LISTEN_NONE, then clears the manager so a repeated
        // call does nothing; mListener is kept.
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            Logger.e(TAG, "关闭信号强度监听");
        }
    }

    public interface OnSignalChangeListener {
        //当信号改变时
        void onSignalChange(long time, String operatorName, String signalType, String signalStrength);
    }

}
