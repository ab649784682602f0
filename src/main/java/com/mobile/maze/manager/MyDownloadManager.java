/*
 * Queues downloads in a content provider, and reacts to an existing row for the same content id
 * instead of inserting a second one. doDownload checks the network first. On mobile data it asks
 * the user before forcing the download. When disconnected it only shows a toast. Otherwise it
 * forces the download at once. The forced path runs DownloadAsyncTask off the main thread: it
 * finds the row by its extra1 column, then installs, retries, changes visibility or inserts a new
 * row, and posts message codes to a main-looper Handler that shows toasts or dialogs.
 * DeleteAsyncTask removes a row and its file, by extra1 value or by id.
 */
package com.mobile.maze.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mobile.maze.R;
import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.downloads.DownloadService;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.ui.PersonalActivity;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DialogUtil;
import com.mobile.maze.util.DownloadUtil;
import com.mobile.maze.util.FileUtil;
import com.mobile.maze.util.LocalPackageManager;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.NetworkUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.SystemInfoUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDownloadManager {
	private static final String TAG = MyDownloadManager.class.getSimpleName();

	// data base
	private static final String[] DOWNLOAD_PROJECTIONS = new String[] { "_id", "status",
			"control", "_data", "mimetype", "network",
			"visibility" };

	/**
	 * Positions in DOWNLOAD_PROJECTIONS, so they must follow its order; for example COLUMN_DATA =
	 * 3 reads "_data".
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_STATUS = 1;
	private static final int COLUMN_CONTROL = 2;
	private static final int COLUMN_DATA = 3;
	private static final int COLUMN_MIME_TYPE = 4;
	private static final int COLUMN_DOWNLOAD_NETWORK = 5;
	private static final int COLUMN_VISIBILITY = 6;

	/**
	 * Codes posted from the background tasks to mHandler, which runs on the main looper so toasts
	 * and dialogs appear on the UI thread; the FAIL enum reuses the last two.
	 */
	private static final int WHAT_TOAST_DOWNLOAD_INSERT = 0;
	private static final int WHAT_TOAST_DOWNLOAD_EXIST = 1;
	private static final int WHAT_NOT_ENOUGH_SPACE = 2;
	private static final int WHAT_TOO_MANY_DOWNLOADS = 3;

	private Context mContext;
	private Handler mHandler;
	private static MyDownloadManager sInstance;

	/**
	 * Keeps the application context, so the singleton does not hold on to an Activity.
	 */
	private MyDownloadManager(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_TOAST_DOWNLOAD_INSERT:
					Toast.makeText(mContext, R.string.toast_download_file_insert, Toast.LENGTH_SHORT).show();
					break;
				case WHAT_TOAST_DOWNLOAD_EXIST:
					Toast.makeText(mContext, R.string.toast_download_file_exist, Toast.LENGTH_SHORT).show();
					break;
				case WHAT_NOT_ENOUGH_SPACE:
					// Both dialogs need an Activity, so they go to the last activity on the stack
					// and are skipped when there is none.
					Activity activity = ActivityStackManager.getTheLastActvity();
					if (activity != null) {
						DialogUtil.showNotEnoughSpaceDialog(activity);
					}
					break;
				case WHAT_TOO_MANY_DOWNLOADS:
					Activity activity2 = ActivityStackManager.getTheLastActvity();
					if (activity2 != null) {
						DialogUtil.showTooManyDownloadsDialog(activity2);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Only the context passed on the first call is used; context arguments on later calls are
	 * ignored.
	 */
	public static MyDownloadManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (MyDownloadManager.class) {
				if (sInstance == null) {
					sInstance = new MyDownloadManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * On 2G, 3G or other mobile data a dialog asks first, and on confirmation downloadNetWork is
	 * set to 0 on the caller's own object before forcing. Any state other than mobile or
	 * disconnected, such as Wi-Fi, forces the download with the parameters unchanged.
	 */
	public void doDownload(final DownloadParameters parameters) {
		Log.d(TAG, "doDownload, params: " + parameters);
		Context context = AppContext.getInstance();
		switch (NetworkUtil.getNetworkState(context)) {
		case NETWORK_TYPE_MOBILE_2G:
		case NETWORK_TYPE_MOBILE_3G:
		case NETWORK_TYPE_MOBILE_OTHER:
			DialogUtil.showDownloadNoWiFiDialog(ActivityStackManager.getTheLastActvity(), new Runnable() {

				@Override
				public void run() {
					parameters.downloadNetWork = 0;
					donDownloadForce(parameters);
				}
			});
			break;
		case NETWORK_DISCONNECTED:
			PlayUtils.showNoNetworkToast(context);
			break;
		default:
			donDownloadForce(parameters);
			break;
		}
	}

	/**
	 * Skips the network check; each call starts a new task that does the lookup and insert in the
	 * background.
	 */
	public void donDownloadForce(DownloadParameters parameters) {
		Log.d(TAG, "doDownload force, params: " + parameters);
		new DownloadAsyncTask(mContext, mHandler, parameters).execute();
	}

	/**
	 * Values carried through the download path. Elsewhere in this file a visibility of 1 means
	 * shown and 2 means hidden, and both int fields default to 1.
	 */
	public static class DownloadParameters {
		public String mimeType;
		public int downloadNetWork = 1;
		public int downloadVisibility = 1;
		public VideoType category;
		public String contentId;
		public String iconUrl;
		public String title;
		public String url;

		public DownloadParameters() {
		}

		/**
		 * Copies every field; a null argument leaves the defaults of 1 for network and visibility.
		 */
		public DownloadParameters(DownloadParameters parameters) {
			if (parameters != null) {
				mimeType = parameters.mimeType;
				downloadNetWork = parameters.downloadNetWork;
				category = parameters.category;
				contentId = parameters.contentId;
				iconUrl = parameters.iconUrl;
				title = parameters.title;
				url = parameters.url;
				downloadVisibility = parameters.downloadVisibility;
			}
		}

		/**
		 * Equality looks only at contentId and url, and this object's two fields are dereferenced,
		 * so both must be set before comparing.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof DownloadParameters) {
				DownloadParameters params = (DownloadParameters) obj;
				return contentId.equals(params.contentId) && url.equals(params.url);
			} else {
				return false;
			}
		}

		/**
		 * Value for the notificationextras column, e.g.
		 * {"category_name":"<title>","image":"<iconUrl>"}; without a category it returns null.
		 * JSONObject.put with a null iconUrl removes the key, so image is then absent.
		 */
		public String getExtra() {
			String extra = null;
			if (category != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("category_name", category.getTitle());
					jsonObject.put("image", iconUrl);
				} catch (JSONException e) {
				}
				extra = jsonObject.toString();
			}
			return extra;
		}

		/**
		 * Event label is the category title or "unknown"; the value joins title, "_" and what
		 * DownloadUtil.splitContentId returns for contentId.
		 */
		public void track() {
			StringBuilder builder = new StringBuilder();
			builder.append(title).append("_").append(DownloadUtil.splitContentId(contentId));
			LorviRenAnalytics.trackEvent("download_content", category == null ? "unknown" : category.getTitle(),
					builder.toString());
		}

		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("DownloadParameters [ ").append("mimeType=").append(mimeType).append(", url=").append(url)
					.append(", contentId=").append(contentId).append(", title=").append(title).append(", category=")
					.append(category == null ? "unknown" : category).append("]")
					.append(",downloadNetWork")
					.append(this.downloadNetWork);
			return builder.toString();
		}

	}

	/**
	 * A non-empty package name wins over the download id; when both are empty nothing is deleted.
	 */
	public static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private String mDownloadId;
		private String mPackageName;

		public DeleteAsyncTask(Context ctx, String downloadId, String packageName) {
			mContext = ctx;
			mDownloadId = downloadId;
			mPackageName = packageName;
		}

		@Override
		protected Void doInBackground(Void... v) {
			if (!TextUtils.isEmpty(mPackageName)) {
				deleteByPackageName();
			} else if (!TextUtils.isEmpty(mDownloadId)) {
				deleteByDownloadId();
			}
			return null;
		}

		/**
		 * Selects rows whose extra1 equals the package name and takes the file path from the first
		 * row in descending _id order, the newest. It then deletes every matching row but only
		 * that one file. Any exception is printed and swallowed.
		 */
		public void deleteByPackageName() {
			String sortOrder = "_id" + " desc"; // 降序排列

			Cursor cursor = null;
			try {

				cursor = mContext.getContentResolver().query(Downloads.CONTENT_URI, null,
						"extra1" + "=?", new String[] { mPackageName }, sortOrder);
				if (cursor != null && cursor.moveToFirst()) {
					int nFilePathIndex = cursor.getColumnIndex("_data");
					String strFilePath = cursor.getString(nFilePathIndex);

					mContext.getContentResolver().delete(Downloads.CONTENT_URI,
							"extra1" + "=?", new String[] { mPackageName });

					if (!TextUtils.isEmpty(strFilePath)) {
						File destFile = new File(strFilePath);
						if (destFile != null && destFile.exists()) {
							destFile.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		/**
		 * Same steps keyed by _id, but exceptions are not caught here and pass to the AsyncTask.
		 */
		public void deleteByDownloadId() {
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(Downloads.CONTENT_URI, null,
						"_id" + "=?", new String[] { mDownloadId }, null);// 根据ID查询DB中的目录
				if (cursor.moveToFirst()) {
					// 取出需要删除的文件的目录
					int nFilePathIndex = cursor.getColumnIndexOrThrow("_data");
					String strFilePath = cursor.getString(nFilePathIndex);
					// 删除数据库中的记录
					mContext.getContentResolver().delete(Downloads.CONTENT_URI,
							"_id" + "=?", new String[] { mDownloadId });
					// 删除文件
					if (!TextUtils.isEmpty(strFilePath)) {
						File destFile = new File(strFilePath);
						if (destFile != null && destFile.exists()) {
							destFile.delete();
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Decides what to do for one request, comparing the request's visibility with that of any
	 * existing row.
	 */
	public static class DownloadAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private Handler mHandler;
		private DownloadParameters mDownloadParameter;
		/**
		 * Visibility of the existing row; stays 0 when no row exists, so the combined visibility
		 * then follows the new request alone.
		 */
		private int mCurrentVisibility;

		public DownloadAsyncTask(Context context, Handler handler, DownloadParameters parameters) {
			mContext = context;
			mDownloadParameter = parameters;
			mHandler = handler;
		}

		/**
		 * Only the first row whose extra1 equals contentId is used. A completed APK row that
		 * succeeded and whose file exists is installed when the request is visible; every other
		 * completed APK row is retried. A completed row of another type is retried unless it
		 * succeeded, in which case only the exist toast may appear. A row still in progress gets a
		 * toast and may become visible. With no row, a new one is inserted.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			Cursor c = null;
			try {
				ContentResolver cr = mContext.getContentResolver();
				c = cr.query(Downloads.CONTENT_URI, DOWNLOAD_PROJECTIONS, "extra1" + "=?",
						new String[] { mDownloadParameter.contentId }, null);
				if (c != null && c.moveToFirst()) {
					long id = c.getLong(COLUMN_ID);
					int status = c.getInt(COLUMN_STATUS);
					String file = c.getString(COLUMN_DATA);
					String mimeType = c.getString(COLUMN_MIME_TYPE);
					mCurrentVisibility = c.getInt(COLUMN_VISIBILITY);

					// The file check matters only for APKs: a successful APK whose file is gone is
					// retried, while a successful file of another type counts as existing without
					// the check.
					boolean fileExists = FileUtil.fileExists(file);
					if (Downloads.isStatusCompleted(status)) {
						if ("application/vnd.android.package-archive".equals(mimeType)) {
							if (Downloads.isStatusSuccess(status) && fileExists) {
								if (mDownloadParameter.downloadVisibility == 1) {
									LocalPackageManager.startNormalInstall(mContext, new File(file));
								}
							} else {
								// The insert toast needs both a retry that returned true and a
								// combined visibility of 1; retryDownload posts its own no-space
								// dialog.
								if (retryDownload(id) && canShowInsertToast()) {
									mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_INSERT);
								}
							}
						} else {
							if (!Downloads.isStatusSuccess(status)) {
								if (retryDownload(id) && canShowInsertToast()) {
									mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_INSERT);
								}
							} else {
								if (canShowExistToast()) {
									mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_EXIST);
								}
							}
						}
					} else {
						// 任务存在,并且不是成功/失败/删除的状态
						if (canShowExistToast()) {
							mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_EXIST);
						} else if (mCurrentVisibility == 2
								&& mDownloadParameter.downloadVisibility == 1) {
							// A hidden running row asked for visibly is about to become visible
							// below, so it is announced like a new insert.
							mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_INSERT);
						}
						// Any row whose visibility is not 1 takes the request's value, e.g. 2
						// becomes 1 for a visible request; a visible row is never hidden by a
						// hidden request.
						if (mCurrentVisibility != 1) {
							ContentValues values = new ContentValues();
							values.put("visibility", mDownloadParameter.downloadVisibility);
							mContext.getContentResolver().update(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
									values, null, null);
						}
					}
					// 保证下载服务在运行
					if (!DownloadUtil.isServiceRunning(mContext, DownloadService.class.getName())) {
						// Runs after every existing-row case, so a retried or still-running row is
						// picked up even if the service had stopped.
						mContext.startService(new Intent(mContext, DownloadService.class));
					}
				} else {
					// Tracking and the toast happen only when the row was inserted and the space
					// check passed; startDownload has already posted any space failure.
					if (startDownload()) {
						mDownloadParameter.track();
						if (canShowInsertToast()) {
							mHandler.sendEmptyMessage(WHAT_TOAST_DOWNLOAD_INSERT);
						}
					}
				}
			} finally {
				if (c != null) { // make sure it's closed
					c.close();
				}
			}
			return null;
		}

		/**
		 * Space-check outcomes, each carrying the handler code that startDownload posts;
		 * hasEnoughSpace returns null when the download may proceed.
		 */
		private enum FAIL {
			NOT_ENOUGH_SPACE(WHAT_NOT_ENOUGH_SPACE), TOO_MANY_DOWNLOADS(WHAT_TOO_MANY_DOWNLOADS);

			private int messageWhat;

			private FAIL(int messageWhat) {
				this.messageWhat = messageWhat;
			}
		}

		/**
		 * A failed space check blocks the retry only when the dialog may show. With a combined
		 * visibility of 2 the row is retried silently despite the failure. Both FAIL values post
		 * WHAT_NOT_ENOUGH_SPACE here. The retry passes the combined visibility, so a visible
		 * request makes the row visible.
		 */
		private boolean retryDownload(long id) {
			if (hasEnoughSpace() != null && canShowNoSpaceToast()) {
				mHandler.sendEmptyMessage(WHAT_NOT_ENOUGH_SPACE);
				return false;
			}

			ContentResolver cr = mContext.getContentResolver();
			return Downloads.retryDownload(cr, id, getCombinedVisibility());
		}

		/**
		 * E.g. current 2 and new 1 gives 1; current 2 and new 2 gives 2; no row (0) and new 2
		 * gives 2.
		 */
		private int getCombinedVisibility() {
			// 只要有一个可见就可见，全部隐藏时才隐藏
			if (mCurrentVisibility == 1
					|| mDownloadParameter.downloadVisibility == 1) {
				return 1;
			} else {
				return 2;
			}
		}

		private boolean canShowInsertToast() {
			// 只要有一个受控可见，就提示
			return getCombinedVisibility() == 1;
		}

		/**
		 * Stricter than the insert toast: current 1 and new 2 gives no exist toast, though the
		 * insert toast would show.
		 */
		public boolean canShowExistToast() {
			// 存在任务时，两个任务都是可见的才提示
			boolean hasNewVisible = mDownloadParameter.downloadVisibility == 1;
			boolean hasCurrentVisible = mCurrentVisibility == 1;
			return hasNewVisible && hasCurrentVisible;
		}

		public boolean canShowNoSpaceToast() {
			return getCombinedVisibility() == 1;
		}

		/**
		 * Inserts the row first and checks space afterwards. On a space failure it clears the new
		 * row and posts that failure's dialog code whatever the visibility. It also returns false
		 * when the insert returns null. The row keeps the URL given by the caller, even when
		 * hasEnoughSpace then replaces url in the parameters with the resolved address.
		 */
		private boolean startDownload() {
			ContentResolver cr = mContext.getContentResolver();

			ContentValues values = new ContentValues();
			values.put("mimetype", mDownloadParameter.mimeType);
			values.put("notificationpackage", mContext.getPackageName());
			values.put("notificationclass", PersonalActivity.class.getName());
			values.put("destination", DownloadUtil.getDownloadDestination());
			values.put("visibility", mDownloadParameter.downloadVisibility);
			values.put("extra1", mDownloadParameter.contentId);
			values.put("network", mDownloadParameter.downloadNetWork);
			if (!TextUtils.isEmpty(mDownloadParameter.title)) {
				values.put("title", mDownloadParameter.title);
			}
			if (mDownloadParameter.category != null) {
				values.put("notificationextras", mDownloadParameter.getExtra());
			}
			values.put("uri", mDownloadParameter.url);

			Uri uri = cr.insert(Downloads.CONTENT_URI, values);
			FAIL fail = hasEnoughSpace();
			if (uri != null && fail == null) {
				return true;
			} else if (uri != null && fail != null) {
				Downloads.clearDownload(cr, uri);
				mHandler.sendEmptyMessage(fail.messageWhat);
				return false;
			}
			return false;
		}

		/**
		 * 开始下载时检查磁盘空间：将目前所有下载中的任务的剩余大小加起来，和目标下载文件大小比较
		 * （避免下载过程中恰好遇到空间不足）
		 */
		private FAIL hasEnoughSpace() {
			// E.g. length 500 with 400 free gives NOT_ENOUGH_SPACE; length 300 with 400 free and
			// 200 needed by ongoing downloads gives TOO_MANY_DOWNLOADS, since 300 > 200; a length
			// of 0 or less, as when it is unknown, always passes.
			FAIL retval = null;

			// 不用多次获取，所以这里先取出来
			String realUrl = DownloadUtil.getRealUrl(mDownloadParameter.url);

			// 这里直接将真实地址设入download parameter，之后使用realUrl
			if (!TextUtils.isEmpty(realUrl)) {
				mDownloadParameter.url = realUrl;
			}

			// 获取content length
			long contentLength = DownloadUtil.getContentLength(realUrl);
			long availableSpace = SystemInfoUtil.getAvailableSDCardSize(AppContext.getInstance());
			long requiredSpace = DownloadStatusManager.getInstance()
					.getSpaceForOngoingDownload(mDownloadParameter.contentId);

			if (contentLength > 0 && contentLength > availableSpace) {
				retval = FAIL.NOT_ENOUGH_SPACE;
			} else if (contentLength > 0 && contentLength > (availableSpace - requiredSpace)) {
				retval = FAIL.TOO_MANY_DOWNLOADS;
			}
			return retval;
		}
	}
}
