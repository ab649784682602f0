/*
 * Wraps a native playback engine as a lazily created MediaPlayerControl singleton. The native
 * libraries load in the static initializer before classInitNative runs, and the constructor calls
 * playernative_setup before playercreate. Events reach postEventFromNative. Preview events update
 * static flags and are queued for threads polling getEvent. All other events are posted to a
 * Handler, which passes them to whichever listeners are registered. Video-size events also make
 * the caller wait up to 1500 ms on VIDEO_SIZE_LOCK. The seekEnabled flag ties reset, setDataSource
 * and seekTo together.
 */
package com.solletia.player.core.player;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.solletia.player.BasePlayApplication;
import com.solletia.player.core.playback.LibLoadHelper;
import com.solletia.player.core.url.RemoteUrlPrefix;
import com.solletia.player.utils.LogUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NativePlayerN implements MediaPlayerControl {
	/**
	 * Codes compared with the what argument of postEventFromNative; E_BADPREVIEW is instead
	 * compared with arg1 of an ON_ERROR event, and it is also the value queued for that case.
	 */
	private static final int ON_START = 1;
	private static final int ON_CLOSED = 2;
	private static final int ON_END = 3;
	private static final int ON_BEGIN_BUFFERING = 4;
	private static final int ON_END_BUFFERING = 5;
	private static final int ON_BUFFERING_UPDATE = 6;
	private static final int ON_VIDEO_SIZE_CHANGED = 7;
	private static final int ON_PREVIEW_STARTED = 8;
	private static final int ON_PREVIEW_CAPTURED = 9;
	private static final int ON_PREVIEW_STOPPED = 10;
	private static final int ON_ERROR = 13;
	private static final int ON_SEEK_COMPLETE = 14;
	private static final int E_BADPREVIEW = -8;

	public static String[] videoCodecNames = { "UNKNOWN", "MPEG1", "MPEG2",
			"MPEG2_XVMC", "H261", "H263", "RV10", "RV20", "MJPEG", "MJPEGB",
			"LJPEG", "SP5X", "JPEGLS", "MPEG4", "RAWVIDEO", "MSMPEG4V1",
			"MSMPEG4V2", "MSMPEG4V3", "WMV1", "WMV2", "H263P", "H263I",
			"FLV1", "SVQ1", "SVQ3", "DVVIDEO", "HUFFYUV", "CYUV", "H264",
			"INDEO3", "VP3", "THEORA", "ASV1", "ASV2", "FFV1", "4XM", "VCR1",
			"CLJR", "MDEC", "ROQ", "INTERPLAY_VIDEO", "XAN_WC3", "XAN_WC4",
			"RPZA", "CINEPAK", "WS_VQA", "MSRLE", "MSVIDEO1", "IDCIN", "8BPS",
			"SMC", "FLIC", "TRUEMOTION1", "VMDVIDEO", "MSZH", "ZLIB", "QTRLE",
			"SNOW", "TSCC", "ULTI", "QDRAW", "VIXL", "QPEG", "PNG", "PPM",
			"PBM", "PGM", "PGMYUV", "PAM", "FFVHUFF", "RV30", "RV40", "VC1",
			"WMV3", "LOCO", "WNV1", "AASC", "INDEO2", "FRAPS", "TRUEMOTION2",
			"BMP", "CSCD", "MMVIDEO", "ZMBV", "AVS", "SMACKVIDEO", "NUV",
			"KMVC", "FLASHSV", "CAVS", "JPEG2000", "VMNC", "VP5", "VP6",
			"VP6F", "TARGA", "DSICINVIDEO", "TIERTEXSEQVIDEO", "TIFF", "GIF",
			"FFH264", "DXA", "DNXHD", "THP", "SGI", "C93", "BETHSOFTVID",
			"PTX", "TXD", "VP6A", "AMV", "VB", "PCX", "SUNRAST", "INDEO4",
			"INDEO5", "MIMIC", "RL2", "8SVX_EXP", "8SVX_FIB", "ESCAPE124",
			"DIRAC", "BFI", "CMV", "MOTIONPIXELS", "TGV", "TGQ", "TQI",
			"AURA", "AURA2", "V210X", "TMV", "V210", "DPX", "MAD", "FRWU",
			"FLASHSV2", "CDGRAPHICS", "R210", "ANM", "BINKVIDEO",
			"IFF_ILBM", "IFF_BYTERUN1", "KGV1", "YOP", "VP8", "PICTOR",
			"ANSI", "A64_MULTI", "A64_MULTI5", "R10K", "MXPEG", "LAGARITH",
			"PRORES", "JV", "DFA", "8SVX_RAW" };
	public static String[] audioCodecNames = { "UNKNOWN", "PCM", "AMR", "RA",
			"DPCM", "MP2", "MP3", "AAC", "AC3", "DTS", "VORBIS", "DVAUDIO",
			"WMAV1", "WMAV2", "MACE3", "MACE6", "VMDAUDIO", "SONIC",
			"SONIC_LS", "FLAC", "MP3ADU", "MP3ON4", "SHORTEN", "ALAC",
			"WESTWOOD_SND1", "GSM", "QDM2", "COOK", "TRUESPEECH", "TTA",
			"SMACKAUDIO", "QCELP", "WAVPACK", "DSICINAUDIO", "IMC",
			"MUSEPACK7", "MLP", "GSM_MS", "ATRAC3", "VOXWARE", "APE",
			"NELLYMOSER", "MUSEPACK8", "SPEEX", "WMAVOICE", "WMAPRO",
			"WMALOSSLESS", "ATRAC3P", "EAC3", "SIPR", "MP1", "TWINVQ",
			"TRUEHD", "MP4ALS", "ATRAC1", "BINKAUDIO_RDFT", "BINKAUDIO_DCT",
			"AAC_LATM", "QDMC", "CELT" };

	/**
	 * The one shared player, created by getInstance and cleared by clearInstance and by class
	 * initialization.
	 */
	private static NativePlayerN instance = null;
	private static OnCreatePreviewCompleteListener previewCompleteListener;
	/**
	 * These preview flags are static, so they describe a single preview at a time across
	 * instances; postEventFromNative and the start and stop methods set them, and the static
	 * getters read them.
	 */
	private static boolean previewPictureCreated = false;
	private static boolean previewStopped = true;
	private static boolean previewError = false;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private Surface surface = null;
	private PreparedListener preparedListener;
	private CompletionListener completionListener;
	private VideoSizeChangedListener videoSizeListener;
	private BufferingUpdateListener bufferingListener;
	private InfoListener infoListener;
	private ErrorListener errorListener;
	private SeekCompleteListener seekCompleteListener;
	/**
	 * Carries only preview event codes to threads polling getEvent; other events go through
	 * handler instead.
	 */
	private LinkedBlockingQueue<Integer> eventQueue = new LinkedBlockingQueue<Integer>();
	private SoftReference<byte[]> previewBuffer = null;
	private volatile String screenshotPath = null;
	private volatile boolean screenshotPending = false;
	private volatile String netTaskPath = null;
	private DownloadService2 playerService;
	/**
	 * Built during field initialization, so handleMessage runs on the Looper of the thread that
	 * constructs the player through getInstance.
	 */
	private Handler handler = getHandler();
	/**
	 * True by default; reset(false) clears it, which makes setDataSource replay cached state and
	 * makes the next seekTo re-enable seeking without seeking.
	 */
	private boolean seekEnabled = true;
	private String previewPath = null;
	private int previewBmpWidth = 160;

	public static void clearInstance() {
		instance = null;
	}

	private NativePlayerN() {
		playernative_setup();
		playercreate();
	}

	private Handler getHandler() {
		Handler handler = new Handler() {
			@Override
			public final void handleMessage(final Message msg) {
				// Each case forwards only when its listener is set, so events that arrive with no
				// listener, or after release cleared them, are dropped.
				switch (msg.what) {
				case ON_START:
					if (preparedListener != null)
						preparedListener.onPrepared();
					break;
				case ON_CLOSED:
					// The info code passed is ON_CLOSED itself with arg1 as the extra, unlike the
					// buffering cases, which map to MediaPlayer constants and pass arg2.
					if (infoListener != null) {
						LogUtils.debug("NativePlayerN", "debug no play : ON_CLOSED  " +
										"!!!!!!!!!!!!!!!!!!!!");
						infoListener.onInfo(msg.what, msg.arg1);
					}
					break;
				case ON_END:
					if (completionListener != null)
						completionListener.onCompletion();
					break;
				case ON_BEGIN_BUFFERING:
					if (infoListener != null) {
						LogUtils.debug("NativePlayerN", "Buffering infor debug "
												+ "MEDIA_INFO_BUFFERING_START "
												+ " NativePlayerN  "
												+ "******************  "
												+ "ON_BEGIN_BUFFERING = "
												+ ON_BEGIN_BUFFERING
												+ " arg1 = " + msg.arg1);
						// Mapped to the platform's MEDIA_INFO_BUFFERING_START so listeners written
						// for MediaPlayer understand it; the extra is arg2, although only arg1 is
						// logged.
						infoListener.onInfo(
								MediaPlayer.MEDIA_INFO_BUFFERING_START,
								msg.arg2);
					}
					break;
				case ON_END_BUFFERING:
					if (infoListener != null) {
						LogUtils.debug("NativePlayerN",
									"Buffering infor debug MEDIA_INFO_BUFFERING_END "
												+ " NativePlayerN  "
												+ "******************  "
												+ "ON_END_BUFFERING = "
												+ ON_END_BUFFERING + " arg1 = "
												+ msg.arg1);
						infoListener.onInfo(
								MediaPlayer.MEDIA_INFO_BUFFERING_END, msg.arg2);
					}
					break;
				case ON_BUFFERING_UPDATE:
					if (bufferingListener != null)
						bufferingListener.onBufferingUpdate(msg.arg1);
					break;
				case ON_VIDEO_SIZE_CHANGED:
					// The width and height fields are updated only when a listener exists;
					// getVideoWidth and getVideoHeight query native code and do not read them.
					if (videoSizeListener != null) {
						videoWidth = msg.arg1;
						videoHeight = msg.arg2;
						videoSizeListener.onVideoSizeChanged(msg.arg1, msg.arg2);
					}
					break;
				case ON_ERROR:
					if (errorListener != null) {
						LogUtils.debug("NativePlayerN",
								"ON_ERROR  @@@@@@@@@@@@@@@ ON_ERROR = "
									+ ON_ERROR + " arg1 = " + msg.arg1);
						errorListener.onError(msg.arg1, msg.arg2);
					}
					break;

				// Preview codes never reach this switch, because postEventFromNative queues them
				// instead of posting them here.
				case ON_SEEK_COMPLETE:
					if (seekCompleteListener != null)
						seekCompleteListener.onSeekComplete();
				}
			}
		};
		return handler;
	}

	/**
	 * After clearInstance the next call builds a new native player; the old one frees its native
	 * side only when finalize runs.
	 */
	public static NativePlayerN getInstance() {
		if (instance == null) {
			LogUtils.error("NativePlayerN", "create NativePlayerN");
			instance = new NativePlayerN();
		}
		return instance;
	}

	@Override
	public void start() {
		LogUtils.debug("NativePlayerN", "debug no play : NativePlayerN start called ! ");
		playerplay();
	}

	@Override
	public void restart() {
		playerplay();
	}

	@Override
	public void setDataSource(String path) {
		if (seekEnabled) {
			// remote is 1 when the path begins with RemoteUrlPrefix's prefix and 0 otherwise; it
			// is passed as the third argument, with a start duration of 0.0.
			int remote = path.startsWith(RemoteUrlPrefix.getPrefix()) ? 1 : 0;
			LogUtils.debug("NativePlayerN",
						"debug no play : setDataSource  path = " + path
								+ " remote = " + remote);
			playeropen(
					path,
					0.0, remote);
		} else {
			// With seeking disabled by reset(false), no file is opened. The current native size
			// and then ON_START are posted to the same handler queue, so listeners see the size
			// change before onPrepared.
			Message msgVideoChange = handler.obtainMessage(ON_VIDEO_SIZE_CHANGED,
					playergetVideoWidth(),
					playergetVideoHeight());
			handler.sendMessage(msgVideoChange);
			msgVideoChange = handler.obtainMessage(ON_START);
			handler.sendMessage(msgVideoChange);
			LogUtils.debug("NativePlayerN",
						"debug no play : " + "setDataSource  path = " + path
								+ " isPlayGone = " + seekEnabled);
		}
	}

	public void prepare() {
	}

	@Override
	public void prepareAsync() {

	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		LogUtils.debug("NativePlayerN", "debug no play : setDisplay start !");
		if (sh != null) {
			// The pixel format is set before the surface is handed to the native attach.
			sh.setFormat(PixelFormat.RGBA_8888);
			surface = sh.getSurface();

			LogUtils.debug("NativePlayerN", "debug no play : setDisplay called !");
			playerattach(sh.getSurface());
		} else {
			LogUtils.debug("NativePlayerN", "debug no play : setDisplay called  SurfaceHolder is null");
		}

		LogUtils.debug("NativePlayerN", "setDisplay end");
	}

	@Override
	public void pause() {

		playerpause();
	}

	@Override
	public void playerDetach() {
		playerdetach();
	}

	@Override
	public void close() {
		LogUtils.debug("NativePlayerN", "debug no play : NativePlayerN close() called!!!!!!!!!!!!!!!!!!!!");
		playerclose();
	}

	/**
	 * 跳转到视频中指定的位置
	 * 
	 * @param msec
	 *            指定毫秒
	 */

	@Override
	public void seekTo(int msec) {
		// msec is converted to seconds as a double, so 90500 becomes 90.5.
		if (seekEnabled) {
			LogUtils.debug("NativePlayerN", " seekTo : " + msec / 1000.0);
			playerseek(msec / 1000.0);
		}else {
			// After reset(false) this call skips the seek and only re-enables seeking, so the
			// following seekTo seeks normally.
			seekEnabled = true;
		}
	}

	public static void setOnCreatePreviewCompleteListener(
			OnCreatePreviewCompleteListener l) {
		previewCompleteListener = l;
	}

	/** 获取视频宽度 */
	@Override
	public int getVideoWidth() {
		return playergetVideoWidth();
	}

	/** 获取视频高度 */
	@Override
	public int getVideoHeight() {
		return playergetVideoHeight();
	}

	public static native String getVersion();

	private static native int respondEvent(int eventid);

	@Override
	public void setPlayerService(DownloadService2 service) {
		playerService = service;
	}

	@Override
	public int getCurrentPosition() {

		// The native int is scaled by 1000, so the result is always a whole number of seconds in
		// milliseconds; for example, 125 becomes 125000.
		return  playergetCurrentTime()*1000;
	}

	/** 获取整个视频时长 */
	@Override
	public int getDuration() {

		return playergetDuration()*1000;
	}

	@Override
	public boolean isPlaying() {

		return playerIsPlaying();
	}

	/** 设置播放器错误监听器 */
	@Override
	public void setOnErrorListener(ErrorListener l) {
		this.errorListener = l;
	}

	/**
	 * 设置播放器缓冲监听器
	 * 
	 * @param l
	 */
	@Override
	public void setOnBufferingUpdateListener(BufferingUpdateListener l) {
		this.bufferingListener = l;
	}

	/**
	 * Drops preview events left from an earlier run, so the next getEvent sees only new ones.
	 */
	public void clearEvent() {
		eventQueue.clear();
	}

	public int getEvent() {
		try {
			// Blocks up to 5 seconds and returns the queued code, or -1 on timeout or
			// interruption; -1 differs from every queued code (8, 9, 10, -8).
			Integer event = eventQueue.poll(5, TimeUnit.SECONDS);
			if (event != null)
				return (Integer) event;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getEvent(long time, TimeUnit unit) {
		try {
			// Same as getEvent() but with a caller-chosen wait; an interruption returns -1 without
			// logging.
			Integer event = eventQueue.poll(time, unit);
			if (event != null)
				return (Integer) event;
		} catch (InterruptedException e) {
		}
		return -1;
	}

	// 音频码流
	private static native int getAudioRate();

	// 视频码流
	private static native int getVideoRate();

	static {
		String ffmpegLibName = LibLoadHelper.getFfmpegLibName(BasePlayApplication.getAppContext());
		String playerLibName = LibLoadHelper.getPlayerLibName(BasePlayApplication.getAppContext());

		// The three libraries load only when both helper names are non-null; classInitNative runs
		// in either case.
		if (ffmpegLibName != null) {
			if (playerLibName != null) {
				System.loadLibrary("qvodplayerutil");
				System.loadLibrary(ffmpegLibName);
				System.loadLibrary(playerLibName);
			}

		}
		classInitNative();
		// Static player and preview state is reset whenever the class initializes.
		instance = null;
		previewPictureCreated = false;
		previewStopped = true;
		previewError = false;
	}

	private native int playergetCurrentTime();

	private native int playergetDuration();

	private native int playergetVideoWidth();

	private native int playergetVideoHeight();

	private native int playergetAudioStreamCount();

	private native int playergetSubtitleStreamCount();

	private native int playergetVideoStreamCount();

	private native void playernative_setup();

	public native int playercreate();

	private native void playernative_release();

	private native int playerplay();

	private native int playerpause();

	private native int playerclose();

	private native int playeropen(String path, double duration, int reserved);

	private native int playerseek(double time);

	private native boolean playerIsPlaying();

	private native boolean playerIsPaused();

	private native boolean playerIsPreviewing();

	private native int playerattach(Surface surface);

	private native int playerdetach();

	private native int playersetVideoMode(int mode);

	private native boolean playerIsClosed();

	private native boolean playerIsOpened();

	private native int playerSetMute(boolean mute);

	public native int startpreview(String fileName);

	private native int startScreenshot();

	private native void _reset();

	/**
	 * enable 为 false 时分离画面，之后的 seekTo() 只把 seekEnabled 恢复为 true
	 * 
	 * @param enable
	 */
	@Override
	public void reset(boolean enable) {
		handler.removeCallbacksAndMessages(this);
		seekEnabled = enable;
		if (!enable) {
			LogUtils.debug("NativePlayerN", "reset");
			playerdetach();
		}
		// _reset runs for both values of enable, after the detach when there is one.
		_reset();
	}

	@Override
	protected void finalize() {
		// Native resources are freed only when the object is garbage collected; release() detaches
		// but does not free them.
		playernative_release();
	}

	private static native String getStat();

	private static native void classInitNative();

	private native int getNativePreviewData(byte[] buffer, int size);

	private native int getPictureData(byte[] buffer, int size);

	private native int getNativeAudioData(byte[] buffer, int size);

	public static native int getBytePerSample();

	public static native int getChannelCount();

	// 播放音频时的采样
	public static native int getSamplingRate();

	/**
	 * Routes each event by its what code. For example, what 13 with arg1 -8 queues -8 and never
	 * reaches errorListener, while what 13 with any other arg1 goes through handler to
	 * onError(arg1, arg2).
	 */
	public void postEventFromNative(int what, int arg1, int arg2) {
		LogUtils.debug("NativePlayerN", "what = " + what + " arg1 = "
								+ arg1 + " arg2 = " + arg2);
		if (what == ON_PREVIEW_STARTED) {
			synchronized (this) {
				previewPictureCreated = false;
				previewError = false;
			}
			try {
				eventQueue.put(ON_PREVIEW_STARTED);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			LogUtils.debug("NativePlayerN", "ON_PREVIEW_STARTED  "
									+ "******************  " + "what = " + what
									+ " arg1 = " + arg1 + " arg2 = " + arg2);
		} else if (what == ON_PREVIEW_CAPTURED) {

			// A captured frame only sets this flag; previewError and previewStopped keep their
			// values.
			previewPictureCreated = true;
			LogUtils.debug("NativePlayerN", "ON_PREVIEW_CAPTURED  "
											+ "******************  "
											+ "what = " + what + " arg1 = "
											+ arg1 + " arg2 = " + arg2);
			try {
				eventQueue.put(ON_PREVIEW_CAPTURED);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		} else if (what == ON_PREVIEW_STOPPED) {
			synchronized (this) {
				previewPictureCreated = false;
				previewStopped = true;
			}
			LogUtils.debug("NativePlayerN", "ON_PREVIEW_STOPPED  "
											+ "******************  "
											+ "what = " + what + " arg1 = "
											+ arg1 + " arg2 = " + arg2);
			try {
				eventQueue.put(ON_PREVIEW_STOPPED);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		} else if (what == ON_ERROR && arg1 == E_BADPREVIEW) {
			synchronized (this) {
				// A bad preview marks the preview as failed and stopped together, so
				// isPreviewError and isPreviewStopped both report true.
				previewError = true;
				previewPictureCreated = false;
				previewStopped = true;
			}
			LogUtils.debug("NativePlayerN", "ON_ERROR E_BADPREVIEW  "
											+ "******************  " + "what = "
											+ what + " arg1 = " + arg1
											+ " arg2 = " + arg2);
			try {
				eventQueue.put(E_BADPREVIEW);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} 
		else {
			if (what == ON_CLOSED) {
				LogUtils.debug("NativePlayerN",
						"debug no play : --------------ON_CLOSED message from c  ------------------");
			}
			// Null-checked because replaceHandler briefly sets handler to null before building a
			// new one.
			if (handler != null) {
				Message msg = handler.obtainMessage(what, arg1, arg2);
				handler.sendMessage(msg);
			}

			// The message is sent before the wait, so a listener on the handler thread can react
			// and notify VIDEO_SIZE_LOCK; without a notify, this thread resumes after 1500 ms.
			if (what == ON_VIDEO_SIZE_CHANGED) {
				synchronized (MediaPlayerControl.VIDEO_SIZE_LOCK) {
					try {
						LogUtils.debug("NativePlayerN",
								"debug no play : --------------Recieve video size change event from native! ------------------");
						LogUtils.debug("NativePlayerN",
								"debug no play : --------------waiting begine ------------------");
						MediaPlayerControl.VIDEO_SIZE_LOCK.wait(1500);
						LogUtils.debug("NativePlayerN",
								"debug no play : --------------waiting end ------------------");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public int getAudioData(byte[] buffer, int size) {
		return getNativeAudioData(buffer, size);
	}

	@Override
	public native void startDrawFrame();

	public static void setPreviewCreatePicture(boolean b) {
		synchronized (NativePlayerN.class) {
			previewPictureCreated = b;
		}
	}

	public static boolean isPreviewPictrueCreated() {
		boolean b = false;
		synchronized (NativePlayerN.class) {
			b = previewPictureCreated;
		}
		return b;
	}

	public static boolean isPreviewError() {
		boolean b = false;
		synchronized (NativePlayerN.class) {
			b = previewError;
		}
		return b;
	}

	public static boolean isPreviewStopped() {
		boolean b = false;
		synchronized (NativePlayerN.class) {
			b = previewStopped;
		}
		return b;
	}

	public static void setPreviewStopped(boolean b) {
		synchronized (NativePlayerN.class) {
			previewStopped = b;
		}
	}

	public void createNetTaskThumbnail(String path) {
		// Records the pending flag and target path before the native screenshot starts;
		// onPictureSize clears both when it reports a zero. The native return code is ignored
		// here.
		screenshotPending = true;
		netTaskPath = path;
		startScreenshot();

	}

	public int screenshot(String path) {
		// Unlike createNetTaskThumbnail, this returns the native result and leaves
		// screenshotPending unchanged.
		screenshotPath = path;
		return startScreenshot();
	}

	public String getPlayerStat() {
		return getStat();
	}

	/**
	 * 获取下载速度
	 */
	public int getDownloadSpeed() {
		LogUtils.debug("NativePlayerN", "getDownloadSpeed called!!!!!!!!!!!!!!!!!!!!");

		// Reports 0 when no service is set, including after release cleared it.
		return playerService != null ? playerService.getDownloadSpeed() : 0;
	}

	public int notifyIndexPosition(long position) {
		// Returns -1 when no service is set.
		return playerService != null ? playerService.notifyIndexPosition(position) : -1;
	}

	public int notifySeekPosition(long position) {
		return -1;
	}

	@Override
	public void setOnInfoListener(InfoListener l) {
		this.infoListener = l;
	}

	/**
	 * 设置跳转完毕监听器
	 * 
	 * @param l
	 */
	@Override
	public void setOnSeekCompleteListener(SeekCompleteListener l) {
		this.seekCompleteListener = l;
	}

	/**
	 * The new handler binds to the calling thread's Looper, so calling this from another thread
	 * moves listener dispatch to that thread.
	 */
	public void replaceHandler() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(this);
			handler = null;
		}

		handler = getHandler();
	}

	@Override
	public void setOnPreparedListener(PreparedListener l) {
		this.preparedListener = l;
	}

	@Override
	public void setOnCompletionListener(CompletionListener l) {
		completionListener = l;
	}

	@Override
	public void setOnVideoSizeChangedListener(VideoSizeChangedListener l) {
		this.videoSizeListener = l;
	}

	public int getPlayerAudioRate() {

		return getAudioRate();
	}

	@Override
	public int getPlayerVideoRate() {
		return getVideoRate();
	}

	public boolean isPlayerClosed() {
		return playerIsClosed();
	}

	public boolean isPlayerPreviewing() {
		return playerIsPreviewing();
	}

	public void startCreatePreview(String filePath) {

		// The flags are reset before the file check. A null, empty or missing path leaves
		// previewStopped false with nothing queued, so getEvent returns -1 after its timeout.
		previewStopped = false;
		previewPictureCreated = false;
		previewError = false;

		if (filePath != null && !filePath.equals("")) {
			File file = new File(filePath);
			if (file.exists()) {
				LogUtils.debug("NativePlayerN", "startpreview filePath: "
											+ filePath);
				startpreview(filePath);
			}
		}
	}

	public void stopCreatePreview() {
		// Only resets the flags, setting previewStopped to false as well; no native call is made.
		previewStopped = false;
		previewPictureCreated = false;
		previewError = false;

	}

	public void setPreviewBmpWidth(int width) {
		previewBmpWidth = width;
	}

	// 任一参数为 0 时取消网络任务截图
	private void onPictureSize(int what, int width, int height) {
		// For example, (1, 0, 480) clears the pending thumbnail, while (1, 640, 480) leaves it in
		// place.
		if (what == 0 || width == 0 || height == 0) {
			screenshotPending = false;
			netTaskPath = null;
		}
	}

	public void releasePreviewFields() {
	}

	public void fillPreviewField(int screenWidth, int screenHeight,
								 int imgWidth, int imgHeight, int paddingLeft, int paddingTop,
								 double centralOffset, String filePath, String src, String dst) {
	}

	@Override
	public void release() {
		// Listeners are cleared first, so events still queued in handler find null listeners and
		// are dropped. The native player stays open, and getInstance keeps returning this object.
		bufferingListener = null;
		completionListener = null;
		errorListener = null;
		infoListener = null;
		preparedListener = null;
		seekCompleteListener = null;
		videoSizeListener = null;
		playerService = null;
		playerdetach();
		if (handler != null) {
			handler.removeCallbacksAndMessages(this);
		}
	}
}
