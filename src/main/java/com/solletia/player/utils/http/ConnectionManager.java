/*
 * Queues HttpConnection requests and runs them on a single ConnectWorker thread, which is started
 * on demand and cleared by closePool when the queue drains.
 */
package com.solletia.player.utils.http;

import android.content.Context;

import java.util.LinkedList;

/**
 * HTTP 连接池：提交的连接排队，由一个 ConnectWorker 线程依次执行；池空闲后线程结束，
 * 下一次提交再启动新的线程
 */
public final class ConnectionManager {

	private static ConnectionManager instance;

	/**
	 * ConnectWorker reads this list too, so every access holds its lock.
	 */
	final LinkedList<HttpConnection> pool = new LinkedList<HttpConnection>();

	private ConnectWorker worker;

	private ConnectionManager() {
	}

	/**
	 * The context is ignored.
	 */
	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void submit(HttpConnection conn) {
		synchronized (pool) {
			pool.add(conn);
			if (worker == null) {
				worker = new ConnectWorker(this);
				worker.start();
			}
		}
	}

	/**
	 * 由 ConnectWorker 在持有 pool 锁、池为空时调用
	 */
	void closePool() {
		worker = null;
	}

	/**
	 * @param onExecutor true 表示在线程池任务（ConnectTask）中执行，false 表示在 ConnectWorker 中执行
	 */
	void doConnect(boolean onExecutor, HttpConnection conn) {
		// The flag does not change how the request runs.
		conn.connect();
	}
}
