/*
 * Reads a whole stream into a UTF-8 string and closes streams without throwing; stream2String
 * leaves closing to the caller, which closeStream covers.
 */
package com.mobile.maze.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers for reading server answers.
 */
public class IOUtil {

    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is left open.
     */
    public static String stream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // 4096-byte reads still decodes correctly.
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }

    /**
     * Closes the stream, ignoring a failure to close.
     */
    public static void closeStream(Closeable stream) {
        // A null stream is skipped, so this can run in a finally block even when the stream was
        // never opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtil.w(IOUtil.class, "closeStream: " + e);
            }
        }
    }
}
