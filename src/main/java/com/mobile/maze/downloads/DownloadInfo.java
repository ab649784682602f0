/*
 * Holds one download's stored state (URI, file, status, retry counters, byte ranges, extras) and
 * decides whether that download may start or restart at a given time. Construction draws a random
 * mFuzz, which restartTime adds to the retry backoff. isReadyToStart and isReadyToRestart first
 * check mControl and the network rule inherited from DownloadNetworkInfo, and only then the
 * status. The object moves between components as a Parcelable whose read order and write order
 * must match. deleteBlockTableData sets mControl to 1 before it clears the download's block rows.
 */
package com.mobile.maze.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.downloads.util.StorageHelper;
import com.mobile.maze.plugin.DownloadSystemFactory;

public class DownloadInfo extends DownloadNetworkInfo implements Cloneable {
    public int mId;
    public String mUri;
    public boolean mNoIntegrity;
    public String mHint;
    public String mFileName;
    public String mMimeType;
    /**
     * Always 0 after the field constructors, because their destination argument is ignored and
     * setDestination does nothing; only the copy and Parcel constructors can carry another value,
     * which canUseNetwork compares with 3.
     */
    private int mDestination;//目录
    public int mVisibility;
    /**
     * Volatile so that a write such as deleteBlockTableData setting 1 is seen by threads running
     * the readiness checks; a value of 1 makes both checks return false.
     */
    public volatile int mControl;
    /**
     * Volatile, and also written by the readiness checks themselves when the network rule forbids
     * downloading.
     */
    public volatile int mStatus;
    public int mNumFailed;
    public int mRetryAfter;
    public int mRedirectCount;
    public long mLastMod;
    public String mPackage;
    public String mClass;
    public String mExtras;
    public String mCookies;
    public String mUserAgent;
    public String mReferer;
    public int mTotalBytes;
    public int mCurrentBytes;
    public String mETag;
    public boolean mMediaScanned;
    public boolean mSupportByteRange;
    /**
     * To support private mode
     */
    public boolean mIsPrivateMode;
    public String mDownloadDir;
    /**
     * Random value from 0 to 1000 drawn at construction; it shifts the backoff of each download so
     * that downloads which failed together do not all retry at the same moment.
     */
    public int mFuzz;
    /**
     * Byte range and progress for one sub-thread segment; set only by the longer constructor,
     * otherwise 0.
     */
    public int mStartByte;
    public int mEndByte;
    public int mBytesSoFar;

    /**
     * To support multi sub threads downloading.
     */
    public String mSubId;
    /**
     * Volatile flags that are read across threads; they are copied and parcelled along with the
     * rest of the fields.
     */
    public volatile boolean mHasActiveThread;
    public volatile boolean mHasSubActiveThread;

    public String mExtra1;
    public String mExtra2;

    public String mExtra3;
    public String mExtra4;
    public String mExtra5;

    public String mTitle;

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    /**
     * Builds a download from stored values; mDestination is forced to 0 and mFuzz is drawn anew,
     * so two objects built from the same arguments can still differ in mFuzz.
     */
    public DownloadInfo(
            int id, String uri, boolean noIntegrity, String hint, String fileName,
            String mimeType, int destination, int visibility, int control, int status,
            int numFailed, int retryAfter, int redirectCount, long lastMod, String pckg,
            String clazz, String extras, String cookies, String userAgent, String referer,
            int totalBytes, int currentBytes, String eTag, boolean mediaScanned,
            boolean supportByteRange, boolean isPrivateMode, String downloadDir,
            int downloadNetwork) {
        mId = id;
        mUri = uri;
        mNoIntegrity = noIntegrity;
        mHint = hint;
        mFileName = fileName;
        mMimeType = mimeType;
        // the destination argument is ignored
        mDestination = 0;
        mVisibility = visibility;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mLastMod = lastMod;
        mPackage = pckg;
        mClass = clazz;
        mExtras = extras;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
        mETag = eTag;
        mMediaScanned = mediaScanned;
        mSupportByteRange = supportByteRange;
        mIsPrivateMode = isPrivateMode;
        mDownloadDir = downloadDir;
        mFuzz = Helpers.sRandom.nextInt(1001);
        mDownloadNetwork = downloadNetwork;
    }

    /**
     * Add the field for multi threads download.
     * 
     */
    public DownloadInfo(
            int id, String uri, boolean noIntegrity, String hint, String fileName,
            String mimeType, int destination, int visibility, int control, int status,
            int numFailed, int retryAfter, int redirectCount, long lastMod, String pckg,
            String clazz, String extras, String cookies, String userAgent, String referer,
            int totalBytes, int currentBytes, String eTag, boolean mediaScanned,
            boolean supportByteRange, boolean isPrivateMode, String downloadDir,
            int downloadNetwork,
            int startByte, int endByte, int bytesSoFar) {

        // Delegates first so that the three segment fields are the only additions to a fully
        // initialised download.
        this(id, uri, noIntegrity, hint, fileName, mimeType, destination, visibility, control,
                status, numFailed, retryAfter, redirectCount, lastMod, pckg, clazz, extras,
                cookies, userAgent, referer, totalBytes, currentBytes, eTag, mediaScanned,
                supportByteRange, isPrivateMode, downloadDir, downloadNetwork);

        mStartByte = startByte;
        mEndByte = endByte;
        mBytesSoFar = bytesSoFar;
    }

    /**
     * A null source leaves every field at its default. Otherwise each field declared in this class
     * is copied one by one, with strings shared by reference; mDownloadNetwork is not among them
     * and keeps the superclass default of 1.
     */
    public DownloadInfo(DownloadInfo info) {
        if (info == null) {
            return;
        }

        mId = info.mId;
        mUri = info.mUri;
        mNoIntegrity = info.mNoIntegrity;
        mHint = info.mHint;
        mFileName = info.mFileName;
        mMimeType = info.mMimeType;
        mDestination = info.mDestination;
        mVisibility = info.mVisibility;
        mControl = info.mControl;
        mStatus = info.mStatus;
        mNumFailed = info.mNumFailed;
        mRetryAfter = info.mRetryAfter;
        mRedirectCount = info.mRedirectCount;
        mLastMod = info.mLastMod;
        mPackage = info.mPackage;
        mClass = info.mClass;
        mExtras = info.mExtras;
        mCookies = info.mCookies;
        mUserAgent = info.mUserAgent;
        mReferer = info.mReferer;
        mTotalBytes = info.mTotalBytes;
        mCurrentBytes = info.mCurrentBytes;
        mETag = info.mETag;
        mMediaScanned = info.mMediaScanned;
        mSupportByteRange = info.mSupportByteRange;
        mDownloadDir = info.mDownloadDir;
        mIsPrivateMode = info.mIsPrivateMode;
        mFuzz = info.mFuzz;
        mStartByte = info.mStartByte;
        mEndByte = info.mEndByte;
        mBytesSoFar = info.mBytesSoFar;
        mSubId = info.mSubId;
        mHasActiveThread = info.mHasActiveThread;
        mHasSubActiveThread = info.mHasSubActiveThread;
        mExtra1 = info.mExtra1;
        mExtra2 = info.mExtra2;
        mExtra3 = info.mExtra3;
        mExtra4 = info.mExtra4;
        mExtra5 = info.mExtra5;
        mTitle = info.mTitle;
    }

    public void setExtras(String extra1, String extra2, String extra3, String extra4, String extra5) {
        this.mExtra1 = extra1;
        this.mExtra2 = extra2;
        this.mExtra3 = extra3;
        this.mExtra4 = extra4;
        this.mExtra5 = extra5;

        // Each null extra becomes "", so code reading mExtra1 to mExtra5 after this call does not
        // get null.
        if (this.mExtra1 == null) {
            this.mExtra1 = "";
        }
        if (this.mExtra2 == null) {
            this.mExtra2 = "";
        }
        if (this.mExtra3 == null) {
            this.mExtra3 = "";
        }
        if (this.mExtra4 == null) {
            this.mExtra4 = "";
        }
        if (this.mExtra5 == null) {
            this.mExtra5 = "";
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the time, in the same units as mLastMod, after which a failed download may retry. A
     * positive mRetryAfter takes precedence; otherwise the wait doubles with each failure: with
     * mFuzz 500 and mNumFailed 3 it is mLastMod + 1500*30*4 = mLastMod + 180000. The product is
     * computed in int before it is added to the long.
     */
    public long restartTime() {
        if (mRetryAfter > 0) {
            return mLastMod + mRetryAfter;
        }
        return mLastMod +
                (mFuzz + 1000) * 30 * (1 << (mNumFailed - 1));
    }

    /**
     * A control value of 1 returns false before anything else. A forbidden network also returns
     * false, but first sets mStatus to STATUS_PENDING_PAUSED, so this check has a side effect.
     * After that, statuses 0, 190 and 192 are ready. Status 193 is ready when there have been no
     * failures or when restartTime is strictly before now. Status 194 is ready only when an SD
     * card is available and StorageHelper reports at least 8192 available. Any other status is not
     * ready.
     */
    public boolean isReadyToStart(Context context, long now) {
        if (mControl == 1) {
            // the download is paused, so it's not going to start
            return false;
        } else if (!canDownloadAtCurrentNetWork()) {
            mStatus = Downloads.STATUS_PENDING_PAUSED;
            return false;
        }
        switch (mStatus) {
            case 0:
                // download hasn't started yet
                return true;
            case 190:
                return true;
            case 192:
                return true;
            case 193:
                if (mNumFailed == 0) { // No failure
                    return true;
                }
                // download was waiting for a delayed restart
                final long latency = restartTime();
                // Strict comparison: a restart time equal to now still waits.
                if (latency < now) {
                    return true;
                }
                break;
            case 194: {
                if (StorageHelper.isSDCardAvailable() && StorageHelper.getAvailedStorageSize() >= 8192L)
                    return true;
                break;
            }
        }
        return false;
    }

    /**
     * Makes the same decision as isReadyToStart with two differences: status 192 is not accepted,
     * and a forbidden network sets STATUS_RUNNING_PAUSED instead.
     */
    public boolean isReadyToRestart(Context context, long now) {

        if (Log.isVloggable()) {
            Log.v("isReadyToRestart mControl: " + mControl
                    + ", mStatus:" + mStatus);
        }

        if (mControl == 1) {
            // the download is paused, so it's not going to start
            return false;
        } else if (!canDownloadAtCurrentNetWork()) {
            mStatus = Downloads.STATUS_RUNNING_PAUSED;
            return false;
        }
        switch (mStatus) {
            case 0:
                // download hasn't started yet
                return true;
            case 190:
                return true;
            case 193:
                if (mNumFailed == 0) { // No failure
                    return true;
                }
                // download was waiting for a delayed restart
                final long latency = restartTime();
                if (latency < now) {
                    return true;
                }
                break;
            case 194: {
                if (StorageHelper.isSDCardAvailable() && StorageHelper.getAvailedStorageSize() >= 8192L)
                    return true;
                break;
            }
        }
        return false;
    }

    /**
     * True only for a completed status whose mVisibility is 1.
     */
    public boolean hasCompletionNotification() {
        return Downloads.isStatusCompleted(mStatus) &&
                mVisibility == 1;
    }

    /**
     * No available network means false. With a network, only destination 3 combined with roaming
     * is refused; for example, mDestination 0 with roaming true gives true.
     */
    public boolean canUseNetwork(boolean available, boolean roaming) {
        if (!available)
            return false;
        return !(mDestination == 3 && roaming);
    }

    public int getDestination() {
        return mDestination;
    }

    public void setDestination(int destination) {
        // the destination is fixed
    }

    /**
     * Sets mControl to 1 before the delete, so readiness checks on other threads reject this
     * download while its rows in DownBlocks matching download_id = mId are removed.
     */
    public void deleteBlockTableData(Context context) {
        if (Log.isVloggable()) {
            Log.v("deleteBlockTableData E");
        }

        mControl = 1;

        context.getContentResolver().delete(
                DownBlocks.CONTENT_URI_BLOCK,
                "download_id = "
                        + mId, null);
    }

    /**
     * Widens the inherited protected clone to public; the chain ends in Object.clone, which makes
     * a shallow copy that also includes mFuzz and mDownloadNetwork.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Reads the superclass's network int first, then the fields in exactly the order writeToParcel
     * writes them; booleans arrive as ints, and only 1 means true. A change on either side must be
     * made on the other side too.
     */
    public DownloadInfo(Parcel in) {
        super(in);

        mId = in.readInt();
        mUri = in.readString();
        mNoIntegrity = in.readInt() == 1;
        mHint = in.readString();
        mFileName = in.readString();
        mMimeType = in.readString();
        mDestination = in.readInt();
        mVisibility = in.readInt();
        mControl = in.readInt();
        mStatus = in.readInt();
        mNumFailed = in.readInt();
        mRetryAfter = in.readInt();
        mRedirectCount = in.readInt();
        mLastMod = in.readLong();
        mPackage = in.readString();
        mClass = in.readString();
        mExtras = in.readString();
        mCookies = in.readString();
        mUserAgent = in.readString();
        mReferer = in.readString();
        mTotalBytes = in.readInt();
        mCurrentBytes = in.readInt();
        mETag = in.readString();
        mMediaScanned = in.readInt() == 1;
        mSupportByteRange = in.readInt() == 1;
        mIsPrivateMode = in.readInt() == 1;
        mFuzz = in.readInt();
        mStartByte = in.readInt();
        mEndByte = in.readInt();
        mBytesSoFar = in.readInt();
        mSubId = in.readString();
        mHasActiveThread = (in.readInt() == 1);
        mHasSubActiveThread = (in.readInt() == 1);
        mExtra1 = in.readString();
        mExtra2 = in.readString();
        mExtra3 = in.readString();
        mExtra4 = in.readString();
        mExtra5 = in.readString();
        mTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the superclass part first because the Parcel constructor calls super(in) before
        // reading its own fields.
        super.writeToParcel(out, flags);

        out.writeInt(mId);
        out.writeString(mUri);
        out.writeInt(mNoIntegrity ? 1 : 0);
        out.writeString(mHint);
        out.writeString(mFileName);
        out.writeString(mMimeType);
        out.writeInt(mDestination);
        out.writeInt(mVisibility);
        out.writeInt(mControl);
        out.writeInt(mStatus);
        out.writeInt(mNumFailed);
        out.writeInt(mRetryAfter);
        out.writeInt(mRedirectCount);
        out.writeLong(mLastMod);
        out.writeString(mPackage);
        out.writeString(mClass);
        out.writeString(mExtras);
        out.writeString(mCookies);
        out.writeString(mUserAgent);
        out.writeString(mReferer);
        out.writeInt(mTotalBytes);
        out.writeInt(mCurrentBytes);
        out.writeString(mETag);
        out.writeInt(mMediaScanned ? 1 : 0);
        out.writeInt(mSupportByteRange ? 1 : 0);
        out.writeInt(mIsPrivateMode ? 1 : 0);
        out.writeInt(mFuzz);
        out.writeInt(mStartByte);
        out.writeInt(mEndByte);
        out.writeInt(mBytesSoFar);
        out.writeString(mSubId);
        out.writeInt(mHasActiveThread ? 1 : 0);
        out.writeInt(mHasSubActiveThread ? 1 : 0);
        out.writeString(mExtra1);
        out.writeString(mExtra2);
        out.writeString(mExtra3);
        out.writeString(mExtra4);
        out.writeString(mExtra5);
        out.writeString(mTitle);
    }

    /**
     * Does nothing unless both mPackage and mClass are set; otherwise hands this download to
     * DownloadSystemFactory for completion notification.
     */
    public void sendIntentIfRequested(Uri contentUri, Context context) {
        if (mPackage == null || mClass == null) {
            return;
        }

        DownloadSystemFactory.getInstance().onNotifyCompleteByIntent(this);
    }
}
