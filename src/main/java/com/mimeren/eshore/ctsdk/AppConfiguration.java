/*
 * Holds the client identity sent with every server request and builds those requests. initIfNeeded
 * fills package name, version code and channel once per process. It must run before request,
 * otherwise the identity parameters go out unset. request merges them with the caller's parameters
 * into an ordered query and hands it to HttpUtils.get against the fixed server address.
 */
package com.mimeren.eshore.ctsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mimeren.eshore.util.PackageInfoUtil;
import com.mobile.maze.util.LogUtil;
import com.solletia.player.utils.http.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the update and message servers are told about this client: package, version and channel,
 * read once from the package manager. Also holds the address of those servers and asks them.
 */
public class AppConfiguration {

    private static final String TAG = AppConfiguration.class.getSimpleName();

    /**
     * The client-update and push server.
     */
    private static final String SERVER_URL = "http://client.service.example";

    private static AppConfiguration sInstance;

    private String mPackageName;
    private int mVersionCode;
    private String mChannel;

    public static synchronized AppConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfiguration();
        }
        return sInstance;
    }

    public synchronized void initIfNeeded(Context context) {
        // mPackageName doubles as the initialised flag and is set before the lookup, so a failed
        // version lookup is not retried and leaves mVersionCode at 0.
        if (mPackageName != null) {
            return;
        }
        mPackageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w(TAG, "initIfNeeded: " + e);
        }
        mChannel = PackageInfoUtil.getAppChannel(context);
    }

    /**
     * GETs path on the server with this client's package, version and channel and the given
     * parameters, and returns the answer's text.
     */
    public String request(String path, Map<String, String> params) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("pn", mPackageName);
        query.put("vc", String.valueOf(mVersionCode));
        query.put("chn", mChannel);
        // Caller parameters are added last, so a key named pn, vc or chn replaces the identity
        // value; the LinkedHashMap keeps pn, vc, chn first in the query.
        query.putAll(params);
        return HttpUtils.get(SERVER_URL + path, query);
    }
}
