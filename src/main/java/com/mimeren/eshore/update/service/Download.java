/*
 * Manages the single update package file, kept under a fixed name in the external files directory.
 * downloadUpdatePackage streams the URL into a .tmp sibling and renames it to the real name only
 * after the whole body was read, so a partial transfer never takes the real name.
 * isUpdatePackageReady then compares the file's MD5 with the expected hash, ignoring case.
 */
package com.mimeren.eshore.update.service;

import android.content.Context;

import com.mobile.maze.util.IOUtil;
import com.mobile.maze.util.LogUtil;
import com.solletia.player.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The downloaded client update package, kept in the app's external files directory where the
 * package installer can read it.
 */
public class Download {

    private static final String TAG = Download.class.getSimpleName();

    private static final String PACKAGE_FILE = "client_update.apk";
    private static final int TIMEOUT = 15 * 1000;

    public static File getUpdatePackageFile(Context context) {
        return new File(context.getExternalFilesDir(null), PACKAGE_FILE);
    }

    /**
     * True when the package file is there and its MD5 is the given hash.
     */
    public static boolean isUpdatePackageReady(Context context, String packageHash) {
        File file = getUpdatePackageFile(context);
        // A null hash or a missing file is simply not ready; an unreadable file counts the same
        // through the catch below.
        if (packageHash == null || !file.isFile()) {
            return false;
        }
        try {
            return packageHash.equalsIgnoreCase(MD5Utils.getFileMd5(file));
        } catch (IOException e) {
            LogUtil.w(TAG, "isUpdatePackageReady: " + e);
            return false;
        }
    }

    /**
     * Fetches the package into a temporary file and puts it in place once it is complete.
     */
    public static boolean downloadUpdatePackage(Context context, String url) {
        File file = getUpdatePackageFile(context);
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 is thrown as an IOException, so it takes the same cleanup
            // path as a broken connection, including deleting the temp file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Closed before the rename so all bytes are written out; nulling it stops the finally
            // block from closing it a second time.
            out.close();
            out = null;
            // A failed rename returns false and leaves the .tmp file in place.
            return tmp.renameTo(file);
        } catch (IOException e) {
            LogUtil.w(TAG, "downloadUpdatePackage: " + e);
            tmp.delete();
            return false;
        } finally {
            IOUtil.closeStream(in);
            IOUtil.closeStream(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
