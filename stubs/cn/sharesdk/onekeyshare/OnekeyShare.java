/*
 * Stand-in for the share SDK's one-tap share panel. A share reaches no platform: show() logs the
 * content that would have been offered, under the tag "OnekeyShare".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private String mTitle;
    private String mText;
    private String mImageUrl;
    private String mTitleUrl;
    private ShareContentCustomizeCallback mCallback;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "title=" + mTitle + " text=" + mText + " image=" + mImageUrl
                + " link=" + mTitleUrl + " customized=" + (mCallback != null));
    }
}
