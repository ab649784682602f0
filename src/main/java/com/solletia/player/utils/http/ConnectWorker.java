/*
 * A worker thread drains the manager's pool in order, handing each removed connection to doConnect
 * with the flag false, and closes the pool and ends once it finds the pool empty under its lock.
 */
package com.solletia.player.utils.http;

import com.solletia.player.core.log.LogRouter;

final class ConnectWorker extends Thread {

	final ConnectionManager manager;

    ConnectWorker(ConnectionManager connectionMgr) {
		this.manager = connectionMgr;
	}

    @Override
    public final void run() {

        while (true) {
            HttpConnection conn = null;
            if (manager.pool.isEmpty()) {
                // Wait once for new connections before checking the pool again
                try {
                    LogRouter.debug("HttpConnectManager",
                            "数据连接池等待中.....");
                    Thread.sleep(10000);
                } catch (Exception e) {
                }
            }

            synchronized (manager.pool) {
                // Checked again under the lock after the ten-second sleep, so a connection added
                // meanwhile keeps the thread running.
                if (manager.pool.isEmpty()) {
                    LogRouter.info("HttpConnectManager", "关闭数据连接池");
					manager.closePool();
					break;// 数据连接池为空, 就没有必要继续运行
                }
                LogRouter.info("HttpConnectManager", "连接池Size：" + manager.pool.size());
				conn = manager.pool.removeFirst();
            }


			if (conn != null) {
				// Called outside the lock so other threads can add to the pool while this
				// connection is handled.
				manager.doConnect(false, conn);
            }
        }
    }
}
