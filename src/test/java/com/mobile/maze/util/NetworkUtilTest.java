/*
 * Drives NetworkUtil through Robolectric's connectivity shadow. Each case sets the active
 * NetworkInfo and reads back the mapped NetworkState, then calls the availability and Wi-Fi
 * checks, which see the same active network that stateFor last set. Mobile connections are sorted
 * by their telephony subtype into 2G, 3G or other, and a missing or unconnected network maps to
 * disconnected. The track-label map must hold a distinct label for every state.
 */
package com.mobile.maze.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mobile.maze.util.NetworkUtil.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private NetworkState stateFor(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed active network stays set until the next call, so the isWiFiConnected and
        // isNetworkAvailable checks after each stateFor see it too.
        Shadows.shadowOf(cm).setActiveNetworkInfo(info);
        return NetworkUtil.getNetworkState(mContext);
    }

    private static NetworkInfo connected(int type, int subType) {
        // Built as connected and available, with the given type and telephony subtype, so the
        // shadow reports it with no real radio.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void activeConnectionMapsToWifiOrMobileGeneration() {
        assertEquals(NetworkState.NETWORK_TYPE_WIFI,
                stateFor(connected(ConnectivityManager.TYPE_WIFI, 0)));
        assertTrue(NetworkUtil.isWiFiConnected(mContext));
        assertTrue(NetworkUtil.isNetworkAvailable(mContext));

        assertEquals(NetworkState.NETWORK_TYPE_MOBILE_2G, stateFor(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)));
        assertEquals(NetworkState.NETWORK_TYPE_MOBILE_3G, stateFor(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA)));
        // EDGE and HSDPA are one example each of 2G and 3G, and LTE falls in neither set, so it
        // lands in the other bucket.
        assertEquals(NetworkState.NETWORK_TYPE_MOBILE_OTHER, stateFor(
                connected(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)));
        assertFalse(NetworkUtil.isWiFiConnected(mContext));
        assertTrue(NetworkUtil.isNetworkAvailable(mContext));
    }

    @Test
    public void noOrUnconnectedNetworkIsDisconnected() {
        // A null active network, as when nothing is connected, maps to disconnected rather than
        // failing.
        assertEquals(NetworkState.NETWORK_DISCONNECTED, stateFor(null));
        assertEquals(NetworkState.NETWORK_DISCONNECTED, stateFor(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED)));
        assertFalse(NetworkUtil.isNetworkAvailable(mContext));
        assertFalse(NetworkUtil.isWiFiConnected(mContext));
    }

    @Test
    public void everyStateHasItsOwnTrackLabel() {
        // Equal sizes mean no two states share a label; the loop then proves that none is missing.
        assertEquals(NetworkState.values().length,
                new java.util.HashSet<String>(NetworkUtil.NETWORK_TRACK_STRING.values()).size());
        for (NetworkState state : NetworkState.values()) {
            // The state's name is the failure message, so a failing run names the state without a
            // label.
            assertTrue(state.name(), NetworkUtil.NETWORK_TRACK_STRING.get(state) != null);
        }
    }
}
