/*
 * Maps NetworkUtil's connection state to the integer codes and flags the player and its statistics
 * use.
 */
package com.solletia.player.utils;

import android.content.Context;

import com.mobile.maze.util.NetworkUtil;
import com.mobile.maze.util.NetworkUtil.NetworkState;

/**
 * 播放器所需的网络类型判断，基于 NetworkUtil.getNetworkState
 */
public final class NetworkUtils {

	public static boolean isNetwork3G(Context context) {
		return NetworkUtil.getNetworkState(context) == NetworkState.NETWORK_TYPE_MOBILE_3G;
	}

	/**
	 * @return 1 Wi-Fi, 2 移动网络(需用户允许), 0 无网络
	 */
	public static int getNetType(Context context) {
		NetworkState state = NetworkUtil.getNetworkState(context);
		if (state == NetworkState.NETWORK_DISCONNECTED) {
			return 0;
		}
		// Every connected state other than Wi-Fi, including any mobile type, counts as 2.
		return state == NetworkState.NETWORK_TYPE_WIFI ? 1 : 2;
	}

	/**
	 * 统计用网络类型: 0 无网络, 1 Wi-Fi, 2 2G, 3 3G, 4 其他移动网络
	 */
	public static int getNetworkType(Context context) {
		// The code is the enum's ordinal, so the documented numbering holds only while
		// NetworkState declares its constants in that order.
		return NetworkUtil.getNetworkState(context).ordinal();
	}
}
