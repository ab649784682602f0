/*
 * Application subclass that builds one P2pBuilder on the first createP2pBuilder call and returns
 * that same object afterwards. Its cache path, root path and port are read from static
 * PluginConfig and PluginPaths values each time they are asked for. The config path is resolved on
 * every call through this context's private directory.
 */
package com.solletia.plugin.for_all;

import android.util.Log;

import com.solletia.player.BasePlayApplication;
import com.solletia.player.core.p2p.P2pBuilder;
import com.solletia.plugin.core.config.PluginPaths;
import com.solletia.plugin.for_all.config.PluginConfig;

/**
 * 播放器全局对象
 */
public class PlugPlayerApplication extends BasePlayApplication {

	private P2pBuilder p2pConfig;

	@Override
	public final P2pBuilder createP2pBuilder() {
		// Built lazily; later calls return the cached builder instead of creating a new anonymous
		// one.
		if (p2pConfig == null) {
			p2pConfig = new P2pBuilder() {

				@Override
				public final String getCachePath() {
					return PluginConfig.getCacheDirName();
				}

				@Override
				public final String getRootPath() {
					return PluginPaths.getPluginRoot();
				}

				@Override
				public final String getConfigPath() {
					// getDir creates the private directory if it does not exist; the trailing
					// slash is added so callers can append file names directly.
					String path = getDir(PluginConfig.getConfigDirName(),
							MODE_PRIVATE).getPath();
					path = path + "/";
					Log.d("PlugPlayerApplication", "getP2pConfigPath path: "
							+ path);
					return path;
				}

				@Override
				public final int getPort() {
					return PluginConfig.getPort();
				}
			};
		}
		return p2pConfig;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
