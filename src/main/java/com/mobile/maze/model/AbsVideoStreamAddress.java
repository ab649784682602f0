/*
 * Holds one video stream's address and metadata (URL, duration, size and format, plus a source
 * string) and carries it between components as a Parcelable. The base class gives a null download
 * URL, reports itself as not downloadable, needs no real-URL lookup and does nothing on cancel;
 * subclasses override these. writeToParcel and the Parcel constructor must keep the same field
 * order: URL, duration, size, format, source.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class AbsVideoStreamAddress implements Parcelable {

    /**
     * Callback pair for reporting whether preparing a stream succeeded or failed; nothing in this
     * class calls it.
     */
    public interface PrepareStateListener {
        public void onPrepareOk();

        public void onPrepareFail();
    }

    protected String mOriginalUrl;
    protected long mDuration;
    protected long mSize;
    protected String mFormat;
    protected String mSource;


    public AbsVideoStreamAddress(String url,long duration,long size,String format,String source){
        mOriginalUrl = url;
        mDuration = duration;
        mSize = size;
        mFormat = format;
        mSource = source;
    }

    public AbsVideoStreamAddress(String url) {
        // Unknown metadata defaults to zero duration and size and to empty format and source
        // strings.
        this(url, 0, 0, "", "");
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side puts values into the
     * wrong fields.
     */
    public AbsVideoStreamAddress(Parcel source) {
        mOriginalUrl = source.readString();
        mDuration = source.readLong();
        mSize = source.readLong();
        mFormat = source.readString();
        mSource = source.readString();
    }

    public String getDownloadUrl(Context context){
        return null;
    }

    public boolean isDownloadable(){
        return false;
    }

    public void cancelPlayAsync() {
    }

    public boolean needGetRealUrl() {
        return false;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getSize() {
        return mSize;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOriginalUrl);
        dest.writeLong(mDuration);
        dest.writeLong(mSize);
        dest.writeString(mFormat);
        dest.writeString(mSource);

    }

    /**
     * Always rebuilds the base type, so a subclass declares its own CREATOR to come back as
     * itself.
     */
    public static final Parcelable.Creator<AbsVideoStreamAddress> CREATOR = new Parcelable.Creator<AbsVideoStreamAddress>(){

        @Override
        public AbsVideoStreamAddress createFromParcel(Parcel source) {
            return new AbsVideoStreamAddress(source);
        }

        @Override
        public AbsVideoStreamAddress[] newArray(int size) {
            return new AbsVideoStreamAddress[size];
        }

    };

}
