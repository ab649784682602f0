/*
 * Player screen that validates the launching intent's URI, waits for the P2P service, then runs
 * PlayPathCheckTask to decide whether playback may begin. resolveIntent returns 0 or a negative
 * code that exitOnResolveFail handles. The check starts from onPlayerSetup when P2P is already
 * ready, or from onP2PStateChanged once it is. The permitted flag gates canPlay, and every dialog
 * reports its button ids to clickListener. onDestroy passes the path hash and cancel flag to the
 * P2P controller on a separate thread.
 */
package com.solletia.plugin.for_all.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.mobile.maze.R;
import com.mobile.maze.util.NetworkUtil;
import com.solletia.player.core.playback.LibLoadHelper;
import com.solletia.player.core.playback.PlayUrlUtil;
import com.solletia.player.core.p2p.P2pController;
import com.solletia.player.core.p2p.P2pService;
import com.solletia.player.core.player.AutoHideController;
import com.solletia.player.core.player.BasePlayerActivity;
import com.solletia.player.utils.AppUtils;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.NetworkUtils;
import com.solletia.plugin.core.api.mapping.params.StartStatParam;
import com.solletia.plugin.core.gesture.BothHandsPlayController;
import com.solletia.plugin.core.stat.StartStatBuilder;
import com.solletia.plugin.core.stat.StatService;
import com.solletia.plugin.core.update.UpdateCallback;
import com.solletia.plugin.core.update.UpdateManager2;
import com.solletia.plugin.widget.DialogHelper;

/**
 * 播放主界面类，从播放器播放界面继承过来
 */
public class PluginPlayerActivity extends BasePlayerActivity implements
		UpdateCallback {

	private static final String TAG = "PluginPlayerActivity";

	/** p2p模块控制器 */
	private P2pController p2pController;
	/** 设备支持3g情况下，是否允许3g */
	boolean permitted = false;
	/** 当前活动的播放路径 */
	String playPath2 = null;
	/**
	 * Guards createSurface so the start statistic goes out at most once per activity instance.
	 */
	private boolean statSent = false;

	/**
	 * Stays -1 until updateProgressPercent first runs; afterwards it holds 1 to 5.
	 */
	private int batteryStatus = -1;

	private UpdateManager2 updateChecker;

	/** 启动播放路径检查任务 */
	private void createContainer() {
		LogUtils.debug(TAG, "startCheckTask play path: " + playPath2);
		// No check is started when resolveIntent stored no path.
		if (playPath2 == null)
			return;
		new PlayPathCheckTask(this).execute(new String[] { playPath2 });
	}

	/** 构造开始播放统计 */
	final void createSurface() {
		LogUtils.debug(TAG, "sendStartStat mBatteryStatus: " + batteryStatus);
		if (statSent) {
			// 此处保证每次只会发一次开始统计
			return;
		} else {
			statSent = true;
		}
		final boolean isWifi = NetworkUtil.isWiFiConnected(this);
		final int networkType = NetworkUtils.getNetworkType(this);
		StartStatBuilder startStatBuilder = new StartStatBuilder();
		startStatBuilder.setNetworkType(networkType);
		startStatBuilder.setBatteryStatus(batteryStatus);
		// The offline flag is the inverse of Wi-Fi; stat_need_post carries the same Wi-Fi value.
		startStatBuilder.setOffline(!isWifi);
		StartStatParam build = startStatBuilder.build();

		Intent statIntent = new Intent(PluginPlayerActivity.this,
				StatService.class);
		statIntent.setAction("QvodPlayer.START_STAT");
		statIntent.putExtra("stat_need_post", isWifi);
		statIntent.putExtra("stat_start", build);
		startService(statIntent);
	}

	@Override
	protected final int resolveIntent() {
		// Checks run in this order, so the first failure decides the code: -2 when the libraries
		// are not loaded, -1 when there is no intent, -3 when the full version is installed, and
		// -1 when the URI is missing or unsupported.
		final boolean areLibsLoaded = LibLoadHelper.areLibsLoaded(this);
		LogUtils.debug(TAG, "resovleIntent supportCpu: " + areLibsLoaded);
		if (!areLibsLoaded) {
			return -2;
		}
		final Intent startIntent = getIntent();
		if (startIntent == null) {
			return -1;
		}

		// 检查是否已经安装完整版本
		if (AppUtils.isPackageInstalled(this, "")) {
			return -3;
		}

		// 检查URL类型
		final Uri data = startIntent.getData();
		if (data == null) {
			return -1;
		}
		String playPath = data.toString();
		if (playPath == null) {
			playPath = null;
		} else if (playPath.startsWith("qvod://")) {
			playPath = PlayUrlUtil.fromQvodUrl(playPath);
		} else if (playPath.startsWith("http://")) {
			final String httplink = PlayUrlUtil.fromHttpUrl(playPath);
			if (httplink != null) {
				playPath = httplink;
			}
		} else if (!playPath.startsWith("bdhd://")) {
			playPath = null;
		}

		LogUtils.debug(TAG, "resovleIntent playPath: " + playPath);
		if (playPath == null) {
			return -1;
		}
		// Both the field and the base-class path are set; PlayPathCheckTask later overwrites the
		// base path with the converted one.
		this.playPath2 = playPath;
		this.setPlayPath(playPath);
		return 0;
	}

	@Override
	public final void onP2PStateChanged(int state) {
		LogUtils.debug(TAG, "onP2PStateChanged state: " + state);
		// Only state 1 starts the check, and only then is this activity added as a listener.
		if (state == 1) {
			createContainer();
			p2pController.addListener(this);
		}
	}

	@Override
	protected final void updateProgressPercent(int level, int scale, int status) {
		super.updateProgressPercent(level, scale, status);
		int percent;
		// 2 表示正在充电
		if (status == 2) {
			percent = 1;
		} else {
			// Integer division truncates; for example level 45 and scale 100 give 45, which is
			// under 50 and maps to 3. The bands are under 30 to 2, 30 to 49 to 3, 50 to 79 to 4,
			// and 80 or more to 5.
			int pr = level * 100 / scale;
			if (pr < 30) {
				percent = 2;
			} else if (pr < 50) {
				percent = 3;
			} else if (pr < 80) {
				percent = 4;
			} else {
				percent = 5;
			}
		}
		this.batteryStatus = percent;
	}

	@Override
	protected final void onPlayerSetup() {
		// When P2P is not yet ready, onP2PStateChanged starts the check later.
		if (this.isP2pReady()) {
			createContainer();
		}

		// 版本升级
		updateChecker = new UpdateManager2(this, PluginPlayerActivity.this);
		updateChecker.checkUpgrade();
	}

	@Override
	protected final void exitOnResolveFail(int errorCode) {
		switch (errorCode) {
		case -3:
			// 已安装完整版，交给完整版播放
			final Intent startIntent = getIntent();
			// Forwards the original data, type and extras to the full version through its action,
			// then closes this screen.
			final Intent playIntent = new Intent(
					"QvodPlayer.VIDEO_PLAY_ACTION");
			playIntent.setDataAndType(startIntent.getData(),
					startIntent.getType());
			if (startIntent.getExtras() != null) {
				playIntent.putExtras(startIntent.getExtras());
			}
			LogUtils.debug(TAG, "checkFullVerInstalled old getPackage: "
					+ startIntent.getPackage());
			startActivity(playIntent);
			finish();
			break;
		case -2:
			// Dialog id 4 makes the confirm button call finish(); the dialog cannot be cancelled,
			// so the user has to press it.
			DialogHelper.showDialog(this, 4, getString(R.string.confirm),
					-1, null, getString(R.string.remind),
					getString(R.string.cpu_incompatible),
					clickListener, null).setCancelable(false);
			break;
		default:
			// This covers -1 and any other code.
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	protected final AutoHideController createPlayerControl() {
		return new BothHandsPlayController(this);
	}

	@Override
	protected final P2pController createP2pManager() {
		// The shared service instance is kept so onP2PStateChanged and onDestroy can use it.
		p2pController = P2pService.getInstance(getApplicationContext());
		return p2pController;
	}

	@Override
	protected final CharSequence formatBufferingText(int percent, int speed,
			int peerAdded) {
		StringBuilder sb = new StringBuilder();
		// For example, percent 40 with positive speed and peerAdded gives the buffer label and
		// 40%, then the speed and a blue plus peer speed in parentheses. With speed 0 the
		// parentheses are left out, and a peerAdded of 0 still shows.
		if (percent > 0) {
			sb.append(getString(R.string.buffer));
			sb.append(percent).append("%");
		} else {
			sb.append(getString(R.string.buffering));
		}
		if (speed > 0) {
			sb.append("(");
			sb.append(FileUtils.formatSpeed(speed));
			if (peerAdded >= 0) {
				sb.append("<font color='#4894fd'>");
				sb.append("+");
				sb.append(FileUtils.formatSpeed(peerAdded));
				sb.append("</font>");
			}
			sb.append(")");
		}
		return Html.fromHtml(sb.toString());
	}

	@Override
	public final void showUpgradeDialog() {
		// Playback pauses while the dialog is shown; dismissListener resumes it. Ids 0 and 1 go to
		// clickListener, where 1 only dismisses.
		pausePlay();
		DialogHelper.showDialog(PluginPlayerActivity.this,
				0,
				getString(R.string.upgrade_now),
				1,
				getString(R.string.next_time),
				getString(R.string.upgrade),
				getString(R.string.upgrade_plugin), clickListener,
				dismissListener);
	}

	@Override
	public final void onPlayError(int reason) {
		switch (reason) {
		case 0:
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// The no-space toast shows only for the first reason-2 error, because the flag is
			// cleared here.
			if (spaceWarningShown) {
				spaceWarningShown = false;
				Toast.makeText(this, R.string.play_error_no_space,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			Toast.makeText(this, R.string.play_error_no_data,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		super.onPlayError(reason);
	}

	@Override
	protected final boolean canPlay() {
		return permitted;
	}

	@Override
	public final void showUpdateDialog() {
		// Id 5 asks updateChecker to check the full version; id 1 has no case in clickListener and
		// only dismisses.
		pausePlay();
		DialogHelper.showDialog(PluginPlayerActivity.this,
				5,
				getString(R.string.update), 1,
				getString(R.string.cancel), getString(R.string.upgrade),
				getString(R.string.update_to_qvod), clickListener,
				dismissListener);
	}

	/**
	 * Set by the forbid button; onDestroy passes it to the controller.
	 */
	private boolean cancelDownloadOnExit = false;

	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			resumeFromPause();
		}
	};

	// 监听来自弹出对话框返回的响应
	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogUtils.debug(TAG, "DialogInterface onClick which: " + which);
			// Dismissing first fires dismissListener for dialogs that were given one, resuming
			// playback.
			dialog.dismiss();
			switch (which) {
			case 0:
				updateChecker.upgradePlugin();
				break;
			// Permit button of the mobile-network dialog: starts the download, then takes the same
			// steps as a check result of 0.
			case 2:
				P2pService.getInstance((Context) PluginPlayerActivity.this)
						.startDownload();
				permitted = true;
				startPlayIfReady();
				createSurface();
				break;
			case 3:
				cancelDownloadOnExit = true;
				exitPlayer();
				break;
			case 4:
				finish();
				break;
			case 5:
				updateChecker.checkFullVersion();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts true so the no-space toast can appear once.
	 */
	private boolean spaceWarningShown = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.p2pController != null) {
			// The fields are copied into locals so the thread works with values captured when the
			// activity is destroyed.
			final String playPath = this.playPath2;
			final P2pController controller = this.p2pController;
			final boolean cancelDownloadOnExit = this.cancelDownloadOnExit;

			new Thread() {
				@Override
				public void run() {
					// The hash is set only when one can be extracted; the cancel flag and the
					// release run regardless.
					String hash = PlayUrlUtil.extractQvodHash(playPath);
					if (hash != null) {
						controller.setPlayPath(hash);
					}
					controller.setCancelOnExit(cancelDownloadOnExit);
					P2pService.release();
				}
			}.start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.debug(TAG, "onNewIntent new");
	}
}
