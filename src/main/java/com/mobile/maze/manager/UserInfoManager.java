/*
 * Holds the user's name and id, caches them in the "user_info" shared preferences, and fetches
 * them from ApkStore when the cached value is empty. Construction loads the cached pair and starts
 * a fetch if it is empty. getUserInfo registers a weakly held listener and starts a fetch under
 * the same condition. onGetUserInfo, the callback for every fetch, records success or failure in
 * mLoadingStatus, persists new data and notifies each live listener once.
 * ApkStore.canStartWithStatus decides from mLoadingStatus whether a new fetch may start.
 */
package com.mobile.maze.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserInfoManager implements ApkStore.GetUserInfoListener {

    private static final String TAG = UserInfoManager.class.getSimpleName();
    
    private Context mContext;
    private static UserInfoManager sManager;
    
    private UserInfo mUserInfo;
    private SharedPreferences mPreferences;
    private ApkStore mApkStore;
    private ApkStore.LoadingStatus mLoadingStatus = ApkStore.LoadingStatus.IDLE;
    /**
     * Weak references keep a pending fetch from holding listeners alive; notified entries are
     * cleared but stay in the list until cleanListener.
     */
    private ArrayList<WeakReference<ApkStore.GetUserInfoListener>> mListeners = new ArrayList<WeakReference<ApkStore.GetUserInfoListener>>();

    private static final String PRE_NAME = "user_info";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USERID = "userid";

    /**
     * mContext is always null at this point, so the check only guards against a null argument,
     * which leaves mUserInfo null.
     */
    private UserInfoManager(Context context) {
        if (mContext == null && context != null) {
            
            mContext = context.getApplicationContext();
            mApkStore = ApkStore.getStore(mContext);
            
            ensureUserInfo();
            if (mUserInfo == null || mUserInfo.isEmpty()) {
                getUserInfoFromNetwork();
                return;
            }
        }
    }

    public static UserInfoManager getUserManager(Context ctx) {
        if (sManager == null) {
            synchronized (UserInfoManager.class) {
                if (sManager == null) {
                    sManager = new UserInfoManager(ctx);
                }
            }
        }
        return sManager;
    }
    
    /**
     * Missing keys read as empty strings.
     */
    private void ensureUserInfo() {
        mPreferences = mContext.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        
        mUserInfo = new UserInfo();
        mUserInfo.setUserName(mPreferences.getString(KEY_USERNAME, ""));
        mUserInfo.setUserId(mPreferences.getString(KEY_USERID, ""));
    }
    
    /**
     * Each key goes through its own edit and synchronous commit, so the two values are written
     * separately.
     */
    public void saveUserInfo() {
        mPreferences = mContext.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        
        mPreferences.edit().putString(KEY_USERNAME, mUserInfo.getUserName()).commit();
        mPreferences.edit().putString(KEY_USERID, mUserInfo.getUserId()).commit();
    }
    
    private void getUserInfoFromNetwork() {
        if (ApkStore.canStartWithStatus(mLoadingStatus)) {
            mApkStore.fetchUserInfo(this);
            mLoadingStatus = ApkStore.LoadingStatus.LOADING;
        }
    }
    
    /**
     * Returns the current object at once, possibly empty or null; a caller with a listener
     * receives the fetched value later. A null listener registers nothing and starts no fetch.
     */
    public final UserInfo getUserInfo(ApkStore.GetUserInfoListener listener) {
        if (mUserInfo == null || mUserInfo.isEmpty()) {
            if (listener != null) {
                mListeners.add(new WeakReference<ApkStore.GetUserInfoListener>(listener));
                getUserInfoFromNetwork();
            }
        }

        return mUserInfo;
    }

    @Override
    public void onGetUserInfo(UserInfo data) {

        // On failure mUserInfo keeps its old value, and listeners are still called with it.
        if (data == null) {
            mLoadingStatus = ApkStore.LoadingStatus.FAILED;
        } else {
            mLoadingStatus = ApkStore.LoadingStatus.IDLE;
            mUserInfo = data;
            
            saveUserInfo();
        }

        for (WeakReference<ApkStore.GetUserInfoListener> listener : mListeners) {
            if (listener != null) {
                ApkStore.GetUserInfoListener mlistener = listener.get();
                if (mlistener != null) {
                    mlistener.onGetUserInfo(mUserInfo);
                    // Clearing the reference makes each listener fire only once.
                    listener.clear();
                }
            }
        }
    }
    
    //清除注册监听器
    public void cleanListener() {
        mListeners.clear();
    }
}
