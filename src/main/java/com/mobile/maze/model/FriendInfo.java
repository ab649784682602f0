/*
 * Holds one friend's profile as a model that can be built from a server JSON object or restored
 * from a Parcel, and can fill a list-row View with itself. Both constructors also derive the
 * tracking category name as nickname, underscore, id. That name is rebuilt on every parcel round
 * trip rather than stored in the parcel. bind picks the VIP or normal row layout from the VIP
 * flag. Both bindings set a click listener that calls handleClick, which logs an analytics event
 * and sends this object in an Intent to the friend detail screen. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.ui.FriendDetailActivity;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.widget.RemoteImageView;

import org.json.JSONObject;

public class FriendInfo extends TrackObject implements DataViewBinder, Parcelable {
    /**
     * Required by Parcelable; it rebuilds instances through the public Parcel constructor.
     */
    public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
    private static final String DEFAULT_COUNT = "0";
    private static final String TAG = FriendInfo.class.getSimpleName();
    /**
     * param the total count
     */
    private int mTotalCount;
    /**
     * Per-type parts of the total, read from the nested "contents" object; both stay 0 when that
     * object is absent.
     */
    private int mVideoCount;
    private int mNovelCount;
    /**
     * param the friend id
     */
    private String mId;
    /**
     * param the friend name
     */
    private String mNickName;
    /**
     * param the friend last update content
     */
    private String mNewestContent;
    /**
     * param the friend icon url
     */
    private String mIcon;
    /**
     * param the friend desc
     */
    private String mDes;
    /**
     * param the friend gender
     */
    private String mGender;
    /**
     * param the friend cover image
     */
    private String mCoverImage;

    /**
     * Chooses the row layout in bind and is forwarded to the detail screen as the "vip_friend"
     * extra; it is parcelled last as 1 or 0.
     */
    private boolean mIsVip = false;

    public FriendInfo() {

    }

    public FriendInfo(Parcel parcel) {
        // A null parcel leaves every field at its default, including a null tracking name, instead
        // of throwing.
        if (null == parcel) {
            LogUtil.i(TAG, "[FriendInfo][FriendInfo] parcel is null !");
            return;
        }

        // Reads must mirror writeToParcel exactly: three ints, seven strings, then the VIP int.
        // Any reordering shifts every later field.
        mTotalCount = parcel.readInt();
        mVideoCount = parcel.readInt();
        mNovelCount = parcel.readInt();
        mId = parcel.readString();
        mNickName = parcel.readString();
        mNewestContent = parcel.readString();
        mIcon = parcel.readString();
        mDes = parcel.readString();
        mGender = parcel.readString();
        mCoverImage = parcel.readString();

        // The tracking name is derived, not parcelled. For example, nickname "Ann" and id "42"
        // give "Ann_42". It needs only the strings already read, so building it before the VIP int
        // is fine.
        mTrackCategoryName = mNickName + "_" + mId;
        // Any value other than 1 reads as not VIP, matching the 1 or 0 written by writeToParcel.
        mIsVip = (1 == parcel.readInt());
    }

    public FriendInfo(JSONObject jsonObject) {
        // A null object leaves all fields at their defaults, as with a null parcel.
        if (null == jsonObject) {
            LogUtil.i(TAG, "[FriendInfo] json object is null !");
            return;
        }

        // The opt getters do not throw on missing keys. Absent numbers become 0 and absent strings
        // become empty, so a missing nickname gives a tracking name such as "_42".
        mTotalCount = jsonObject.optInt("total_count");
        JSONObject detailCountJsonObject = jsonObject.optJSONObject("contents");
        if (null != detailCountJsonObject) {
            mVideoCount = detailCountJsonObject.optInt("video_count");
            mNovelCount = detailCountJsonObject.optInt("novel_count");
        }
        mId = jsonObject.optString("id");
        mNickName = jsonObject.optString("nickname");
        mNewestContent = jsonObject.optString("newest_content");
        mIcon = jsonObject.optString("icon");
        mDes = jsonObject.optString("description");
        mGender = jsonObject.optString("gender");
        mCoverImage = jsonObject.optString("cover_image");
        //for statistics
        mTrackCategoryName = mNickName + "_" + mId;
        // A missing is_vip key yields false, so the friend binds with the normal layout.
        mIsVip = jsonObject.optBoolean("is_vip");
    }

    /**
     * get the total count
     * @return the total count
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    public int getVideoCount() {
        return mVideoCount;
    }

    public int getNovelCount() {
        return mNovelCount;
    }

    /**
     * get the friend id
     * @return the friend id
     */
    public String getId() {
        return mId;
    }

    /**
     * get the friend name
     * @return the friend name
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * get the friend last update content
     * @return the friend last update content
     */
    public String getNewestContent() {
        return mNewestContent;
    }

    /**
     * Changing the id or nickname afterwards does not update the tracking name built in the
     * constructors.
     */
    public void setId(String id) {
        this.mId = id;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * get the friend icon url
     * @return the friend icon url
     */
    public String getIcon() {
        return mIcon;
    }

    /**
     * get the friend desc
     * @return the friend desc
     */
    public String getDes() {
        return mDes;
    }

    /**
     * get the friend gender
     * @return the friend gender
     */
    public String getGender() {
        return mGender;
    }

    /**
     * get the friend cover image
     * @return the friend cover image
     */
    public String getmCoverImage() {
        return mCoverImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defines the parcel format read by the Parcel constructor. mTrackCategoryName is not
        // written; the reader rebuilds it.
        dest.writeInt(mTotalCount);
        dest.writeInt(mVideoCount);
        dest.writeInt(mNovelCount);
        dest.writeString(mId);
        dest.writeString(mNickName);
        dest.writeString(mNewestContent);
        dest.writeString(mIcon);
        dest.writeString(mDes);
        dest.writeString(mGender);
        dest.writeString(mCoverImage);
        dest.writeInt(mIsVip ? 1 : 0);
    }

    @Override
    public void bind(View view) {
        // A null view binds nothing and sets no listener.
        if (null == view) {
            return;
        }

        if (isVip()) {
            bindVipView(view);
        } else {
            bindNormalView(view);
        }
    }

    /**
     * Fills the plain row with the nickname, the quoted newest content and a count line; no icon
     * or description is set. The view must hold nick_name, new_content and res_number as
     * TextViews, or the casts and calls fail.
     */
    private void bindNormalView(View view) {
        Resources resources = view.getResources();
        TextView nickNameView = (TextView) view.findViewById(R.id.nick_name);
        nickNameView.setText(mNickName);
        TextView newestContentView = (TextView) view.findViewById(R.id.new_content);
        // Text is set even when the content is empty; the check below then hides the line.
        newestContentView.setText(resources.getString(R.string.quote_name, mNewestContent));
        TextView textView = (TextView) view.findViewById(R.id.res_number);
        // Empty or null newest content hides that line and formats the count with total_res.
        // Otherwise the line shows and new_total_res is used. Both take mTotalCount as their
        // argument.
        if (TextUtils.isEmpty(mNewestContent)) {
            newestContentView.setVisibility(View.GONE);
            textView.setText(resources.getString(R.string.total_res, mTotalCount));
        } else {
            newestContentView.setVisibility(View.VISIBLE);
            textView.setText(resources.getString(R.string.new_total_res, mTotalCount));
        }
        // Each bind sets a new listener that replaces the old one, so a reused row opens the
        // friend it was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v.getContext());
            }
        });
    }

    /**
     * Uses the same text and count logic as bindNormalView, plus a remote icon and a description
     * line.
     */
    private void bindVipView(View view) {
        Resources resources = view.getResources();
        RemoteImageView iconView = (RemoteImageView) view.findViewById(R.id.icon);
        // The default drawable is given first, then the icon URL is requested with the
        // Configuration.FRIEND_VIP__LIST_ICON setting.
        iconView.setDefaultImage(R.drawable.default_icon);
        iconView.setImageUrl(mIcon, Configuration.FRIEND_VIP__LIST_ICON);
        TextView nickNameView = (TextView) view.findViewById(R.id.nick_name);
        nickNameView.setText(mNickName);
        TextView newestContentView = (TextView) view.findViewById(R.id.new_content);
        newestContentView.setText(resources.getString(R.string.quote_name, mNewestContent));
        TextView textView = (TextView) view.findViewById(R.id.res_number);
        if (TextUtils.isEmpty(mNewestContent)) {
            newestContentView.setVisibility(View.GONE);
            textView.setText(resources.getString(R.string.total_res, mTotalCount));
        } else {
            newestContentView.setVisibility(View.VISIBLE);
            textView.setText(resources.getString(R.string.new_total_res, mTotalCount));
        }
        TextView mDescription = (TextView)view.findViewById(R.id.description);
        // An empty or null description falls back to the no_desc string, so the line is never
        // blank.
        if (TextUtils.isEmpty(mDes)) {
            mDescription.setText(view.getContext().getString(R.string.no_desc));
        } else {
            mDescription.setText(mDes);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v.getContext());
            }
        });
    }

    private boolean isVip() {
        return mIsVip;
    }

    public void setVip(boolean isVip) {
        mIsVip = isVip;
    }

    /**
     * Puts this object into the Intent as a Parcelable under "person_info", so the detail screen
     * rebuilds it through writeToParcel and the Parcel constructor. It then logs the tracking
     * fields inherited from TrackObject before starting the activity.
     */
    public void handleClick(Context context) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtra("person_info", this);
        intent.putExtra("vip_friend", isVip());
        //for statistics
        LorviRenAnalytics.trackEvent(mBelugaCategory, mBelugaAction, mBelugaLabel);
        context.startActivity(intent);
    }
}
