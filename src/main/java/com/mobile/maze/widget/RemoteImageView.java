/*
 * An ImageView that shows an optional default resource and then the bitmap fetched by
 * RemoteImageLoader for a URL. Each setImageUrl records the URL and image type, and onImageLoaded
 * applies a bitmap only if both still match. A late result for an earlier request, as with views
 * reused by an adapter, is therefore dropped, and a failed load leaves the default image in place.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mimeren.eshore.util.RemoteImageLoader;

public class RemoteImageView extends ImageView implements RemoteImageLoader.Callback {

    private String mUrl;
    /**
     * Volatile, so isRemoteImageLoaded sees the latest value whichever thread reads it.
     */
    private volatile boolean mIsRemoteImageLoaded;
    private int mDefaultImage = 0;

    private RemoteImageLoader.Image_Type mType = RemoteImageLoader.Image_Type.ICON ;
    
    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    public RemoteImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageUrl(String url, RemoteImageLoader.Image_Type type) {
        mUrl = url;
        mType = type ;
        mIsRemoteImageLoaded = false;
        loadDefaultImage();
        // An empty or null URL leaves only the default image and starts no load.
        if(!TextUtils.isEmpty(url)) {
            RemoteImageLoader.getInstance(getContext()).loadImage(mUrl, this, mType);
        }
    }
    
    public boolean isRemoteImageLoaded() {
        return mIsRemoteImageLoaded;
    }
    
    /**
     * Must be set before setImageUrl to show for that request; 0 means no default, and a null
     * argument throws on unboxing.
     */
    public void setDefaultImage(Integer resid) {
        mDefaultImage = resid;
    }

    @Override
    public void onImageLoaded(String url, RemoteImageLoader.Image_Type type, Bitmap bitmap) {
        if(url.equals(mUrl) && type == mType) {
            setImageBitmap(bitmap);
            mIsRemoteImageLoaded = true;
        }
    }

    @Override
    public void onImageLoadFailed(String url, RemoteImageLoader.Image_Type type) {
        
    }
    
    private void loadDefaultImage() {
        if(mDefaultImage != 0) {
            setImageResource(mDefaultImage);
        }
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
