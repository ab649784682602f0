/*
 * Downloadable stream address whose download URL is worked out on request. getDownloadUrl passes
 * the stored original URL from the base class to GetRealUrlUtil and returns what getRealUrlSync
 * gives back. Construction and parceling go to the base class.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.downloader.plugin.GetRealUrlUtil;

public class ScriptStreamAddress extends AbsVideoStreamAddress 
{

    public ScriptStreamAddress(String url, long duration, long size, String format, String source)
    {
        super(url, duration, size, format, source);
    }
    
    public ScriptStreamAddress(String url)
    {
        super(url);
    }

    /**
     * The URL is worked out again on every call; the result is not kept on this object.
     */
    @Override
    public String getDownloadUrl(Context context)
    {
        return GetRealUrlUtil.getInstance(context).getRealUrlSync(mOriginalUrl);
    }
   
    /**
     * Returns true for every instance of this type.
     */
    @Override
    public boolean isDownloadable() 
    {
        return true;
    }

    public ScriptStreamAddress(Parcel source)
    {
        super(source);
    }

    public static final Parcelable.Creator<ScriptStreamAddress> CREATOR = new Parcelable.Creator<ScriptStreamAddress>() 
    {
 	    @Override
 	    public ScriptStreamAddress createFromParcel(Parcel source) 
        {
 	        return new ScriptStreamAddress(source);
 	    }
 	    
 	    @Override
 	    public ScriptStreamAddress[] newArray(int size) 
        {
 	        return new ScriptStreamAddress[size];
 	    }
    };
}
