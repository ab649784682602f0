/*
 * Classifies the active connection into one NetworkState and maps each state to an analytics
 * label. getNetworkState reads the ConnectivityManager's active network, and isNetworkAvailable
 * and isWiFiConnected are both built on it, so all three agree on what counts as connected. A
 * mobile connection is sorted by its radio subtype into 2G, 3G or other.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Network checks on the active connection. A mobile connection is told apart by its radio
 * generation, so that 2G, 3G and other mobile networks can each be asked about before costly
 * traffic; any other connection (Wi-Fi, Ethernet) counts as Wi-Fi.
 */
public class NetworkUtil {

    public enum NetworkState {
        NETWORK_DISCONNECTED,
        NETWORK_TYPE_WIFI,
        NETWORK_TYPE_MOBILE_2G,
        NETWORK_TYPE_MOBILE_3G,
        NETWORK_TYPE_MOBILE_OTHER
    }

    /**
     * The analytics label of each state.
     */
    public static final Map<NetworkState, String> NETWORK_TRACK_STRING =
            new EnumMap<NetworkState, String>(NetworkState.class);
    static {
        // Every state gets a label, so a lookup for any NetworkState returns one and never null;
        // the EnumMap keeps them in enum order.
        NETWORK_TRACK_STRING.put(NetworkState.NETWORK_DISCONNECTED, "disconnected");
        NETWORK_TRACK_STRING.put(NetworkState.NETWORK_TYPE_WIFI, "wifi");
        NETWORK_TRACK_STRING.put(NetworkState.NETWORK_TYPE_MOBILE_2G, "2g");
        NETWORK_TRACK_STRING.put(NetworkState.NETWORK_TYPE_MOBILE_3G, "3g");
        NETWORK_TRACK_STRING.put(NetworkState.NETWORK_TYPE_MOBILE_OTHER, "mobile_other");
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static NetworkState getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network and one that is still connecting both count as disconnected.
        if (info == null || !info.isConnected()) {
            return NetworkState.NETWORK_DISCONNECTED;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkState.NETWORK_TYPE_WIFI;
        }
        // The subtype names the radio technology; HSPA, for example, returns
        // NETWORK_TYPE_MOBILE_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkState.NETWORK_TYPE_MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkState.NETWORK_TYPE_MOBILE_3G;
            // Subtypes not listed above, such as LTE or an unknown subtype, land here.
            default:
                return NetworkState.NETWORK_TYPE_MOBILE_OTHER;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for Wi-Fi and for every mobile generation.
        return getNetworkState(context) != NetworkState.NETWORK_DISCONNECTED;
    }

    public static boolean isWiFiConnected(Context context) {
        // Also true for any non-mobile connection, since getNetworkState reports all of those as
        // Wi-Fi.
        return getNetworkState(context) == NetworkState.NETWORK_TYPE_WIFI;
    }
}
