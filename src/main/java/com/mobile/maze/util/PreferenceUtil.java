/*
 * Reads and writes single typed values (String, int, boolean, long) in Android SharedPreferences
 * and removes single keys. Every method chooses its store the same way: the app's default
 * preferences when strPref is null or empty, otherwise a private store named by strPref. A null
 * Context or a null store never throws here: getters hand back the caller's default, while setters
 * and removal only log at debug level. Writes go through commit, which saves to storage before the
 * call returns.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceUtil {
	
	/**
	 * Removes strKey from the chosen store; removing a key that is not there leaves the store
	 * unchanged.
	 */
	public static void clearPrefs(Context context, String strPref, String strKey) {
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[clearPrefs] context is null");
			return;
		}
		
		SharedPreferences settings = null;
		
		// An empty or null strPref means the app-wide default store, and any other name is its own
		// store, so values do not cross between them. For example, setInt(ctx, "", "k", 3)
		// followed by getInt(ctx, "game", "k", 0) returns 0.
		if (TextUtils.isEmpty(strPref)) {
			settings = PreferenceManager.getDefaultSharedPreferences(context);
		} else {
			settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
		}
		
		if (settings == null) {
			LogUtil.d(PreferenceUtil.class, "[clearPrefs] settings is null");
			return;
		}
		
		Editor editor = settings.edit();
		editor.remove(strKey);
		editor.commit();
	}
	
	/**
	 * Returns the stored string, or strDefValue when the context or store is missing or the key is
	 * absent.
	 */
	public static String getString(Context context, String strPref, String strKey,
			String strDefValue) {
		String strReturnValue = strDefValue;
		
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[getString] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[getString] settings is null");
			} else {
				// If the key holds a value of another type, for example one written by setInt,
				// this call throws ClassCastException instead of returning the default.
				strReturnValue = settings.getString(strKey, strDefValue);
			}
		}
		
		return strReturnValue;
	}
	
	/**
	 * Stores strValue under strKey, replacing any earlier value of any type. Passing a null
	 * strValue to putString removes the key.
	 */
	public static void setString(Context context, String strPref, String strKey,
			String strValue) {
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[getString] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[getString] settings is null");
			} else {
				Editor editor = settings.edit();
				editor.putString(strKey, strValue);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the stored int, or nDefValue when the context or store is missing or the key is
	 * absent.
	 */
	public static int getInt(Context context, String strPref, String strKey, int nDefValue) {
		int nReturnValue = nDefValue;
		
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[getInt] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[getInt] settings is null");
			} else {
				// A key stored as a long or a string is not converted, and the call throws
				// ClassCastException.
				nReturnValue = settings.getInt(strKey, nDefValue);
			}
		}
		
		return nReturnValue;
	}
	
	/**
	 * Saves nValue under strKey; getInt and getLong read from the same key space, so use one type
	 * per key.
	 */
	public static void setInt(Context context, String strPref, String strKey, int nValue) {
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[setInt] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[setInt] settings is null");
			} else {
				Editor editor = settings.edit();
				editor.putInt(strKey, nValue);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the stored flag, or bDefValue when the context or store is missing or the key is
	 * absent.
	 */
	public static boolean getBoolean(Context context, String strPref, String strKey,
			boolean bDefValue) {
		boolean bReturnValue = bDefValue;
		
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[getBoolean] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[getBoolean] settings is null");
			} else {
				bReturnValue = settings.getBoolean(strKey, bDefValue);
			}
		}
		
		return bReturnValue;
	}
	
	/**
	 * Saves bValue under strKey in the store chosen by strPref, using the same store rule as the
	 * getters.
	 */
	public static void setBoolean(Context context, String strPref, String strKey,
			boolean bValue) {
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[setBoolean] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[setBoolean] settings is null");
			} else {
				Editor editor = settings.edit();
				editor.putBoolean(strKey, bValue);
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the stored long, or nDefValue when the context or store is missing or the key is
	 * absent; an int stored by setInt is not widened.
	 */
	public static long getLong(Context context, String strPref, String strKey, long nDefValue) {
		long nReturnValue = nDefValue;
		
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[getInt] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[getInt] settings is null");
			} else {
				nReturnValue = settings.getLong(strKey, nDefValue);
			}
		}
		
		return nReturnValue;
	}
	
	/**
	 * Saves nValue as a long; read it back with getLong, not getInt.
	 */
	public static void setLong(Context context, String strPref, String strKey, long nValue) {
		if (context == null) {
			LogUtil.d(PreferenceUtil.class, "[setInt] context is null");
		} else {
			SharedPreferences settings = null;
			
			if (TextUtils.isEmpty(strPref)) {
				settings = PreferenceManager.getDefaultSharedPreferences(context);
			} else {
				settings = context.getSharedPreferences(strPref, Context.MODE_PRIVATE);
			}
			
			if (settings == null) {
				LogUtil.d(PreferenceUtil.class, "[setInt] settings is null");
			} else {
				Editor editor = settings.edit();
				editor.putLong(strKey, nValue);
				editor.commit();
			}
		}
	}
}
