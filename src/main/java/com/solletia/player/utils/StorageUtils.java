/*
 * Finds mounted storage roots and free space; the volume list comes from HiddenStorageManager,
 * with the primary external storage as the fallback when that list is empty.
 */
package com.solletia.player.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.mobile.maze.util.HiddenStorageManager;

import java.io.File;
import java.util.List;

/**
 * 存储卡工具
 */
public final class StorageUtils {

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 默认存储卡的根目录，未挂载时为 null
	 */
	public static String getExternalDir() {
		return isSdcardMounted() ? Environment.getExternalStorageDirectory().getPath() : null;
	}

	/**
	 * The context is not used; the result is the same as getExternalDir.
	 */
	public static String getDefaultSdcardPath(Context context) {
		return getExternalDir();
	}

	/**
	 * 所有已挂载存储卡的根目录; 取不到卷列表时只有默认存储卡
	 */
	public static String[] getSdcardPaths(Context context) {
		StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		List<HiddenStorageManager.VolumeInfo> volumes = HiddenStorageManager.getMountedVolumeInfoList(manager);
		if (volumes.isEmpty()) {
			String path = getExternalDir();
			// Gives an empty array, not null, when even the primary storage is unmounted.
			return path == null ? new String[0] : new String[] { path };
		}
		String[] paths = new String[volumes.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = volumes.get(i).path;
		}
		return paths;
	}

	/**
	 * 路径所在存储上的可用字节数; 路径尚不存在时按其最近的已有上级目录计算
	 */
	public static long getAvailableSpace(String path) {
		File file = new File(path);
		// For example "/sdcard/new/dir" with only "/sdcard" existing walks up two levels and
		// measures "/sdcard".
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		// A relative path with no existing ancestor runs out of parents and reports 0.
		return file == null ? 0 : file.getUsableSpace();
	}
}
