/*
 * Keeps one shared, in-memory store of remote content for the app: recommended, hot, filtered and
 * searched videos and novels, nearby timeline items, friends, subjects and channels. It also makes
 * one-off calls for details, banners, settings, sign-in and error reports. Each public fetch
 * method checks a LoadingStatus gate, builds a ServerApiRequest subclass and starts it on a small
 * pooled executor, which does the HTTP call and JSON parsing off the main thread. The parsed
 * result or the error is then posted to the main looper, where the request appends to the store's
 * lists, sets the new status and calls the registered listener. Most listeners are held only
 * weakly. Paging offsets come from the size of the list already held, so every reset that empties
 * a list also restarts its paging at zero.
 */
package com.mobile.maze.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.rensabex.test.User;
import com.mobile.maze.R;
import com.mobile.maze.manager.AroundManager;
import com.mobile.maze.search.SearchHistoryDB;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.util.BuildUtil;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.IOUtil;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.LogUtil;
import com.mobile.maze.util.SystemInfoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkStore {
	private static final String TAG = ApkStore.class.getSimpleName();
	/**
	 * Page size sent as the limit by RecommendVideos and RecommendNovels, so each
	 * recommended-category page asks for 20 items.
	 */
	public static final int SIZE_PER_TIME = 20;
	/**
	 * Despite its name, this is also the page size of both hot lists, novels included.
	 */
	public static final int RECOMMEND_VIDEO_SIZE_PER_TIME = 20;
	public static final String TYPE_OTHER_SUBJECT = "other_subject";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_CATEGORY = "category";
	/**
	 * Page size for category filter requests; each FilterVideoRequest asks for 10 items starting
	 * after those already cached for the same filter.
	 */
	private static final int DEFAULT_FILTER_VIDEO_LIMIT = 10;
	/**
	 * Limit for the two "recommended today" category lists, six categories per request.
	 */
	private static final int PAGE_NUMBER = 6;
	private static final String KEY_LIST_TYPE = "list_type";
	private static final String KEY_SCORE = "score";
	private static final String KEY_GI = "gi";
	/**
	 * 记录最新的Subject的id
	 */
	private static final String KEY_NEW_SUBJECT_ID = "key_new_subject_id";
	/**
	 * 记录原先的Subject的ids, 以_分割
	 */
	private static final String KEY_SUBJECT_ID = "subject_id";
	/**
	 * Name of the private SharedPreferences file that holds the saved subject ids and the newest
	 * subject id.
	 */
	private static final String PRE_APK_STORE = "pre_apk_store";

	private static final String KEY_CATEGORY_ID = "category_id";
	private static final String KEY_CVN = "cvn";

	private static final String KEY_SRC = "src";
	private static final String KEY_CONTENT_ID = "content_id";
	private static final String KEY_POSITION = "position";
	private static final String KEY_STATE = "state";
	private static final String KEY_TYPE = "type";

	private static final String KEY_CID = "cid";
	private static final String KEY_SID = "sid";
	private static final String KEY_PAGE = "p";
	/**
	 * Compile-time switch; while true, every posted result or error first logs its queue wait and
	 * run time through printTime.
	 */
	private static final boolean ENABLE_TIME_STATS = true;


	private static final String KEY_TYPE_SHORT = "t";

	/**
	 * Idle seconds before a thread above the core size would end; see the pool sizes below for why
	 * that rarely applies.
	 */
	private static final int KEEP_ALIVE = 1;
	// Names the worker threads "ServerApi #n"
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		// Starts at 1, so the first worker is named "ServerApi #1"; getAndIncrement keeps names
		// distinct when threads are created concurrently.
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ServerApi #" + mCount.getAndIncrement());
		}
	};
	// This priority queue is in order of the time since the thread was enqueued
	private static final PriorityBlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>();
	/**
	 * Because sWorkQueue is unbounded, ThreadPoolExecutor only grows past the core size when an
	 * offer to the queue fails, which never happens here; at most three requests run at once and
	 * the rest wait in priority order.
	 */
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 128;
	/**
	 * Created lazily by the first ServerApiRequest.start(); package-visible so
	 * fetchSearchRecommend can pull a still-queued request back out with remove.
	 */
	static ThreadPoolExecutor sExecutor;

	private static final String KEY_VERSION_NAME = "vn";
	public static final String DEFAULT_MAX_SID = "0";
	public static final String DEFAULT_START_SID = "0";
	/**
	 * Total attempts per request, not extra retries: the loop in run stops once retryCount reaches
	 * this value.
	 */
	private static final int MAXIMUM_RETRY_COUNT = 3;
	/**
	 * Base back-off; the wait grows with each failure, so with three attempts the waits are 500 ms
	 * and then 1000 ms before the final try.
	 */
	private static final long RETRY_DELAY_MS = 500;

	/**
	 * Connect timeout of 15 s used by default; the read timeout is set separately in run to 10 s.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000;

	private static final String KEY_MT = "mt";

	private static final String KEY_LIMIT = "limit";

	private static final String KEY_START_INDEX = "start";

	private static final String KEY_UID = "uid";

	// package name
	private static final String KEY_PACKAGE_NAME = "pn";

	private static final String KEY_OP = "op";

	// query string
	private static final String KEY_QUERY_STRING = "q";

	private static final String STATS_TAG = "ServerApi";

	private static final String KEY_URL = "url";

	/**
	 * Volatile so the double-checked locking in getStore never hands out a partly built instance
	 * to another thread.
	 */
	private static volatile ApkStore sStore;

	/**
	 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; clearChannelList only empties the
	 * channel list once this much time has passed since it was loaded.
	 */
	private static final long CACHE_CLEAR_INTERVAL = 24 * 60 * 60 * 1000;

	private static final String KEY_DEVICE_MODE = "dm";

	private static final String KEY_OS_VERSION = "osv";

	public static final int NOVEL_TYPE_SHORT = 1;

	public static final int NOVEL_TYPE_LIST = 2;

	public static final int PLAY_STATE_SUCCESS = 0;

	public static final int PLAY_STATE_CANCEL = 1;

	/**
	 * Failure states sit above this base so they never collide with the success and cancel codes 0
	 * and 1.
	 */
	public static final int PLAY_STATE_FAILED_BASE = 100000;

	/**
	 * Works out to 100000 + 1000 = 101000; reportErrorJsAddress sends this state.
	 */
	public static final int PLAY_STATE_FAILED_JS_ADDRESS = PLAY_STATE_FAILED_BASE
			+ 1000;

	/**
	 * Works out to 100000 + 2000 = 102000.
	 */
	public static final int PLAY_STATE_FAILED_PLAYER_REPORT = PLAY_STATE_FAILED_BASE + 2000;

	/**
	 * Only the first three subjects are compared with the saved ids, and the check runs only while
	 * the list held at most three entries before a page arrived.
	 */
	private static final int NEW_SUBJECT_CHECK_COUNT = 3;

	private static final String KEY_DISK_TOTAL_SPACE = "dt";

	private static final String KEY_DISK_AVAILABLE_SPACE = "da";

	/**
	 * Page size for FriendDetailRequest timeline pages.
	 */
	public static final int FRIEND_DETAIL_PER_TIME = 10;

	public static final int BANNER_TYPE_VIDEO = 1;

	public static final int BANNER_TYPE_NOVEL = 2;

	/**
	 * Banners are always requested from start 0 with this limit of 6, so there is no banner
	 * paging.
	 */
	private static final int BANNER_LIMIT = 6;

	private static final String KEY_IMSI = "zs";

	private static final String KEY_IMEI = "ze";

	private static final String KEY_WAIT_TIME = "wt";

	private static final String KEY_READ_UID = "ruid";

	/**
	 * Page size for both the friend list and the top friend list.
	 */
	private static final int FRIEND_LIST_LIMIT_PER_TIME = 12;

	private static final String KEY_SCREEN_RESOLUTION = "re";
	private static final String KEY_PLAY_SOURCE = "source";
	
	/**
	 * Once a keyword's accumulated results exceed 100, the search is marked ALL_LOADED and later
	 * searchVideo or searchNovel calls are refused.
	 */
	private static final int DEFAULT_MAX_SEARCH_COUNT = 100;

	private static final int DEFAULT_SEARCH_AUTO_COMPLETE_SIZE = 10;// 默认加载10个搜索联想词
	/**
	 * Capacity counts entries, not bytes, because SearchRecommendLruCache sizes every entry as 1.
	 */
	private static final int MAX_SEARCH_AUTO_COMPLETE_SIZE = 100;// 搜索联想词缓存大小

	/**
	 * Notified when the app's subject set changes; implementers register elsewhere.
	 */
	public interface AppSubjectListener {

		public void onAppSubjectsChanged();

	}

	public interface VideoAppChangedListener {

		public void onAppChanged();

	}

	public interface NovelAppChangedListener {

		public void onAppChanged();

	}

	/**
	 * State gate for every list; canStartWithStatus lets a fetch start only from null, IDLE,
	 * FAILED or WAITING, so LOADING, ALL_LOADED and UNKNOWN all block it, and ALL_LOADED can be
	 * let through only by the two-argument form.
	 */
	public enum LoadingStatus {
		UNKNOWN, IDLE, LOADING, WAITING, FAILED, ALL_LOADED,
	}

	/**
	 * onNewItem receives a newly found subject from notifyNewSubject; onChecked is called from
	 * removeNewSubjectId after the new-subject mark has been cleared.
	 */
	public interface OnNewItemListener<ItemType> {
		public void onNewItem(ItemType item);

		public void onChecked();
	}

	public interface RecommendTodayChangedListener {

		public void onChanged();

	}

	public interface FilterVideoChangedListener {

		public void onChanged();

	}

	public interface HotListChangedListener {

		public void onChanged();

	}

	/**
	 * Receives the number of items the latest nearby request produced, or 0 on failure.
	 */
	public interface AroundChangedListener {

		public void onChanged(int listCount);

	}

	public interface ActivityListener {
		public void onActivitiesChanged();
	}

	public interface FocusImageListener {
		void onFocusImageLoaded();
	}

	/**
	 * Base of every server call: start() queues it, run() on a worker thread builds the URL,
	 * downloads with retries and parses, and then postResult or postError runs on the main thread
	 * through mHandler. Subclasses supply the URL and parsing and may override the method, body,
	 * timeouts, retry count and the cache shortcut.
	 */
	abstract class ServerApiRequest<Result> implements Runnable,
			Comparable<ServerApiRequest<Result>> {
		/*
		 * Request name for tracing
		 */
		private String simpleName;

		/**
		 * Instance fields, not constants; run compares getRequestMethod() against them to choose
		 * between GET and POST.
		 */
		protected int REQUEST_METHOD_GET = 1;
		protected int REQUEST_METHOD_POST = 2;

		/**
		 * Set in start() just before queuing; compareTo orders the queue by this value and
		 * printTime uses it for the wait figure.
		 */
		public long mCreateTime;
		/**
		 * Set when run begins on a worker, so mStartTime − mCreateTime is the time spent waiting
		 * in the queue.
		 */
		public long mStartTime;

		private String urlString;
		/**
		 * Counts failed attempts for this object; it is never reset, so each request object is
		 * meant to be started only once.
		 */
		private int retryCount = 0;

		/**
		 * When overridden to return false, run skips the network entirely and delivers
		 * parseCache() instead.
		 */
		protected boolean shouldRequestNetwork() {
			return true;
		}

		/**
		 * Only called when shouldRequestNetwork() is false; the result is posted exactly like a
		 * parsed response.
		 */
		protected Result parseCache() {
			return null;
		}

		/**
		 * The first start creates the shared executor; the null check is not synchronized, so
		 * requests are expected to be started from one thread, which every fetch method here does.
		 */
		public void start() {
			if (sExecutor == null) {
				sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
						MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
						sWorkQueue, sThreadFactory,
						new ThreadPoolExecutor.CallerRunsPolicy());

				// On API levels below 8 this turns off HTTP keep-alive for the whole process, not
				// just for this request.
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					// disable connection pooling on old platforms
					System.setProperty("http.keepAlive", "false");
				}
			}
			// Stamped before execute so compareTo sees a real creation time while the request sits
			// in the priority queue.
			mCreateTime = System.currentTimeMillis();
			simpleName = getName();
			LogUtil.d(TAG, "add " + simpleName + " into enqueue");
			// With fewer than three workers running, execute hands the task straight to a new
			// thread; otherwise it waits in sWorkQueue.
			sExecutor.execute(this);
		}

		protected int getRequestMethod() {
			return REQUEST_METHOD_GET;
		}

		protected String getPostParams() {
			return null;
		}

		protected int getMaxRetryCount() {
			return ApkStore.MAXIMUM_RETRY_COUNT;
		}

		protected int getConnectTimeOut() {
			return DEFAULT_CONNECT_TIMEOUT;
		}

		protected String getName() {
			return ApkStore.class.getSimpleName();
		}

		@Override
		public int compareTo(ServerApiRequest<Result> another) {
			// Returns 1 when this request is older, which ranks it after newer ones in the
			// min-first priority queue, so the newest request runs first. Example: A created at
			// 100 and B at 200 give A.compareTo(B) = 1, so B leaves the queue first. Equal times
			// never compare as 0.
			return mCreateTime < another.mCreateTime ? 1 : -1;
		}

		/**
		 * Runs on a pool thread; every outcome reaches the main thread through handleResult or
		 * handleError, except an invalid URL, which throws out of this method.
		 */
		public void run() {
			mStartTime = System.currentTimeMillis();
			// buildRequest runs here on the worker, so paging requests read the store's list sizes
			// at run time, not at start time.
			urlString = buildRequest();
			LogUtil.d(TAG, simpleName + " started for " + urlString);

			URL url = null;
			String content = null;

			if (shouldRequestNetwork()) {
				try {
					// A malformed URL is not retried; the IllegalArgumentException ends the task
					// and no callback is posted.
					url = new URL(urlString);
				} catch (MalformedURLException ignore) {
					throw new IllegalArgumentException("Invalid URL:"
							+ urlString);
				}

				int maxRetryCount = getMaxRetryCount();
				// Trace with the default 3: fail, wait 500 ms; fail, wait 1000 ms; fail, report
				// the error. A success at any point breaks out with content set.
				while (retryCount < maxRetryCount) {
					try {
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// A stalled response fails after 10 s of no data and counts as one failed
						// attempt like any other IOException.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(getConnectTimeOut());
						// Asks for a compressed body; the Content-Encoding check below decides
						// whether to unwrap it.
						conn.addRequestProperty("Accept-Encoding", "gzip");

						if (getRequestMethod() == REQUEST_METHOD_GET) {
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							conn.connect();
						} else {
							conn.setRequestMethod("POST");
							conn.setDoOutput(true);
							conn.setDoInput(true);
							conn.connect();
							// The POST body is written only after connect() and only when
							// non-empty; without a body the request is still sent as POST.
							String params = getPostParams();
							if (!TextUtils.isEmpty(params)) {
								conn.getOutputStream().write(params.getBytes());
							}
						}

						// HttpURLConnection throws an IOException here for error statuses, so a
						// 4xx or 5xx answer is retried like a network failure.
						InputStream is = conn.getInputStream();
						LogUtil.i(TAG, "status code is  # "
								+ conn.getResponseCode() + ", url: "
								+ urlString);
						if ("gzip".equals(conn.getContentEncoding())) {
							// The gzip stream wraps the raw stream; it is closed first and the raw
							// stream is then closed through IOUtil.closeStream.
							InputStream gzipIs = new GZIPInputStream(is);
							content = IOUtil.stream2String(gzipIs);
							gzipIs.close();
						} else {
							content = IOUtil.stream2String(is);
						}
						IOUtil.closeStream(is);
						break;
					} catch (IOException e) {
						// Each failure increments the count before the check, so the last allowed
						// attempt goes to the error branch instead of sleeping.
						++retryCount;
						if (retryCount < maxRetryCount) {
							LogUtil.w(TAG, "Network error, wait "
									+ (RETRY_DELAY_MS * retryCount)
									+ "ms to retry;url is:" + urlString
									+ ";now retry count is " + retryCount);
							try {
								// Back-off grows linearly: 500 ms after the first failure, 1000 ms
								// after the second. An interrupt only cuts the wait short.
								Thread.sleep(RETRY_DELAY_MS * retryCount);
							} catch (InterruptedException ignore) {
							}
						} else {
							LogUtil.w(TAG, "Failed after " + retryCount
									+ " retries: " + e + ";url is:" + urlString);
							// Any IOException is reported with isTimeout true, whether it was a
							// timeout, a refused connection or an error status.
							handleError(e, true);
							break;
						}
					}
				}

				// An empty body reaches neither postResult nor postError; only the log line below
				// records it, and the list's status is left as it was.
				if (!TextUtils.isEmpty(content)) {
					try {
						// Parsing runs on the worker thread; only the finished object crosses to
						// the main thread.
						final Result rs = parseResponse(content);
						handleResult(rs);
					} catch (JSONException e) {
						LogUtil.w(TAG, "Bad data from Server: " + e);
						LogUtil.w(TAG, "Bad data from Server: "
								+ buildRequest());
						LogUtil.w(TAG, "Bad data from Server: " + content);
						// A JSONException is reported with isTimeout false, which the search
						// requests record as an empty-content failure.
						handleError(e, false);
					}
				} else {
					LogUtil.i(TAG, "content is # " + content);
				}
			} else {
				// Cache path: parseCache runs on the worker like a parsed response and goes
				// through the same main-thread delivery.
				final Result rs = parseCache();
				handleResult(rs);
			}
		}

		private void handleResult(final Result rs) {
			if (ENABLE_TIME_STATS) {
				printTime(true);
			}
			// Posting to the main looper means every postResult mutates the store's lists on the
			// main thread, where the UI also reads them.
			mHandler.post(new Runnable() {
				public void run() {
					postResult(rs);
				}
			});
		}

		private void handleError(final Exception e, final boolean isTimeout) {
			if (ENABLE_TIME_STATS) {
				printTime(true);
			}
			mHandler.post(new Runnable() {
				public void run() {
					postError(e, isTimeout);
				}
			});
		}

		/**
		 * Example: created at 1000, started at 1200, finished at 1700 gives wait 200 ms, run 500
		 * ms and total 700 ms.
		 */
		protected void printTime(boolean success) {
			final long now = System.currentTimeMillis();
			final long wait = mStartTime - mCreateTime;
			final long run = now - mStartTime;
			final long total = now - mCreateTime;
			if (success) {
				LogUtil.d(STATS_TAG,
						String.format(
								"%s wait %dms in queue, success in %dms, total %dms",
								simpleName, wait, run, total)
								+ " and url is:" + urlString + " retryCount: "
								+ retryCount);
			} else {
				LogUtil.d(STATS_TAG,
						String.format(
								"%s wait %dms in queue, failed in %dms, total %dms",
								simpleName, wait, run, total)
								+ " and url is:" + urlString + " retryCount: "
								+ retryCount);
			}
		}

		/**
		 * Same figures as the boolean form but logged under a caller-chosen tag and always in the
		 * success wording.
		 */
		public void printTime(String tag) {
			final long now = System.currentTimeMillis();
			final long wait = mStartTime - mCreateTime;
			final long run = now - mStartTime;
			final long total = now - mCreateTime;

			LogUtil.d(tag,
					String.format(
							"%s wait %dms in queue, success in %dms, total %dms",
							simpleName, wait, run, total)
							+ " and url is:" + urlString + " retryCount: "
							+ retryCount);
		}

		/**
		 * Called on the worker thread and may read store fields; it must return a complete
		 * absolute URL, since run parses it with new URL.
		 */
		protected abstract String buildRequest();

		/**
		 * Only called with non-empty content; throwing JSONException turns the response into a
		 * postError with isTimeout false.
		 */
		protected abstract Result parseResponse(String resp)
				throws JSONException;

		/**
		 * Runs on the main thread; may receive null when a subclass's parser returns null.
		 */
		protected abstract void postResult(Result rs);

		/**
		 * Runs on the main thread after all attempts failed or the body could not be parsed.
		 */
		protected abstract void postError(Exception e, boolean isTimeout);

	}

	/**
	 * The answer's "data" object; an answer without one is bad data, as a JSONException.
	 */
	private static JSONObject requireData(JSONObject answer) throws JSONException {
		final JSONObject data = answer.optJSONObject("data");
		// optJSONObject gives null both for a missing key and for a value that is not an object,
		// so either case becomes bad data.
		if (data == null) {
			throw new JSONException("data attr not exist!");
		}
		return data;
	}

	/**
	 * 准备数据：<br>
	 * 成员变量权限设置为default以方便内部类调用<br>
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	/**
	 * Hashed client identifier, sent as the uid parameter on almost every request.
	 */
	String mClientId;
	String mPackageName;
	String mVersionName;
	/**
	 * Operator id from SystemInfoUtil, sent as the op parameter.
	 */
	String mOperator;

	String mOsVersion;

	String mDeviceMode;

	String mScreenResolution;

	String mImsi;

	String mImei;

	long mDiskTotalSpaceInBytes;

	long mDiskAvailableSpaceInBytes;
	
	/**
	 * Last started autocomplete request, kept so fetchSearchRecommend can withdraw it from the
	 * queue while it is still waiting.
	 */
	private SearchRecommendRequest mSearchRecommendRequest;

	/**
	 * Keyed by the same "subject"/"category" prefix plus id used for mRecommendVideoInfos; a
	 * missing key reads as IDLE.
	 */
	private final HashMap<String, LoadingStatus> mRecommendVideoLoadingStatus = new HashMap<String, LoadingStatus>();
	// 根据分类的名字进行分组的App的列表的链表
	private final HashMap<String, ArrayList<VideoInfo>> mRecommendVideoInfos = new HashMap<String, ArrayList<VideoInfo>>();
	/**
	 * One listener per key; a second registration for the same key replaces the first.
	 */
	private final HashMap<String, WeakReference<VideoAppChangedListener>> mRecommendVideoListeners = new HashMap<String, WeakReference<VideoAppChangedListener>>();

	/**
	 * Status per recommended-novel key, built the same way as the video keys.
	 */
	private HashMap<String, LoadingStatus> mRecommendNovelLoadingStatus = new HashMap<String, LoadingStatus>();
	// 根据分类的名字进行分组的App的列表的链表
	private HashMap<String, ArrayList<NovelInfo>> mRecommendNovelInfos = new HashMap<String, ArrayList<NovelInfo>>();
	private HashMap<String, WeakReference<NovelAppChangedListener>> mRecommendNovelListeners = new HashMap<String, WeakReference<NovelAppChangedListener>>();

	/**
	 * Screen width in pixels, read once in the constructor.
	 */
	public int mScreenWidth = 0;// 单位：像素

	/**
	 * Autocomplete answers by query string; getSearchRecommend passes a hit to the request so it
	 * can skip the network.
	 */
	private SearchRecommendLruCache mSearchRecommendLruCache;

	/**
	 * Starts as an empty reference so get() is always safe; setSearchRecommendListener replaces
	 * it.
	 */
	private WeakReference<SearchRecommendListener> mSearchRecommendListener;

	/**
	 * 推今儿视列表
	 */
	public ArrayList<VideoCategory> mRecommendTodayVideo = new ArrayList<VideoCategory>();

	/**
	 * Gate for fetchRecommendTodayVideo; resetRecommendVideo returns it to IDLE.
	 */
	public LoadingStatus mRecommendTodayVideoLoadingStatus = LoadingStatus.IDLE;
	/**
	 * 推荐今日热门视频列表的数据改变监听器
	 */
	public WeakReference<RecommendTodayChangedListener> mRecommendTodayVideoListener;

	public ArrayList<NovelCategory> mRecommendTodayNovel = new ArrayList<NovelCategory>();

	/**
	 * Gate for fetchRecommendTodayNovel; after one successful page it stays ALL_LOADED until
	 * reset.
	 */
	public LoadingStatus mRecommendTodayNovelLoadingStatus = LoadingStatus.IDLE;
	/**
	 * 推荐今日小说列表的数据改变监听器
	 */
	public WeakReference<RecommendTodayChangedListener> mRecommendTodayNovelListener;

	/**
	 * Holds up to 20 filters' results; an evicted filter starts again from an empty list at offset
	 * 0.
	 */
	private LruCache<ApkStore.VideoFilter, FilterVideoResultInfo> mFilterVideoCache = new LruCache<ApkStore.VideoFilter, FilterVideoResultInfo>(20);

	public WeakReference<FilterVideoChangedListener> mFilterVideoListener;

	/**
	 * 视频热门列表
	 */
	public ArrayList<VideoInfo> mHotVideoInfos = new ArrayList<VideoInfo>();

	public LoadingStatus mHotVideoLoadingStatus = LoadingStatus.IDLE;

	/**
	 * 热门列表的数据改变监听器
	 */
	public WeakReference<HotListChangedListener> mHotVideoListener;

	/**
	 * 小说最热列表
	 */
	public ArrayList<NovelInfo> mHotNovelInfos = new ArrayList<NovelInfo>();

	public LoadingStatus mHotNovelLoadingStatus = LoadingStatus.IDLE;

	/**
	 * 小说热门切列表的数据改变监听器
	 */
	public WeakReference<HotListChangedListener> mHotNovelListener;

	/**
	 * 加载等多的加载状态
	 */
	public LoadingStatus mAroundLoadMoreLoadingStatus = LoadingStatus.IDLE;
	/**
	 * 下拉刷新的加载状态
	 */
	public LoadingStatus mAroundRefreshLoadingStatus = LoadingStatus.IDLE;
	/**
	 * 当前身边动态列表
	 */
	public ArrayList<AroundItem> mAroundItems = new ArrayList<AroundItem>();

	/**
	 * Items from timed background refreshes, held apart from mAroundItems until applyNewItems
	 * moves them to the top.
	 */
	public ArrayList<AroundItem> mNewAroundItems = new ArrayList<AroundItem>();
	/**
	 * 身边动的监听器列表
	 */
	public SparseArray<WeakReference<AroundChangedListener>> mAroundListeners = new SparseArray<WeakReference<AroundChangedListener>>();

	/**
	 * 视频搜索的加载状态
	 */
	public LoadingStatus mSearchVideoLoadingStatus = LoadingStatus.IDLE;

	/**
	 * 视频搜索的搜索结果
	 */
	private Map<String, ArrayList<DataViewBinder>> mSearchVideos = new HashMap<String, ArrayList<DataViewBinder>>();

	/**
	 * 小说搜索的加载状态
	 */
	public LoadingStatus mSearchNovelLoadingStatus = LoadingStatus.IDLE;
	/**
	 * 小说搜索的搜索结果
	 */
	private Map<String, ArrayList<DataViewBinder>> mSearchNovels = new HashMap<String, ArrayList<DataViewBinder>>();

	//////////////////////////////////////////////////////////////////////////
	////////// 发现好友使用 start
	//////////////////////////////////////////////////////////////////////////
	/**
	 * 顶部好友列表的数据
	 */
	private ArrayList<DataViewBinder> mFriendTopList = new ArrayList<DataViewBinder>();

	/**
	 * Gate for fetchFriendTopList; set to FAILED, IDLE or ALL_LOADED by FriendTopListRequest.
	 */
	private LoadingStatus mFriendTopListLoadingStatus = LoadingStatus.IDLE;

	/**
	 * Starts as an empty reference so notifyListener can call get() before any listener is set.
	 */
	private WeakReference<FriendTopListChangeListener> mFriendTopListChangedListener = new WeakReference<FriendTopListChangeListener>(null);
	/**
	 * 通用好友列表的数据
	 */
	private ArrayList<DataViewBinder> mFriendList = new ArrayList<DataViewBinder>();

	private LoadingStatus mFriendListLoadingStatus = LoadingStatus.IDLE;

	private WeakReference<FriendListChangeListener> mFriendListChangedListener = new WeakReference<FriendListChangeListener>(null);

	//////////////////////////////////////////////////////////////////////////
	////////// 发现好友使用 end
	//////////////////////////////////////////////////////////////////////////

	private LoadingStatus mSubjectLoadingStatus = LoadingStatus.IDLE;

	/**
	 * Subjects loaded so far; OtherSubjects pages from its size and compares its first entries
	 * with the saved ids.
	 */
	private ArrayList<VideoCategory> mSubjectInfos = new ArrayList<VideoCategory>();

	/**
	 * Weak references that are never removed; cleared entries are skipped when notifying.
	 */
	private ArrayList<WeakReference<SubjectChangedLisener>> mSubjectListeners = new ArrayList<WeakReference<SubjectChangedLisener>>();
	/**
	 * 最新专题改变监听器
	 */
	private final ArrayList<OnNewSubjectListener> mNewSubjectListeners = new ArrayList<OnNewSubjectListener>();

	private LoadingStatus mSearchHotKeywordsLoadingStatus = LoadingStatus.IDLE;

	/**
	 * Autocomplete state: WAITING once queued, LOADING once its buildRequest has run, IDLE or
	 * FAILED when done.
	 */
	private LoadingStatus mSearchRecommendLoadingStatus = LoadingStatus.IDLE;

	/**
	 * Replaced in the constructor by the search_keyword_count integer resource, so 15 only applies
	 * until the store exists.
	 */
	private static int sDefaultKeywordsFetchCount = 15;

	/**
	 * When the channel list last loaded successfully; 0 means never, so the first clearChannelList
	 * always clears.
	 */
	private long mLastCacheTime = 0;

	private WeakReference<ChannelListListener> mChannelListListener = new WeakReference<ChannelListListener>(null);

	private LoadingStatus mChannelListLoadingStatus = LoadingStatus.IDLE;

	/**
	 * Channels held until clearChannelList finds the cached list older than a day.
	 */
	private ArrayList<ChannelItem> mChannels = new ArrayList<ChannelItem>();

	/**
	 * Only the first caller's context is used; later calls return the existing store and ignore
	 * the argument.
	 */
	public static ApkStore getStore(Context context) {
		if (sStore == null) {
			synchronized (ApkStore.class) {
				if (sStore == null) {
					sStore = new ApkStore(context);
				}
			}
		}
		return sStore;
	}

	private ApkStore(Context context) {
		// The application context is kept so the singleton does not hold an activity alive.
		mContext = context.getApplicationContext();
		mClientId = SystemInfoUtil.getAndroidIdMDHash(context);
		mPackageName = context.getPackageName();
		// The client version code, turned into a string, is what is sent as the version name
		// parameter.
		mVersionName = "" + SystemInfoUtil.getClientVersionCode(mContext);
		mOperator = SystemInfoUtil.getOperatorId(mContext);
		mScreenWidth = SystemInfoUtil.getWidthPixels(context);
		mOsVersion = String.valueOf(SystemInfoUtil.getSdkLevel());
		mDeviceMode = SystemInfoUtil.getPhoneModel();
		mScreenResolution = SystemInfoUtil.getScreenSize(mContext);
		mImsi = SystemInfoUtil.getImsi(mContext);
		mImei = SystemInfoUtil.getImei(mContext);
		mSearchRecommendListener = new WeakReference<SearchRecommendListener>(null);
		mSearchRecommendLruCache = new SearchRecommendLruCache(
				MAX_SEARCH_AUTO_COMPLETE_SIZE);
		// Overwrites a static field, so the resource value applies to every later hot-keyword
		// request.
		sDefaultKeywordsFetchCount = mContext.getResources().getInteger(
				R.integer.search_keyword_count);
	}
	
	/**
	 * Autocomplete cache whose size is counted in entries: with sizeOf fixed at 1, the limit of
	 * 100 keeps the 100 most recently used query strings.
	 */
	static class SearchRecommendLruCache
			extends LruCache<String, SearchAutomaticItem> {

		public SearchRecommendLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, SearchAutomaticItem value) {
			return 1;
		}

	}

	/**
	 * Fire-and-forget; the listener is held weakly, so if it has been collected by the time the
	 * answer arrives nothing is told.
	 */
	public void fetchVideoDetail(String contentId, VideoDetailListener videoDetailListener) {
		final VideoDetailRequest videoDetailRequest = new VideoDetailRequest(contentId, videoDetailListener);
		videoDetailRequest.start();
	}

	/**
	 * The video type is passed through to VideoSourceInfo along with the content id.
	 */
	public void fetchVideoSourceInfo(String contentId, VideoType videoType, VideoSourceInfoListener videoSourceInfoListener) {
		final VideoSourceInfoRequest videoSourceInfoRequest = new VideoSourceInfoRequest(contentId, videoType, videoSourceInfoListener);
		videoSourceInfoRequest.start();
	}

	/**
	 * No status gate: each call starts a new request, and the listener is held strongly until the
	 * callback.
	 */
	public void fetchFriendDetailInfo(String ruid, String cid,
	                                  FriendDetailInfoListener listener, String sid) {
		FriendDetailRequest request = new FriendDetailRequest(ruid, cid,
				listener, sid);
		request.start();
	}

	/**
	 * No status gate or caching; the listener must be non-null, since BannerRequest calls it
	 * directly.
	 */
	public void fetchBanner(int type, BannerChangedListener listener) {
		BannerRequest request = new BannerRequest(type, listener);
		request.start();
	}

	/**
	 * Reports with position 0, wait 0 and state PLAY_STATE_FAILED_JS_ADDRESS, which is 101000.
	 */
	public void reportErrorJsAddress(String contentId,
	                                 String url, String source) {
		reportError(contentId, url, 0, PLAY_STATE_FAILED_JS_ADDRESS,
				source, 0);

	}

	/**
	 * No callback and no gate; each call sends one report, and the answer is ignored.
	 */
	public void reportError(String contentId, String url,
	                        long position, int state, String source, long waitTime) {
		ErrorReportRequest request = new ErrorReportRequest(contentId, url,
				position, state, source, waitTime);
		request.start();
	}

	public void fetchAdSettings(AdSettingsListener listener) {
		AdSettingsRequest request = new AdSettingsRequest(listener);
		request.start();
	}

	public void fetchGameRank(String score, GameRankListener listener) {
		// An empty score or null listener silently does nothing, since the request needs both.
		if (TextUtils.isEmpty(score) || listener == null)
			return;
		GameRankRequest request = new GameRankRequest(score, listener);
		request.start();
	}

	/**
	 * The sign-in call goes out as a POST carrying device details in its body.
	 */
	public void fetchUserInfo(GetUserInfoListener listener) {
		GetUserInfoRequest request = new GetUserInfoRequest(listener);
		request.start();
	}

	/**
	 * 重置全部信息
	 */
	public void reset() {
		// Empties every cached list, listener reference and status; the channel list is only
		// cleared when its cache is older than a day.
		LogUtil.d(TAG, "reset entry");
		resetNovel();
		resetVideo();

		resetRecommendNovel();
		resetRecommendVideo();

		resetHot();
		resetAround();
		resetSearch();

		resetFriendList();
		resetFriendTopList();

		resetFilterVideo();

		resetSubjects();
		
		// Unlike the other resets this one is time-gated, so a reset within a day of loading
		// channels keeps them.
		clearChannelList();
	}

	public void resetFilterVideo() {
		if (mFilterVideoListener != null) {
			// Clearing the weak reference drops the listener without replacing the field, so it
			// stays non-null.
			mFilterVideoListener.clear();
		}
		// Requests already in flight keep their own FilterVideoResultInfo and write into that
		// object, not into the emptied cache.
		mFilterVideoCache.evictAll();
	}

	public void resetNovel() {
		mRecommendNovelInfos.clear();
		// Only the map's entries are cleared; callers must add their listeners again after a
		// reset.
		if (mRecommendNovelListeners != null) {
			mRecommendNovelListeners.clear();
		}
		mRecommendNovelLoadingStatus.clear();
	}

	public void resetVideo() {
		mRecommendVideoInfos.clear();
		if (mRecommendVideoListeners != null) {
			mRecommendVideoListeners.clear();
		}
		mRecommendVideoLoadingStatus.clear();
	}

	public void resetRecommendNovel() {
		mRecommendTodayNovel.clear();

		if (mRecommendTodayNovelListener != null) {
			mRecommendTodayNovelListener.clear();
		}
		mRecommendTodayNovelLoadingStatus = LoadingStatus.IDLE;
	}

	public void resetRecommendVideo() {
		mRecommendTodayVideo.clear();

		if (mRecommendTodayVideoListener != null) {
			mRecommendTodayVideoListener.clear();
		}
		mRecommendTodayVideoLoadingStatus = LoadingStatus.IDLE;
	}

	public void resetHot() {
		mHotVideoInfos.clear();

		if (mHotVideoListener != null) {
			mHotVideoListener.clear();
		}
		mHotVideoLoadingStatus = LoadingStatus.IDLE;

		mHotNovelInfos.clear();

		if (mHotNovelListener != null) {
			mHotNovelListener.clear();
		}
		mHotNovelLoadingStatus = LoadingStatus.IDLE;
	}

	public void resetSearch() {
		mSearchVideoLoadingStatus = LoadingStatus.IDLE;

		mSearchVideos.clear();

		mSearchNovelLoadingStatus = LoadingStatus.IDLE;

		mSearchNovels.clear();
	}

	/**
	 * With careAllLoaded false, ALL_LOADED also lets a fetch start. Example: ALL_LOADED with false
	 * gives true; with true it gives false; LOADING gives false either way.
	 */
	public static boolean canStartWithStatus(LoadingStatus status,
	                                         boolean careAllLoaded) {
		boolean retVal = canStartWithStatus(status);
		if (!careAllLoaded) {
			retVal = (status == LoadingStatus.ALL_LOADED) || retVal;
		}
		return retVal;
	}

	public static boolean canStartWithStatus(LoadingStatus status) {
		// Null counts as never started. WAITING is allowed so a queued autocomplete request can be
		// replaced.
		boolean canStart = status == null
				|| status == LoadingStatus.IDLE
				|| status == LoadingStatus.FAILED
				|| status == LoadingStatus.WAITING;
		return canStart;
	}

	//////////////////////////////////////////////////////////////////////////
	// 推今儿视频以及小说的处理逻辑
	//////////////////////////////////////////////////////////////////////////
	public void setRecommendTodayVideoListener(
			RecommendTodayChangedListener listener) {
		// A null listener is ignored instead of clearing the current one.
		if (listener != null) {
			mRecommendTodayVideoListener = new WeakReference<RecommendTodayChangedListener>(
					listener);
		}
	}

	/**
	 * Unlike getRecommendTodayNovel, this getter never starts a fetch.
	 */
	public ArrayList<VideoCategory> getRecommendTodayVideo() {
		if (mRecommendTodayVideo == null) {
			mRecommendTodayVideo = new ArrayList<VideoCategory>();
		}
		return mRecommendTodayVideo;
	}

	public LoadingStatus getRecommendTodayVideoLoadingStatus() {
		return mRecommendTodayVideoLoadingStatus;
	}

	public void fetchRecommendTodayVideo() {
		// The status goes to LOADING right after start, on the same thread, so a second call
		// before the answer does nothing.
		if (canStartWithStatus(mRecommendTodayVideoLoadingStatus)) {
			RecommendTodayVideo request = new RecommendTodayVideo(mContext);
			request.start();
			mRecommendTodayVideoLoadingStatus = LoadingStatus.LOADING;
		}
	}

	public void setRecommendTodayNovelListener(
			RecommendTodayChangedListener listener) {
		if (listener != null) {
			mRecommendTodayNovelListener = new WeakReference<RecommendTodayChangedListener>(
					listener);
		}
	}

	/**
	 * Reading an empty list starts a fetch, which the status gate keeps to one at a time.
	 */
	public ArrayList<NovelCategory> getRecommendTodayNovel() {
		if (mRecommendTodayNovel == null) {
			mRecommendTodayNovel = new ArrayList<NovelCategory>();
		}
		if (mRecommendTodayNovel.size() == 0) {
			fetchRecommendTodayNovel();
		}
		return mRecommendTodayNovel;
	}

	public LoadingStatus getRecommendTodayNovelLoadingStatus() {
		return mRecommendTodayNovelLoadingStatus;
	}

	public void fetchRecommendTodayNovel() {
		if (canStartWithStatus(mRecommendTodayNovelLoadingStatus)) {
			RecommendTodayNovel request = new RecommendTodayNovel(mContext);
			request.start();
			mRecommendTodayNovelLoadingStatus = LoadingStatus.LOADING;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	// 分类视频apk
	//////////////////////////////////////////////////////////////////////////
	public void setFilterVideoListener(FilterVideoChangedListener listener) {
		if (listener != null) {
			mFilterVideoListener = new WeakReference<FilterVideoChangedListener>(
					listener);
		}
	}

	/**
	 * Creates and caches an empty IDLE entry for an unknown filter, so asking about a filter also
	 * reserves a cache slot.
	 */
	public LoadingStatus getFilterVideoLoadingStatus(
			ApkStore.VideoFilter videoFilter) {
		FilterVideoResultInfo filterVideoResultInfo = mFilterVideoCache
				.get(videoFilter);
		if (filterVideoResultInfo == null) {
			filterVideoResultInfo = new FilterVideoResultInfo(videoFilter);
			mFilterVideoCache.put(videoFilter, filterVideoResultInfo);
		}
		return filterVideoResultInfo.getLoadingStatus();
	}

	/**
	 * getFilterVideoResultInfo creates the entry first, so the status is never null here.
	 */
	public void fetchFilterVideos(ApkStore.VideoFilter videoFilter) {
		FilterVideoResultInfo filterVideoResultInfo = getFilterVideoResultInfo(videoFilter);
		LoadingStatus loadingStatus = filterVideoResultInfo.getLoadingStatus();
		if (canStartWithStatus(loadingStatus)) {
			FilterVideoRequest request = new FilterVideoRequest(videoFilter);
			request.start();
			filterVideoResultInfo.setLoadingStatus(LoadingStatus.LOADING);
		}
	}

	/**
	 * Loads one page of category videos for a VideoFilter and appends it to that filter's cached
	 * FilterVideoResultInfo, whose status it updates.
	 */
	public class FilterVideoRequest extends
			ServerApiRequest<ArrayList<VideoInfo>> {
		private VideoFilter mVideoFilter;
		private FilterVideoResultInfo mFilterVideoResultInfo;

		public FilterVideoRequest(VideoFilter videoFilter) {
			mVideoFilter = videoFilter;
			// Looks up or creates the cache entry at construction; the request keeps this object
			// for its whole life.
			mFilterVideoResultInfo = mFilterVideoCache.get(videoFilter);
			if (mFilterVideoResultInfo == null) {
				mFilterVideoResultInfo = new FilterVideoResultInfo(mVideoFilter);
				mFilterVideoCache.put(videoFilter, mFilterVideoResultInfo);
			}
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/page/category/content_category.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_TYPE, "video");
			// The offset is the number of videos already held for this filter, read on the worker
			// at run time; e.g. after two pages of 10 it sends 20.
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mFilterVideoResultInfo.getVideoInfos().size());
			builder.appendQueryParameter(KEY_LIMIT,
					String.valueOf(DEFAULT_FILTER_VIDEO_LIMIT));
			// The category id comes from the VideoType given to the filter's constructor.
			builder.appendQueryParameter(KEY_CATEGORY_ID,
					String.valueOf(mVideoFilter.getVideoTypeValue()));

			builder.appendQueryParameter(KEY_UID, mClientId);

			// Every extra filter becomes its own query parameter, using the filter key as the
			// parameter name.
			if (mVideoFilter.getFilters() != null) {
				final Set<String> keySet = mVideoFilter.getFilters().keySet();
				for (String key : keySet) {
					builder.appendQueryParameter(key, mVideoFilter.getFilters()
							.get(key));
				}
			}

			return builder.build().toString();
		}

		@Override
		protected ArrayList<VideoInfo> parseResponse(String resp)
				throws JSONException {
			// An empty string gives null, which postResult treats as a failed load.
			if (TextUtils.isEmpty(resp)) {
				LogUtil.i(TAG,
						"[ApkStore][HotVideo][parseResponse] resp is null !");
				return null;
			}

			final JSONObject result = new JSONObject(resp);
			final JSONObject dataObject = requireData(result);
			// A response without an items array is not guarded here.
			final JSONArray array = dataObject.optJSONArray("items");

			final int size = array.length();
			ArrayList<VideoInfo> infos = new ArrayList<VideoInfo>();
			for (int i = 0; i < size; i++) {
				infos.add(new VideoInfo(array.optJSONObject(i)));
			}

			return infos;
		}

		@Override
		protected void postResult(ArrayList<VideoInfo> rs) {
			// null means failure; an empty page means nothing more to load; any other page leaves
			// the filter IDLE so the next fetch asks for the following offset.
			if (rs == null) {
				mFilterVideoResultInfo.setLoadingStatus(LoadingStatus.FAILED);
			} else {
				if (rs.size() == 0) {
					mFilterVideoResultInfo
							.setLoadingStatus(LoadingStatus.ALL_LOADED);
				} else {
					mFilterVideoResultInfo.setLoadingStatus(LoadingStatus.IDLE);
				}
				// Appended after the status change; both happen on the main thread before the
				// listener runs.
				mFilterVideoResultInfo.addVideoInfos(rs);
			}
			nofityListener();
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mFilterVideoResultInfo.setLoadingStatus(LoadingStatus.FAILED);
			nofityListener();
		}

		/**
		 * Notify listener
		 */
		private void nofityListener() {
			// One shared listener is told about every filter's change; the listener must read the
			// filter it cares about itself.
			if (mFilterVideoListener != null) {
				FilterVideoChangedListener mFilterVideo = mFilterVideoListener
						.get();
				if (mFilterVideo != null) {
					mFilterVideo.onChanged();
				}
			}
		}

	}

	/**
	 * Creates the cache entry when missing, so the returned list is never null and is the live
	 * list that later pages extend.
	 */
	public ArrayList<VideoInfo> getFilterVideos(ApkStore.VideoFilter videoFilter) {
		FilterVideoResultInfo filterVideoResultInfo = getFilterVideoResultInfo(videoFilter);
		return filterVideoResultInfo.getVideoInfos();
	}

	private FilterVideoResultInfo getFilterVideoResultInfo(
			ApkStore.VideoFilter videoFilter) {
		FilterVideoResultInfo filterVideoResultInfo = mFilterVideoCache
				.get(videoFilter);
		if (filterVideoResultInfo == null) {
			filterVideoResultInfo = new FilterVideoResultInfo(videoFilter);
			mFilterVideoCache.put(videoFilter, filterVideoResultInfo);
		}
		return filterVideoResultInfo;
	}

	/**
	 * Per-filter cache entry holding the loading status and the videos accumulated across pages.
	 */
	private static final class FilterVideoResultInfo {
		private final ApkStore.VideoFilter mFilterKey;
		private LoadingStatus mLoadingStatus;
		private ArrayList<VideoInfo> mVideoInfos;

		public FilterVideoResultInfo(ApkStore.VideoFilter filterKey) {
			super();
			this.mFilterKey = filterKey;
			mLoadingStatus = LoadingStatus.IDLE;
			mVideoInfos = new ArrayList<VideoInfo>();
		}

		/**
		 * Appends without checking for duplicates; paging relies on the server honouring the start
		 * offset.
		 */
		public void addVideoInfos(ArrayList<VideoInfo> videoInfos) {
			mVideoInfos.addAll(videoInfos);
		}

		public ArrayList<VideoInfo> getVideoInfos() {
			return mVideoInfos;
		}

		public LoadingStatus getLoadingStatus() {
			return mLoadingStatus;
		}

		public void setLoadingStatus(LoadingStatus loadingStatus) {
			mLoadingStatus = loadingStatus;
		}

		public ApkStore.VideoFilter getVideoFilter() {
			return mFilterKey;
		}
	}

	/**
	 * Cache key for category results: the VideoType's category id plus optional key/value filters.
	 * equals and hashCode use only these two, so filters that differ only in click value share one
	 * cache entry.
	 */
	public static final class VideoFilter {
		private final int mVideoTypeValue;
		private Map<String, String> mFilters;

		/**
		 * Extra value carried with the filter; it has no part in equality or in the request URL.
		 */
		private String mClickValue = "";

		public VideoFilter(VideoType videoType) {
			super();
			this.mVideoTypeValue = videoType.getCategoryId();
		}

		/**
		 * Empty keys or values are dropped, and the map is created on first use, so a filter
		 * without extras keeps a null map. Returns this so calls can be chained.
		 */
		public ApkStore.VideoFilter addFilter(String key, String value) {
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				if (mFilters == null) {
					mFilters = new HashMap<String, String>();
				}
				mFilters.put(key, value);
			}
			return this;
		}

		public int getVideoTypeValue() {
			return mVideoTypeValue;
		}

		public Map<String, String> getFilters() {
			return mFilters;
		}

		public void setClickValue(String clickValue) {
			mClickValue = clickValue;
		}

		public String getClickValue() {
			return mClickValue;
		}

		@Override
		public String toString() {
			return "VideoFilter [mVideoTypeValue=" + mVideoTypeValue
					+ mFilters.toString();
		}

		@Override
		public int hashCode() {
			// Standard 31-based combination; HashMap.hashCode sums its entries' hashes, so filters
			// with equal content hash alike whatever order their entries were added in.
			final int prime = 31;
			int result = 1;
			result = prime * result + mVideoTypeValue;
			result = prime * result
					+ ((mFilters == null) ? 0 : mFilters.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			if (getClass() != obj.getClass()) {
				return false;
			}

			final ApkStore.VideoFilter other = (ApkStore.VideoFilter) obj;
			if (getVideoTypeValue() != other.getVideoTypeValue()) {
				return false;
			}

			// The same map object, or both null, means equal without comparing entries.
			if (getFilters() == other.getFilters()) {
				return true;
			}

			final Set<String> localKeySet = getFilters().keySet();
			final Set<String> otherKeySet = other.getFilters().keySet();
			// Different entry counts settle it quickly; after that every key of this filter must
			// map to an equal value in the other.
			if (localKeySet.size() != otherKeySet.size()) {
				return false;
			}

			for (String key : localKeySet) {
				final String localFilter = getFilters().get(key);
				final String otherFilter = other.getFilters().get(key);
				if (!localFilter.equals(otherFilter)) {
					return false;
				}
			}
			return true;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public API : Recommend Video
	//////////////////////////////////////////////////////////////////
	public void addRecommendVideoListener(String type,
	                                      VideoAppChangedListener listener) {
		// The type must be the composed key, "subject" or "category" followed by the id, for
		// RecommendVideos to find this listener.
		if (listener != null) {
			mRecommendVideoListeners.put(type,
					new WeakReference<VideoAppChangedListener>(listener));
		}
	}

	public ArrayList<VideoInfo> getRecommendVideos(VideoCategory category) {
		// Builds the cache key: e.g. a non-subject category with id 12 gives "category12".
		final String key = (category.isSubject() ? KEY_SUBJECT : KEY_CATEGORY)
				+ category.getId();
		ArrayList<VideoInfo> cachedData = mRecommendVideoInfos.get(key);
		if (cachedData == null) {
			cachedData = new ArrayList<VideoInfo>();
			// The empty list is stored, so later pages are appended to the same list the caller
			// holds.
			mRecommendVideoInfos.put(key, cachedData);
		}
		return cachedData;
	}

	/**
	 * Stores IDLE for an unknown key so the map records every key asked about.
	 */
	public LoadingStatus getRecommendVideoLoadingStatus(String type) {
		LoadingStatus status = mRecommendVideoLoadingStatus.get(type);
		if (status == null) {
			status = LoadingStatus.IDLE;
			mRecommendVideoLoadingStatus.put(type, status);
		}
		return status;
	}

	public void fetchRecommendVideos(VideoCategory category) {
		final String key = (category.isSubject() ? KEY_SUBJECT : KEY_CATEGORY)
				+ category.getId();
		// The gate uses the same composed key; on success the key is set to LOADING until
		// RecommendVideos posts.
		if (canStartWithStatus(getRecommendVideoLoadingStatus(key))) {
			RecommendVideos request = new RecommendVideos(category);
			request.start();
			mRecommendVideoLoadingStatus.put(key, LoadingStatus.LOADING);
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public API : Recommend Novel
	//////////////////////////////////////////////////////////////////
	public boolean isNovelTypeValid(int type) {
		// Only the two NOVEL_TYPE constants, 1 and 2, are valid.
		return type == NOVEL_TYPE_SHORT || type == NOVEL_TYPE_LIST;
	}

	public void addRecommendNovelListener(String type,
	                                      NovelAppChangedListener listener) {
		if (listener != null) {
			mRecommendNovelListeners.put(type,
					new WeakReference<NovelAppChangedListener>(listener));
		}
	}

	/**
	 * Reading an empty list starts a fetch; the list is also created here, which RecommendNovels
	 * needs when it builds its offset.
	 */
	public ArrayList<NovelInfo> getRecommendNovels(NovelCategory category) {
		if (mRecommendNovelInfos == null) {
			mRecommendNovelInfos = new HashMap<String, ArrayList<NovelInfo>>();
		}
		final String key = (category.isSubject() ? KEY_SUBJECT : KEY_CATEGORY)
				+ category.getId();
		ArrayList<NovelInfo> cachedData = mRecommendNovelInfos.get(key);
		if (cachedData == null) {
			cachedData = new ArrayList<NovelInfo>();
			mRecommendNovelInfos.put(key, cachedData);
		}
		if (cachedData.size() == 0) {
			fetchRecommendNovels(category);
		}
		return cachedData;
	}

	public void fetchRecommendNovels(NovelCategory category) {
		final String key = (category.isSubject() ? KEY_SUBJECT : KEY_CATEGORY)
				+ category.getId();
		// The key reads as IDLE the first time, so the first call always starts a request.
		if (canStartWithStatus(getRecommendNovelLoadingStatus(key))) {
			RecommendNovels request = new RecommendNovels(category);
			request.start();
			mRecommendNovelLoadingStatus.put(key, LoadingStatus.LOADING);
		}
	}

	public LoadingStatus getRecommendNovelLoadingStatus(String type) {
		LoadingStatus status = mRecommendNovelLoadingStatus.get(type);
		if (status == null) {
			status = LoadingStatus.IDLE;
			mRecommendNovelLoadingStatus.put(type, status);
		}
		return status;
	}

	//////////////////////////////////////////////////////////////////
	// Public API : Hot Video
	//////////////////////////////////////////////////////////////////
	public void setHotVideoListener(HotListChangedListener listener) {
		if (listener != null) {
			mHotVideoListener = new WeakReference<HotListChangedListener>(
					listener);
		}
	}

	/**
	 * Returns the live list that HotVideo appends to.
	 */
	public ArrayList<VideoInfo> getHotVideoInfos() {
		if (mHotVideoInfos == null) {
			mHotVideoInfos = new ArrayList<VideoInfo>();
		}
		return mHotVideoInfos;
	}

	public LoadingStatus getHotVideoLoadingStatus() {
		return mHotVideoLoadingStatus;
	}

	public void fetchHotVideos() {
		// Pages continue from mHotVideoInfos.size(); an empty page sets ALL_LOADED and stops
		// further fetches until resetHot.
		if (canStartWithStatus(mHotVideoLoadingStatus)) {
			HotVideo request = new HotVideo(mContext);
			request.start();
			mHotVideoLoadingStatus = LoadingStatus.LOADING;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public API : Hot novel
	//////////////////////////////////////////////////////////////////
	public void setHotNovelListener(HotListChangedListener listener) {
		if (listener != null) {
			mHotNovelListener = new WeakReference<HotListChangedListener>(
					listener);
		}
	}

	public ArrayList<NovelInfo> getHotNovelInfos() {
		if (mHotNovelInfos == null) {
			mHotNovelInfos = new ArrayList<NovelInfo>();
		}
		return mHotNovelInfos;
	}

	public LoadingStatus getHotNovelLoadingStatus() {
		return mHotNovelLoadingStatus;
	}

	public void fetchHotNovels() {
		// Same gate and paging as hot videos, on the novel list.
		if (canStartWithStatus(mHotNovelLoadingStatus)) {
			HotNovel request = new HotNovel(mContext);
			request.start();
			mHotNovelLoadingStatus = LoadingStatus.LOADING;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public API : surround
	//////////////////////////////////////////////////////////////////
	public boolean isAroundRefreshLoadingFailed() {
		return mAroundRefreshLoadingStatus == LoadingStatus.FAILED;
	}

	public boolean isAroundRefreshLoadingAllLoaded() {
		return mAroundRefreshLoadingStatus == LoadingStatus.ALL_LOADED;
	}

	public ArrayList<AroundItem> getAroundItems() {
		if (mAroundItems == null) {
			mAroundItems = new ArrayList<AroundItem>();
		}
		return mAroundItems;
	}

	/**
	 * The newest known id: the head of the pending new items if any, else the head of the shown
	 * items, else "0". Sent as sid on refresh so the server can return only newer entries.
	 */
	public String getMaxSid() {
		String maxSid = ApkStore.DEFAULT_MAX_SID;
		if (mNewAroundItems != null && mNewAroundItems.size() > 0) {
			maxSid = mNewAroundItems.get(0).mId;
		} else {
			if (mAroundItems != null && mAroundItems.size() > 0) {
				maxSid = mAroundItems.get(0).mId;
			}
		}
		return maxSid;
	}

	/**
	 * Prepends so the newest entries come first; null or empty input changes nothing.
	 */
	public void setAroundItems(ArrayList<AroundItem> aroundItems) {
		if (aroundItems == null || aroundItems.size() == 0) {
			return;
		}
		mAroundItems.addAll(0, aroundItems);
	}

	/**
	 * One listener per load type; a second registration for the same type replaces the first.
	 */
	public void addAroundListener(AroundChangedListener listener, int type) {
		if (listener != null) {
			mAroundListeners.put(type,
					new WeakReference<AroundChangedListener>(listener));
		}
	}

	public void removeAroundListener(int type) {
		mAroundListeners.remove(type);
	}

	public LoadingStatus getAroundRefreshLoadingStatus() {
		return mAroundRefreshLoadingStatus;
	}

	public LoadingStatus getAroundLoadMoreLoadingStatus() {
		return mAroundLoadMoreLoadingStatus;
	}

	/**
	 * Only an in-flight refresh blocks; a failed or fully loaded refresh still allows another.
	 */
	public boolean canRefresh() {
		return mAroundRefreshLoadingStatus != LoadingStatus.LOADING;
	}

	/**
	 * Load types double as keys in mAroundListeners, so notifyByListener uses them to pick which
	 * listener to call.
	 */
	public static final int AROUND_LOAD_TYPE_LOAD_MORE = 1;// 加载更多
	public static final int AROUND_LOAD_TYPE_REFRESH_NEW = 2;// 下拉刷新，一般是手动触发

	public static final int AROUND_SIZE_PER_TIME = 20;

	/**
	 * 定时刷新
	 */
	public static final int AROUND_LOAD_TIME_REFRESH = 3;

	/**
	 * Load-more has its own status, while manual and timed refresh share
	 * mAroundRefreshLoadingStatus, so a timed check and a manual refresh never run together.
	 * Unknown types do nothing.
	 */
	public void fetchAroundItems(String sid, int type, boolean careAllLoaded) {
		switch (type) {
			case AROUND_LOAD_TYPE_LOAD_MORE:
				// Load-more never restarts from ALL_LOADED: once a page came back empty, later
				// calls are ignored until resetAround.
				if (canStartWithStatus(mAroundLoadMoreLoadingStatus)) {
					AroundRequest request = new AroundRequest(sid, type);
					request.start();
					mAroundLoadMoreLoadingStatus = LoadingStatus.LOADING;
				}
				break;
			case AROUND_LOAD_TYPE_REFRESH_NEW:
				if (canStartWithStatus(mAroundRefreshLoadingStatus,
						careAllLoaded)) {
					AroundRequest request = new AroundRequest(sid, type);
					request.start();
					mAroundRefreshLoadingStatus = LoadingStatus.LOADING;
				}
				break;
			case AROUND_LOAD_TIME_REFRESH:
				// Timed refresh always passes false, so it can run again after a refresh found
				// nothing new.
				if (canStartWithStatus(mAroundRefreshLoadingStatus, false)) {
					AroundRequest request = new AroundRequest(sid, type);
					request.start();
					mAroundRefreshLoadingStatus = LoadingStatus.LOADING;
				}
				break;
			default:
				break;
		}

	}

	public void fetchRefreshAroundItems(String sid, boolean careAllLoaded) {
		fetchAroundItems(sid, AROUND_LOAD_TYPE_REFRESH_NEW, careAllLoaded);
	}

	/**
	 * Passes true, so an exhausted load-more stays stopped.
	 */
	public void fetchLoadMoreAroundItems(String sid) {
		fetchAroundItems(sid, AROUND_LOAD_TYPE_LOAD_MORE, true);
	}

	/**
	 * 请求定时刷新是否还有新数据
	 * 
	 * @param sid
	 */
	public void fetchTimeRefreshAroundItems(String sid) {
		fetchAroundItems(sid, AROUND_LOAD_TIME_REFRESH, false);
	}

	/**
	 * Routes the count: a timed refresh only tells the AROUND_LOAD_TIME_REFRESH listener. Anything
	 * else always tells the load-more listener, and a refresh also tells the refresh listener and
	 * records the store time in AroundManager.
	 */
	public void notifyByListener(boolean isTimeAutoRefresh,
	                             boolean isLoadMoreType, int getDataCount) {
		if (isTimeAutoRefresh) {
			WeakReference<AroundChangedListener> timeRefreshListener = mAroundListeners
					.get(AROUND_LOAD_TIME_REFRESH);
			if (timeRefreshListener != null) {
				AroundChangedListener timeRefresh = timeRefreshListener.get();
				if (timeRefresh != null) {
					timeRefresh.onChanged(getDataCount);
				}
			}
		} else {
			WeakReference<AroundChangedListener> loadMoreListener = mAroundListeners
					.get(AROUND_LOAD_TYPE_LOAD_MORE);
			if (loadMoreListener != null) {
				AroundChangedListener mLoadMoreListener = loadMoreListener
						.get();
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onChanged(getDataCount);
				}
			}
			if (!isLoadMoreType) {
				WeakReference<AroundChangedListener> loadRefreshListener = mAroundListeners
						.get(AROUND_LOAD_TYPE_REFRESH_NEW);
				if (loadRefreshListener != null) {
					if (loadRefreshListener.get() != null) {
						loadRefreshListener.get().onChanged(getDataCount);

						// The store time is only saved when a refresh listener is present and
						// alive.
						AroundManager.getInstance(mContext).saveAroundStoreTime(mContext);
					}
				}
			}
		}
	}

	/**
	 * Moves pending timed-refresh items to the top of the shown list and reports their count as a
	 * refresh; clearing last keeps the count and the move consistent.
	 */
	public void applyNewItems() {
		if (mNewAroundItems != null && mNewAroundItems.size() > 0) {
			mAroundItems.addAll(0, mNewAroundItems);
			notifyByListener(false, false, mNewAroundItems.size());

			mNewAroundItems.clear();
		}
	}

	/**
	 * Number of items held back by timed refreshes and not yet shown.
	 */
	public int getNewItemNumber() {
		if (mNewAroundItems == null || mNewAroundItems.size() == 0) {
			return 0;
		}

		return mNewAroundItems.size();
	}

	/**
	 * Also drops every nearby listener, so screens must register again after a reset.
	 */
	public void resetAround() {
		mAroundListeners.clear();
		mAroundLoadMoreLoadingStatus = LoadingStatus.IDLE;
		mAroundRefreshLoadingStatus = LoadingStatus.IDLE;
		mAroundItems.clear();
		mNewAroundItems.clear();
	}

	//////////////////////////////////////////////////////////////////
	// Public API : search
	//////////////////////////////////////////////////////////////////
	public interface SearchListener {
		public void onSearchResultChanged();
	}

	//////////////////////////////////////////////////////////////////
	// Public API : search video
	//////////////////////////////////////////////////////////////////
	public ArrayList<DataViewBinder> getSearchVideos(String keyword) {
		// Only one keyword's results are kept: asking for a new keyword empties the map before
		// adding an empty list for it.
		if (!mSearchVideos.containsKey(keyword)) {
			mSearchVideos.clear();
			mSearchVideos.put(keyword, new ArrayList<DataViewBinder>());
		} else {
			LogUtil.i(TAG, "[searchVideos][" + keyword
					+ "] has searchVideos for keyword");
		}
		return mSearchVideos.get(keyword);
	}

	public void searchVideo(String keyword,
	                        SearchListener listener) {
		// Unlike other gates, LOADING also lets a new request start, so pages can be asked for
		// while one is in flight; ALL_LOADED still blocks.
		if (canStartWithStatus(mSearchVideoLoadingStatus)
				|| mSearchVideoLoadingStatus == LoadingStatus.LOADING) {
			// Set before start so the status already reads LOADING when the request is queued.
			mSearchVideoLoadingStatus = LoadingStatus.LOADING;
			SearchVideoRequest request = new SearchVideoRequest(keyword,
					listener);
			request.start();
		} else {
			LogUtil.d(TAG, "I'm working hard. Don't push me!");
		}
	}

	public LoadingStatus getSearchVideoLoadingStatus() {
		return mSearchVideoLoadingStatus;
	}

	//////////////////////////////////////////////////////////////////
	// Public API : search novel
	//////////////////////////////////////////////////////////////////

	public ArrayList<DataViewBinder> getSearchNovels(String keyword) {
		// Same one-keyword rule as video search, on the novel results map.
		if (!mSearchNovels.containsKey(keyword)) {
			mSearchNovels.clear();
			mSearchNovels.put(keyword, new ArrayList<DataViewBinder>());
		} else {
			LogUtil.i(TAG, "[searchNovels][" + keyword
					+ "] has searchNovels for keyword");
		}
		return mSearchNovels.get(keyword);
	}

	public void searchNovel(String keyword,
	                        SearchListener listener) {
		// Same gate as searchVideo: only ALL_LOADED or UNKNOWN refuse a new novel search request.
		if (canStartWithStatus(mSearchNovelLoadingStatus)
				|| mSearchNovelLoadingStatus == LoadingStatus.LOADING) {
			mSearchNovelLoadingStatus = LoadingStatus.LOADING;
			SearchNovelRequest request = new SearchNovelRequest(keyword,
					listener);
			request.start();
		} else {
			LogUtil.d(TAG, "I'm working hard. Don't push me!");
		}
	}

	public LoadingStatus getSearchNovelLoadingStatus() {
		return mSearchNovelLoadingStatus;
	}

	//////////////////////////////////////////////////////////////////
	// Public API : friend top list
	//////////////////////////////////////////////////////////////////
	public void setFriendTopListChangedListener(
			FriendTopListChangeListener listener) {
		if (listener != null) {
			mFriendTopListChangedListener = new WeakReference<ApkStore.FriendTopListChangeListener>(
					listener);
		}
	}

	public LoadingStatus getFriendTopListLoadingStatus() {
		return mFriendTopListLoadingStatus;
	}

	/**
	 * Returns the live list that FriendTopListRequest appends to.
	 */
	public ArrayList<DataViewBinder> getFriendTopList() {
		if (mFriendTopList == null) {
			mFriendTopList = new ArrayList<DataViewBinder>();
		}
		return mFriendTopList;
	}

	public void fetchFriendTopList() {
		// Pages continue from the list size; an empty page stops further fetches until
		// resetFriendTopList.
		if (canStartWithStatus(mFriendTopListLoadingStatus)) {
			FriendTopListRequest request = new FriendTopListRequest();
			request.start();
			mFriendTopListLoadingStatus = LoadingStatus.LOADING;
		}
	}

	public void resetFriendTopList() {
		// Clears the list first, so the next request starts again at offset 0.
		mFriendTopList.clear();
		mFriendTopListChangedListener.clear();
		mFriendTopListLoadingStatus = LoadingStatus.IDLE;
	}

	//////////////////////////////////////////////////////////////////
	// Public API : friend list
	//////////////////////////////////////////////////////////////////
	public void setFriendListChangedListener(FriendListChangeListener listener) {
		if (listener != null) {
			mFriendListChangedListener = new WeakReference<ApkStore.FriendListChangeListener>(
					listener);
		}
	}

	public LoadingStatus getFriendListLoadingStatus() {
		return mFriendListLoadingStatus;
	}

	public ArrayList<DataViewBinder> getFriendList() {
		if (mFriendList == null) {
			mFriendList = new ArrayList<DataViewBinder>();
		}
		return mFriendList;
	}

	public void fetchFriendList() {
		// Same paging and gating as the top list, on the general friend list.
		if (canStartWithStatus(mFriendListLoadingStatus)) {
			FriendListRequest request = new FriendListRequest();
			request.start();
			mFriendListLoadingStatus = LoadingStatus.LOADING;
		}
	}

	public void resetFriendList() {
		mFriendList.clear();
		mFriendListChangedListener.clear();
		mFriendListLoadingStatus = LoadingStatus.IDLE;
	}

	/**
	 * Page size sent by every search request.
	 */
	private static final int DEFAULT_SEARCH_LIMIT = 20;

	//////////////////////////////////////////////////////////////////
	// Private helper class : BaseSearchRequest
	//////////////////////////////////////////////////////////////////
	private abstract class BaseSearchRequest<ContentInfo> extends
			ServerApiRequest<ArrayList<ContentInfo>> {
		/**
		 * Type strings sent as the t parameter and used to pick the analytics event.
		 */
		protected static final String SEARCH_TYPE_VIDEO = "video";
		protected static final String SEARCH_TYPE_NOVEL = "novel";

		private String mKeyword;
		private SearchListener mListener;
		private final int mStartIndex;
		/**
		 * Either mSearchVideos or mSearchNovels; the request reads and writes the store's map
		 * directly.
		 */
		private final Map<String, ArrayList<ContentInfo>> mSearchResults;

		public BaseSearchRequest(String keyword,
		                         Map<String, ArrayList<ContentInfo>> searchResults,
		                         SearchListener listener) {

			// Runs on the caller's thread, so the start offset is fixed when the request is made,
			// not when it runs. The map is locked while the keyword's list is created, and a new
			// keyword replaces any other keyword's results.
			mKeyword = keyword;
			mListener = listener;
			mSearchResults = searchResults;
			synchronized (mSearchResults) {
				ArrayList<ContentInfo> results = mSearchResults.get(mKeyword);
				if (results == null) {
					ArrayList<ContentInfo> newResults = new ArrayList<ContentInfo>();
					mSearchResults.clear();
					mSearchResults.put(mKeyword, newResults);
				}
			}
			// Example: with 40 results already held for the keyword, this request asks for start
			// 40 and limit 20.
			mStartIndex = mSearchResults.get(mKeyword).size();
		}

		@Override
		protected String buildRequest() {
			// Builds the search query: keyword, type, client details and the paging pair from
			// mStartIndex.
			final Uri.Builder builder = Uri
					.parse("http://api.service.example/search").buildUpon();

			builder.appendQueryParameter("q", mKeyword)
					.appendQueryParameter("t", getType())
					.appendQueryParameter(KEY_UID, mClientId)
					.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName)
					.appendQueryParameter(KEY_SRC, "wandoujia")
					.appendQueryParameter(KEY_VERSION_NAME, mVersionName)
					.appendQueryParameter(KEY_OP, mOperator)
					.appendQueryParameter("start", Integer.toString(mStartIndex))
					.appendQueryParameter("limit",
							Integer.toString(DEFAULT_SEARCH_LIMIT));

			return builder.toString();
		}

		@Override
		protected ArrayList<ContentInfo> parseResponse(String resp)
				throws JSONException {
			final JSONObject result = new JSONObject(resp);
			// getJSONArray and getJSONObject throw on missing data, so a malformed answer becomes
			// a postError instead of a partial list.
			final JSONArray items = result.getJSONArray("items");
			final int count = items.length();
			final ArrayList<ContentInfo> results = new ArrayList<ContentInfo>();
			for (int i = 0; i < count; i++) {
				final JSONObject object = items.getJSONObject(i);
				// Each item's caption field holds JSON text, which is parsed again into an object
				// before the subclass turns it into a result.
				final String resultInfo = object.getString("caption");
				results.add(parseSingleResult(new JSONObject(resultInfo)));
			}
			return results;
		}

		@Override
		protected void postResult(ArrayList<ContentInfo> rs) {

			// Runs on the main thread and locks the same map as the constructor.
			ArrayList<ContentInfo> alreadySearchResults;
			synchronized (mSearchResults) {
				alreadySearchResults = mSearchResults.get(mKeyword);
				if (alreadySearchResults == null) {
					alreadySearchResults = new ArrayList<ContentInfo>();
					mSearchResults.put(mKeyword, alreadySearchResults);
				}

				// A first page both records an analytics event and clears the old results, so a
				// repeated search replaces instead of duplicating.
				if (mStartIndex == 0) {
					final String type = getType();
					if (SEARCH_TYPE_VIDEO.equals(type)) {
						LorviRenAnalytics.trackEvent("search", 
								"result_show_video", mKeyword);
					} else if (SEARCH_TYPE_NOVEL.equals(type)) {
						LorviRenAnalytics.trackEvent("search", 
								"result_show_novel", mKeyword);
					}

					alreadySearchResults.clear();
				}
			}

			// An empty or null page ends the search for this keyword with ALL_LOADED.
			if (rs == null || rs.size() == 0) {
				LogUtil.i(TAG, "[search][" + mKeyword + "] search all loaded");
				setLoadingStatus(LoadingStatus.ALL_LOADED);
			} else {
				LogUtil.i(TAG, "[search][" + mKeyword + "] search idle get new size # " + rs.size());
				alreadySearchResults.addAll(rs);
				// Example: five pages of 20 give 100, which is not over the limit, so the status
				// stays IDLE; a sixth page makes 120 and ends the search.
				if (alreadySearchResults.size() > DEFAULT_MAX_SEARCH_COUNT) {
					setLoadingStatus(LoadingStatus.ALL_LOADED);
				} else {
					setLoadingStatus(LoadingStatus.IDLE);
				}
			}

			if (mListener != null) {
				mListener.onSearchResultChanged();
			}
		}

		/**
		 * Marks the search FAILED, which the gate allows to restart, and still calls the listener
		 * so the UI can leave its loading state.
		 */
		@Override
		protected void postError(Exception e, boolean isTimeout) {
			setLoadingStatus(LoadingStatus.FAILED);
			LogUtil.i(TAG,
					"[search][" + mKeyword + "] search failed # isTimeout : "
							+ (isTimeout ? "true" : "false"));
			
			String type = getType();
			String error = "";
			// isTimeout is true for network failures and false for unparsable answers, giving the
			// two error labels.
			if (isTimeout) {
				error = "Time_out";
			} else {
				error = "Empty_content";
			}

			if (SEARCH_TYPE_VIDEO.equals(type)) {
				LorviRenAnalytics.trackEvent("search", 
						"result_show_video", error);
			} else if (SEARCH_TYPE_NOVEL.equals(type)) {
				LorviRenAnalytics.trackEvent("search", 
						"result_show_novel", error);
			}
			
			if (mListener != null) {
				mListener.onSearchResultChanged();
			}
		}

		protected abstract void setLoadingStatus(LoadingStatus status);

		protected abstract ContentInfo parseSingleResult(JSONObject jsonObject);

		protected abstract String getType();

	}

	//////////////////////////////////////////////////////////////////
	// Private helper class : SearchVideoRequest
	//////////////////////////////////////////////////////////////////
	private class SearchVideoRequest extends BaseSearchRequest<DataViewBinder> {

		/**
		 * Video flavour of the search: results go to mSearchVideos, items become VideoInfo, and
		 * status goes to mSearchVideoLoadingStatus.
		 */
		public SearchVideoRequest(String keyword, SearchListener listener) {
			super(keyword, mSearchVideos, listener);
		}

		@Override
		protected DataViewBinder parseSingleResult(JSONObject object) {
			return new VideoInfo(object);
		}

		@Override
		protected void setLoadingStatus(LoadingStatus status) {
			mSearchVideoLoadingStatus = status;
		}

		@Override
		protected String getType() {
			return SEARCH_TYPE_VIDEO;
		}
	}

	//////////////////////////////////////////////////////////////////
	// Private helper class : SearchNovelRequest
	//////////////////////////////////////////////////////////////////
	private class SearchNovelRequest extends BaseSearchRequest<DataViewBinder> {

		/**
		 * Novel flavour of the search, using mSearchNovels, NovelInfo and
		 * mSearchNovelLoadingStatus.
		 */
		public SearchNovelRequest(String keyword, SearchListener listener) {
			super(keyword, mSearchNovels, listener);
		}

		@Override
		protected DataViewBinder parseSingleResult(JSONObject object) {
			return new NovelInfo(object);
		}

		@Override
		protected void setLoadingStatus(LoadingStatus status) {
			mSearchNovelLoadingStatus = status;
		}

		@Override
		protected String getType() {
			return SEARCH_TYPE_NOVEL;
		}

	}

	//////////////////////////////////////////////////////////////////
	// Private helper class : AdSettingsRequest
	//////////////////////////////////////////////////////////////////
	private class AdSettingsRequest extends ServerApiRequest<AdSettings> {
		/**
		 * Held weakly, so a screen that has gone away does not receive the settings.
		 */
		private WeakReference<AdSettingsListener> mListenerRef;

		private AdSettingsRequest(AdSettingsListener listener) {
			mListenerRef = new WeakReference<AdSettingsListener>(listener);
		}

		@Override
		protected String buildRequest() {
			final Uri.Builder builder = Uri.parse("http://api.service.example/kuaikan/user/settings.json").buildUpon();

			builder.appendQueryParameter(KEY_UID, mClientId)
					.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName)
					.appendQueryParameter(KEY_SRC, "wandoujia")
					.appendQueryParameter(KEY_VERSION_NAME, mVersionName)
					.appendQueryParameter(KEY_OP, mOperator);

			return builder.build().toString();
		}

		@Override
		protected AdSettings parseResponse(String resp) throws JSONException {
			// The whole response object is handed to AdSettings; there is no data wrapper check
			// here.
			final JSONObject object = new JSONObject(resp);
			final AdSettings adSettings = new AdSettings(object);
			return adSettings;
		}

		@Override
		protected void postResult(AdSettings rs) {
			final AdSettingsListener listener = mListenerRef.get();
			if (listener != null) {
				listener.onAdSettingsChanged(rs);
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			// Errors are only logged; the listener is never told of a failure.
			Log.d(TAG, "Error AdSettingsRequest, " + e + ", isTimeOut: " + isTimeout);
		}
	}

	public interface GameRankListener {

		public void onGetRankData(ArrayList<User> users);

	}

	/**
	 * Fetches the game ranking for a score and turns each entry into a User, with a source-count
	 * label built from string resources.
	 */
	private class GameRankRequest extends ServerApiRequest<ArrayList<User>> {

		private String mScore = "";
		private WeakReference<GameRankListener> mListener;

		public GameRankRequest(String score, GameRankListener listener) {
			mScore = score;
			mListener = new WeakReference<ApkStore.GameRankListener>(listener);
		}

		@Override
		protected String buildRequest() {
			final Uri.Builder builder = Uri.parse("http://api.service.example/kuaikan/user/game_top_users.json").buildUpon();

			// The gi parameter is a fixed game identifier and score is the caller's value.
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName)
					.appendQueryParameter(KEY_SRC, "wandoujia")
					.appendQueryParameter(KEY_VERSION_NAME, mVersionName)
					.appendQueryParameter(KEY_MT, "1")
					.appendQueryParameter(KEY_OP, mOperator)
					.appendQueryParameter(KEY_UID, mClientId)
					.appendQueryParameter(KEY_GI, "dafeiji")
					.appendQueryParameter(KEY_SCORE, mScore);

			return builder.build().toString();
		}

		@Override
		protected ArrayList<User> parseResponse(String resp)
				throws JSONException {
			ArrayList<User> result = null;
			if (TextUtils.isEmpty(resp)) {
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				result = new ArrayList<User>();
				final int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					final JSONObject item = dataArray.optJSONObject(i);
					User user = new User();
					user.setmUserName(item.optString("nickname"));
					// Missing fields fall back to optString and optLong defaults, an empty name
					// and 0.
					user.setScore(item.optLong("score"));
					
					// A count of 0 uses the cannot-play string; any other count is formatted into
					// has_res_for_game, e.g. 7 becomes that string with "7".
					int totalCount = item.optInt("total_count");
					if (totalCount == 0) {
						user.setmUserSourceCount(mContext.getString(R.string.content_detail_btn_cannot_play));
					} else {
						user.setmUserSourceCount(mContext.getString(R.string.has_res_for_game, String.valueOf(totalCount)));
					}
					user.setUserId(item.optString("user_id"));
					user.setIsVip(item.optBoolean("is_vip"));
					// Entries without a nickname are dropped, so the list may be shorter than the
					// items array.
					if (!TextUtils.isEmpty(user.getmUserName())) {
						result.add(user);
					}
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<User> rs) {
			// A null result is not passed on, while an error does send null to the listener.
			if (rs != null)
				notifyGameRank(rs);
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			notifyGameRank(null);
		}

		/**
		 * A shorter 5 s connect timeout than the 15 s default.
		 */
		protected int getConnectTimeOut() {
			return 5 * 1000;
		}

		/**
		 * One attempt only: the first failure raises retryCount to 1, which ends the loop without
		 * any wait.
		 */
		protected int getMaxRetryCount() {
			return 1;
		}

		private void notifyGameRank(ArrayList<User> result) {
			if (mListener != null) {
				GameRankListener mLiner = mListener.get();
				if (mLiner != null) {
					mLiner.onGetRankData(result);
				}
			}
		}
	}

	public interface GetUserInfoListener {
		public void onGetUserInfo(UserInfo info);
	}

	/**
	 * Signs the client in by POST and returns the first user record from the answer, or null.
	 */
	public class GetUserInfoRequest extends ServerApiRequest<UserInfo> {

		private WeakReference<GetUserInfoListener> mListener;

		public GetUserInfoRequest(GetUserInfoListener listener) {
			// A null listener leaves mListener null, which notifyByListener checks.
			if (listener != null) {
				mListener = new WeakReference<GetUserInfoListener>(listener);
			}
		}

		@Override
		protected String buildRequest() {
			String api = "http://api.service.example/kuaikan/user/signin.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_UID, mClientId);

			return builder.toString();
		}

		@Override
		protected String getPostParams() {
			final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair(KEY_OS_VERSION, mOsVersion));
			params.add(new BasicNameValuePair(KEY_DEVICE_MODE, mDeviceMode));
			params.add(new BasicNameValuePair(KEY_SCREEN_RESOLUTION,
					mScreenResolution));
			params.add(new BasicNameValuePair(KEY_DISK_TOTAL_SPACE,
					String.valueOf(SystemInfoUtil.getTotalSDCardSize(mContext))));
			params.add(new BasicNameValuePair(
					KEY_DISK_AVAILABLE_SPACE, String
							.valueOf(SystemInfoUtil.getAvailableSDCardSize(mContext))));
			params.add(new BasicNameValuePair(KEY_IMSI, mImsi));
			params.add(new BasicNameValuePair(KEY_IMEI, mImei));
			return URLEncodedUtils.format(params, "UTF-8");
		}

		@Override
		protected int getRequestMethod() {
			return REQUEST_METHOD_POST;
		}

		@Override
		protected UserInfo parseResponse(String resp) throws JSONException {
			UserInfo info = null;
			if (!TextUtils.isEmpty(resp)) {
				final JSONObject object = new JSONObject(resp);
				final JSONObject dataObject = object.optJSONObject("data");
				if (dataObject != null) {
					final JSONArray itemArray = dataObject.optJSONArray("items");
					if (itemArray != null && itemArray.length() >= 1) {
						final JSONObject itemObject = itemArray.optJSONObject(0);
						if (itemObject != null) {
							info = new UserInfo(itemObject);
						}
					}
				}
			}
			return info;
		}

		@Override
		protected void postResult(UserInfo rs) {
			// The listener may get null both from a success without a record and from a failure.
			notifyByListener(rs);
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			notifyByListener(null);
		}

		private void notifyByListener(UserInfo userInfo) {
			if (mListener != null) {
				GetUserInfoListener mLisen = mListener.get();
				if (mLisen != null) {
					mLisen.onGetUserInfo(userInfo);
				}
			}
		}
	}

	/**
	 * Fire-and-forget playback report: nothing is parsed and neither callback does anything.
	 */
	private class ErrorReportRequest extends ServerApiRequest<Void> {
		private String mUrl;
		private String mContentId;
		private long mPosition;
		private int mState;
		private String mSource;
		private long mWaitTime;

		public ErrorReportRequest(String contentId, String url,
		                          long position, int state, String source, long waitTime) {
			mContentId = contentId;
			mUrl = url;
			mPosition = position;
			mState = state;
			mSource = source;
			mWaitTime = waitTime;
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/user/report.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_CONTENT_ID, mContentId);
			builder.appendQueryParameter(KEY_URL, mUrl);
			// Position and wait time are sent as plain decimal strings of the longs given.
			builder.appendQueryParameter(KEY_POSITION,
					String.valueOf(mPosition));
			builder.appendQueryParameter(KEY_STATE, String.valueOf(mState));
			builder.appendQueryParameter(KEY_PLAY_SOURCE, mSource);
			builder.appendQueryParameter(KEY_WAIT_TIME,
					String.valueOf(mWaitTime));
			return builder.build().toString();
		}

		@Override
		protected Void parseResponse(String resp) throws JSONException {
			return null;
		}

		@Override
		protected void postResult(Void rs) {

		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {

		}

	}

	/**
	 * Fetches up to six banner images, using a video list type when the type is BANNER_TYPE_VIDEO
	 * and the novel one for any other value.
	 */
	public class BannerRequest extends ServerApiRequest<ArrayList<FocusImage>> {
		private int mType;
		/**
		 * Held strongly, unlike most listeners here, so the caller stays reachable until the
		 * answer arrives.
		 */
		private BannerChangedListener mListener;

		public BannerRequest(int type, BannerChangedListener listener) {
			mType = type;
			mListener = listener;
		}

		@Override
		protected String buildRequest() {
			String listType;
			// Only 1 selects the video banners; any other value, including invalid ones, selects
			// novels.
			if (mType == BANNER_TYPE_VIDEO) {
				listType = "kuaikan_banner_video";
			} else {
				listType = "kuaikan_banner_novel";
			}
			final Uri.Builder builder = Uri.parse("http://api.service.example/kuaikan/1/user/list.json").buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_START_INDEX, "0");
			builder.appendQueryParameter(KEY_LIMIT, String.valueOf(BANNER_LIMIT));
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_LIST_TYPE, listType);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<FocusImage> parseResponse(String resp)
				throws JSONException {
			ArrayList<FocusImage> result = null;
			if (TextUtils.isEmpty(resp)) {
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject dataObject = requireData(object);
				final JSONArray dataArray = dataObject.optJSONArray("items");
				final int size = dataArray.length();
				result = new ArrayList<FocusImage>();
				for (int i = 0; i < size; i++) {
					result.add(new FocusImage(dataArray.optJSONObject(i)));
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<FocusImage> rs) {
			// The listener receives null on failure.
			mListener.onChanged(rs);
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mListener.onChanged(null);
		}
	}

	public interface FriendDetailInfoListener {

		public void onChanged(ArrayList<DataViewBinder> binders);
	}

	/**
	 * Pages through recommended friends, appending to mFriendList and updating
	 * mFriendListLoadingStatus.
	 */
	public class FriendListRequest extends
			ServerApiRequest<ArrayList<DataViewBinder>> {

		public FriendListRequest() {

		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/1/user/recommend.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_MT, "1");
			// Offset is the current list size read at run time; e.g. after one page of 12 it sends
			// 12.
			builder.appendQueryParameter(KEY_START_INDEX,
					String.valueOf(mFriendList.size()));
			builder.appendQueryParameter(KEY_LIMIT,
					String.valueOf(FRIEND_LIST_LIMIT_PER_TIME));
			return builder.build().toString();
		}

		@Override
		protected ArrayList<DataViewBinder> parseResponse(String resp)
				throws JSONException {
			ArrayList<DataViewBinder> result = null;
			if (TextUtils.isEmpty(resp)) {
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				final int size = dataArray.length();
				result = new ArrayList<DataViewBinder>();
				for (int i = 0; i < size; i++) {
					result.add(new FriendInfo(dataArray.optJSONObject(i)));
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<DataViewBinder> rs) {
			// null means failure; an empty page means ALL_LOADED; otherwise IDLE so the next page
			// can be fetched.
			if (rs == null) {
				mFriendListLoadingStatus = LoadingStatus.FAILED;
			} else {
				mFriendList.addAll(rs);
				if (rs.size() == 0) {
					mFriendListLoadingStatus = LoadingStatus.ALL_LOADED;
				} else {
					mFriendListLoadingStatus = LoadingStatus.IDLE;
				}
			}
			notifyListener();
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mFriendListLoadingStatus = LoadingStatus.FAILED;
			notifyListener();
		}

		public void notifyListener() {
			if (mFriendListChangedListener != null) {
				FriendListChangeListener mFriendListChanged = mFriendListChangedListener
						.get();
				if (mFriendListChanged != null) {
					mFriendListChanged.onChanged();
				}
			}
		}
	}

	public interface FriendListChangeListener {
		public void onChanged();
	}

	/**
	 * Same endpoint and paging as FriendListRequest but with type "vip"; results go to
	 * mFriendTopList.
	 */
	public class FriendTopListRequest extends
			ServerApiRequest<ArrayList<DataViewBinder>> {
		public FriendTopListRequest() {

		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/1/user/recommend.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_START_INDEX,
					String.valueOf(mFriendTopList.size()));
			builder.appendQueryParameter(KEY_LIMIT,
					String.valueOf(FRIEND_LIST_LIMIT_PER_TIME));
			builder.appendQueryParameter(KEY_TYPE, "vip");
			return builder.build().toString();
		}

		@Override
		protected ArrayList<DataViewBinder> parseResponse(String resp)
				throws JSONException {
			ArrayList<DataViewBinder> result = null;
			if (TextUtils.isEmpty(resp)) {
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				final int size = dataArray.length();
				result = new ArrayList<DataViewBinder>();
				for (int i = 0; i < size; i++) {
					FriendInfo info = new FriendInfo(dataArray.optJSONObject(i));
					// Every entry from this request is marked VIP on the client side.
					info.setVip(true);
					result.add(info);
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<DataViewBinder> rs) {
			if (rs == null) {
				mFriendTopListLoadingStatus = LoadingStatus.FAILED;
			} else {
				mFriendTopList.addAll(rs);
				if (rs.size() == 0) {
					mFriendTopListLoadingStatus = LoadingStatus.ALL_LOADED;
				} else {
					mFriendTopListLoadingStatus = LoadingStatus.IDLE;
				}
			}
			notifyListener();
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mFriendTopListLoadingStatus = LoadingStatus.FAILED;
			notifyListener();
		}

		public void notifyListener() {
			if (mFriendTopListChangedListener != null) {
				FriendTopListChangeListener mFriendTopListChanged = mFriendTopListChangedListener
						.get();
				if (mFriendTopListChanged != null) {
					mFriendTopListChanged.onChanged();
				}
			}
		}
	}

	public interface FriendTopListChangeListener {
		public void onChanged();
	}

	public interface BannerChangedListener {
		void onChanged(ArrayList<FocusImage> boxes);
	}

	public interface AdSettingsListener {
		void onAdSettingsChanged(AdSettings adSettings);
	}

	/**
	 * Loads one page of a friend's timeline; the sid decides between the refresh and load-more
	 * endpoints.
	 */
	public class FriendDetailRequest extends
			ServerApiRequest<ArrayList<DataViewBinder>> {
		private String mSid;
		private String mCid;
		private String mRUid;
		private FriendDetailInfoListener mListener;

		public FriendDetailRequest(String ruid, String cid,
		                           FriendDetailInfoListener listener, String sid) {
			mCid = cid;
			mSid = sid;
			mRUid = ruid;
			mListener = listener;
		}

		@Override
		protected String buildRequest() {
			final String api;
			final Uri.Builder builder;
			// A sid equal to DEFAULT_MAX_SID, "0", means no known entry yet, so the refresh
			// endpoint is used; any other sid pages with load-more. Both send the same parameters.
			if (DEFAULT_MAX_SID.equals(mSid)) {
				api = "http://api.service.example/kuaikan/user/timeline/refresh.json";
				builder = Uri.parse(api).buildUpon();
				builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
				builder.appendQueryParameter(KEY_SRC,
						"wandoujia");
				builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
				builder.appendQueryParameter(KEY_MT, "1");
				builder.appendQueryParameter(KEY_OP, mOperator);
				builder.appendQueryParameter(KEY_LIMIT,
						String.valueOf(FRIEND_DETAIL_PER_TIME));
				builder.appendQueryParameter(KEY_UID, mClientId);
				builder.appendQueryParameter(KEY_CID, mCid);
				builder.appendQueryParameter(KEY_SID, mSid);
				builder.appendQueryParameter(KEY_READ_UID, mRUid);
			} else {
				api = "http://api.service.example/kuaikan/user/timeline/loadmore.json";
				builder = Uri.parse(api).buildUpon();
				builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
				builder.appendQueryParameter(KEY_SRC,
						"wandoujia");
				builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
				builder.appendQueryParameter(KEY_MT, "1");
				builder.appendQueryParameter(KEY_OP, mOperator);
				builder.appendQueryParameter(KEY_LIMIT,
						String.valueOf(FRIEND_DETAIL_PER_TIME));
				builder.appendQueryParameter(KEY_UID, mClientId);
				builder.appendQueryParameter(KEY_CID, mCid);
				builder.appendQueryParameter(KEY_SID, mSid);
				builder.appendQueryParameter(KEY_READ_UID, mRUid);
			}

			return builder.build().toString();
		}

		@Override
		protected ArrayList<DataViewBinder> parseResponse(String resp)
				throws JSONException {
			ArrayList<DataViewBinder> result = null;
			if (TextUtils.isEmpty(resp)) {
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				final int size = dataArray.length();
				result = new ArrayList<DataViewBinder>();
				for (int i = 0; i < size; i++) {
					result.add(new AroundItem(dataArray.optJSONObject(i)));
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<DataViewBinder> rs) {
			// The listener must be non-null; it receives null on failure.
			mListener.onChanged(rs);
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mListener.onChanged(null);
		}
	}

	/**
	 * One nearby timeline request; its load type picks the endpoint, which status it updates and
	 * where results go.
	 */
	public class AroundRequest extends ServerApiRequest<ArrayList<AroundItem>> {
		private String mLastSid = DEFAULT_MAX_SID;
		private int mAroundLoadType = AROUND_LOAD_TYPE_REFRESH_NEW;

		/**
		 * Count passed to the listeners: the page size on success, 0 on failure.
		 */
		private int mGetDataCount = 0;

		public AroundRequest(String lastSid, int aroundLoadType) {
			mLastSid = lastSid;
			mAroundLoadType = aroundLoadType;
			// Only manual load-more and manual refresh are tracked with the current time grade;
			// timed refreshes are not.
			switch (aroundLoadType) {
			case AROUND_LOAD_TYPE_LOAD_MORE:
				LorviRenAnalytics.trackEvent("nearby", 
						"load_more",
						DateUtil.getCurrentTimeGrad());
				break;
			case AROUND_LOAD_TYPE_REFRESH_NEW:
				LorviRenAnalytics.trackEvent("nearby", 
						"refresh",
						DateUtil.getCurrentTimeGrad());
				break;
			default:
				break;
			}
		}

		@Override
		protected String buildRequest() {
			final String api;

			// Load-more uses the load-more endpoint; manual and timed refresh both use the refresh
			// endpoint.
			if (isLoadMoreType()) {
				api = "http://api.service.example/kuaikan/user/timeline/loadmore.json";
			} else {
				api = "http://api.service.example/kuaikan/user/timeline/refresh.json";
			}
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_LIMIT,
					String.valueOf(AROUND_SIZE_PER_TIME));
			builder.appendQueryParameter(KEY_UID, mClientId);
			// For load-more the caller passes the oldest known id; for refresh, the newest, as
			// from getMaxSid.
			builder.appendQueryParameter(KEY_SID, mLastSid);
			return builder.build().toString();
		}

		private boolean isLoadMoreType() {
			return mAroundLoadType == AROUND_LOAD_TYPE_LOAD_MORE;
		}

		private boolean isTimeAutoRefresh() {
			return mAroundLoadType == AROUND_LOAD_TIME_REFRESH;
		}

		/**
		 * Load-more failures touch only the load-more status; both refresh types share the refresh
		 * status.
		 */
		private void processFailLoadingStatus() {
			if (isLoadMoreType()) {
				mAroundLoadMoreLoadingStatus = LoadingStatus.FAILED;
			} else {
				mAroundRefreshLoadingStatus = LoadingStatus.FAILED;
			}
		}

		@Override
		protected ArrayList<AroundItem> parseResponse(String resp)
				throws JSONException {
			ArrayList<AroundItem> result = null;
			AroundItem item = null;
			if (TextUtils.isEmpty(resp)) {
				processFailLoadingStatus();
				result = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				result = new ArrayList<AroundItem>();
				int size = 0;
				// A missing items array is treated as an empty page instead of an error.
				if (dataArray != null) {
					size = dataArray.length();
				}
				for (int i = 0; i < size; i++) {
					item = new AroundItem(dataArray.optJSONObject(i));
					// filter novel items if novel is not enabled
					if (BuildUtil.isNovelEnable()
							|| item.getContentType() != AroundItem.AROUND_ITEM_TYPE.TYPE_NOVEL) {
						result.add(item);
					}
				}
			}
			return result;
		}

		@Override
		protected void postResult(ArrayList<AroundItem> rs) {
			if (rs == null) {
				processFailLoadingStatus();
				mGetDataCount = 0;
			} else {
				if (isLoadMoreType()) {
					// Load-more pages go to the end of the shown list.
					mAroundItems.addAll(rs);
					if (rs.size() == 0) {
						mAroundLoadMoreLoadingStatus = LoadingStatus.ALL_LOADED;
					} else {
						mAroundLoadMoreLoadingStatus = LoadingStatus.IDLE;
					}
				} else {
					// Timed refresh results wait in mNewAroundItems; a manual refresh puts them
					// straight at the top of the shown list.
					if (isTimeAutoRefresh()) {
						mNewAroundItems.addAll(0, rs);
					} else {
						mAroundItems.addAll(0, rs);
					}
					// An empty refresh means nothing new; ALL_LOADED blocks manual refreshes that
					// care about it but not timed ones.
					if (rs.size() == 0) {
						mAroundRefreshLoadingStatus = LoadingStatus.ALL_LOADED;
					} else {
						mAroundRefreshLoadingStatus = LoadingStatus.IDLE;
					}
				}
				mGetDataCount = rs.size();
			}
			notifyByListener(isTimeAutoRefresh(), isLoadMoreType(),
					mGetDataCount);
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			processFailLoadingStatus();
			mGetDataCount = 0;
			notifyByListener(isTimeAutoRefresh(), isLoadMoreType(),
					mGetDataCount);
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public class : HotNovel
	//////////////////////////////////////////////////////////////////
	public class HotNovel extends ServerApiRequest<ArrayList<NovelInfo>> {
		/**
		 * Holds the context passed in, which hides the store's own mContext inside this class.
		 */
		private Context mContext;

		public HotNovel(Context context) {
			mContext = context;
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/page/data.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_TYPE, "novel");
			builder.appendQueryParameter(KEY_LIST_TYPE, "kk_top");
			// Pages continue from mHotNovelInfos.size(); the limit is the shared 20-item hot page
			// size.
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mHotNovelInfos.size());
			builder.appendQueryParameter(KEY_LIMIT, ""
					+ RECOMMEND_VIDEO_SIZE_PER_TIME);
			builder.appendQueryParameter(KEY_UID, mClientId);

			return builder.build().toString();

		}

		@Override
		protected ArrayList<NovelInfo> parseResponse(String resp)
				throws JSONException {
			ArrayList<NovelInfo> infos;
			NovelInfo info = null;
			if (TextUtils.isEmpty(resp)) {
				LogUtil.i(TAG,
						"[ApkStore][HotVideo][parseResponse] resp is null !");
				infos = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray array = objectData.optJSONArray("items");
				final int size = array.length();
				infos = new ArrayList<NovelInfo>();
				for (int i = 0; i < size; i++) {
					info = new NovelInfo(array.optJSONObject(i));
					infos.add(info);
				}
			}
			return infos;
		}

		@Override
		protected void postResult(ArrayList<NovelInfo> rs) {
			if (rs == null) {
				mHotNovelLoadingStatus = LoadingStatus.FAILED;
			} else {
				if (rs.size() == 0) {
					mHotNovelLoadingStatus = LoadingStatus.ALL_LOADED;
				} else {
					mHotNovelLoadingStatus = LoadingStatus.IDLE;
				}
				mHotNovelInfos.addAll(rs);
			}
			if (mHotNovelListener != null) {
				HotListChangedListener mHotNovel = mHotNovelListener.get();
				if (mHotNovel != null) {
					mHotNovel.onChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mHotNovelLoadingStatus = LoadingStatus.FAILED;
			if (mHotNovelListener != null) {
				HotListChangedListener mHotNovel = mHotNovelListener.get();
				if (mHotNovel != null) {
					mHotNovel.onChanged();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public class : HotVideo
	//////////////////////////////////////////////////////////////////
	public class HotVideo extends ServerApiRequest<ArrayList<VideoInfo>> {
		/**
		 * Holds the context passed in; the inner field hides the store's mContext.
		 */
		private Context mContext;

		public HotVideo(Context context) {
			mContext = context;
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/page/data.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_LIST_TYPE, "kk_top");
			// Offset is the number of hot videos already held, read on the worker thread at run
			// time.
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mHotVideoInfos.size());
			builder.appendQueryParameter(KEY_LIMIT, ""
					+ RECOMMEND_VIDEO_SIZE_PER_TIME);
			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<VideoInfo> parseResponse(String resp)
				throws JSONException {
			ArrayList<VideoInfo> infos;
			VideoInfo info = null;
			if (TextUtils.isEmpty(resp)) {
				LogUtil.i(TAG,
						"[ApkStore][HotVideo][parseResponse] resp is null !");
				infos = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray array = objectData.optJSONArray("items");
				final int size = array.length();
				infos = new ArrayList<VideoInfo>();
				for (int i = 0; i < size; i++) {
					info = new VideoInfo(array.optJSONObject(i));
					infos.add(info);
				}
			}
			return infos;
		}

		@Override
		protected void postResult(ArrayList<VideoInfo> rs) {
			if (rs == null) {
				mHotVideoLoadingStatus = LoadingStatus.FAILED;
			} else {
				if (rs.size() == 0) {
					mHotVideoLoadingStatus = LoadingStatus.ALL_LOADED;
				} else {
					mHotVideoLoadingStatus = LoadingStatus.IDLE;
				}
				mHotVideoInfos.addAll(rs);
			}
			if (mHotVideoListener != null) {
				HotListChangedListener mHotVideo = mHotVideoListener.get();
				if (mHotVideo != null) {
					mHotVideo.onChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mHotVideoLoadingStatus = LoadingStatus.FAILED;
			if (mHotVideoListener != null) {
				HotListChangedListener mHotVideo = mHotVideoListener.get();
				if (mHotVideo != null) {
					mHotVideo.onChanged();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public calss : RecommendTodayNovel
	//////////////////////////////////////////////////////////////////
	public class RecommendTodayNovel extends
			ServerApiRequest<ArrayList<NovelCategory>> {
		/**
		 * Holds the context passed in, hiding the store's mContext inside this class.
		 */
		private Context mContext;

		public RecommendTodayNovel(Context context) {
			mContext = context;
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/home/list.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			// Offset is the number of categories already held; with one successful page the list
			// stops paging, so this is 0 in practice after a reset.
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mRecommendTodayNovel.size());
			builder.appendQueryParameter(KEY_LIMIT, "" + PAGE_NUMBER);
			builder.appendQueryParameter(KEY_TYPE, "novel");

			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<NovelCategory> parseResponse(String resp)
				throws JSONException {
			ArrayList<NovelCategory> categories;
			if (TextUtils.isEmpty(resp)) {
				LogUtil.i(TAG,
						"[ApkStore][RecommendTodayVideo][parseResponse] resp is null !");
				categories = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				categories = new ArrayList<NovelCategory>();
				final int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					categories
							.add(new NovelCategory(dataArray.optJSONObject(i)));
				}
			}
			return categories;
		}

		@Override
		protected void postResult(ArrayList<NovelCategory> rs) {
			if (rs == null) {
				mRecommendTodayNovelLoadingStatus = LoadingStatus.FAILED;
			} else {
				mRecommendTodayNovelLoadingStatus = LoadingStatus.ALL_LOADED;
				mRecommendTodayNovel.addAll(rs);
			}
			if (mRecommendTodayNovelListener != null) {
				RecommendTodayChangedListener mRecommendTodayNovel = mRecommendTodayNovelListener
						.get();
				if (mRecommendTodayNovel != null) {
					mRecommendTodayNovel.onChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mRecommendTodayNovelLoadingStatus = LoadingStatus.FAILED;
			if (mRecommendTodayNovelListener != null) {
				RecommendTodayChangedListener mRecommendTodayNovel = mRecommendTodayNovelListener
						.get();
				if (mRecommendTodayNovel != null) {
					mRecommendTodayNovel.onChanged();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// Public calss : RecommendTodayVideo
	//////////////////////////////////////////////////////////////////
	public class RecommendTodayVideo extends
			ServerApiRequest<ArrayList<VideoCategory>> {
		/**
		 * Holds the context passed in, hiding the store's mContext inside this class.
		 */
		private Context mContext;

		public RecommendTodayVideo(Context context) {
			mContext = context;
		}

		@Override
		protected String buildRequest() {
			final String api = "http://api.service.example/kuaikan/home/list.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mRecommendTodayVideo.size());
			builder.appendQueryParameter(KEY_LIMIT, "" + PAGE_NUMBER);
			builder.appendQueryParameter(KEY_TYPE, "video");

			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<VideoCategory> parseResponse(String resp)
				throws JSONException {
			ArrayList<VideoCategory> categories;
			if (TextUtils.isEmpty(resp)) {
				LogUtil.i(TAG,
						"[ApkStore][RecommendTodayVideo][parseResponse] resp is null !");
				categories = null;
			} else {
				final JSONObject object = new JSONObject(resp);
				final JSONObject objectData = requireData(object);
				final JSONArray dataArray = objectData.optJSONArray("items");
				categories = new ArrayList<VideoCategory>();
				final int size = dataArray.length();
				for (int i = 0; i < size; i++) {
					categories
							.add(new VideoCategory(dataArray.optJSONObject(i)));
				}
			}
			return categories;
		}

		@Override
		protected void postResult(ArrayList<VideoCategory> rs) {
			if (rs == null) {
				mRecommendTodayVideoLoadingStatus = LoadingStatus.FAILED;
			} else {
				if (rs.size() == 0) {
					mRecommendTodayVideoLoadingStatus = LoadingStatus.ALL_LOADED;
				} else {
					mRecommendTodayVideoLoadingStatus = LoadingStatus.IDLE;
				}
				ArrayList<VideoCategory> effectiveValue = new ArrayList<VideoCategory>();
				for (VideoCategory videoCategory : rs) {
					// Empty categories are dropped so the screen never shows a heading without
					// items.
					if (!videoCategory.isEmpty()) {
						effectiveValue.add(videoCategory);
					}
				}
				mRecommendTodayVideo.addAll(effectiveValue);
			}
			if (mRecommendTodayVideoListener != null) {
				RecommendTodayChangedListener mRecommendTodayVideo = mRecommendTodayVideoListener
						.get();
				if (mRecommendTodayVideo != null) {
					mRecommendTodayVideo.onChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mRecommendTodayVideoLoadingStatus = LoadingStatus.FAILED;
			if (mRecommendTodayVideoListener != null) {
				RecommendTodayChangedListener mRecommendTodayVideo = mRecommendTodayVideoListener
						.get();
				if (mRecommendTodayVideo != null) {
					mRecommendTodayVideo.onChanged();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	// Private helper class : RecommendVideos
	//////////////////////////////////////////////////////////////////
	private class RecommendVideos extends ServerApiRequest<ArrayList<VideoInfo>> {
		/**
		 * Loads one page of videos for a VideoCategory, either a subject or an ordinary category,
		 * and appends it under the composed key.
		 */
		private VideoCategory mVideoCategory;
		private String mVideoType;

		/**
		 * The composed key, e.g. "subject7" for subject id 7, must match the one used by
		 * fetchRecommendVideos, the listener map and the status map.
		 */
		private RecommendVideos(VideoCategory videoCategory) {
			mVideoCategory = videoCategory;
			final String keyHead = mVideoCategory.isSubject() ? KEY_SUBJECT
					: KEY_CATEGORY;
			mVideoType = keyHead + mVideoCategory.getId();
		}

		@Override
		protected String buildRequest() {
			String requestUrl = "";
			// A null category gives an empty URL, which fails in run before any network call.
			if (mVideoCategory == null) {
				return requestUrl;
			}
			final String api;
			// Subjects and categories use different endpoints and different id parameter names,
			// subject_id versus category_id.
			if (mVideoCategory.isSubject()) {
				api = "http://api.service.example/kuaikan/subject/details.json";
			} else {
				api = "http://api.service.example/kuaikan/page/category/content_category.json";
			}
			final String key_category;
			if (mVideoCategory.isSubject()) {
				key_category = KEY_SUBJECT_ID;
			} else {
				key_category = KEY_CATEGORY_ID;
			}
			final ArrayList<VideoInfo> videoList = mRecommendVideoInfos.get(mVideoType);
			
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			
			// The offset is the number of videos already cached under the key, or 0 when the list
			// has not been created yet.
			builder.appendQueryParameter(KEY_START_INDEX, 
						(videoList == null ? 0 : videoList.size()) + "");
			
			builder.appendQueryParameter(KEY_LIMIT, SIZE_PER_TIME + "");
			builder.appendQueryParameter(key_category, mVideoCategory.getId()
					+ "");
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_UID, mClientId);
			requestUrl = builder.build().toString();

			return requestUrl;
		}

		@Override
		protected ArrayList<VideoInfo> parseResponse(String resp)
				throws JSONException {
			ArrayList<VideoInfo> videoInfos = null;
			VideoInfo videoInfo = null;

			if (TextUtils.isEmpty(resp)) {
				videoInfos = null;
			} else {
				final JSONObject jsonObject = new JSONObject(resp);
				final JSONObject jsonObjectData = requireData(jsonObject);
				final JSONArray dataArray = jsonObjectData.optJSONArray("items");
				// The page-level title and description are copied onto every video so items can
				// show which subject they came from.
				final String title = jsonObjectData.optString("title");
				final String description = jsonObjectData
						.optString("description");
				final int size = dataArray.length();
				videoInfos = new ArrayList<VideoInfo>();
				for (int i = 0; i < size; i++) {
					videoInfo = new VideoInfo(dataArray.optJSONObject(i));
					videoInfo.setSubjectTitle(title);
					videoInfo
							.setSubjectDesc(description == null ? "" : description);
					videoInfos.add(videoInfo);
				}
			}

			return videoInfos;
		}

		@Override
		protected void postResult(ArrayList<VideoInfo> rs) {
			if (rs == null) {
				mRecommendVideoLoadingStatus.put(mVideoType,
						LoadingStatus.FAILED);
			} else {
				ArrayList<VideoInfo> cachedData = mRecommendVideoInfos
						.get(mVideoType);
				if (cachedData == null) {
					cachedData = new ArrayList<VideoInfo>();
					mRecommendVideoInfos.put(mVideoType, cachedData);
				}
				cachedData.addAll(rs);
				if (rs.size() == 0) {
					mRecommendVideoLoadingStatus.put(mVideoType,
							LoadingStatus.ALL_LOADED);
				} else {
					mRecommendVideoLoadingStatus.put(mVideoType,
							LoadingStatus.IDLE);
				}
			}
			// The listener is looked up by the same composed key and is told on success and on
			// failure.
			final WeakReference<VideoAppChangedListener> shortListener = mRecommendVideoListeners
					.get(mVideoType);
			if (shortListener != null) {
				final VideoAppChangedListener mVideoAppChanged = shortListener
						.get();
				if (mVideoAppChanged != null) {
					mVideoAppChanged.onAppChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mRecommendVideoLoadingStatus.put(mVideoType, LoadingStatus.FAILED);
			final WeakReference<VideoAppChangedListener> shortListener = mRecommendVideoListeners
					.get(mVideoType);

			if (shortListener != null) {
				final VideoAppChangedListener mVideoAppChanged = shortListener
						.get();
				if (mVideoAppChanged != null) {
					mVideoAppChanged.onAppChanged();
				}
			}
		}

	}

	//////////////////////////////////////////////////////////////////
	// Private helper class : RecommendNovels
	//////////////////////////////////////////////////////////////////
	private class RecommendNovels extends
			ServerApiRequest<ArrayList<NovelInfo>> {
		/**
		 * Composed key for this category, such as "category5", shared with the status, list and
		 * listener maps.
		 */
		private String mNovelType;
		private NovelCategory mNovelCategory;

		private RecommendNovels(NovelCategory novelCategory) {
			mNovelCategory = novelCategory;
			final String keyHead = mNovelCategory.isSubject() ? KEY_SUBJECT
					: KEY_CATEGORY;
			mNovelType = keyHead + mNovelCategory.getId();
		}

		@Override
		protected String buildRequest() {
			final String api;
			if (mNovelCategory.isSubject()) {
				api = "http://api.service.example/kuaikan/subject/details.json";
			} else {
				api = "http://api.service.example/kuaikan/page/data.json";
			}
			final String key_category;
			if (mNovelCategory.isSubject()) {
				key_category = KEY_SUBJECT_ID;
			} else {
				key_category = KEY_CATEGORY_ID;
			}
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			// Expects the list for this key to exist already, as created by getRecommendNovels;
			// the offset is its current size.
			builder.appendQueryParameter(KEY_START_INDEX, ""
					+ mRecommendNovelInfos.get(mNovelType).size());
			builder.appendQueryParameter(KEY_LIMIT, "" + SIZE_PER_TIME);
			builder.appendQueryParameter(key_category, mNovelCategory.getId());
			builder.appendQueryParameter(KEY_TYPE, "novel");
			// The category id is sent twice, under the category key and as the list type.
			builder.appendQueryParameter(KEY_LIST_TYPE, mNovelCategory.getId());
			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<NovelInfo> parseResponse(String resp)
				throws JSONException {
			ArrayList<NovelInfo> novelInfos;
			NovelInfo novelInfo = null;

			if (TextUtils.isEmpty(resp)) {
				novelInfos = null;
			} else {
				final JSONObject jsonObject = new JSONObject(resp);
				final JSONObject jsonObjectData = requireData(jsonObject);
				final JSONArray dataArray = jsonObjectData.optJSONArray("items");
				final int size = dataArray.length();
				novelInfos = new ArrayList<NovelInfo>();
				for (int i = 0; i < size; i++) {
					novelInfo = new NovelInfo(dataArray.optJSONObject(i));
					novelInfos.add(novelInfo);
				}
			}

			return novelInfos;
		}

		@Override
		protected void postResult(ArrayList<NovelInfo> rs) {
			if (rs == null) {
				mRecommendNovelLoadingStatus.put(mNovelType,
						LoadingStatus.FAILED);
			} else {
				ArrayList<NovelInfo> mCachedData = mRecommendNovelInfos
						.get(mNovelType);
				if (mCachedData == null) {
					mCachedData = new ArrayList<NovelInfo>();
				}
				mCachedData.addAll(rs);
				mRecommendNovelInfos.put(mNovelType, mCachedData);
				if (rs.size() == 0) {
					mRecommendNovelLoadingStatus.put(mNovelType,
							LoadingStatus.ALL_LOADED);
				} else {
					mRecommendNovelLoadingStatus.put(mNovelType,
							LoadingStatus.IDLE);
				}
			}
			final WeakReference<NovelAppChangedListener> shortListener = mRecommendNovelListeners
					.get(mNovelType);
			if (shortListener != null) {
				final NovelAppChangedListener mNovelAppChanged = shortListener
						.get();
				if (mNovelAppChanged != null) {
					mNovelAppChanged.onAppChanged();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			// Failure marks the key FAILED, which lets the next fetch retry the same offset.
			mRecommendNovelLoadingStatus.put(mNovelType, LoadingStatus.FAILED);
			final WeakReference<NovelAppChangedListener> shortListener = mRecommendNovelListeners
					.get(mNovelType);
			if (shortListener != null) {
				final NovelAppChangedListener mNovelAppChanged = shortListener
						.get();
				if (mNovelAppChanged != null) {
					mNovelAppChanged.onAppChanged();
				}
			}
		}
	}

	/**
	 * Receives the parsed source info, or an error call when the request failed or its listener is
	 * gone.
	 */
	public interface VideoSourceInfoListener {
		public void onVideoSourceInfoSuccess(VideoSourceInfo videoSourceInfo);
		public void onVideoSourceInfoError();
	}

	/**
	 * Receives the first video from the detail answer, or an error call on any failure.
	 */
	public interface VideoDetailListener {
		public void onVideoDetailSuccess(VideoInfo videoInfo);
		public void onVideoDetailError();
	}

	/**
	 * Fetches the playable sources for one content id and passes the data object to
	 * VideoSourceInfo with the id and video type.
	 */
	private class VideoSourceInfoRequest extends ServerApiRequest<VideoSourceInfo> {
		private String mContentId;
		private VideoType mVideoType;
		private WeakReference<VideoSourceInfoListener> mListenerRef;

		private VideoSourceInfoRequest(String contentId, VideoType videoType, VideoSourceInfoListener videoSourceInfoListener) {
			mContentId = contentId;
			mVideoType = videoType;
			mListenerRef = new WeakReference<VideoSourceInfoListener>(videoSourceInfoListener);
		}

		@Override
		protected String buildRequest() {
			String api = "http://api.service.example/kuaikan/page/content_chapters2.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_CONTENT_ID, mContentId);
			return builder.build().toString();
		}

		@Override
		protected VideoSourceInfo parseResponse(String resp) throws JSONException {
			// A missing data object is raised as a JSONException so the listener's error callback
			// runs.
			final JSONObject dataJsonObject = new JSONObject(resp).optJSONObject("data");
			if (dataJsonObject == null) {
				throw new JSONException("missing data attribute");
			}
			return new VideoSourceInfo(dataJsonObject, mContentId, mVideoType);
		}

		@Override
		protected void postResult(VideoSourceInfo videoSourceInfo) {
			VideoSourceInfoListener videoSourceInfoListener = mListenerRef.get();
			if (videoSourceInfoListener != null) {
				videoSourceInfoListener.onVideoSourceInfoSuccess(videoSourceInfo);
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			LogUtil.w(TAG, "VideoSourceInfoRequest, error: " + e + "isTimeout: " + isTimeout);
			VideoSourceInfoListener videoSourceInfoListener = mListenerRef.get();
			if (videoSourceInfoListener != null) {
				videoSourceInfoListener.onVideoSourceInfoError();
			}
		}
	}

	/**
	 * Fetches one video's details; the answer must say result 0 and carry at least one item.
	 */
	private class VideoDetailRequest extends ServerApiRequest<VideoInfo> {
		private String mContentId;
		private WeakReference<VideoDetailListener> mListenerRef;

		private VideoDetailRequest(String contentId, VideoDetailListener videoDetailListener) {
			mContentId = contentId;
			mListenerRef = new WeakReference<VideoDetailListener>(videoDetailListener);
		}

		@Override
		protected String buildRequest() {
			String api = "http://api.service.example/kuaikan/page/content_detail.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_UID, mClientId);
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_CONTENT_ID, mContentId);
			return builder.build().toString();
		}

		@Override
		protected VideoInfo parseResponse(String resp) throws JSONException {
			JSONObject jsonObject = new JSONObject(resp);
			// A missing result field reads as -1 and is treated as a failure like any non-zero
			// result.
			int result = jsonObject.optInt("result", -1);
			if (result != 0) {
				throw new JSONException("result is not zero: " + result);
			}
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject == null) {
				throw new JSONException("cannot find attr: " + "data");
			}

			JSONArray dataArray = dataObject.optJSONArray("items");
			if (dataArray == null) {
				throw new JSONException("cannot find attr: " + "items");
			}

			if (dataArray.length() < 1) {
				throw new JSONException("item is empty");
			}

			// Only the first item is used; extra items are ignored.
			return new VideoInfo(dataArray.getJSONObject(0));
		}

		@Override
		protected void postResult(VideoInfo videoInfo) {
			VideoDetailListener videoDetailListener = mListenerRef.get();
			if (videoDetailListener != null) {
				videoDetailListener.onVideoDetailSuccess(videoInfo);
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			LogUtil.d(TAG, "VideoDetailRequest, e: " + e + ", isTimeout: " + isTimeout);
			VideoDetailListener videoDetailListener = mListenerRef.get();
			if (videoDetailListener != null) {
				videoDetailListener.onVideoDetailError();
			}
		}

	}

	/**
	 * Called for every registered subject listener when a page of subjects loads or fails.
	 */
	public interface SubjectChangedLisener {
		public void onSubjectChanged();
	}

	/**
	 * Specialises OnNewItemListener for subjects, so onNewItem receives a VideoCategory.
	 */
	public interface OnNewSubjectListener extends
			OnNewItemListener<VideoCategory> {

	}

	/**
	 * onSuccess follows a posted result and onFail follows an error.
	 */
	public interface ChannelListListener {
		public void onSuccess();
		public void onFail();
	}
	
	/* --------------------------------专题------------------------------------------------------- */

	private class OtherSubjects extends ServerApiRequest<ArrayList<VideoCategory>> {

		/**
		 * Loads one page of up to 20 subjects, appends them to mSubjectInfos and checks the first
		 * few for a subject not seen before.
		 */
		@Override
		protected String buildRequest() {
			String api = "http://api.service.example/kuaikan/subject/list.json";
			final Uri.Builder builder = Uri.parse(api).buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			// Offset is the number of subjects already held; resetSubjects brings it back to 0.
			builder.appendQueryParameter(KEY_START_INDEX,
					"" + mSubjectInfos.size());
			// once load twenty items.
			builder.appendQueryParameter(KEY_LIMIT, "20");
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_UID, mClientId);

			final String request_url = builder.build().toString();
			LogUtil.d(TAG, request_url);
			return request_url;
		}

		@Override
		protected ArrayList<VideoCategory> parseResponse(String resp)
				throws JSONException {
			final JSONObject jsonObject = new JSONObject(resp);
			final JSONObject dataObject = requireData(jsonObject);

			final JSONArray array = dataObject.optJSONArray("items");
			VideoCategory videoInfoCategory = null;
			ArrayList<VideoCategory> videoInfos = new ArrayList<VideoCategory>();
			// getJSONObject throws on a non-object entry, so one bad entry fails the whole page.
			for (int pos = 0; pos < array.length(); pos++) {
				videoInfoCategory = new VideoCategory(array.getJSONObject(pos));
				videoInfos.add(videoInfoCategory);
			}

			return videoInfos;
		}

		@Override
		protected void postResult(ArrayList<VideoCategory> rs) {
			if (rs == null) {
				mSubjectLoadingStatus = LoadingStatus.FAILED;
			} else {
				// The size before appending decides whether to check for a new subject: 0 for the
				// first page, so the check runs; 20 after one page, so it does not.
				int sizeOrg = mSubjectInfos.size();
				mSubjectInfos.addAll(rs);
				if (sizeOrg <= NEW_SUBJECT_CHECK_COUNT) {
					VideoCategory newSubject = checkNewSubject(mSubjectInfos);
					if (newSubject != null) {
						notifyNewSubject(newSubject);
					}
				}
			}

			// An empty page marks the list fully loaded; any other page leaves it IDLE for the
			// next fetch.
			if (rs.size() == 0) {
				mSubjectLoadingStatus = LoadingStatus.ALL_LOADED;
			} else {
				mSubjectLoadingStatus = LoadingStatus.IDLE;
			}

			// Every live subject listener is told, whichever page arrived.
			for (WeakReference<SubjectChangedLisener> ref : mSubjectListeners) {
				if (ref != null) {
					SubjectChangedLisener mRef = ref.get();
					if (mRef != null) {
						mRef.onSubjectChanged();
					}
				}
			}

		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mSubjectLoadingStatus = LoadingStatus.FAILED;
			for (WeakReference<SubjectChangedLisener> ref : mSubjectListeners) {
				if (ref != null) {
					SubjectChangedLisener mRef = ref.get();
					if (mRef != null) {
						mRef.onSubjectChanged();
					}
				}
			}
		}

		/**
		 * Compares the ids of the first three subjects with the saved id list and returns the
		 * first one not saved, after storing its id as the new subject id.
		 */
		private VideoCategory checkNewSubject(
				ArrayList<VideoCategory> mSubjects) {
			ArrayList<String> oldSubjectId = loadSubjectId();
			VideoCategory category = null;
			String id = null;
			int subjectSize = mSubjects.size();
			// Example: saved ids "11_12_13" and first subjects 14, 11, 12 give 14 as new; if all
			// three are saved, null is returned and nothing is stored.
			for (int i = 0; i < NEW_SUBJECT_CHECK_COUNT && i < subjectSize; i++) {
				category = mSubjects.get(i);
				id = category.getId();
				if (!oldSubjectId.contains(id)) {
					setNewSubjectId(id);
					return category;
				}
			}
			return null;
		}
	}

	/**
	 * 获取其他专题， 如主题等专题
	 */
	public void fetchSubjects() {
		// Guarded like the other lists; once ALL_LOADED it stays stopped until resetSubjects.
		if (canStartWithStatus(getSubjectLoadingStatus())) {
			OtherSubjects request = new OtherSubjects();
			request.start();
			mSubjectLoadingStatus = LoadingStatus.LOADING;
		}
	}

	public LoadingStatus getSubjectLoadingStatus() {
		return mSubjectLoadingStatus;
	}

	/**
	 * Clears the list and status but keeps the listeners and the saved ids in preferences.
	 */
	public void resetSubjects() {
		if (mSubjectInfos != null) {
			mSubjectInfos.clear();
		}
		mSubjectLoadingStatus = LoadingStatus.IDLE;
	}

	/**
	 * Listeners are added as weak references and never removed; duplicates are not checked.
	 */
	public void addSubjectListener(SubjectChangedLisener listener) {
		if (listener != null) {
			mSubjectListeners.add(new WeakReference<ApkStore.SubjectChangedLisener>(listener));
		}
	}

	public ArrayList<VideoCategory> getSubjectInfos() {
		if (mSubjectInfos == null) {
			mSubjectInfos = new ArrayList<VideoCategory>();
		}
		return mSubjectInfos;
	}

	/**
	 * Held strongly; pair with removeNewSubjectListener to avoid keeping a screen alive.
	 */
	public void addNewSubjectListener(OnNewSubjectListener listener) {
		if (listener != null) {
			mNewSubjectListeners.add(listener);
		}
	}

	public void removeNewSubjectListener(OnNewSubjectListener listener) {
		if (listener != null) {
			mNewSubjectListeners.remove(listener);
		}
	}

	public String getNewSubjectId(String id) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PRE_APK_STORE, Context.MODE_PRIVATE);
		// Returns the stored newest subject id, or an empty string when none is stored.
		return preferences.getString(KEY_NEW_SUBJECT_ID, "");
	}

	public void setNewSubjectId(String id) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PRE_APK_STORE, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, which here is the main thread.
		preferences.edit().putString(KEY_NEW_SUBJECT_ID, id).commit();
	}

	public void removeNewSubjectId() {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PRE_APK_STORE, Context.MODE_PRIVATE);
		// The new-subject mark is removed before listeners are told, so they see it already gone.
		preferences.edit().remove(KEY_NEW_SUBJECT_ID).commit();

		// saveSubject runs once for each registered listener, storing the same current ids each
		// time; with no listeners the saved ids stay as they were.
		for (OnNewSubjectListener listener : mNewSubjectListeners) {
			listener.onChecked();
			saveSubject(mSubjectInfos);
		}
	}

	/**
	 * Called on the main thread from OtherSubjects.postResult; each listener gets the same
	 * category object.
	 */
	public void notifyNewSubject(VideoCategory info) {
		LogUtil.d(TAG, "notifyNewSubject subject id: " + info.getId());
		for (OnNewSubjectListener listener : mNewSubjectListeners) {
			listener.onNewItem(info);
		}
	}

	public void saveSubject(ArrayList<VideoCategory> subjects) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				PRE_APK_STORE, Context.MODE_PRIVATE);
		// Joins ids with "_" and no leading separator: ids 11, 12 and 13 give "11_12_13", which
		// loadSubjectId splits back.
		String idString = "";
		for (VideoCategory subject : subjects) {
			if (!TextUtils.isEmpty(idString)) {
				idString += "_";
			}
			idString += subject.getId();
		}
		LogUtil.d(TAG, "saveNewSubject " + idString);
		preferences.edit().putString(KEY_SUBJECT_ID, idString).commit();
	}

	public ArrayList<String> loadSubjectId() {
		String subjectIds = mContext.getSharedPreferences(PRE_APK_STORE,
				Context.MODE_PRIVATE).getString(KEY_SUBJECT_ID, "");
		// Splits the saved string on "_" into a fresh list; an id that itself contains "_" would
		// come back as two entries.
		String[] ids = subjectIds.split("_");
		ArrayList<String> idList = new ArrayList<String>();
		for (String id : ids) {
			idList.add(id);
		}
		LogUtil.d(TAG, "loadSubjectId " + idList);
		return idList;
	}

	/**
	 * Fetches a page of hot search keywords and hands their titles to the listener, updating
	 * mSearchHotKeywordsLoadingStatus.
	 */
	private class SearchHotWordsRequest extends
			ServerApiRequest<ArrayList<String>> {
		private int mStartIndex;
		private SearchHotKeywordsListener mListener;

		public SearchHotWordsRequest(int startIndex,
		                             SearchHotKeywordsListener listener) {
			mStartIndex = startIndex;
			mListener = listener;
		}

		@Override
		protected String buildRequest() {
			final Uri.Builder builder = Uri
					.parse("http://api.service.example/kuaikan/page/hotwords.json").buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_START_INDEX, "" + mStartIndex);
			// The limit is the count read from resources when the store was built.
			builder.appendQueryParameter(KEY_LIMIT, ""
					+ sDefaultKeywordsFetchCount);
			builder.appendQueryParameter(KEY_TYPE, "video");
			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<String> parseResponse(String resp)
				throws JSONException {
			ArrayList<String> keywords = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(resp);
			// Missing data or items give an empty list instead of an error, so the listener always
			// gets a list on success.
			JSONObject dataObject = jsonObject.optJSONObject("data");
			JSONArray array = null;
			if (dataObject != null) {
				array = dataObject.optJSONArray("items");
			}

			if (array != null) {
				final int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject object = array.optJSONObject(i);
					// A null item entry would not be skipped here; present items give their title,
					// or an empty string when it is missing.
					String keyword = object.optString("title");
					keywords.add(keyword);
				}
			}

			return keywords;
		}

		@Override
		protected void postResult(ArrayList<String> rs) {
			mSearchHotKeywordsLoadingStatus = LoadingStatus.IDLE;
			if (mListener != null) {
				mListener.onKeywordsLoaded(rs);
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			// The listener gets null on failure, an empty or full list otherwise.
			mSearchHotKeywordsLoadingStatus = LoadingStatus.FAILED;
			if (mListener != null) {
				mListener.onKeywordsLoaded(null);
			}
		}
	}

	public interface SearchHotKeywordsListener {

		void onKeywordsLoaded(List<String> keywords);

	}

	/**
	 * 获取热门搜索词接口
	 * @param startIndex
	 */
	public void fetchSearchHotKeywords(int startIndex,
	                                   SearchHotKeywordsListener listener) {
		// The status is set to LOADING before start, so a second call during the request is
		// refused.
		if (canStartWithStatus(mSearchHotKeywordsLoadingStatus)) {
			mSearchHotKeywordsLoadingStatus = LoadingStatus.LOADING;
			SearchHotWordsRequest request = new SearchHotWordsRequest(
					startIndex, listener);
			request.start();
		} else {
			LogUtil.d(TAG, "I'm working hard. Don't push me!");
		}
	}

	/**
	 * onCancel is called when a queued request is replaced by a newer query before it ran.
	 */
	public interface SearchRecommendListener {

		public void onSuccess(SearchAutomaticItem item);

		public void onFail();
		
		public void onCancel();

	}

	private class SearchRecommendRequest extends
			ServerApiRequest<SearchAutomaticItem> {

		private String mQueryString;
		private SearchAutomaticItem mInfo;
		/**
		 * Caller-supplied creation time; it hides the base class's start time, which the base
		 * still uses for its own timing.
		 */
		private long mStartTime;

		public SearchRecommendRequest(String queryString,
		                              SearchAutomaticItem info, long startTime) {
			mQueryString = queryString;
			mInfo = info;
			mStartTime = startTime;
		}

		@Override
		protected String buildRequest() {
			// Set here on the worker when the request actually runs, so fetchSearchRecommend can
			// tell queued (WAITING) from running (LOADING).
			mSearchRecommendLoadingStatus = LoadingStatus.LOADING;
			final Uri.Builder builder = Uri
					.parse("http://api.service.example/search/ac").buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_START_INDEX, "0");
			builder.appendQueryParameter(KEY_LIMIT, ""
					+ DEFAULT_SEARCH_AUTO_COMPLETE_SIZE);
			builder.appendQueryParameter(KEY_TYPE_SHORT, "video");
			builder.appendQueryParameter(KEY_QUERY_STRING, mQueryString);
			builder.appendQueryParameter(KEY_UID, mClientId);

			return builder.build().toString();
		}

		@Override
		protected SearchAutomaticItem parseResponse(String resp)
				throws JSONException {
			final JSONObject object = new JSONObject(resp);

			final SearchAutomaticItem item = new SearchAutomaticItem(object);

			// The search history matches for the query are copied into the item and removed from
			// the suggestions, so each word appears only once.
			LinkedHashSet<String> historySearchMatched = SearchHistoryDB.get(
					mContext).fetchMatchedSearchHistory(mQueryString);
			// Start and end times let the caller measure the round trip; mStartTime is the time
			// given to the constructor.
			item.mStartTime = mStartTime;
			item.mEndingTime = System.currentTimeMillis();
			// duplicate item from history to start
			item.mMatchedHistory.clear();
			item.mMatchedHistory.addAll(historySearchMatched);

			// Suggestions equal to a history match, ignoring case, are removed from the item's
			// keyword list.
			removeDuplicateSuggestionWord(item.mMatchedKeywords,
					historySearchMatched);

			return item;
		}

		/**
		 * Used when a cached item exists: it refreshes the cached item's history matches and times
		 * in place and returns the same object.
		 */
		@Override
		public SearchAutomaticItem parseCache() {
			LinkedHashSet<String> historySearchMatched = SearchHistoryDB.get(
					mContext).fetchMatchedSearchHistory(mQueryString);
			mInfo.mStartTime = mStartTime;
			mInfo.mEndingTime = System.currentTimeMillis();
			// duplicate item from history to start
			mInfo.mMatchedHistory.clear();
			mInfo.mMatchedHistory.addAll(historySearchMatched);

			removeDuplicateSuggestionWord(mInfo.mMatchedKeywords,
					historySearchMatched);

			return mInfo;
		}

		@Override
		public boolean shouldRequestNetwork() {
			return mInfo == null;
		}

		@Override
		protected void postResult(SearchAutomaticItem rs) {
			if (mSearchRecommendListener != null) {
				SearchRecommendListener mSearchRecommend = mSearchRecommendListener
						.get();
				if (mSearchRecommend != null) {
					mSearchRecommend.onSuccess(rs);
				}
			}
			mSearchRecommendLoadingStatus = LoadingStatus.IDLE;
		}

		/**
		 * Removes suggestions that match any history entry ignoring case. Example: history
		 * {"Hero"} and suggestions ["hero", "heroes"] leave ["heroes"]. Null or empty inputs
		 * change nothing.
		 */
		private void removeDuplicateSuggestionWord(List<String> suggestKeywords,
				Set<String> historySearchMatched) {
			if (suggestKeywords == null || historySearchMatched == null
					|| historySearchMatched.isEmpty()) {
				return;
			}

			// drop suggestions that already appear in the matched history
			Iterator<String> suggestIterator = suggestKeywords.iterator();
			String keyword = null;
			String tmpKeyword = null;
			while (suggestIterator.hasNext()) {
				keyword = suggestIterator.next();
				Iterator<String> historyIterator = historySearchMatched
						.iterator();
				while (historyIterator.hasNext()) {
					tmpKeyword = historyIterator.next();
					if (keyword.equalsIgnoreCase(tmpKeyword)) {
						// Removing through the iterator keeps the walk valid; break moves on to
						// the next suggestion after the first match.
						suggestIterator.remove();
						break;
					}
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			if (mSearchRecommendListener != null) {
				SearchRecommendListener mSearchRecommend = mSearchRecommendListener
						.get();
				if (mSearchRecommend != null) {
					mSearchRecommend.onFail();
				}
			}
			// FAILED lets the next query start straight away.
			mSearchRecommendLoadingStatus = LoadingStatus.FAILED;
		}

	}

	/**
	 * Looks the query up in the LRU cache and passes the hit, or null, on to the request.
	 */
	public void getSearchRecommend(String queryString) {
		if (mSearchRecommendLruCache == null) {
			mSearchRecommendLruCache = new SearchRecommendLruCache(
					MAX_SEARCH_AUTO_COMPLETE_SIZE);
		}
		SearchAutomaticItem info = mSearchRecommendLruCache.get(queryString);
		fetchSearchRecommend(queryString, info);
	}

	/**
	 * 搜索建议接口
	 * @param queryString
	 * @param info
	 */
	public void fetchSearchRecommend(String queryString, SearchAutomaticItem info) {
		// Requests may start from IDLE, FAILED or WAITING; while one is LOADING new queries are
		// refused.
		if (canStartWithStatus(mSearchRecommendLoadingStatus)) {
			// WAITING means the previous request is still queued; it is removed from the executor
			// and the listener is told it was cancelled. WAITING is only set after a start(), so
			// the executor exists here.
			if (mSearchRecommendLoadingStatus == LoadingStatus.WAITING) {
				if (mSearchRecommendRequest != null) {
					sExecutor.remove(mSearchRecommendRequest);
				}
				SearchRecommendListener temp = mSearchRecommendListener.get();
				if (temp != null) {
					temp.onCancel();
				}
			}
			
			// The new request is stored so a later query can withdraw it while it still waits.
			mSearchRecommendRequest = new SearchRecommendRequest(queryString,
					info, System.currentTimeMillis());
			mSearchRecommendRequest.start();
			// Set after start; once the request runs, its buildRequest moves the status on to
			// LOADING.
			mSearchRecommendLoadingStatus = LoadingStatus.WAITING;
		} else {
			LogUtil.d(TAG, "I'm working hard. Don't push me!");
		}
	}

	public void setSearchRecommendListener(
			SearchRecommendListener mSearchRecommendListener) {
		// The parameter hides the field of the same name; a null argument keeps the current
		// listener.
		if (mSearchRecommendListener != null) {
			this.mSearchRecommendListener = new WeakReference<ApkStore.SearchRecommendListener>(
					mSearchRecommendListener);
		}
	}

	/**
	 * Returns the live list that ChannelListRequest appends to.
	 */
	public ArrayList<ChannelItem> getChannelList() {
		if (mChannels == null) {
			mChannels = new ArrayList<ChannelItem>();
		}
		return mChannels;
	}

	public void setChannelListListener(ChannelListListener listener) {
		if (listener != null) {
			mChannelListListener = new WeakReference<ApkStore.ChannelListListener>(listener);
		}
	}

	public LoadingStatus getChannelListLoadingStatus() {
		return mChannelListLoadingStatus;
	}
	
	public void clearChannelList() {
		// Clears only when more than a day has passed since the last successful load; Math.abs
		// also clears when the clock has moved back by more than a day.
		if (Math.abs(System.currentTimeMillis() - mLastCacheTime) > ApkStore.CACHE_CLEAR_INTERVAL) {
			this.mChannelListListener.clear();
			this.mChannelListLoadingStatus = LoadingStatus.IDLE;
			mChannels.clear();
		}
	}
	
	/**
	 * 频道列表
	 */
	public void fetchChannelList() {
		// ALL_LOADED after one success keeps channels from loading again until clearChannelList
		// resets the status.
		if (canStartWithStatus(mChannelListLoadingStatus)) {
			ChannelListRequest request = new ChannelListRequest();
			request.start();
			mChannelListLoadingStatus = LoadingStatus.LOADING;
		} else {
			LogUtil.d(TAG, "I'm working hard. Don't push me!");
		}
	}

	/**
	 * Loads the full channel list in one request, with no paging parameters.
	 */
	private class ChannelListRequest extends
			ServerApiRequest<ArrayList<ChannelItem>> {

		@Override
		protected String buildRequest() {
			final Uri.Builder builder = Uri
					.parse("http://api.service.example/kuaikan/page/video_channels.json").buildUpon();
			builder.appendQueryParameter(KEY_PACKAGE_NAME, mPackageName);
			builder.appendQueryParameter(KEY_SRC, "wandoujia");
			builder.appendQueryParameter(KEY_VERSION_NAME, mVersionName);
			builder.appendQueryParameter(KEY_MT, "1");
			builder.appendQueryParameter(KEY_OP, mOperator);
			builder.appendQueryParameter(KEY_UID, mClientId);
			return builder.build().toString();
		}

		@Override
		protected ArrayList<ChannelItem> parseResponse(String resp)
				throws JSONException {
			// A missing data object raises a JSONException and the listener's onFail is called.
			final JSONObject dataObject = requireData(new JSONObject(resp));
			final JSONArray array = dataObject.optJSONArray("items");
			final ArrayList<ChannelItem> items = new ArrayList<ChannelItem>();
			final int count = array.length();
			for (int i = 0; i < count; i++) {
				items.add(new ChannelItem(array.optJSONObject(i)));
			}
			return items;
		}

		@Override
		protected void postResult(ArrayList<ChannelItem> rs) {
			if (rs == null) {
				mChannelListLoadingStatus = LoadingStatus.FAILED;
			} else {
				mChannels.addAll(rs);
				mChannelListLoadingStatus = LoadingStatus.ALL_LOADED;
				mLastCacheTime = System.currentTimeMillis();
			}
			if (mChannelListListener != null) {
				ChannelListListener mChannelList = mChannelListListener.get();
				if (mChannelList != null) {
					mChannelList.onSuccess();
				}
			}
		}

		@Override
		protected void postError(Exception e, boolean isTimeout) {
			mChannelListLoadingStatus = LoadingStatus.FAILED;
			if (mChannelListListener != null) {
				ChannelListListener mChannelList = mChannelListListener.get();
				if (mChannelList != null) {
					mChannelList.onFail();
				}
			}
		}

	}
}
