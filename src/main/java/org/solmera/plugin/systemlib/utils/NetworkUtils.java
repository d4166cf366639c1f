/*
 * Both queries read the active network from ConnectivityManager through getActiveNetworkInfo and
 * treat a null result as no network. getNetworkType then sorts a connected network by transport
 * and, for mobile, by radio subtype into a coarse generation.
 */
package org.solmera.plugin.systemlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * True only for an active network that is already connected, not one still connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 Wi-Fi, 2/3/4 a 2G/3G/4G mobile network, -1 any other connection.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not yet connected also counts as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, Bluetooth, VPN and any other non-mobile transport give -1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        // Groups radio subtypes by generation; HSPAP reports 3 and LTE reports 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, mobile service carried over Wi-Fi, is grouped with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            // Subtypes not listed here, such as NETWORK_TYPE_NR or NETWORK_TYPE_UNKNOWN, give -1,
            // the same as a non-mobile network.
            default:
                return -1;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or when there is no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
