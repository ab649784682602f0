/*
 * Serializes one object to a file and reads it back, with file names resolved inside the app's
 * private files directory taken from the Context. write and read take a bare name under that
 * directory, while deleteFile uses its argument as a path on its own. To remove a file created by
 * write, a caller therefore passes the full path under getFilesDir.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtil {
	
	/**
	 * Returns false when the context, object or name is missing, or when opening or serializing
	 * fails; IOExceptions are printed, not thrown.
	 */
	public static final boolean write(final Context context, Object obj,
			String filename) {
		boolean ret = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		
		if (null == context || null == obj || TextUtils.isEmpty(filename)) {
			return ret;
		}
		
		final File dir = context.getFilesDir();
		if (null == dir) {
			return ret;
		}
		
		try {
			// The file is created or overwritten inside getFilesDir, so filename is taken as
			// relative to that directory.
			fos = new FileOutputStream(new File(dir, filename));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
				
				if (null != oos) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * Returns null when the context or name is missing, the file does not exist, or the stored
	 * class cannot be loaded.
	 */
	public static Object read(Context context, String filename) {
		Object obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		if (context == null || TextUtils.isEmpty(filename)) {
			return null;
		}
		
		final File dir = context.getFilesDir();
		if (dir == null) {
			return null;
		}
		
		try {
			fis = new FileInputStream(new File(dir, filename));
			ois = new ObjectInputStream(fis);
			
			obj = ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
				
				if (null != ois) {
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return obj;
	}
	
	/**
	 * Returns true only when the file existed and was deleted. A bare name is not looked up under
	 * getFilesDir, unlike write and read.
	 */
	public static final boolean deleteFile(String filename) {
		boolean ret = false;
		
		if (TextUtils.isEmpty(filename)) {
			return ret;
		}
		
		File f = new File(filename);
		
		if (f.exists()) {
			ret = f.delete();
		}
		
		return ret;
	}

}
