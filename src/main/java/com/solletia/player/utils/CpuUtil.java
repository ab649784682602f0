/*
 * Reads device facts from Build, system services, and files under /proc and /sys. getArchInfo and
 * getRamSize share readLineValue to pull out one "name : value" line. File read errors are logged
 * or caught and give null or 0. The brightness methods write the system setting, which needs the
 * permission to write settings.
 */
package com.solletia.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息：CPU 架构、内存、频率等; 其余设备信息见 com.mobile.maze.util.SystemInfoUtil,
 * 亮度见 com.mimeren.player.util.BrightnessUtil
 */
public final class CpuUtil {

	/**
	 * @return {"ARM" 或 "INTEL", Integer 版本(6 或 7), "neon" 或 ""}
	 */
	public static Object[] getArchInfo() {
		String abi = Build.CPU_ABI;
		// Any x86 ABI returns version 0 with no features, without reading /proc/cpuinfo.
		if (abi.startsWith("x86")) {
			return new Object[] { "INTEL", 0, "" };
		}
		boolean arm64 = abi.startsWith("arm64");
		// arm64 counts as 7, an armeabi-v7 ABI counts as 7, and any other ABI counts as 6.
		int version = (arm64 || abi.startsWith("armeabi-v7")) ? 7 : 6;
		String features = readLineValue("/proc/cpuinfo", "Features");
		// arm64 is taken as having neon without any check. A v7 device needs "neon" in its
		// Features line; for example, "swp half thumb vfp neon" gives {"ARM", 7, "neon"}.
		boolean neon = arm64 || (version == 7 && features != null && features.contains("neon"));
		return new Object[] { "ARM", version, neon ? "neon" : "" };
	}

	/**
	 * 与播放器库后缀相同的架构名，如 "7neon"、"7"、"6"、"x86atom"
	 */
	public static String getCpuArch() {
		Object[] arch = getArchInfo();
		// For example, {"ARM", 7, "neon"} gives "7neon" and {"ARM", 6, ""} gives "6".
		return "INTEL".equals(arch[0]) ? "x86atom" : String.valueOf(arch[1]) + arch[2];
	}

	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static boolean hasGoogleMap() {
		try {
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isPad(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Both LARGE and XLARGE count, since the size values rise with screen size.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * 内存总量(KB)，读取失败时为 0
	 */
	public static long getRamSize() {
		String total = readLineValue("/proc/meminfo", "MemTotal");
		// Non-digits are stripped, so "2048000 kB" becomes 2048000.
		return total == null ? 0 : Long.parseLong(total.replaceAll("\\D", ""));
	}

	/**
	 * CPU 最高频率(KHz)，读取失败时为 0
	 */
	public static int getMaxCpuFreq() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try {
				// If the file is empty, readLine returns null and trim throws; that also lands in
				// the catch below and gives 0.
				return Integer.parseInt(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static void startAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * 读取 "名称 : 值" 格式文件中第一个该名称的值，没有时为 null
	 */
	private static String readLineValue(String file, String name) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					// colon > 0 skips lines that start with a colon. The name is compared after
					// trimming, so "Features\t: ..." still matches "Features".
					if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
						return line.substring(colon + 1).trim();
					}
				}
			} finally {
				// Closed in finally, so the file is also closed after the early return on a match.
				reader.close();
			}
		} catch (IOException e) {
			LogUtils.error("CpuUtil", "read " + file + " failed: " + e);
		}
		return null;
	}
}
