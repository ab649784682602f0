/*
 * Stream address variant that keeps the base fields and parceling and reports itself as not
 * downloadable, with no download URL. It supplies its own CREATOR so that unparceling yields this
 * type.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.os.Parcel;

public class BdhdStreamAddress extends AbsVideoStreamAddress {

    public BdhdStreamAddress(String url, long duration, long size, String format, String source) {
        super(url, duration, size, format, source);
    }
    
    public BdhdStreamAddress(String url) {
        super(url);
    }

    /**
     * Relies on the inherited writeToParcel for the field order.
     */
    public BdhdStreamAddress(Parcel source) {
        super(source);
    }
    
    @Override
    public String getDownloadUrl(Context context){
        return null;
    }
    
    @Override
    public boolean isDownloadable(){
        return false;
    }

    public static final Creator<BdhdStreamAddress> CREATOR = new Creator<BdhdStreamAddress>() {

        @Override
        public BdhdStreamAddress createFromParcel(Parcel source) {
            return new BdhdStreamAddress(source);
        }

        @Override
        public BdhdStreamAddress[] newArray(int size) {
            return new BdhdStreamAddress[size];
        }
    };

}
