/*
 * Initializes ShareSDK with the app context at most once per process, guarded by the class lock.
 */
package com.mobile.maze.share;

import cn.sharesdk.framework.ShareSDK;

import com.mobile.maze.downloads.AppContext;

class ShareFactory {
	private static boolean sIsShareSdkInit = false;

	static synchronized void ensureInitialize() {
		if (!sIsShareSdkInit) {
			ShareSDK.initSDK(AppContext.getInstance());
			sIsShareSdkInit = true;
		}
	}
}
