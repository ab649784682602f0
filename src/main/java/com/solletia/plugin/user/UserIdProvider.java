/*
 * Returns what SystemInfoUtil.getAndroidIdMDHash gives for the context, unchanged.
 */
package com.solletia.plugin.user;

import android.content.Context;

import com.mobile.maze.util.SystemInfoUtil;

/**
 * 统计用的用户 id：与宿主应用请求中的 uid 相同
 */
public final class UserIdProvider {
	public static String getUserId(Context context) {
		return SystemInfoUtil.getAndroidIdMDHash(context);
	}
}
