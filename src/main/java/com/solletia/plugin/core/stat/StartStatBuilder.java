/*
 * Fills one StartStatParam through setters and hands it out from build.
 */
package com.solletia.plugin.core.stat;

import com.solletia.plugin.core.api.mapping.params.StartStatParam;

/**
 * 构造播放器启动统计
 */
public final class StartStatBuilder {

	private final StartStatParam param = new StartStatParam();

	public void setNetworkType(int networkType) {
		param.setNetworkType(networkType);
	}

	public void setBatteryStatus(int batteryStatus) {
		param.setBatteryStatus(batteryStatus);
	}

	/**
	 * 离线为 1，否则为 0
	 */
	public void setOffline(boolean offline) {
		param.setOffline(offline ? 1 : 0);
	}

	public StartStatParam build() {
		// Returns the same object on every call, so setters used after build change what earlier
		// callers hold.
		return param;
	}
}
