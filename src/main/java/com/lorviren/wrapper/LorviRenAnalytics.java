/*
 * Wraps com.lorviren.LorviRenAnalytics in a static facade that moves every tracking and lifecycle
 * call onto a background handler. initBelugaConfig must run first. It stores the application
 * context and identifiers from a BelugaConfig and pushes the user config and fixed settings into
 * the underlying class. It then initializes that class with the send interval and keeps the
 * instance for the given id. Until that instance exists, every other method returns without
 * posting anything. All calls are queued on one looper, so they run in the order posted.
 */
package com.lorviren.wrapper;

import android.content.Context;
import android.os.Handler;

import com.lorviren.UserConfig;
import com.mobile.maze.util.LogUtil;

public class LorviRenAnalytics {
	/**
	 * LorviRenAnalytics instance	 
	 */
    private static com.lorviren.LorviRenAnalytics sInstance = null;
    /**
     * Holds the application context taken from the config, not the context the caller passed in.
     */
    private static Context sContext = null;
    private static String sBelugaId = "";
    private static String sProgressName = "";

    /**
     * The handler is created when the class loads and is bound to MyHandlerThread's looper, so
     * each runnable below runs on that thread, not the caller's.
     */
    private static Handler sBelugaHandler = new Handler(MyHandlerThread.getInstance().getLooper());

    public static void initBelugaConfig(BelugaConfig belugaConfig){
        // Only the config itself is checked; a null mContext fails with NullPointerException at
        // getApplicationContext.
        if(belugaConfig == null)
            throw new IllegalArgumentException("belugaConfig can not be null !");
            
        sContext = belugaConfig.mContext.getApplicationContext();
        sBelugaId = belugaConfig.mBelugaId;
        sProgressName = belugaConfig.mProgressName;
    	//config user config
    	com.lorviren.LorviRenAnalytics.setUserConfig(belugaConfig.mUserConfig);

    	//config the host type
    	com.lorviren.LorviRenAnalytics.setHostType(0);  
    	// Host type, HTTPS and debug are fixed here whatever the config holds; only the user
    	// config, context, send interval and id come from BelugaConfig.
    	com.lorviren.LorviRenAnalytics.setUseHttpsProtocol(false);
    	com.lorviren.LorviRenAnalytics.setDebug(false);
    	
    	//init LorviRenAnalytics
    	com.lorviren.LorviRenAnalytics.init(
    			sContext,
    			belugaConfig.mSendInterval
    			);
    	// This assignment is what enables the methods below; calls made earlier are dropped, not
    	// queued.
    	sInstance = com.lorviren.LorviRenAnalytics.getInstance(sBelugaId);
    }
			
    public static void trackEvent(final String category, final String action, final String label,
                                             final int value) {
        // The null check runs on the caller's thread at post time; the runnable reads sInstance
        // again when it runs.
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    sInstance.trackEvent(category, action, label, value);				    				    
				    // Logged on the handler thread after the event has been handed to the
				    // instance.
				    LogUtil.i("beluga_show", "category is # " + category + " ; action is" 
				     + "# " + action + " ; label is# " + label +
				    	" ; value is# " + value);
                }
            });
        }
    }

    public static void trackEvent(final String category, final String action, final String label) {
        if (sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    sInstance.trackEvent(category, action, label);
				    LogUtil.i("beluga_show", "category is # " + category + " ; action is"
				     + "# " + action + " ; label is# " + label);
                }
            });	    
        }
                               
    }

    public static void trackEvent(final String category, final String action) {
        if (sInstance != null){
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    // The two-argument form is the three-argument call with an empty label.
            	    sInstance.trackEvent(category, action, "");		
				    LogUtil.i("beluga_show", "category is # " + category + " ; action is"
				     + "# " + action);
                }
            });	    
        }
                         
    }

    public static void onResume(final Context context) {
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    // The captured context stays referenced until the handler runs this runnable.
            	    sInstance.onResume(context);
                }
            });	   
        }
    }

    public static void onCreate(final Context context) {
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    sInstance.onCreate(context);
                }
            });		
        }          
    }

    public static void onPause(final Context context) {
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    sInstance.onPause(context);
                }
            });		
        }               
    }

    public static void onCrashed(final String message) {
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    // The crash message is delivered only when the handler thread processes this
            	    // runnable, not before onCrashed returns.
            	    sInstance.onCrashed(message);
                }
            });		        
        }
               
    }

    public static void onError(final String message) {
        if (sInstance != null) {
            sBelugaHandler.post(new Runnable() {
                @Override
                public void run() {
            	    sInstance.onError(message);
                }
            });	
        }               
    }
            
    /**
     * Holds the values initBelugaConfig reads; the fields are package-private and set only by the
     * constructor.
     */
    public static class BelugaConfig {
        UserConfig mUserConfig;
        Context mContext;
        int mSendInterval;
        String mBelugaId;
        String mProgressName;
        /**
         * No values are validated here; nulls surface later in initBelugaConfig.
         */
        public BelugaConfig(UserConfig userConfig, Context context, 
                                 int sendInterval, String belugaId, String progressName) {
            this.mUserConfig = userConfig;
            this.mContext = context;
            this.mSendInterval = sendInterval;
            this.mBelugaId = belugaId;
            this.mProgressName = progressName;
        }	        
    }
}
