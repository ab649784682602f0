/*
 * Deletes the files in the download directory under each given storage-card root, one card after
 * another.
 */
package com.solletia.player.core.cache;

import com.mobile.maze.util.FileUtil;

import java.io.File;

/**
 * 清除各存储卡上 P2P 缓存目录中的文件
 */
public final class CacheCleaner {

	public static void deleteCacheFiles(String[] cardPaths, String downloadDir) {
		for (String cardPath : cardPaths) {
			FileUtil.deleteFilesInDir(new File(cardPath, downloadDir));
		}
	}
}
