/*
 * Runs message 257 on the looper it was given and, when the manager has a listener, asks it to
 * show the upgrade dialog; other messages are ignored.
 */
package com.solletia.plugin.core.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ManagerHandler extends Handler {
	
	final UpdateManager2 manager; // 外围类的引用

	public ManagerHandler (UpdateManager2 man, Looper loop) {
		super(loop);
		this.manager = man;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 257:
			if (manager.listener != null) {
				manager.listener.showUpgradeDialog(); // 通知下载更新
			}
			break;
		}
	}	
}
