/*
 * A title-less activity that keeps the screen on and plays one video in a VideoPlayerView added
 * over its content. It reads the URL and media details from the launch intent and restores a saved
 * position from the "playHistory" preferences. The view's callbacks rewrite that history,
 * broadcast errors and download starts to components named in the intent, or finish the activity.
 * Lifecycle calls are forwarded to the view. onResume also registers the download-state receiver
 * and sends a state request, and onPause unregisters the receiver. loadPlayHistory must run before
 * addVideoView, which reads the map it fills.
 */
package com.mimeren.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mimeren.player.VideoPlayerView.OnErrorListener;
import com.mimeren.player.VideoPlayerView.OnFinishListener;
import com.mimeren.player.VideoPlayerView.OnSaveHistoryListner;
import com.mimeren.player.util.DolphinPlayerTracker;
import com.mimeren.player.util.DownloadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainPlayActivity extends Activity {
    /**
     * Action of the broadcast sent to the download component when the player starts a download.
     */
    public static final String ACTION_DOWNLOAD_VIDEO_MSG = "action.DOWNLOAD_VIDEO_MSG";
	
    /**
     * Extra keys used both when reading the launch intent and when filling the outgoing
     * broadcasts.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ORIGINAL_URL = "extra_original_url";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_SOURCE = "extra_source";
    public static final String EXTRA_STATE="extra_state";
    
    /**
     * The request action is sent by queryDownloadState, and the receiver built in onCreate matches
     * only the response action.
     */
    public static final String ACTION_DOWNLOAD_STATE_REQ = "action.DOWNLOAD_STATE_REQ";
    public static final String ACTION_DOWNLOAD_STATE_RES = "action.DOWNLOAD_STATE_RES";
    public static final String EXTRA_DOWNLOAD_STATE = "extra_download_state";
    
    private DolphinPlayerTracker mPlayTracker;
    /**
     * Maps a video URL to its position, stored as a decimal String. loadPlayHistory fills it from
     * preferences, addVideoView reads it, and the save listener updates it.
     */
    private Map mHistory;
    private String mContentId;
    private String mTitle;
    private String mUrl;
    private String mOriginalUrl;
    private String mSource;
    private BroadcastReceiver mDownloadStateReceiver;
    private VideoPlayerView mLayout = null;
    /**
     * Both targets come from the launch intent and are set explicitly on every outgoing broadcast.
     */
    private ComponentName mDownloadRequestComponent;
    private ComponentName mErrorReportRequestComponent;
    /**
     * The position is stored as a String so that the String casts in savePlayHistory and the
     * parseInt in addVideoView match. For example, 5000 is stored as "5000" and read back as a
     * seek position of 5000. Each save rewrites the whole preferences file.
     */
    private OnSaveHistoryListner mOnSaveHistoryListner = new OnSaveHistoryListner() {
		@Override
		public void saveHistory(String url,int position) {
			mHistory.put(url, String.valueOf(position));
			savePlayHistory();
		}
	};
	private final OnErrorListener mErrorListener = new OnErrorListener() {
		@Override
		public void onError(int position, int errorcode) {
			// Sent to the error-report component of the launch intent, with the error code as the
			// state.
			Intent intent = new Intent();
			intent.setComponent(mErrorReportRequestComponent);
			intent.setAction(VideoPlayerView.ACTION_REPORT_ERROR_MSG);
			intent.putExtra(EXTRA_CONTENT_ID, mContentId);
			intent.putExtra(EXTRA_ORIGINAL_URL, mOriginalUrl);
			intent.putExtra(EXTRA_POSITION, position);
			intent.putExtra(EXTRA_STATE, errorcode);
			intent.putExtra(EXTRA_SOURCE, mSource);
			sendBroadcast(intent);
		}
	};
	private final OnFinishListener mFinishListener = new OnFinishListener() {
		@Override
		public void OnFinish() {
			MainPlayActivity.this.finish();
		}
	};
	
    /**
     * The content id reaches this callback as strExtra and is sent as EXTRA_CONTENT_ID.
     */
    private DownloadUtil.DownloadListner mVideoDownloadListner = new DownloadUtil.DownloadListner() {
		@Override
		public void OnStartDownload(String strUrl, String strOriginUrl,
				String strExtra, String strTitle) {
			 	Intent intent=new Intent();
	            intent.setComponent(mDownloadRequestComponent);
	            intent.setAction(ACTION_DOWNLOAD_VIDEO_MSG);
	            intent.putExtra(EXTRA_CONTENT_ID, strExtra);
	            intent.putExtra(EXTRA_TITLE, strTitle);
	            intent.putExtra(EXTRA_ORIGINAL_URL, strOriginUrl);
	            sendBroadcast(intent);
			
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This window feature must be requested before setContentView, so the order of these steps
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.frame);
        
        Intent intent=getIntent();
		// An ACTION_VIEW launch carries the URL as the intent data. Any other launch must supply
		// it in EXTRA_URL.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                mUrl = intent.getDataString();
        } else {
                mUrl = intent.getStringExtra(EXTRA_URL);
        }
        
        mContentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        mOriginalUrl = intent.getStringExtra(EXTRA_ORIGINAL_URL);
        mSource = intent.getStringExtra(EXTRA_SOURCE);
        mDownloadRequestComponent = (ComponentName) intent.getParcelableExtra("extra_download_request_component");
        mErrorReportRequestComponent = (ComponentName) intent.getParcelableExtra("extra_error_report_request_component");
        
        // The receiver checks the action again before reading the id, URL and download flag from
        // the response.
        mDownloadStateReceiver=new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent!=null&&ACTION_DOWNLOAD_STATE_RES.equals(intent.getAction())) {
					String contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
                   String url = intent.getStringExtra(EXTRA_ORIGINAL_URL);
                   boolean needDownload = intent.getBooleanExtra(EXTRA_DOWNLOAD_STATE, false);
				}
			}
        };

        mPlayTracker = DolphinPlayerTracker.getInstance();
        // The tracker is used only if getInstance returned one. openVideo receives it either way.
        if (mPlayTracker != null) {
            mPlayTracker.setMediaInfo(mTitle, mContentId, mUrl, mOriginalUrl, mSource);
        }
        // History is loaded first because addVideoView looks up mUrl in mHistory to find the start
        // position.
        loadPlayHistory();
        addVideoView();
    }

    /**
     * Listeners are attached before openVideo so that callbacks fired while opening are delivered.
     * The view is then added over the content of R.layout.frame, filling the parent.
     */
    public void addVideoView() {
    	mLayout = new VideoPlayerView(this);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.setOnFinishListener(mFinishListener);
        mLayout.setOnErrorListener(mErrorListener);
        mLayout.setOnSaveHistoryListner(mOnSaveHistoryListner);
        DownloadUtil.getInstance().setDownloadListner(mVideoDownloadListner);
    	
        // With no saved entry for this URL, playback starts at 0.
        int seekPostion = 0;
    	String strPostion = (String) mHistory.get(mUrl);
    	if (strPostion != null) {
    		seekPostion = Integer.parseInt(strPostion);
    	}
    	 
    	mLayout.openVideo(mUrl,mOriginalUrl,mTitle,mContentId, seekPostion, mPlayTracker);
    	addContentView(mLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
    }
    
    private void loadPlayHistory() {
    	mHistory = new HashMap();
    	// The same private preferences file is read here and rewritten by savePlayHistory.
    	SharedPreferences sp = getSharedPreferences("playHistory", MODE_PRIVATE);
        mHistory = sp.getAll();
    }

    private void savePlayHistory() {
    	SharedPreferences sp = getSharedPreferences("playHistory", MODE_PRIVATE);
    	Editor editor = sp.edit();
    	// Clearing first and then writing every map entry makes the stored file match mHistory
    	// exactly.
    	editor.clear();
    	Iterator Itr = mHistory.keySet().iterator();
    	while (Itr.hasNext()) {
    		 Object key = Itr.next();
    		 Object value = mHistory.get(key);
    		 editor.putString((String) key, (String) value);
    	}
    	// commit writes the edits synchronously before returning.
    	editor.commit();
    }
    
    /**
     * Each lifecycle callback first forwards to the player view and then calls the superclass.
     */
    public void onStop() {
		mLayout.onStop();
		super.onStop();
	}

	public void onStart() {
		mLayout.onStart();
		super.onStart();
	}

	public void onPause() {
		mLayout.onPause();
		// Pairs with the registration in onResume, so the receiver is registered only between
		// resume and pause.
		unregisterReceiver(mDownloadStateReceiver);
		super.onPause();
	}

	public void onResume() {
		mLayout.onResume();
		// The download-state answer is heard only while resumed.
		registerReceiver(mDownloadStateReceiver, new IntentFilter(ACTION_DOWNLOAD_STATE_RES));
		// The request is sent after the receiver is registered, so a response arriving right away
		// is not missed.
		queryDownloadState();
		super.onResume();
	}  
	
	/**
	 * Identifies the video to the download component by its content id and original URL.
	 */
	private void queryDownloadState(){
		Intent intent=new Intent();
		intent.setComponent(mDownloadRequestComponent);
		intent.setAction(ACTION_DOWNLOAD_STATE_REQ);
		intent.putExtra(EXTRA_CONTENT_ID, mContentId);
		intent.putExtra(EXTRA_ORIGINAL_URL, mOriginalUrl);
		sendBroadcast(intent);
	}
}
