/*
 * Runs the app's main screen as a five-tab host: recommend, channel, subject, around and friend.
 * onCreate builds each tab indicator through createTabView, which also stores the around and
 * friend indicator views that onCreate then wires to clicks. createTabContent builds the bodies of
 * four tabs, while the subject tab runs OtherSubjectActivity. Background work (update check,
 * download service, ad settings, message service) is scheduled from onCreate on staggered delays.
 * The class also backs the progress-overlay callbacks with one lazily found view, reacts to Ctsdk
 * update results, and finishes only on a second back press within two seconds.
 */
package com.mobile.maze.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.crashlytics.android.Crashlytics;
import com.mimeren.eshore.ctsdk.Ctsdk;
import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.ctsdk.UpdateListener;
import com.mimeren.eshore.message.MessageService;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.update.service.Download;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.MySettings;
import com.mobile.maze.R;
import com.mobile.maze.adapter.FriendAdapter;
import com.mobile.maze.adapter.RecommendPagerAdapter;
import com.mobile.maze.manager.AdSettingsManager;
import com.mobile.maze.manager.AroundManager;
import com.mobile.maze.manager.DownloadStatusManager;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.service.QvodDownloadService;
import com.mobile.maze.share.ShareSdkWrapper;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DialogUtil;
import com.mobile.maze.util.NetworkUtil;
import com.mobile.maze.view.AroundView;
import com.mobile.maze.view.ChannelsView;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.NewAroundItemIndicator;
import com.mobile.maze.widget.NewSubjectIndicator;
import com.mobile.maze.widget.TabViewPager;

public class MainActivity extends TabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener,
		ShowProgressDialogInterface, UpdateListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String TAB_RECOMMEND = "recommend";
	private static final String TAB_CHANNEL = "channel";
	private static final String TAB_FRIEND = "friend";
	private static final String TAB_SUBJECT = "subject";
	private static final String TAB_AROUND = "around";
	/**
	 * These indexes match the order of the addTab calls in onCreate and are passed to
	 * setCurrentTab, so any reordering must change both together.
	 */
	public static final int INDEX_RECOMMEND = 0;
	public static final int INDEX_CHANNEL = 1;
	public static final int INDEX_SUBJECT = 2;
	public static final int INDEX_AROUND = 3;
	public static final int INDEX_FRIEND = 4;
	/**
	 * Window in milliseconds within which a second back press finishes the activity.
	 */
	private static final long EXIST_TIME_INTERVAL = 2000;
	public CustomProgressView mLoadingAnim = null;
	public NewAroundItemIndicator mNewAroundItemView = null;
	private View mAroundTabView = null;
	private View mFriendView = null;
	/**
	 * Starts at 0, so the first back press measures a huge interval and never exits.
	 */
	private long mLastPressTime = 0;
	/**
	 * Bound to the main looper, so every delayed runnable posted in startClientServices runs on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TabHost mTabHost;
	private AroundView mAroundView;
	private NewSubjectIndicator mNewSubjectIndicator;
	private AroundManager mAroundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_main);

		mTabHost = getTabHost();
		// setContent(this) makes this activity the factory, so the tab body comes from
		// createTabContent with the same tag.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_RECOMMEND).setIndicator(createTabView(TAB_RECOMMEND)).setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CHANNEL).setIndicator(createTabView(TAB_CHANNEL)).setContent(this));
		// The subject tab hosts a whole activity instead of a factory view, and asks it to hide
		// its title.
		Intent intent = new Intent(this, OtherSubjectActivity.class);
		intent.putExtra("is_show_title", false);
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SUBJECT)
				.setIndicator(createTabView(TAB_SUBJECT)).setContent(intent));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_AROUND).setIndicator(createTabView(TAB_AROUND)).setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_FRIEND).setIndicator(createTabView(TAB_FRIEND)).setContent(this));
		mTabHost.setOnTabChangedListener(this);

		ActivityStackManager.add(this);

		mAroundManager = AroundManager.getInstance(this);
		mAroundManager.ensureAroundStore(this);

		// mAroundTabView and mFriendView are assigned inside createTabView during the addTab calls
		// above, so these listeners must come after those calls or they would hit null. Because a
		// custom listener takes over the indicator's click, each one switches the tab itself.
		mAroundTabView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mNewAroundItemView.sendTarget();
				mTabHost.setCurrentTab(INDEX_AROUND);
			}
		});

		mFriendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the first-enter flag and hiding the badge here keeps createTabView from
				// showing the badge again on the next launch.
				MySettings.getInstance(MainActivity.this).setFirstEnter();
				view.findViewById(R.id.newText).setVisibility(View.GONE);
				mTabHost.setCurrentTab(INDEX_FRIEND);
			}
		});

		findViewById(R.id.game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, GameActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		startClientServices();
		// createTabContent returns this same instance for the around tab, so it must exist before
		// that tab is first shown.
		mAroundView = new AroundView(this);
		if (getResources().getBoolean(R.bool.enable_qq_content)) {
			if (MySettings.getInstance(this).isShowFeedbackBeam()) {
			} else {
				findViewById(R.id.feedback_group_beam).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.feedback_group_beam).setVisibility(View.GONE);
		}
		// A launching VIEW intent is handled here; intents delivered later to a running instance
		// go through onNewIntent.
		checkShareIntent(getIntent());
	}

	private void startClientServices() {
		// Registers this activity as the UpdateListener, so results come back through onPreUpdate
		// and onReceivedUpdate.
		Ctsdk.requireUpdate(getApplicationContext(), this, this);
		if (!QvodDownloadService.isQvodPluginEnabled(this)) {
			// Wi-Fi is checked when the runnable fires two seconds later, not at scheduling time,
			// so the service starts only if Wi-Fi is up at that moment.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (NetworkUtil.isWiFiConnected(MainActivity.this)) {
						startService(new Intent(MainActivity.this, QvodDownloadService.class));
					}
				}
			}, 2000);
		}

		// Fetches ad settings eight seconds after startup.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AdSettingsManager.getInstance(MainActivity.this).fetchAdSettings();
			}
		}, 8 * 1000);

		// Starts MessageService ten seconds after startup with the force extra set to true.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(MainActivity.this, MessageService.class);
				intent.putExtra("force", true);
				LogUtil.d(TAG, "start MessageService");
				startService(intent);
			}
		}, 10 * 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public View createTabView(String text) {
		// Inflated without a parent; TabHost attaches the view when it is used as an indicator.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		view.findViewById(R.id.newText).setVisibility(View.GONE);
		if (TAB_RECOMMEND.equals(text)) {
			tv.setText(R.string.main_tab_recommend);
			iv.setBackgroundResource(R.drawable.tab_recommend);
			// Calling removeViewAt(1) twice drops the children first at indexes 1 and 2, because
			// after the first removal the former index-2 child shifts down to 1. The around branch
			// removes only index 2, and the subject branch removes only index 1.
			view.removeViewAt(1);
			view.removeViewAt(1);
		} else if (TAB_CHANNEL.equals(text)) {
			tv.setText(R.string.main_tab_channel);
			iv.setBackgroundResource(R.drawable.tab_channel);
			view.removeViewAt(1);
			view.removeViewAt(1);
		} else if (TAB_AROUND.equals(text)) {
			tv.setText(R.string.main_tab_around);
			iv.setBackgroundResource(R.drawable.tab_around);
			mNewAroundItemView = (NewAroundItemIndicator) view.findViewById(R.id.newAroundItemIndicator);
			mAroundTabView = view;
			view.removeViewAt(2);
		} else if (TAB_FRIEND.equals(text)) {
			tv.setText(R.string.main_tab_friend);
			view.removeViewAt(1);
			view.removeViewAt(1);
			// The "new" badge is shown only while the first-enter flag is still set; the friend
			// tab click listener clears it.
			if (MySettings.getInstance(this).isFirstEnter()) {
				view.findViewById(R.id.newText).setVisibility(View.VISIBLE);
			}
			iv.setBackgroundResource(R.drawable.tab_friend);
			mFriendView = view;
		} else if (TAB_SUBJECT.equals(text)) {
			tv.setText(R.string.main_tab_subject);
			view.removeViewAt(1);
			iv.setBackgroundResource(R.drawable.tab_subject);
		} else {
			// Any tag other than the five constants is rejected, so a new tab needs its own branch
			// here.
			throw new IllegalArgumentException("Unknown tag:" + text);
		}
		return view;
	}

	@Override
	public View createTabContent(String tag) {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (TAB_RECOMMEND.equals(tag)) {
			TabViewPager pager = (TabViewPager) inflater.inflate(R.layout.tab_view_pager, null);
			RecommendPagerAdapter adapter = new RecommendPagerAdapter(this);
			pager.setPagerAdapter(adapter);
			// With fewer than two pages, the pager's own tab strip would hold a single entry, so
			// it is hidden.
			if (adapter.getCount() < 2) {
				View tabs = pager.findViewById(android.R.id.tabs);
				tabs.setVisibility(View.GONE);
			}
			return pager;
		} else if (TAB_CHANNEL.equals(tag)) {
			ChannelsView categories = new ChannelsView(this);
			return categories;
		} else if (TAB_AROUND.equals(tag)) {
			return mAroundView;
		} else if (TAB_FRIEND.equals(tag)) {
			TabViewPager pager = (TabViewPager) inflater.inflate(R.layout.tab_view_pager, null);
			pager.setPagerAdapter(new FriendAdapter(this));
			return pager;
		}
		// The subject tab supplies an Intent, so the factory is never asked for it. Any other
		// unmatched tag gets null.
		return null;
	}

	public void onSearch(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		// Passing 0 for both animations makes the switch to search instant.
		overridePendingTransition(0, 0);
	}

	public void onPersonal(View v) {
		Intent intent = new Intent(this, PersonalActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		ActivityStackManager.finish();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Example: presses at 10000 ms and 11500 ms give an interval of 1500, which is under 2000,
		// so the activity finishes. Presses at 10000 ms and 12500 ms give 2500, so the toast shows
		// instead.
		if (canExist()) {
			finish();
		} else {
			Toast.makeText(this, getString(R.string.exist_toast), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Updates mLastPressTime on every call, including calls that return false, so a press that
	 * only shows the toast starts a new two-second window.
	 */
	public boolean canExist() {
		long now = System.currentTimeMillis();
		long timeInterval = now - mLastPressTime;
		mLastPressTime = now;

		return timeInterval < EXIST_TIME_INTERVAL ? true : false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (TAB_FRIEND.equals(tabId)) {
			LorviRenAnalytics.trackEvent("click_tab", "friend");
		} else if (TAB_CHANNEL.equals(tabId)) {
			LorviRenAnalytics.trackEvent("pv", TAB_CHANNEL);
		} else if (TAB_SUBJECT.equals(tabId)) {
			LorviRenAnalytics.trackEvent("click_subject", "click_subject_tab", "label_click_tab");
			// Opening the subject tab clears the stored new-subject id.
			ApkStore.getStore(this).removeNewSubjectId();
		} else if (TAB_AROUND.equals(tabId)) {
			// The around view's onResume runs each time its tab is selected, not only when the
			// activity resumes.
			mAroundView.onResume();
		}
	}

	@Override
	public void showProgressDialog(boolean showCancel) {
		// Looks up the overlay lazily through getView on first use.
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) getView();
		}
		if (showCancel) {
			// initText runs only when showCancel is true; otherwise the overlay keeps whatever
			// text it already had.
			mLoadingAnim.initText();
		}
		mLoadingAnim.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dismissProgressDialog() {
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) getView();
		}

		// Returns true only when a visible overlay was actually hidden, so callers can tell
		// whether this call did anything.
		if (mLoadingAnim.getVisibility() == View.VISIBLE) {
			mLoadingAnim.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getView() {
		if (mLoadingAnim == null) {
			mLoadingAnim = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
		}
		return mLoadingAnim;
	}

	@Override
	public void onPreUpdate() {
	}

	@Override
	public void onReceivedUpdate(UpdateInfo updateInfo, int mode) {
		// Only mode 1 with non-null info is handled. If the package is already ready, the
		// downloaded dialog appears. Otherwise, on Wi-Fi, the package downloads in the background;
		// on other networks, the update dialog appears. With no network at all, nothing happens.
		// Both dialogs are skipped while DownloadStatusManager reports an ongoing download.
		if (updateInfo != null && mode == 1) {
			if (Download.isUpdatePackageReady(this, updateInfo.getPackageHash())) {
				DownloadStatusManager downloadStatusManager = DownloadStatusManager.getInstance();
				if (!downloadStatusManager.hasOngoingDownload()) {
					DialogUtil.showClientUpdateDownloadedDialog(this, updateInfo, null);
					LogUtil.d(TAG, "onReceivedUpdate, showClientUpdateDownloadedDialog");
				} else {
					LogUtil.d(TAG,
							"onReceivedUpdate, has ongoing download, skip show showClientUpdateDownloadedDialog");
				}
			} else if (NetworkUtil.isNetworkAvailable(this)) {
				if (NetworkUtil.isWiFiConnected(this)) {
					Intent intent = new Intent(this, CtsdkService.class);
					intent.putExtra("url", updateInfo.getUrl());
					intent.putExtra("update_info", updateInfo);
					// The visibility extra is false for this download started without asking the
					// user.
					intent.putExtra("visibility", false);
					startService(intent);
					LogUtil.d(TAG, "onReceivedUpdate, Wi-Fi OK, start background download update package");
				} else {
					DownloadStatusManager downloadStatusManager = DownloadStatusManager.getInstance();
					if (!downloadStatusManager.hasOngoingDownload()) {
						DialogUtil.showClientUpdateDialog(this, updateInfo, mode);
						LogUtil.d(TAG, "onReceivedUpdate, showClientUpdateDialog");
					} else {
						LogUtil.d(TAG, "onReceivedUpdate, has ongoing download, skip show showClientUpdateDialog");
					}
				}
			}
		} else {
			LogUtil.d(TAG, "onReceiveUpdate, UpdateInfo not valid!");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorviRenAnalytics.onResume(this);
		// Refreshing of around items is started here and stopped in onPause, so it runs only while
		// the activity is in the foreground.
		mAroundManager.startRefreshAroundItems();
	}

	@Override
	protected void onPause() {
		LorviRenAnalytics.onPause(this);
		mAroundManager.stopRefreshAroundItems();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkShareIntent(intent);
	}

	/**
	 * Hides the beam and clears its setting, so the check in onCreate keeps it hidden on later
	 * launches.
	 */
	public void clearFeedBackBeam(View v) {
		findViewById(R.id.feedback_group_beam).setVisibility(View.GONE);
		MySettings.getInstance(this).clearFeedbackBeam();
	}

	private void checkShareIntent(Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getData();
		// Only ACTION_VIEW intents that carry a data Uri are passed to ShareSdkWrapper; any other
		// intent is ignored.
		if (Intent.ACTION_VIEW.equals(action) && uri != null) {
			ShareSdkWrapper.handleShareDate(this, uri);
		}
	}
}
