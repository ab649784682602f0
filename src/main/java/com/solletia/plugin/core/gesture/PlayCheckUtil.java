/*
 * Decides whether a media path may be played and returns a code: local paths give 0, malformed or
 * null paths give 4, and other remote paths take their code from the network type. Proxy paths for
 * a task the P2P service lacks must first fit in the download directory's free space, or 3 is
 * returned. When the size reaches 80% of free space, the listed tasks and their files are deleted
 * before a second check against full free space. Every P2P call goes through
 * P2pService.getInstance(context).
 */
package com.solletia.plugin.core.gesture;

import android.content.Context;

import com.solletia.player.core.p2p.P2pService;
import com.solletia.player.core.p2p.P2pUtil;
import com.solletia.player.core.p2p.service.NetTaskInfo;
import com.solletia.player.core.url.RemoteUrlPrefix;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.NetworkUtils;
import com.solletia.player.utils.StorageUtils;
import com.solletia.player.utils.StringUtil2;

import java.util.List;

public final class PlayCheckUtil {
	public static String logTag = "checkUtil";

	/**
	 * 是否允许播放视频
	 * 
	 * @return 
	 * 		0: 可以播放
	 * 		1、2: 由网络类型决定, 见 getNetworkState
	 * 		3: 剩余空间不足
	 * 		4: 无效连接, 不能播放
	 */
	public static int isAllowPlay(Context context, String urlPath) {
		LogUtils.debug("PlayerTools", "isAllowPlay begin");
		if (urlPath != null) {
			// 远程文件路径
			if (urlPath.startsWith("http://")) {
				// 本地代理服务的路径: <前缀><大小>/<40位hash>[/...]
				if (urlPath.startsWith(RemoteUrlPrefix.getPrefix())) {
					String httpUrl = urlPath.substring(RemoteUrlPrefix.getPrefix().length());
					String[] ss = httpUrl.split("/");
					// The rest after the prefix must split into two or three parts, a numeric size
					// then a 40-character hash; "1048576/<40 chars>" gives size 1048576.
					if (ss != null && (ss.length == 2 || ss.length == 3) && StringUtil2.isNumeric(ss[0]) && ss[1].length() == 40) {
						long size = -1;
						try {
							size = Long.parseLong(ss[0]);
							// Zero or negative sizes, and digits too large for a long (parseLong
							// throws), yield 4.
							if (size <= 0) {
								return 4;
							}
						} catch (Exception e) {
							return 4;
						}

						String qvodUrl = P2pUtil.httpHash2QvodHash(ss[1]);
						// An existing task needs no new space, so only the network is checked.
						if (P2pService.getInstance(context).getTask(qvodUrl) == null) {
							boolean isSpaceAllow = false;
							
							String path = P2pService.getInstance(context).getDownloadPath();
							LogUtils.debug(logTag, "isSpaceAllow path: " + path);
							// A null download path leaves isSpaceAllow false, so 3 is returned.
							if (path != null) {
								long freeSize = StorageUtils.getAvailableSpace(path);
								// With 10000 bytes free, preSize is 8000, so a 9000-byte task
								// fails here and triggers cleanup.
								long preSize = (long) (freeSize * 0.8);
								LogUtils.debug(logTag, "size: " + size + " freeSize: " + freeSize + " preFreeSize:" + preSize);
								if (size < preSize) { // 小于剩余空间的80%
									isSpaceAllow = true;
									LogUtils.debug(logTag, "\u4efb\u52a1\u5c0f\u4e8e\u5269\u4f59\u7a7a\u95f4\u768480%");
								} else {
									// 删除已有任务以腾出空间, 再重新检查
									deleteNetTasks(context);
									// Free space is read again after deletion, and this test uses
									// all of it rather than 80%.
									freeSize = StorageUtils.getAvailableSpace(path);
									LogUtils.debug(logTag, "clear cache freeSize: " + freeSize);
									if (size < freeSize) { // 小于剩余空间
										isSpaceAllow = true;
									}
								}
							}
							
							LogUtils.debug(logTag, "isSpaceAllow: " + isSpaceAllow);
							return isSpaceAllow ? getNetworkState(context) : 3;
						} else {
							return getNetworkState(context);
						}
					} else {
						return 4;
					}
				} else {
					return getNetworkState(context);
				}
			} else {
				return 0; // 本地文件
			}
		}
		return 4;
	}

	/**
	 * 删除所有下载任务及其文件
	 */
	private static void deleteNetTasks(Context context) {
		List<NetTaskInfo> tasks = P2pService.getInstance(context).getTaskList("");
		if (tasks != null && tasks.size() > 0) {
			for (NetTaskInfo info : tasks) {
				if (info != null) {
					int res = P2pService.getInstance(context).deleteTask(info.getHash());
					LogUtils.debug(logTag, "deleteNetTask res: " + res);
					// Files are removed only when the service reports 0 for the delete.
					if (res == 0) {
						String path = info.szFileName;
						LogUtils.debug(logTag, "deleteDownloadFile : " + path);
						if (path != null) {
							// The folder holding the file is deleted; a name without a slash is
							// deleted as it stands.
							int n = path.lastIndexOf("/");
							if (n != -1) {
								path = path.substring(0, n);
								LogUtils.debug(logTag, "deleteDownloadFile delete file path small file : " + path);
							}
							FileUtils.deleteFile(path);
						}
					}
				}
			}
		}
	}

	/**
	 * 检查网络状态
	 * 
	 * @return
	 * 		0: 网络类型为1
	 * 		1: 其他网络类型
	 * 		2: 网络类型为2
	 */
	private static int getNetworkState(Context context) {
		int result = 0;
		int type = NetworkUtils.getNetType(context);
		LogUtils.debug(logTag, "isNetworkAllow netType: " + type);
		if (type == 1) {
			result = 0;
		} else if (type == 2) {
			result = 2;
		} else {
			result = 1;
		}
		return result;
	}
	
}
