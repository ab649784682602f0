/*
 * Runs the launch screen. On first launch it hands off to the instruction screen and finishes.
 * Otherwise it shows its layout and, on the first pre-draw, posts main-looper messages: an
 * optional splash ad at once, startup work after 200 ms, and a timeout to MainActivity after 5 s
 * when ads are enabled or 1 s when they are not. A successful ad sets mIsAdShown and cancels the
 * timeout, so closing the ad becomes the way on. onDestroy removes every pending message.
 */
package com.mobile.maze.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.adsmogo.splash.AdsMogoSplash;
import com.adsmogo.splash.AdsMogoSplashListener;
import com.adsmogo.util.L;
import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.MySettings;
import com.mobile.maze.R;
import com.mobile.maze.follow.FollowManager;
import com.mobile.maze.manager.AdSettingsManager;
import com.mobile.maze.model.AdSettings;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.ShortcutUtil;
import com.mobile.maze.util.SystemInfoUtil;

public class StartActivity extends BaseActivity implements ViewTreeObserver.OnPreDrawListener {

    private static final String TAG = StartActivity.class.getSimpleName();
    private static final int WHAT_GOTO_MAIN_ACTIVITY_WITH_AD = 0;
    private static final int WHAT_GOTO_MAIN_ACTIVITY_WITHOUT_AD = 1;
    private static final int WHAT_SHOW_SPLASH_AD = 2;
    private static final int WHAT_CREATE_SHORTCUT = 3;
    /**
     * Delays in milliseconds before the timeout message moves on to MainActivity.
     */
    private static final int STAY_TIME_WITHOUT_AD = 1000;
    private static final int STAY_TIME_WITH_AD = 5000;

    private MySettings mMySettings;
    private AdSettings mAdSettings;
    private AdsMogoSplash mAdsmogoSplash;

    private ViewGroup mViewRoot;
    private TextView mVersion;
    private View mStartButton;
    /**
     * Set when the splash ad succeeds; volatile keeps the write visible across threads. Once true,
     * the timeout is ignored, and only closing the ad leads on.
     */
    private volatile boolean mIsAdShown;

    private AdsMogoSplashListener mAdSplashListener = new AdsMogoSplashListener() {
        @Override
        public void onSplashRealClickAd(String adName) {
            LogUtil.d(TAG, "onSplashRealClickAd, ad: " + adName);
            LorviRenAnalytics.trackEvent("ad_splash", "real_click", adName);
        }

        @Override
        public void onSplashClickAd(String adName) {
            LogUtil.d(TAG, "onSplashClickAd, ad: " + adName);
            LorviRenAnalytics.trackEvent("ad_splash", "click", adName);
        }

        @Override
        public void onSplashClose() {
            LogUtil.d(TAG, "onSplashClose");
            // A close before any successful display is ignored; the pending timeout still moves
            // on.
            if (mIsAdShown) {
                // goto MainActivity when ad is closed.
                mHandler.sendEmptyMessage(WHAT_GOTO_MAIN_ACTIVITY_WITH_AD);
            }
        }

        @Override
        public void onSplashError(String error) {
            LogUtil.d(TAG, "onSplashError, error: " + error);
            LorviRenAnalytics.trackEvent("ad_splash", "error", error);
        }

        @Override
        public void onSplashSucceed() {
            LogUtil.d(TAG, "onSplashSucceed");
            LorviRenAnalytics.trackEvent("ad_splash", "show");
            mIsAdShown = true;
            // Cancels the timeout so the ad stays on screen until it is closed.
            mHandler.removeMessages(WHAT_GOTO_MAIN_ACTIVITY_WITHOUT_AD);
        }
    };

    /**
     * Bound to the main looper, so every navigation and view change below runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_GOTO_MAIN_ACTIVITY_WITH_AD:
                    goIntoMainActivity();
                    break;
                case WHAT_GOTO_MAIN_ACTIVITY_WITHOUT_AD:
                    if (!mIsAdShown) {
                        goIntoMainActivity();
                    }
                    break;
                case WHAT_SHOW_SPLASH_AD:
                    // Re-reads the setting before building the ad. Ad SDK debug logging is enabled
                    // only when the log_level resource equals 0; if resources are null, level
                    // stays 0 and debug is on.
                    if (mAdSettings.isAdTypeEnabled("splash")) {
                        int level = 0;
                        Resources res = getResources();
                        if (res != null) {
                            level = res.getInteger(R.integer.log_level);
                        }
                        L.debug = level == 0;
                        mAdsmogoSplash = new AdsMogoSplash(StartActivity.this,
                                mAdSettings.getAdsmogoId(),
                                mViewRoot, -1, -1);
                        mAdsmogoSplash.setAdsMogoSplashListener(mAdSplashListener);
                    }
                    break;
                // Despite its name, this also starts analytics, fills the version label, requests
                // follows and logs the launch, 200 ms after the first pre-draw.
                case WHAT_CREATE_SHORTCUT:
                    LorviRenAnalytics.onCreate(StartActivity.this);
                    mVersion = (TextView) findViewById(R.id.version_text);
                    mVersion.setText(getString(R.string.version_text,
                            SystemInfoUtil.getClientVersionName(StartActivity.this)));
                    createShortCut();
                    FollowManager.getInstance().requestFollow(true);
                    trackLaunch();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMySettings = MySettings.getInstance(this);
        mAdSettings = AdSettingsManager.getInstance(this).getAdSettings();
        setupViews();
    }

    public void setupViews() {
        // First launch goes to the instruction screen and finishes without setting a layout, so no
        // pre-draw listener is added and no ad or timers are scheduled.
        if (mMySettings.isFirstLaunch()) { // first launch
            Intent intent = new Intent(this, InstructionActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.layout_instruction_5);
            mViewRoot = (ViewGroup) findViewById(R.id.viewContainer);
            mStartButton = findViewById(R.id.start_button);
            // The hidden start button only serves as the hook for the one-time pre-draw listener.
            mStartButton.setVisibility(View.GONE);
            mStartButton.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    @Override
    public boolean onPreDraw() {
        final boolean adEnabled = mAdSettings.isAdTypeEnabled("splash");
        if (adEnabled) {
            // show splash ad after view is ready.
            mHandler.sendEmptyMessage(WHAT_SHOW_SPLASH_AD);
        }

        // create short cut after 200ms delay
        mHandler.sendEmptyMessageDelayed(WHAT_CREATE_SHORTCUT, 200);
        // stay on the start page for 5 seconds with ad, 1 second without ad.
        mHandler.sendEmptyMessageDelayed(WHAT_GOTO_MAIN_ACTIVITY_WITHOUT_AD,
                adEnabled ? STAY_TIME_WITH_AD : STAY_TIME_WITHOUT_AD);
        mStartButton.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages keeps a delayed timeout from starting MainActivity after
        // this screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        AdsMogoSplash.clear();
        if (mAdsmogoSplash != null) {
            mAdsmogoSplash.clearThread();
        }
        super.onDestroy();
    }

    /**
     * add short cut.
     */
    public void createShortCut() {
        // Builds a launcher intent that targets this activity and hands it to a background task,
        // together with the app name and launcher icon.
        Intent requestShortCutIntent = new Intent(
                "android.intent.action.MAIN");
        requestShortCutIntent.addCategory("android.intent.category.LAUNCHER");
        requestShortCutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        requestShortCutIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        requestShortCutIntent.setClassName(getPackageName(), StartActivity.class.getName());
        new CreateShortCutTask(this, getString(R.string.app_name), R.drawable.logo_launcher)
                .execute(requestShortCutIntent);
    }

    private void goIntoMainActivity() {
        if (mAdsmogoSplash != null) {
            // Detaching the listener first keeps a later close callback from posting a second
            // navigation.
            mAdsmogoSplash.setAdsMogoSplashListener(null);
        }
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    private void trackLaunch() {
        LorviRenAnalytics.trackEvent("app", "launch",
                DateUtil.getCurrentTimeGrad(1));
        LorviRenAnalytics.trackEvent("app", "launch_method", "start");
    }

    /**
     * AsyncTask which potentially will do some IO operators.
     */
    public static class CreateShortCutTask extends AsyncTask<Object, Void, Boolean> {

        private String mShortCutName;
        private int mShortCutImageId;
        private Context mContext;

        public CreateShortCutTask(Context context, String shortCutName, int shortCutImageId) {
            mContext = context;
            mShortCutName = shortCutName;
            mShortCutImageId = shortCutImageId;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            if (params != null && params[0] instanceof android.content.Intent) {
                // only create short cut once
                if (!MySettings.getInstance(mContext).hasCreateShortCut()
                        && !ShortcutUtil.IsShortcutInstalled(mContext, mShortCutName)) {
                    LogUtil.i(TAG, "[ CreateShortCutTask ] has no short cut for name " + mShortCutName);
                    ShortcutUtil.createShortcut(mContext, mShortCutName, (Intent) params[0],
                            mShortCutImageId);
                    MySettings.getInstance(mContext).setHasCreateShortcut();
                } else {
                    LogUtil.i(TAG, "[ CreateShortCutTask ] has short cut for name " + mShortCutName);
                }
            }
            return null;
        }
    }

}
