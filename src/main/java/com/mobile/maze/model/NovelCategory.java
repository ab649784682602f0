/*
 * Holds a novel category built from server JSON, including its NovelInfo items, and can be passed
 * through a Parcel. The subject flag is derived from the type and is true only when the type
 * equals "novel". Only the six string fields are parcelled. An instance rebuilt from a Parcel
 * therefore has an empty item list and an empty list type.
 */
package com.mobile.maze.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.maze.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NovelCategory implements Parcelable {
    public static final Parcelable.Creator<NovelCategory> CREATOR
            = new Parcelable.Creator<NovelCategory>() {
        @Override
        public NovelCategory createFromParcel(Parcel source) {
            return new NovelCategory(source);
        }

        @Override
        public NovelCategory[] newArray(int size) {
            return new NovelCategory[size];
        }
    };

    public static final String TAG = NovelCategory.class.getSimpleName();

    private String mTitle;
    private String mIconUrl;
    private String mDescription;
    private String mType;
    private boolean mIsSubject = false;
    private String mId;
    private String mOrder;
    /**
     * Public and empty by default; only the JSON constructor sets it.
     */
    public String mListType = "";

    /**
     * Created at construction, so getNovelInfos never returns null, even after the null-input
     * constructors.
     */
    private ArrayList<NovelInfo> mNovelInfos = new ArrayList<NovelInfo>();

    public NovelCategory() {

    }

    public NovelCategory(Parcel parcel) {
        if (null == parcel) {
            return;
        }

        mTitle = parcel.readString();
        mIconUrl = parcel.readString();
        mDescription = parcel.readString();
        mType = parcel.readString();
        mId = parcel.readString();
        mOrder = parcel.readString();
        // Re-derived, not parcelled, so a value set through setIsSubject is lost after a parcel
        // round trip.
        mIsSubject = "novel".equals(mType);
    }

    public NovelCategory(JSONObject object) {
        if (object == null) {
            LogUtil.i(TAG, "object is null !");
            return;
        }

        mTitle = object.optString("title");
        mIconUrl = object.optString("image");
        mDescription = object.optString("description");
        mType = object.optString("type");
        mIsSubject = "novel".equals(mType);
        mId = object.optString("id");
        mOrder = object.optString("order");
        mListType = object.optString("list_type");

        // A missing items array leaves the list empty. An entry that is not an object gives null
        // from optJSONObject, which is still passed to the NovelInfo constructor.
        JSONArray dataArray = object.optJSONArray("items");
        if (null != dataArray) {
            for (int i = 0, size = dataArray.length(); i < size; ++i) {
                mNovelInfos.add(new NovelInfo(dataArray.optJSONObject(i)));
            }
        }

    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the live list, not a copy; changes made by callers change this category.
     */
    public ArrayList<NovelInfo> getNovelInfos() {
        return mNovelInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: title, icon, description, type, id, order.
        dest.writeString(mTitle);
        dest.writeString(mIconUrl);
        dest.writeString(mDescription);
        dest.writeString(mType);
        dest.writeString(mId);
        dest.writeString(mOrder);
    }

    /**
     * Changing the type does not recompute the subject flag; setIsSubject sets that separately.
     */
    public void setType(String type) {
        this.mType = type;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getType() {
        return mType;
    }

    public boolean isSubject(){
        return mIsSubject;
    }

    public String getId() {
        return mId;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setIsSubject(boolean isSubject) {
        this.mIsSubject = isSubject;
    }

    public void setId(String id) {
        this.mId = id;
    }

}
