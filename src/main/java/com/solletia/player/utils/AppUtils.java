/*
 * Static Android helpers for a CRC32 check value over request parameters, the native library
 * folder, a running-service test and an installed-package test. computeCrc turns the parameters
 * into JSON with JacksonUtils, rebuilds them as key-sorted "key=value&..." text using
 * IntegerPairComparator, logs that text through LogUtils and hashes it.
 */
package com.solletia.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Pair;

import com.solletia.player.utils.json.JacksonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

public final class AppUtils {
	

	/**
	 * 参数校验函数 1、对json格式的参数进行按key值升序排列，生成字符串Str1,字符串格式为“key1=value&
	 * key2=value&key3=value..”
	 * 2、对字符串Str1执行CRC32计算，结果即为本次接口调用的校验值crc
	 */
	public static long computeCrc(Object params) {
		String checkString = null;
		try {
			String json = JacksonUtils.shareJacksonUtils().parseObj2Json(
					params);
			// 先用其它字符替换掉 "key":"value"中的分隔符","
			json = json.replaceAll("\",\"", "\\(QVOD_&\\)");
			json = json.replaceAll("\"", ""); // 去掉所有双引号
			// 再用其它字符替换掉 "key":"value"中的分隔符":"
			json = json.replaceAll(":", "\\(QVOD_=\\)");
			json = json.substring(1, json.length() - 1); // 去掉首尾 { }
			String[] params_arr = json.split("\\(QVOD_&\\)");
			if (null == params_arr || params_arr.length == 0) {
				return 0;
			}
			String[] temp = null;
			// 使用包含了Integer和String的Pair保存键值对,用以排序
			List<Pair<Integer, String>> sort_arr = new ArrayList<Pair<Integer, String>>();
			for (String param : params_arr) {
				temp = param.split("\\(QVOD_=\\)");
				if (null == temp || temp.length == 0) {
					continue;
				}
				// A key that is not an integer, or an entry with no value piece, throws here, and
				// the catch returns 0.
				sort_arr.add(new Pair<Integer, String>(Integer
						.parseInt(temp[0]), temp[1]));
			}
			// Keys sort as numbers, so 10 comes after 2 and the text does not depend on field
			// order.
			Collections.sort(sort_arr, new IntegerPairComparator());
			StringBuilder param_plain_text = new StringBuilder();
			for (int i = 0; i < sort_arr.size(); i++) {
				Pair<Integer, String> pair = sort_arr.get(i);
				param_plain_text.append(pair.first);
				param_plain_text.append("=");
				param_plain_text.append(pair.second);
				// 如果不是最后一个元素,则加 &
				if (i < sort_arr.size() - 1) {
					param_plain_text.append("&");
				}
			}
			checkString = param_plain_text.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		LogUtils.debug("QvodUtils", "checkString:" + checkString);
		CRC32 crc32 = new CRC32();
		// getBytes uses the platform default charset, and getValue is the unsigned 32-bit result.
		crc32.update(checkString.getBytes());
		return crc32.getValue();
	}

	

	public static String getNativeLibDir(Context ctx) {
		if (ctx == null) {
			return null;
		}
		// Above API 8 the platform reports the folder; older releases use lib under the data
		// directory.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			return ctx.getApplicationInfo().nativeLibraryDir;
		} else {
			return ctx.getApplicationInfo().dataDir + "/lib";
		}
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = activityManager
				.getRunningServices(100);
		int size = mServiceList.size();
		if (size == 0)
			return false;
		for (int i = 0; i < size; i++) {
			if (serviceName.equals(mServiceList.get(i).service.getClassName()))
				return true;
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean installed = false;
		PackageInfo pkgInfo = null;
		try {
			// A missing package throws, which leaves pkgInfo null and the result false.
			pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pkgInfo != null) {
			installed = true;
		}
		return installed;
	}
}
