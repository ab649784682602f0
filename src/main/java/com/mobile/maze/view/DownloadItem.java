/*
 * Renders one entry of the download list and turns taps on its control button into download
 * actions. The host must call setOpenableMenu before bind, setOpen or setPosition, because those
 * three use the menu view directly. bind stores the DownloadListInfo that the click handler reads
 * later, and fills the title, progress and status views. A tap opens a finished file, retries a
 * finished but unsuccessful download, or pauses or resumes an active one through the Downloads
 * helpers on the ContentResolver. The button image set in bindStatusView shows which of these a
 * tap will do.
 */
package com.mobile.maze.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.downloader.plugin.DownloadActionReceiver;
import com.mobile.maze.R;
import com.mobile.maze.adapter.DownloadingAdapter;
import com.mobile.maze.downloads.Downloads;
import com.mobile.maze.downloads.Helpers;
import com.mobile.maze.downloads.util.StorageHelper;
import com.mobile.maze.record.Records;
import com.mobile.maze.util.ActivityStackManager;
import com.mobile.maze.util.DateUtil;
import com.mobile.maze.util.DensityUtil;
import com.mobile.maze.util.DialogUtil;
import com.mobile.maze.util.PlayUtils;
import com.mobile.maze.widget.HorizontalProgressBar;

import java.io.File;

public class DownloadItem extends RelativeLayout {
    private Context mContext;
    /**
     * Supplied by the host through setOpenableMenu; this class never creates it.
     */
    private View mOpenableMenu;
    private TextView mTitleTextView;
    private HorizontalProgressBar mProgressBar;
    private TextView mProgressTextView;
    private TextView mStatusTextView;
    private ImageView mControlButton;
    private ContentResolver mContentResolver;
    private DownloadingAdapter.DownloadListInfo mDownloadInfo;

    public DownloadItem(Context context) {
        super(context);
        mContext = context;
        mContentResolver = context.getContentResolver();

        // Sets a minimum row height of 66.67 dp before inflating the row layout into this view.
        setMinimumHeight(DensityUtil.getInstance().dipToPx(66.67f));
        inflate(context, R.layout.dl_download_item, this);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.dl_item_bg));
        mProgressBar = (HorizontalProgressBar) findViewById(R.id.download_progress);
        mProgressTextView = (TextView) findViewById(R.id.progress_text);
        mStatusTextView = (TextView) findViewById(R.id.status_text);
        mControlButton = (ImageView) findViewById(R.id.control_button);
        mControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the info from the last bind, so bind must run before the first tap.
                // Completed downloads are opened when they succeeded and retried otherwise. Active
                // ones are paused when mControl is 0 and resumed for any other value.
                int status = mDownloadInfo.mStatus;
                if (Downloads.isStatusCompleted(status)) {
                    if (Downloads.isStatusSuccess(status)) {
                        File file = new File(mDownloadInfo.mFileName);
                        // A successful download whose file is gone only shows a toast; nothing is
                        // retried or removed.
                        if (file != null && file.exists()) {
                            String mimeType = mDownloadInfo.mMimeType;
                            // Only video files with a content id go to the built-in player;
                            // everything else goes to the download receiver through
                            // sendOpenBroadcast.
                            if (mimeType != null && mimeType.startsWith("video")) {
                                // Video
                                String downloadContentId = mDownloadInfo.getContentId();
                                if (TextUtils.isEmpty(downloadContentId)) {
                                    sendOpenBroadcast();
                                } else {
                                    // A content id with no underscore gives one part and falls
                                    // back to the broadcast.
                                    String[] parts = downloadContentId.split("_", 2);
                                    if (parts != null && parts.length >= 2) {
                                        // For "42_abc" this gives "42" and "abc". Only the first
                                        // underscore splits, so the URL keeps any of its own.
                                        String contentId = parts[0];
                                        String originalUrl = parts[1];
                                        // The record is written before the player opens, which
                                        // gets the id and the URL from the split.
                                        Records.record(mContext.getContentResolver(), mDownloadInfo.toRecord());
                                        PlayUtils.openWithBuiltinPlayerWithoutConfirm(mContext, contentId, mDownloadInfo.title, mDownloadInfo.mFileName, originalUrl, "");
                                    } else {
                                        sendOpenBroadcast();
                                    }
                                }
                            } else {
                                sendOpenBroadcast();
                            }
                        } else {
                            Toast.makeText(mContext, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Downloads.retryDownload(mContentResolver, mDownloadInfo.mId);
                    }
                } else if (mDownloadInfo.mControl == 0) {
                    LorviRenAnalytics.trackEvent("my_center", "click_download_pause", mDownloadInfo.getDownloadLabel());
                    Downloads.pauseDownload(mContentResolver, mDownloadInfo.mId);
                } else {
                    LorviRenAnalytics.trackEvent("my_center", "click_download_resume", mDownloadInfo.getDownloadLabel());
                    // Without any network, the resume is requested directly. With a network, the
                    // current connection must be allowed for this download; otherwise the no-WiFi
                    // dialog asks first, and its confirm action resumes with the extra 0 argument.
                    if (Helpers.isNetworkAvailable(mContext)) {
                        if (mDownloadInfo.canDownloadAtCurrentNetWork()) {
                            Downloads.resumeDownload(mContentResolver, mDownloadInfo.mId);
                        } else {
                            DialogUtil.showDownloadNoWiFiDialog(ActivityStackManager.getTheLastActvity(), new Runnable() {
                                @Override
                                public void run() {
                                    Downloads.resumeDownload(mContentResolver, mDownloadInfo.mId, 0);
                                }
                            });
                        }
                    } else {
                        Downloads.resumeDownload(mContentResolver, mDownloadInfo.mId);
                    }
                }
            }

            private void sendOpenBroadcast() {
                // For id 12 the data URI is CONTENT_URI followed by "/12". setClass makes the
                // intent explicit, so only DownloadActionReceiver receives it.
                Uri contentUri = Uri.parse(Downloads.CONTENT_URI + "/" + mDownloadInfo.mId);
                Intent intent = new Intent("android.intent.action.DOWNLOAD_OPEN");
                intent.setClass(mContext, DownloadActionReceiver.class);
                intent.setData(contentUri);
                mContext.sendBroadcast(intent);
            }
        });
        mTitleTextView = (TextView) findViewById(R.id.download_title);
    }

    /**
     * Sets mDownloadInfo before the bind helpers run, because bindStatusView reads it for the
     * network checks. The info is also stored as the menu's tag.
     */
    public void bind(DownloadingAdapter.DownloadListInfo info) {
        mDownloadInfo = info;
        mOpenableMenu.setTag(info);
        bindTitleView(info);
        bindProgressView(info);
        bindStatusView(info);
    }

    /**
     * Shows or hides the whole openable menu; GONE also removes its space from the layout.
     */
    public void setOpen(boolean isOpen) {
        int i = isOpen ? View.VISIBLE : View.GONE;
        mOpenableMenu.setVisibility(i);
    }

    public void setOpenableMenu(View menu) {
        mOpenableMenu = menu;
    }

    /**
     * Uses the list position as both this row's id and the menu's id.
     */
    public void setPosition(int position) {
        setId(position);
        mOpenableMenu.setId(position);
    }

    private void bindTitleView(DownloadingAdapter.DownloadListInfo info) {
        Context context = getContext();
        TextView tv = mTitleTextView;

        // Falls back from the title to the file's last path segment, then to the unknown-filename
        // string: an empty title with "/sdcard/dl/movie.mp4" shows "movie.mp4".
        String title = info.title;
        String fullFilename = info.mFileName;
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(fullFilename)) {
                title = context.getString(R.string.download_unknown_filename);
            } else {
                File file = new File(fullFilename);
                title = file.getName();
            }
        }

        tv.setText(title);
    }

    private void bindProgressView(DownloadingAdapter.DownloadListInfo info) {
        Context context = getContext();
        HorizontalProgressBar progressBar = mProgressBar;
        TextView progressText = mProgressTextView;

        int status = info.mStatus;
        long totalBytes = info.mTotalBytes;
        // A finished download shows a full bar and its size, two tabs, then the time from
        // mLastMod; the size is left out when the total is not above zero.
        if (Downloads.isStatusSuccess(status)) {
            StringBuilder sb = new StringBuilder();
            if (totalBytes > 0) {
                sb.append(Formatter.formatFileSize(context, totalBytes));
            }
            sb.append("\t\t");
            sb.append(DateUtil.getFullTimeDescription(info.mLastMod));

            progressBar.setProgress(100);
            progressText.setText(sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            long currentBytes = info.mCurrentBytes;
            sb.append(Formatter.formatFileSize(context, currentBytes));
            if (totalBytes > 0) {
                sb.append("/");
                sb.append(Formatter.formatFileSize(context, totalBytes));
                // Multiplies before dividing, in long arithmetic: 30,000,000 of 120,000,000 bytes
                // gives 3,000,000,000 / 120,000,000 = 25. A total of zero or less shows only the
                // current size and an empty bar.
                int progressAmount = (int) (currentBytes * 100 / totalBytes);
                progressBar.setProgress(progressAmount);
            } else {
                progressBar.setProgress(0);
            }
            progressText.setText(sb.toString());
        }
    }

    private void bindStatusView(DownloadingAdapter.DownloadListInfo info) {
        TextView statusText = mStatusTextView;
        ImageView controlButton = mControlButton;

        Context context = getContext();
        Resources res = getResources();
        int status = info.mStatus;
        // Error states show the retry image, matching the click handler's retry of a completed
        // unsuccessful download.
        if (Downloads.isStatusError(status)) {
            controlButton.setImageResource(R.drawable.dl_item_op_btn_retry);
            statusText.setText(Downloads.getDownloadErrorText(status));
            statusText.setTextColor(res.getColor(R.color.dl_failed_text_color));
        } else if (Downloads.isStatusSuccess(status)) {
            controlButton.setImageResource(R.drawable.dl_item_op_btn_play);
            File file = new File(info.mFileName);
            // A successful download whose file is missing keeps the play image but shows the
            // failed color and the file_not_exist text.
            if (file != null && file.exists()) {
                statusText.setTextColor(res.getColor(R.color.dl_menu_btn_text_color));
                statusText.setText(context.getText(R.string.download_complete));
            } else {
                statusText.setText(Downloads.getDownloadErrorText(status));
                statusText.setTextColor(res.getColor(R.color.dl_failed_text_color));
                statusText.setText(context.getText(R.string.file_not_exist));
            }
        } else {
            statusText.setTextColor(res.getColor(R.color.dl_menu_btn_text_color));
            // mControl 1 shows the paused text and the download image. Any other value shows the
            // pause image, with a text chosen from the status code below.
            if (info.mControl == 1) {
                controlButton.setImageResource(R.drawable.dl_item_op_btn_download);
                statusText.setText(context.getText(R.string.download_paused));
            } else {
                controlButton.setImageResource(R.drawable.dl_item_op_btn_pause);
                if (status == 190) {
                    statusText.setText(context.getText(R.string.download_waiting));
                } else if (status == 191) {
                    // Statuses 191 and 193 follow the same rule. No network shows
                    // download_waiting_network, and a network this download may not use shows
                    // download_waiting_wifi. Otherwise the plain waiting text is shown.
                    if(!Helpers.isNetworkAvailable(mContext)) {
                        statusText.setText(context.getText(R.string.download_waiting_network));
                    } else {
                        if (mDownloadInfo.canDownloadAtCurrentNetWork()) {
                            statusText.setText(context.getText(R.string.download_waiting));
                        } else {
                            statusText.setText(context.getText(R.string.download_waiting_wifi));
                        }
                    }
                } else if (status == 193) {
                    if(!Helpers.isNetworkAvailable(mContext)) {
                        statusText.setText(context.getText(R.string.download_waiting_network));
                    } else {
                        if (mDownloadInfo.canDownloadAtCurrentNetWork()) {
                            statusText.setText(context.getText(R.string.download_waiting));
                        } else {
                            statusText.setText(context.getText(R.string.download_waiting_wifi));
                        }
                    }
                } else if (status == 194) {
                    // For status 194 the text depends on whether StorageHelper reports an SD card.
                    // mControl on the bound info is then set to 1, so the button shows the
                    // download image and the next tap takes the resume branch.
                    if (StorageHelper.isSDCardAvailable()) {
                        statusText.setText(context.getText(R.string.download_sdcard_full));
                    } else {
                        statusText.setText(context.getText(R.string.download_no_sdcard));
                    }
                    info.mControl = 1;
                    controlButton.setImageResource(R.drawable.dl_item_op_btn_download);
                } else {
                    // Any other status shows the speed per second, or the waiting text while the
                    // speed is zero or below.
                    long speed = info.speed;
                    if (speed <= 0) {
                        statusText.setText(context.getText(R.string.download_waiting));
                    } else {
                        statusText.setText(Formatter.formatFileSize(context, speed) + "/s");
                    }
                }
            }
        }
    }
}
