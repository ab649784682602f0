/*
 * Carries the single network setting a download may use and asks DownloadSystemFactory whether the
 * current network satisfies it. Only that one int is parcelled, and subclasses such as
 * DownloadInfo write it first and read it first.
 */
package com.mobile.maze.downloads;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.maze.plugin.DownloadSystemFactory;

/**
 * Holds the network a download is allowed to use.
 */

public class DownloadNetworkInfo implements Parcelable, Cloneable {

    public static final Parcelable.Creator<DownloadNetworkInfo> CREATOR = new Parcelable.Creator<DownloadNetworkInfo>() {
        public DownloadNetworkInfo createFromParcel(Parcel in) {
            return new DownloadNetworkInfo(in);
        }

        public DownloadNetworkInfo[] newArray(int size) {
            return new DownloadNetworkInfo[size];
        }
    };

    /**
     * Defaults to 1 for the no-argument constructor and for any subclass constructor that does not
     * assign it.
     */
    protected int mDownloadNetwork = 1;

    public DownloadNetworkInfo(){
        
    }
    
    public DownloadNetworkInfo(int downloadNetwork) {
        mDownloadNetwork = downloadNetwork;
    }
    
    public DownloadNetworkInfo(Parcel in) {
        mDownloadNetwork = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mDownloadNetwork);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Delegates the decision to the factory singleton, passing this object.
     */
    public boolean canDownloadAtCurrentNetWork() {
        return (DownloadSystemFactory.getInstance().canDownloadAtCurrentNetwork(this));
    }
    
    public int getDownloadNetwork() {
        return mDownloadNetwork;
    }
}
