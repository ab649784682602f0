/*
 * Wraps one HttpConnection as an executor task whose run passes it to the manager's doConnect with
 * the flag true.
 */
package com.solletia.player.utils.http;

import com.solletia.player.utils.executor.ExecutorTask;

final class ConnectTask extends ExecutorTask {
	
	final ConnectionManager manager;
	HttpConnection connection;

	ConnectTask(ConnectionManager manager, HttpConnection cnn) {
		this.manager = manager;
		this.connection = cnn;
	}

	@Override
	public final void run() {
		manager.doConnect(true, connection);
	}
}
