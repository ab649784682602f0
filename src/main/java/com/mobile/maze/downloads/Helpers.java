/*
 * Turns the details of a response into a new local file and its open stream. generateSaveFile
 * checks the card and picks or creates the target directory. It then takes a name from
 * chooseFileName, adds an extension from the MIME type, numbers the name until it is free and
 * opens the file. generateFile later writes a decoded data: payload into that stream. The other
 * helpers stand alone: sanitizeMimeType normalises a header value, and the network checks pass the
 * application context to NetworkUtil.
 */
package com.mobile.maze.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.mobile.maze.downloads.util.StorageHelper;
import com.mobile.maze.plugin.DownloadSystemFactory;
import com.mobile.maze.util.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers of the download engine: the network rules, the name and creation of the file a
 * download is saved in, and the random fuzz added to retry times.
 */
public class Helpers {

    /**
     * Seeded once from the uptime clock, so each process run draws a different sequence; every
     * caller shares this one instance.
     */
    public static Random sRandom = new Random(SystemClock.uptimeMillis());

    private static final String DEFAULT_FILE_NAME = "downloadfile";

    /**
     * Captures the value after filename=, with or without quotes, up to the next quote or the end,
     * ignoring case: attachment; filename="clip.mp4" gives clip.mp4, while a header without
     * attachment; never matches.
     */
    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"?([^\"]*)\"?", Pattern.CASE_INSENSITIVE);

    private Helpers() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Network 1 (the default) downloads over Wi-Fi only; any other value over any connected
     * network.
     */
    public static boolean canDownloadThroughThisNetWork(int downloadNetwork) {
        Context context = AppContext.getInstance();
        if (downloadNetwork == Downloads.DOWNLOAD_NETWORK_TYPE_WIFI) {
            return NetworkUtil.isWiFiConnected(context);
        }
        return NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * "Text/HTML; charset=utf-8" gives "text/html"; null stays null.
     */
    public static String sanitizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
        int semicolonIndex = mimeType.indexOf(';');
        if (semicolonIndex != -1) {
            mimeType = mimeType.substring(0, semicolonIndex);
        }
        return mimeType;
    }

    /**
     * Chooses a file name that is not taken yet in the download directory and creates the file.
     * The status is 194 when the external storage is missing and 492 when the directory can't be
     * made; a file that can't be opened throws.
     */
    static DownloadFileInfo generateSaveFile(Context context, String url, String hint,
            String contentDisposition, String contentLocation, String mimeType, int destination,
            int contentLength, String downloadDir) throws FileNotFoundException {
        if (!StorageHelper.isSDCardAvailable()) {
            return new DownloadFileInfo(null, null, Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE, null);
        }
        // A null or empty downloadDir falls back to the directory of the download system.
        File dir = TextUtils.isEmpty(downloadDir) ? DownloadSystemFactory.getInstance().getDownloadDir()
                : new File(downloadDir);
        // isDirectory is asked first so mkdirs only runs for a missing directory; mkdirs also
        // fails when a plain file already has that path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return new DownloadFileInfo(null, null, Downloads.STATUS_FILE_ERROR, null);
        }

        String name = chooseFileName(url, hint, contentDisposition, contentLocation);
        // The extension is only added when the name has no dot: a name of clip with video/mp4
        // becomes clip.mp4, and an unknown MIME type leaves the name bare.
        if (name.indexOf('.') == -1 && mimeType != null) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                name = name + "." + extension;
            }
        }

        // Splitting at the last dot keeps the number before the extension: a taken a.tar.gz is
        // tried as a.tar-1.gz, then a.tar-2.gz, until a name is free.
        int dotIndex = name.lastIndexOf('.');
        String base = dotIndex == -1 ? name : name.substring(0, dotIndex);
        String extension = dotIndex == -1 ? "" : name.substring(dotIndex);
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + extension);
        }
        String fileName = file.getAbsolutePath();
        // Opening the FileOutputStream creates the empty file, which claims the chosen name; a
        // path that can't be opened throws FileNotFoundException to the caller.
        return new DownloadFileInfo(fileName, new FileOutputStream(fileName), 0, null);
    }

    /**
     * The last segment of the first of hint, Content-Disposition file name, Content-Location and
     * URL that gives one.
     */
    private static String chooseFileName(String url, String hint, String contentDisposition,
            String contentLocation) {
        String name = null;
        if (!TextUtils.isEmpty(hint)) {
            name = Uri.parse(hint).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name) && contentDisposition != null) {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                // getName keeps only the last path component of the header value, so a/b/clip.mp4
                // gives clip.mp4.
                name = new File(m.group(1)).getName();
            }
        }
        if (TextUtils.isEmpty(name) && contentLocation != null) {
            name = Uri.parse(contentLocation).getLastPathSegment();
            if (name != null) {
                name = new File(name).getName();
            }
        }
        if (TextUtils.isEmpty(name)) {
            // The query is not part of the path, so a URL ending in /v/clip.mp4?x=1 gives
            // clip.mp4.
            name = Uri.parse(url).getLastPathSegment();
            if (name != null) {
                name = new File(name).getName();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = DEFAULT_FILE_NAME;
        }
        return name;
    }

    /**
     * Decodes the base64 payload of a data: URL into the file.
     */
    static boolean generateFile(String base64Data, FileOutputStream stream) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException and a failed write
            // throws IOException; both end in false, and the stream is left open either way.
            stream.write(Base64.decode(base64Data, Base64.DEFAULT));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
