/*
 * Stream address for a plain HTTP source. The constructors only pass their arguments through to
 * AbsVideoStreamAddress. The overrides mark the address downloadable and return the original URL
 * unchanged as the download URL.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class HttpStreamAddress extends AbsVideoStreamAddress {
    /**
     * Lets a Parcel rebuild this subtype through the Parcel constructor.
     */
    public static final Parcelable.Creator<HttpStreamAddress> CREATOR
            = new Parcelable.Creator<HttpStreamAddress>() {
        @Override
        public HttpStreamAddress createFromParcel(Parcel in) {
            return new HttpStreamAddress(in);
        }

        @Override
        public HttpStreamAddress[] newArray(int size) {
            return new HttpStreamAddress[size];
        }
    };

    public HttpStreamAddress(String url) {
        super(url);
    }

    public HttpStreamAddress(String url, long duration, long size, String format,
            String source) {
        super(url, duration, size, format, source);
    }

    public HttpStreamAddress(Parcel in) {
        super(in);
    }

    @Override
    public String getDownloadUrl(Context context) {
        // The context is not used; no resolving step happens for HTTP addresses.
        return mOriginalUrl;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }
}
