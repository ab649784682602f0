/*
 * Chooses an AbsVideoStreamAddress subclass from the URL prefix, starting either from a JSON
 * object that carries url, duration, format, size and source, or from a bare URL. Both overloads
 * test the prefixes in the same order and fall back to QvodStreamAddress for any prefix they don't
 * recognise. An empty URL or the literal text "null" yields null instead of an address.
 */
package com.mobile.maze.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class VideoStreamAddressFactory {

    public static final String SCHEMA_BDHD = "bdhd";
    public static final String SCHEMA_HTTP = "http";
    public static final String SCHEMA_QVOD = "qvod";
    public static final String SCHEMA_JAVASCRIPT = "javascript:";

    private VideoStreamAddressFactory() {
    }

    public static AbsVideoStreamAddress parseVideoStreamAddress(JSONObject videoSourceJsonObject) {
        AbsVideoStreamAddress videoStreamAddress = null;
        // A null JSON object returns null without any parsing.
        if (null != videoSourceJsonObject) {
            String url = videoSourceJsonObject.optString("url");
            long duration = videoSourceJsonObject.optLong("duration");
            String format = videoSourceJsonObject.optString("format");
            long size = videoSourceJsonObject.optLong("size");
            String source = videoSourceJsonObject.optString("source");
            // A missing url comes back from optString as an empty string and is rejected here, as
            // is the text "null"; a missing duration or size comes back from optLong as 0.
            if (TextUtils.isEmpty(url) || "null".equals(url)) {
                return null;
            }
            // None of the four prefixes is a prefix of another, so any URL matches at most one
            // branch; matching is case-sensitive.
            if (url.startsWith(SCHEMA_QVOD)) {
                videoStreamAddress = new QvodStreamAddress(url, duration, size, format,
                        source);
            } else if (url.startsWith(SCHEMA_BDHD)) {
                videoStreamAddress = new BdhdStreamAddress(url, duration, size, format,
                        source);
            } else if (url.startsWith(SCHEMA_HTTP)) {
                videoStreamAddress = new HttpStreamAddress(url, duration, size, format,
                        source);
            } else if (url.startsWith(SCHEMA_JAVASCRIPT)) {
                videoStreamAddress = new ScriptStreamAddress(url, duration, size, format,
                        source);
            } else {
                // Every other prefix, including an upper-case "HTTP", is treated as a qvod
                // address.
                videoStreamAddress = new QvodStreamAddress(url, duration, size, format,
                        source);
            }
        }
        return videoStreamAddress;
    }

    /**
     * Uses the same dispatch as the JSON overload but calls the one-argument constructors, so it
     * passes no duration, size, format or source.
     */
    public static AbsVideoStreamAddress parseVideoStreamAddress(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return null;
        }
        if (url.startsWith(SCHEMA_QVOD)) {
            return new QvodStreamAddress(url);
        } else if (url.startsWith(SCHEMA_BDHD)) {
            return new BdhdStreamAddress(url);
        } else if (url.startsWith(SCHEMA_HTTP)) {
            return new HttpStreamAddress(url);
        } else if (url.startsWith(SCHEMA_JAVASCRIPT)) {
            return new ScriptStreamAddress(url);
        } else {
            return new QvodStreamAddress(url);
        }
    }

}
