/*
 * Movie detail screen that loads two results for one content id: the video detail and the video
 * source info, both requested from ApkStore. Each success callback stores its result and calls
 * switchViewModeIfReady, which shows the content only once both are held, so they may arrive in
 * either order. Either error shows a tappable error view that repeats both requests. Play and
 * download act on the first chapter of the selected source. Play passes mGetRealUrlListener to
 * PlayUtils; the listener reads mChapter, the chapter last played, through getOriginalStreamUrl
 * and getStreamSource. The same progress view serves as the loading indicator and as the progress
 * dialog.
 */
package com.mobile.maze.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.GetRealUrlUtil;
import com.mobile.maze.Configuration;
import com.mobile.maze.R;
import com.mobile.maze.adapter.RelatedVideosAdapter;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.model.AbsVideoStreamAddress;
import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.Chapter;
import com.mobile.maze.model.VideoInfo;
import com.mobile.maze.model.VideoSource;
import com.mobile.maze.model.VideoSourceInfo;
import com.mobile.maze.record.Records;
import com.mobile.maze.track.VideoType;
import com.mobile.maze.util.Log;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.util.StringUtil;
import com.mobile.maze.widget.CustomProgressView;
import com.mobile.maze.widget.RemoteImageView;

import java.util.List;

public class MovieDetailActivity extends BaseActivity implements ApkStore.VideoDetailListener,
		ApkStore.VideoSourceInfoListener, View.OnClickListener, ShowProgressDialogInterface {
	protected static final String TAG = MovieDetailActivity.class.getSimpleName();

	private static final int MODE_LOADING = 0;
	private static final int MODE_LOAD_OK = 1;
	private static final int MODE_LOAD_ERROR = 2;

	/**
	 * Starts at -1, which matches no mode, so the first setViewMode call always applies.
	 */
	private int mCurrentViewMode = -1;

	private ApkStore mApkStore;
	private String mContentId;

	private TextView mTvTitleName;
	private View mMainContent;
	private CustomProgressView mProgressView;

	private RemoteImageView mIvCoverImage;
	private TextView mTvVideoTitle;
	private TextView mTvDType;
	private TextView mTvDActors;
	private TextView mTvDDirectors;
	private TextView mTvType;
	private TextView mTvActors;
	private TextView mTvScore;
	private TextView mTvDirectors;
	private Button mBtnPlay;
	private Button mBtnDownload;
	private TextView mReleaseTime;
	private TextView mMadeArea;
	private TextView mTvIntroduction;

	private View mRelatedVideosContainer;
	private GridView mGvRelatedVideos;

	private TextView mTvLoadingError;

	/**
	 * This and mVideoSourceInfo are never cleared, so on a retry a result from an earlier load
	 * still counts toward isDataReady.
	 */
	private VideoInfo mVideoInfo;
	private VideoSourceInfo mVideoSourceInfo;

	private VideoSource mVideoSource;
	private List<Chapter> mChapters;
	/**
	 * Set by playChapter before playback starts; read by the real-URL listener and the stream
	 * helpers, which return "" while it is null.
	 */
	private Chapter mChapter;
	/**
	 * Filled from the intent by initPushTrack; mMessageId becomes null when the extra is absent,
	 * which playChapter's isEmpty check treats as no push.
	 */
	private boolean mIsFromPush=false;
	private String mMessageId= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound first, since loadVideoDetailInfo calls setViewMode, which changes
		// their visibility.
		setupViews();

		mApkStore = ApkStore.getStore(this);
		mContentId = VideoInfo.parseContentId(getIntent());

		loadVideoDetailInfo();
		initPushTrack();
	}
	
	private void initPushTrack(){
		mIsFromPush= getIntent().getBooleanExtra("from_push", false);
		mMessageId=getIntent().getStringExtra("push_id");
	}
	
	/**
	 * Used both on creation and when the error text is tapped; switching to loading mode hides any
	 * earlier error or content.
	 */
	private void loadVideoDetailInfo() {
		setViewMode(MODE_LOADING);
		mApkStore.fetchVideoDetail(mContentId, this);
		mApkStore.fetchVideoSourceInfo(mContentId, VideoType.MOVIE, this);
	}

	private void setupViews() {
		setContentView(R.layout.activity_movie_detail);

		mTvTitleName = (TextView) findViewById(R.id.title_name);
		mTvTitleName.setText(R.string.content_detail_title);

		mMainContent = findViewById(R.id.main_content);

		mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
		mIvCoverImage = (RemoteImageView) findViewById(R.id.cover_image);
		mTvVideoTitle = (TextView) findViewById(R.id.video_title);
		mTvScore = (TextView) findViewById(R.id.score);
		mTvDirectors = (TextView) findViewById(R.id.directors);
		mTvActors = (TextView) findViewById(R.id.actors);
		mTvType = (TextView) findViewById(R.id.type);
		mTvDDirectors = (TextView) findViewById(R.id.d_directors);
		mTvDActors = (TextView) findViewById(R.id.d_actors);
		mTvDType = (TextView) findViewById(R.id.d_type);
		mBtnPlay = (Button) findViewById(R.id.play);
		mBtnDownload = (Button) findViewById(R.id.download);
		mReleaseTime = (TextView) findViewById(R.id.d_release_time);
		mMadeArea = (TextView) findViewById(R.id.d_made_area);
		mTvIntroduction = (TextView) findViewById(R.id.introduction);

		mRelatedVideosContainer = findViewById(R.id.related_videos_container);
		mGvRelatedVideos = (GridView) findViewById(R.id.related_videos);

		mBtnPlay.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);

		mTvLoadingError = (TextView) findViewById(R.id.tv_loading_error);
		mTvLoadingError.setOnClickListener(this);
	}

	/**
	 * Each mode shows exactly one of the error text, the main content and the progress view. A
	 * repeated mode is ignored.
	 */
	private void setViewMode(int viewMode) {
		if (mCurrentViewMode == viewMode) {
			return;
		}
		mCurrentViewMode = viewMode;
		switch (viewMode) {
		case MODE_LOADING:
			mTvLoadingError.setVisibility(View.GONE);
			mMainContent.setVisibility(View.GONE);
			mProgressView.setVisibility(View.VISIBLE);
			break;

		case MODE_LOAD_OK:
			mTvLoadingError.setVisibility(View.GONE);
			mMainContent.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			break;

		case MODE_LOAD_ERROR:
			mTvLoadingError.setVisibility(View.VISIBLE);
			mMainContent.setVisibility(View.GONE);
			mProgressView.setVisibility(View.GONE);
			break;

		}
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play: {
			// Always the first chapter of the selected source; the button is enabled by
			// setPlayButtonState only when that chapter has a stream or a URL.
			Chapter chapter = mChapters.get(0);
			playChapter(chapter);
		}
			break;

		// Downloads the first stream of the first chapter; with no streams nothing happens and no
		// event is tracked.
		case R.id.download: {
			Chapter chapter = mChapters.get(0);
			List<AbsVideoStreamAddress> streams = chapter.getStreams();
			if (!streams.isEmpty()) {
				AbsVideoStreamAddress stream = streams.get(0);
				MyDownloadManager.DownloadParameters parameters = new MyDownloadManager.DownloadParameters();
				parameters.title = chapter.getTitle();
				parameters.url = stream.getOriginalUrl();
				// Joins the content id and stream URL, so content "abc" with URL "u" gives "abc_u"
				// and each stream URL is a separate download.
				parameters.contentId = mContentId + "_" + parameters.url;
				parameters.category = VideoType.MOVIE;
				parameters.iconUrl = mVideoInfo.getIconUrl();

				MyDownloadManager.getInstance(this).doDownload(parameters);
				String trackLabel = new StringBuilder(chapter.getTitle()).append('_')
						.append(mContentId).toString();
				LorviRenAnalytics.trackEvent("detail",
						"click_offline_download", trackLabel);
			}
		}
			break;
		case R.id.tv_loading_error:
			loadVideoDetailInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * Callbacks for resolving a playable URL. Both dismiss the progress view. A timeout shows a
	 * toast and reports the chapter's first original stream URL and source through
	 * reportErrorJsAddress. A resolved URL opens the built-in player with that URL.
	 */
	private GetRealUrlUtil.DefaultGetRealUrlListener mGetRealUrlListener = new GetRealUrlUtil.DefaultGetRealUrlListener() {

		@Override
		public void onTimeout() {
			Log.d(TAG, "onTimeout: ");
			if (MovieDetailActivity.this instanceof ShowProgressDialogInterface) {
				MovieDetailActivity.this.dismissProgressDialog();
			}

			Toast.makeText(MovieDetailActivity.this, R.string.toast_error_get_real_url, Toast.LENGTH_SHORT).show();

			mApkStore.reportErrorJsAddress(mContentId, getOriginalStreamUrl(), getStreamSource());
		}

		@Override
		public void onGetUrl(String url) {
			Log.d(TAG, "onGetUrl: " + url);

			PlayUtils.openWithBuiltinPlayer(MovieDetailActivity.this, mVideoInfo.getContentId(), mChapter.getTitle(),
					url, getOriginalStreamUrl(), getStreamSource());

			if (MovieDetailActivity.this instanceof ShowProgressDialogInterface) {
				MovieDetailActivity.this.dismissProgressDialog();
			}
		}
	};

	/**
	 * Starts playback of a chapter and records it, then sends analytics: a push event only when
	 * opened from a push with a message id, and one label_play event per subcategory, plus place
	 * and year events when area and release time are set.
	 */
	private void playChapter(Chapter chapter) {
		if(mIsFromPush && !TextUtils.isEmpty(mMessageId)){
			LorviRenAnalytics.trackEvent("push", 
					"detail_play",	mMessageId);
		}
		// Must be set before playWithPlayer, because the listener's callbacks read it to get the
		// stream URL and source.
		mChapter = chapter;

		List<AbsVideoStreamAddress> streams = chapter.getStreams();
		// Stays null when the chapter has no streams; the same value is passed for both URL
		// arguments.
		String originalUrl = null;
		if (!streams.isEmpty()) {
			AbsVideoStreamAddress videoStreamAddress = streams.get(0);
			originalUrl = videoStreamAddress.getOriginalUrl();
		}
		// Copies the video's icon onto the chapter before it is recorded, so the record carries
		// the cover image.
		chapter.setIconUrl(mVideoInfo.getIconUrl());
		PlayUtils.playWithPlayer(MovieDetailActivity.this, mVideoInfo.getContentId(), chapter.getTitle(),
				chapter.getUrl(), originalUrl, originalUrl, getStreamSource(), mGetRealUrlListener);

		Records.record(getContentResolver(), chapter);

		LorviRenAnalytics.trackEvent("detail", "click_play_video", mChapter.getTitle()
				+ "_" + mChapter.getContentId());
		for (String item : mVideoInfo.mSubCategories) {
			LorviRenAnalytics.trackEvent("label_play", "move_interest", item);
		}
		if (!StringUtil.isNull(mVideoInfo.mArea)) {
			LorviRenAnalytics.trackEvent("label_play", "place", mVideoInfo.mArea);
		}
		if (mVideoInfo.mReleaseTime != 0) {
			// Release time is formatted to its year only, e.g. a time in 2015 gives "2015".
			LorviRenAnalytics.trackEvent("label_play", "time",
					DateFormat.format("yyyy", mVideoInfo.mReleaseTime).toString());
		}
	}

	/**
	 * Returns the original URL of the played chapter's first stream, or "" when nothing was played
	 * or the chapter has no streams.
	 */
	private String getOriginalStreamUrl() {
		String originalUrl = "";
		if (mChapter != null) {
			List<AbsVideoStreamAddress> streams = mChapter.getStreams();
			if (!streams.isEmpty()) {
				originalUrl = streams.get(0).getOriginalUrl();
			}
		}

		return originalUrl;
	}

	/**
	 * The source of the same stream as getOriginalStreamUrl, or "".
	 */
	private String getStreamSource() {
		String source = "";
		if (mChapter != null) {
			List<AbsVideoStreamAddress> streams = mChapter.getStreams();
			if (!streams.isEmpty()) {
				source = streams.get(0).getSource();
			}
		}

		return source;
	}

	@Override
	public void onVideoSourceInfoSuccess(VideoSourceInfo videoSourceInfo) {
		mVideoSourceInfo = videoSourceInfo;
		// With no source, mChapters keeps its earlier value, which is null on a first load, so the
		// play button ends up disabled.
		if (mVideoSourceInfo.hasVideoSource()) {
			mVideoSource = mVideoSourceInfo.getSelectedVideoSource();
			mChapters = mVideoSource.getChapters();
		}

		setPlayButtonState();

		// The download button is only ever shown here, never hidden again; it appears when the
		// first chapter is downloadable.
		if (mChapters != null && mChapters.size() > 0 && mChapters.get(0).isDownloadable()) {
			mBtnDownload.setVisibility(View.VISIBLE);
		}

		// Runs last so that availability tracking sees the final play button and download button
		// states.
		switchViewModeIfReady();
	}

	/**
	 * Built from the title as currently displayed, so it holds only the content id suffix until
	 * onVideoDetailSuccess sets the title.
	 */
	private String getTrackLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append(mTvVideoTitle.getText()).append("_").append(mContentId);
		return builder.toString();
	}

	private void setPlayButtonState() {
		if (mChapters == null || mChapters.isEmpty()) {
			mBtnPlay.setEnabled(false);
			mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
			return;
		}
		
		Chapter chapter = mChapters.get(0);
		List<AbsVideoStreamAddress> streams = chapter.getStreams();
		// A chapter can play from either source: for example, no streams but a non-empty chapter
		// URL still enables the button.
		if (!streams.isEmpty() || !TextUtils.isEmpty(chapter.getUrl())) {
			mBtnPlay.setEnabled(true);
			mBtnPlay.setText(R.string.content_detail_btn_play);
		} else {
			mBtnPlay.setEnabled(false);
			mBtnPlay.setText(R.string.content_detail_btn_cannot_play);
		}
	}

	@Override
	public void onVideoDetailSuccess(VideoInfo videoInfo) {
		mVideoInfo = videoInfo;
		mIvCoverImage.setDefaultImage(R.drawable.default_image_port);
		mIvCoverImage.setImageUrl(videoInfo.mIconUrl, Configuration.VIDEO_COVER_IMAGE_TYPE);
		mTvVideoTitle.setText(videoInfo.mTitle);
		if (videoInfo.isScoreValid()) {
			SpannableString scoreString = new SpannableString(getString(R.string.score_name, videoInfo.mScore));
			// Characters 0–1 get 18dp, character 2 gets 14dp, and 0–2 are coloured, so the
			// formatted text must be at least three characters long. If it begins "8.5", then "8."
			// is large and "5" smaller.
			scoreString.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreString.setSpan(new AbsoluteSizeSpan(14, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scoreString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.inner_tab_text_selectd)), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvScore.setText(scoreString);
			mTvScore.setVisibility(View.VISIBLE);
		} else {
			mTvScore.setVisibility(View.GONE);
		}
		// Summary and detail views get the same space-joined text; an empty list gives an empty
		// name part.
		String directors = videoInfo.mDirectors.isEmpty() ? "" : TextUtils.join(" ", videoInfo.mDirectors);
		mTvDirectors.setText(getString(R.string.content_detail_director, directors));
		mTvDDirectors.setText(getString(R.string.content_detail_director, directors));
		String actors = videoInfo.mActors.isEmpty() ? "" : TextUtils.join(" ", videoInfo.mActors);
		mTvActors.setText(getString(R.string.content_detail_actor, actors));
		mTvDActors.setText(getString(R.string.content_detail_actor, actors));
		String types = videoInfo.mSubCategories.isEmpty() ? "" : TextUtils.join(" ", videoInfo.mSubCategories);
		for (String item : videoInfo.mSubCategories) {
			LorviRenAnalytics.trackEvent("label_click", "move_interest", item);
		}
		mTvType.setText(getString(R.string.content_detail_type, types));
		mTvDType.setText(getString(R.string.content_detail_type, types));
		mTvIntroduction.setText(videoInfo.mDescription);
		// With no related videos the whole section is hidden; otherwise the adapter also handles
		// item clicks.
		if (videoInfo.mRelatedVideos.isEmpty()) {
			mRelatedVideosContainer.setVisibility(View.GONE);
		} else {
			RelatedVideosAdapter adapter = new RelatedVideosAdapter(this, videoInfo.mRelatedVideos, videoInfo.mTitle,
					videoInfo.mContentId);
			mGvRelatedVideos.setAdapter(adapter);
			mGvRelatedVideos.setOnItemClickListener(adapter);
		}
		if (StringUtil.isNull(videoInfo.mArea)) {
			mMadeArea.setVisibility(View.GONE);
		} else {
			mMadeArea.setText(getString(R.string.content_detail_made_area, videoInfo.mArea));
			LorviRenAnalytics.trackEvent("label_click", "place", videoInfo.mArea);
		}
		if (videoInfo.mReleaseTime == 0) {
			mReleaseTime.setVisibility(View.GONE);
		} else {
			mReleaseTime.setText(getString(R.string.content_detail_release_time,
					DateFormat.format("yyyy", videoInfo.mReleaseTime)));
			LorviRenAnalytics.trackEvent("label_click", "time",
					DateFormat.format("yyyy", videoInfo.mReleaseTime).toString());
		}

		// The share icon is revealed only here, after mVideoInfo is set, because onShare uses
		// mVideoInfo.
		videoInfo.setBelugaCategory("detail");
		findViewById(R.id.share_icon).setVisibility(View.VISIBLE);

		switchViewModeIfReady();
	}

	@Override
	public void onVideoSourceInfoError() {
		// An error from either request shows the error view, even if the other request succeeded.
		setViewMode(MODE_LOAD_ERROR);
	}

	@Override
	public void onVideoDetailError() {
		setViewMode(MODE_LOAD_ERROR);
	}

	private boolean isDataReady() {
		return mVideoInfo != null && mVideoSourceInfo != null;
	}

	/**
	 * Called from both success callbacks. After the first one it does nothing; after the second it
	 * shows the content and reports whether play and download are available.
	 */
	private void switchViewModeIfReady() {
		if (isDataReady()) {
			setViewMode(MODE_LOAD_OK);
			mVideoInfo.trackDetailAvailability(mBtnPlay.isEnabled(),
					mBtnDownload.getVisibility() == View.VISIBLE, "movie");
		}
	}

	@Override
	public void showProgressDialog(boolean userDefinedText) {
		if (mProgressView == null) {
			mProgressView = (CustomProgressView) getView();
		}
		if (userDefinedText) {
			mProgressView.initText();
		}
		mProgressView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dismissProgressDialog() {
		boolean canceled = false;
		if (mProgressView == null) {
			mProgressView = (CustomProgressView) getView();
		}
		if (mProgressView.getVisibility() == View.VISIBLE) {
			mProgressView.setVisibility(View.GONE);
			canceled = true;
		}
		return canceled;
	}

	@Override
	public View getView() {
		if (mProgressView == null) {
			mProgressView = (CustomProgressView) findViewById(R.id.custom_progress_loading_view);
		}
		return mProgressView;
	}

	public void onShare(View view) {
		mVideoInfo.share();
	}
}
