/*
 * Carries an offered update from the server's JSON to the service and the screens. The JSON
 * constructor uses opt getters, so missing keys become empty strings, 0 or false rather than
 * errors. The Parcel constructor rebuilds the object in the order writeToParcel writes it. CREATOR
 * is how getParcelableExtra turns the intent extra back into an UpdateInfo.
 */
package com.mimeren.eshore.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A newer client version offered by the update server. It travels in intents under
 * "update_info".
 */
public class UpdateInfo implements Parcelable {

    private String mUrl;
    private String mPackageHash;
    private String mVersionName;
    private String mChangeLog;
    private long mUpdateTime;
    private boolean mForceUpdate;
    /**
     * Starts empty and is only added to, so a missing buttons array gives an empty list, not null.
     */
    private List<DialogButton> mButtons = new ArrayList<DialogButton>();

    /**
     * Reads the "update" object of the server's answer: url, package_hash (MD5 of the package),
     * version_name, change_log, update_time (ms), force_update and buttons [{action, text}].
     */
    public UpdateInfo(JSONObject json) {
        mUrl = json.optString("url");
        mPackageHash = json.optString("package_hash");
        mVersionName = json.optString("version_name");
        mChangeLog = json.optString("change_log");
        mUpdateTime = json.optLong("update_time");
        mForceUpdate = json.optBoolean("force_update");
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.length(); i++) {
                // Entries that are not objects are skipped; for example, ["x",
                // {"action":"update","text":"Update"}] yields one button.
                JSONObject button = buttons.optJSONObject(i);
                if (button != null) {
                    mButtons.add(new DialogButton(button.optString("action"),
                            button.optString("text")));
                }
            }
        }
    }

    /**
     * Reads must match writeToParcel field for field; changing the order in only one of them
     * misreads every field after the change.
     */
    private UpdateInfo(Parcel in) {
        mUrl = in.readString();
        mPackageHash = in.readString();
        mVersionName = in.readString();
        mChangeLog = in.readString();
        mUpdateTime = in.readLong();
        // The boolean travels as an int, 1 for true, matching the writeInt in writeToParcel.
        mForceUpdate = in.readInt() != 0;
        // The button count comes before the pairs, and each pair is read action first, then text,
        // as written.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            mButtons.add(new DialogButton(in.readString(), in.readString()));
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * MD5 of the package, lower-case hex.
     */
    public String getPackageHash() {
        return mPackageHash;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getChangeLog() {
        return mChangeLog;
    }

    /**
     * When the version was published, in ms.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * A forced update may not be declined: declining it leaves the app.
     */
    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public List<DialogButton> getButtons() {
        // The list itself is returned, so a caller adding to it changes this object.
        return mButtons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mPackageHash);
        dest.writeString(mVersionName);
        dest.writeString(mChangeLog);
        dest.writeLong(mUpdateTime);
        dest.writeInt(mForceUpdate ? 1 : 0);
        dest.writeInt(mButtons.size());
        for (DialogButton button : mButtons) {
            dest.writeString(button.getButtonAction());
            dest.writeString(button.getButtonText());
        }
    }

    public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {

        @Override
        public UpdateInfo createFromParcel(Parcel source) {
            return new UpdateInfo(source);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UpdateInfo{version " + mVersionName + ", url " + mUrl + ", force " + mForceUpdate
                + "}";
    }
}
