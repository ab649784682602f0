/*
 * Holds one row of the download blocks table: a byte range of a download with its URI, status,
 * retry and redirect counters, and progress. It can be built from a cursor row, from explicit
 * values or from a Parcel. writeToParcel must write fields in exactly the order the Parcel
 * constructor reads them, after the superclass's fields. The readiness checks combine the control
 * flag, the inherited network check, the status code and an exponential retry backoff to decide
 * whether a block may start or restart.
 */
package com.mobile.maze.downloads;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.downloads.util.StorageHelper;

/**
 * downBlocks table all columns
 */
public class BlockInfo extends DownloadNetworkInfo implements Cloneable, Parcelable {
    /** mId store the block ID */
    public int mId;
    /** mUri store the URI */
    public String mUri;
    /** mFileName store the File Name */
    public String mFileName;
    public int mControl;
    public int mStatus;
    public int mNumFailed;
    public int mRetryAfter;
    public int mRedirectCount;
    public String mCookies;
    public String mUserAgent;
    public String mReferer;
    /** mStartBytes is the first byte of this block */
    public int mStartBytes;
    /** mEndBytes is the last byte of this block */
    public int mEndBytes;
    /** mTotalBytes is block file size */
    public int mTotalBytes;
    /** mBytesSoFar is has download file count for this block */
    public int mBytesSoFar;
    public String mETag;    
    public long mLastMod;
    public int mDownLoadId;
    
    /**
     * A random value from 0 to 1000 that spreads out the retry times of failed blocks. It is
     * carried through Parcels so a block keeps its value.
     */
    private int mFuzz;
    public boolean mHasSubActiveThread;
    public boolean mSupportByteRange;
    
    public static final Parcelable.Creator<BlockInfo> CREATOR = new Parcelable.Creator<BlockInfo>() {
        public BlockInfo createFromParcel(Parcel in) {
            return new BlockInfo(in);
        }

        public BlockInfo[] newArray(int size) {
            return new BlockInfo[size];
        }
    };
    
    private BlockInfo() {
        // Both flags start false and the fuzz is drawn from the shared random source. The cursor
        // and explicit-value constructors chain here.
        mHasSubActiveThread = false;
        mSupportByteRange = false;
        mFuzz = Helpers.sRandom.nextInt(1001);
    }
    
    public BlockInfo(final Parcel input) {
        // The superclass reads its fields first, which mirrors writeToParcel calling super before
        // writing its own.
        super(input);

        mHasSubActiveThread = false;
        mSupportByteRange = false;
        
        mId = input.readInt();
        mUri = input.readString();
        mFileName = input.readString();
        mControl = input.readInt();
        mStatus = input.readInt();
        mNumFailed = input.readInt();
        mRetryAfter = input.readInt();
        mRedirectCount = input.readInt();
        mCookies = input.readString();
        mUserAgent = input.readString();
        mReferer = input.readString();
        mStartBytes = input.readInt();
        mEndBytes = input.readInt();
        mTotalBytes = input.readInt();
        mBytesSoFar = input.readInt();
        mETag = input.readString();
        mLastMod = input.readLong();
        // The fuzz is restored from the Parcel rather than drawn again, because this constructor
        // does not chain to the private one.
        mFuzz = input.readInt();
        int i = input.readInt();
        mHasSubActiveThread = i == 1 ? true : false;
        mDownLoadId = input.readInt();
        int x = input.readInt();
        mSupportByteRange = x == 1 ? true : false;
    }
    
    public BlockInfo(int id, String uri, String FileName, int control, int status, int numFailed,
            int retryAfter, int redirectCount, String cookies, String userAgent, String referer,
            int startBytes, int endBytes, int currentBytes, String ETag, int networkInfo,
            long lastMod, int downloadId) {
        this();
        mId = id;
        mUri = uri;
        mFileName = FileName;
        mControl = control;
        mStatus = status;
        mNumFailed = numFailed;
        mRetryAfter = retryAfter;
        mRedirectCount = redirectCount;
        mCookies = cookies;
        mUserAgent = userAgent;
        mReferer = referer;
        mStartBytes = startBytes;
        mEndBytes = endBytes;
        // The byte range includes both ends: start 0 and end 1023 give 1024 bytes.
        mTotalBytes = mEndBytes - mStartBytes + 1;
        mBytesSoFar = currentBytes;
        mETag = ETag;
        mDownloadNetwork = networkInfo;
        mLastMod = lastMod;
        mDownLoadId = downloadId;
    }

    public BlockInfo(final Cursor cursor, String filename) {
        this();

        // the "method" column packs the retry delay (low 28 bits) and the redirect count (high bits)
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        mUri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        mFileName = filename;
        mControl = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        mStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        mNumFailed = cursor.getInt(cursor.getColumnIndexOrThrow("numfailed"));
        mRetryAfter = method & 0x0FFFFFFF;
        // Example: a method value of 0x20000064 gives a retry delay of 100 and a redirect count of
        // 2.
        mRedirectCount = method >> 28;
        // Cookies and user agent are not read from the cursor and start empty.
        mCookies = "";
        mUserAgent = "";
        mReferer = cursor.getString(cursor.getColumnIndexOrThrow("referer"));
        mStartBytes = cursor.getInt(cursor.getColumnIndexOrThrow("start_byte"));
        mEndBytes = cursor.getInt(cursor.getColumnIndexOrThrow("end_byte"));
        mBytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        mETag = cursor.getString(cursor.getColumnIndexOrThrow("etag"));
        mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        mDownLoadId = cursor.getInt(cursor.getColumnIndexOrThrow("download_id"));
        mTotalBytes = mEndBytes - mStartBytes + 1;
    }
    
    /**
     * A positive mRetryAfter is added directly to mLastMod. Otherwise the delay is (fuzz + 1000) *
     * 30, doubled for each failure after the first. For example, fuzz 500 and two failures add
     * 1500 * 30 * 2 = 90000. Both readiness checks call this only when mNumFailed is not zero.
     */
    public long restartTime() {
        if (mRetryAfter > 0) {
            return mLastMod + mRetryAfter;
        }
        return mLastMod + (mFuzz + 1000) * 30 * (1 << (mNumFailed - 1));
    }

    // check if this block info is ready to start
    public boolean isReadyToStart(long now) {
        // A control value of 1 keeps the block from starting, whatever its status.
        if (mControl == 1) {
            return false;
        }

        boolean canuseNetwork = canDownloadAtCurrentNetWork();
        // Without a usable network, the status is rewritten to STATUS_PENDING_PAUSED as a side
        // effect, and false is returned.
        if (!canuseNetwork) {
            mStatus = Downloads.STATUS_PENDING_PAUSED;
        } else {        
            if (mStatus == 0) {
                return true;
            }

            if (mStatus == Downloads.STATUS_PENDING) {
                return true;
            }
            
            if (mStatus == Downloads.STATUS_RUNNING) {
                return true;
            }
            
            // A paused block with no failures resumes at once. One with failures waits until
            // restartTime has passed.
            if (mStatus == Downloads.STATUS_RUNNING_PAUSED) {
                if (mNumFailed == 0) {
                    return true;
                }
    
                if (restartTime() < now) {
                    return true;
                }
            }
            
            // A block paused for missing storage becomes ready again once the SD card is
            // available.
            if (mStatus == Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE &&
                    StorageHelper.isSDCardAvailable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works like isReadyToStart, except that a running block is not ready here and a missing
     * network sets STATUS_RUNNING_PAUSED instead.
     */
    public boolean isReadyToRestart(long now) {
        if (Log.isVloggable()) {
            Log.v("isReadyToRestart E, mControl: " + mControl + ", mStatus:" + mStatus);
        }
        if (mControl == 1) {
            return false;
        }

        boolean canuseNetwork = canDownloadAtCurrentNetWork();
        if (!canuseNetwork) {
            mStatus = Downloads.STATUS_RUNNING_PAUSED;
        } else {        
            if (mStatus == 0) {
                return true;
            }

            if (mStatus == Downloads.STATUS_PENDING) {
                return true;
            }
            
            if (mStatus == Downloads.STATUS_RUNNING_PAUSED) {
                if (mNumFailed == 0) {
                    return true;
                }
    
                if (restartTime() < now) {
                    return true;
                }
            }  
            
            if (mStatus == Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE &&
                    StorageHelper.isSDCardAvailable()) {
                return true;
            }
        }

        return false;
    }
    
    public boolean canUseNetwork(boolean available) {
        return available;
    }
    
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mId);
        out.writeString(mUri);
        out.writeString(mFileName);
        out.writeInt(mControl);
        out.writeInt(mStatus);
        out.writeInt(mNumFailed);
        out.writeInt(mRetryAfter);
        out.writeInt(mRedirectCount);
        out.writeString(mCookies);
        out.writeString(mUserAgent);
        out.writeString(mReferer);
        out.writeInt(mStartBytes);
        out.writeInt(mEndBytes);
        out.writeInt(mTotalBytes);
        out.writeInt(mBytesSoFar);
        out.writeString(mETag);
        out.writeLong(mLastMod);
        out.writeInt(mFuzz);
        // Booleans are written as ints, 1 for true, to match the check for 1 on read.
        int i = mHasSubActiveThread ? 1 : 0;
        out.writeInt(i);
        out.writeInt(mDownLoadId);
        int x = mSupportByteRange ? 1 : 0;
        out.writeInt(x);
    }
}
