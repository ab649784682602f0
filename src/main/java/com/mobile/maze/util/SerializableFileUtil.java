/*
 * Saves one object to a file path with Java serialization, reads it back, and deletes such files.
 * Failures are logged and show up as false or null, never as thrown exceptions.
 */
package com.mobile.maze.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableFileUtil {
	
	/**
	 * strFileName is used as given, not made relative to app storage, and any existing file is
	 * overwritten. Any exception, including one for an object that is not serializable, is caught,
	 * so the method returns false.
	 */
	public static boolean write(Object object, String strFileName) {
		boolean bReturnValue = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		if ((object != null) && (!TextUtils.isEmpty(strFileName))) {
			try {
				File file = new File(strFileName);
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(object);
				bReturnValue = true;
			} catch (Exception e) {
				LogUtil.d(SerializableFileUtil.class, "[write] exception:" + e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (oos != null) {
						oos.close();
					}
				} catch (Exception e) {
					LogUtil.d(SerializableFileUtil.class, "[write] close exception:" + e.getMessage());
				}
			}
		}
		
		return bReturnValue;
	}
	
	/**
	 * Returns null for an empty name, a missing file or unreadable content; callers cast the
	 * result to the type they wrote.
	 */
	public static Object read(String strFileName) {
		Object object = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		if (!TextUtils.isEmpty(strFileName)) {
			try {
				File file = new File(strFileName);
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				object = ois.readObject();
			} catch (Exception e) {
				LogUtil.d(SerializableFileUtil.class, "[read] exception:" + e.getMessage());
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (ois != null) {
						ois.close();
					}
				} catch (Exception e) {
					LogUtil.d(SerializableFileUtil.class, "[read] close exception:" + e.getMessage());
				}
			}
		}
		
		return object;
	}
	
	/**
	 * Unlike the other methods this one is not static, so it needs an instance; the result of
	 * delete is ignored.
	 */
	public void delete(String strFileName) {
		if (!TextUtils.isEmpty(strFileName)) {
			File file = new File(strFileName);
			
			if ((file != null) && (file.exists())) {
				file.delete();
			}
		}
	}

}
