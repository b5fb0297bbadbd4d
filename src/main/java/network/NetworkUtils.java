/*
 * Reads the active network from ConnectivityManager and reports it two ways: as a ConnectionInfo
 * kind, and as a numeric code. In the numeric code, mobile links are split by radio generation
 * through TelephonyManager. getOperatorName gives the carrier name, with a fallback text.
 */
package network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Reads the current connection from ConnectivityManager.
 */
public class NetworkUtils {

    /**
     * @return the connection's kind, or null when there is no connected network.
     */
    public static ConnectionInfo getConnectionInfo(Context context) {
        // A missing ConnectivityManager is treated like no network, so the result is null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionInfo.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionInfo.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionInfo.ETHERNET;
            default:
                return ConnectionInfo.OTHER;
        }
    }

    /**
     * @return -1 unknown, 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile, 6 ethernet, 7 5G.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context, ConnectionInfo connectionInfo) {
        // A null kind, which getConnectionInfo returns when there is no network, maps to 0.
        if (connectionInfo == null) {
            return 0;
        }
        switch (connectionInfo) {
            case WIFI:
                return 1;
            case ETHERNET:
                return 6;
            case MOBILE:
                // Reading the data network type needs the READ_PHONE_STATE permission, which the
                // SuppressLint on the method does not grant.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getDataNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 3;
                    // LTE maps to 4 and NR to 7, so 5G sits after ethernet's 6 rather than in
                    // generation order.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return 7;
                    // Any mobile type not listed, including NETWORK_TYPE_UNKNOWN, falls to 5.
                    default:
                        return 5;
                }
            // Only OTHER reaches here, since WIFI, ETHERNET and MOBILE each return above.
            default:
                return -1;
        }
    }

    public static String getOperatorName(TelephonyManager telephonyManager) {
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        // Both a null manager and an empty operator name fall back to "未知".
        return TextUtils.isEmpty(name) ? "未知" : name;
    }
}
