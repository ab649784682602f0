/*
 * Stream address type that reports itself as not downloadable. Construction and parceling go to
 * the base class; the CREATOR rebuilds instances from a Parcel through the Parcel constructor.
 */
package com.mobile.maze.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QvodStreamAddress extends AbsVideoStreamAddress 
{

    public QvodStreamAddress(String url)
    {
        super(url);
    }

    public QvodStreamAddress(String url, long duration, long size, String format, String source)
    {
        super(url, duration, size, format, source);
    }

    /**
     * Returns false for every instance, whatever URL or metadata it was built with.
     */
    @Override
    public boolean isDownloadable()
    {
        return false;
    }

    public QvodStreamAddress(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator<QvodStreamAddress> CREATOR = new Parcelable.Creator<QvodStreamAddress>() 
    {
 	    @Override
 	    public QvodStreamAddress createFromParcel(Parcel source) 
        {
 	        return new QvodStreamAddress(source);
 	    }
 	    
 	    @Override
 	    public QvodStreamAddress[] newArray(int size) 
        {
 	        return new QvodStreamAddress[size];
 	    }
    };
}
