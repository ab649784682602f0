/*
 * Builds and shows the app's CustomDialog prompts: network and player warnings, download and
 * player-update offers, client-update results, storage and download-limit errors, and
 * confirmations for clearing history or follows. Every method is static and no state is kept
 * between calls. Each method reads its texts from string resources, attaches cancel and button
 * listeners, and shows the dialog only while the activity is not finishing. The warning methods go
 * through showConfirmDialog, which runs Runnables supplied by the caller when a button is tapped.
 * Client updates start at showClientUpdateDialog with a status, which picks the error, no-update
 * or update dialog. Accepting an update starts CtsdkService with the url and UpdateInfo.
 */
package com.mobile.maze.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;

import com.lorviren.wrapper.LorviRenAnalytics;
import com.mimeren.eshore.ctsdk.CtsdkService;
import com.mimeren.eshore.update.model.DialogButton;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mobile.maze.Constants;
import com.mobile.maze.R;
import com.mobile.maze.follow.Follow;
import com.mobile.maze.manager.MyDownloadManager;
import com.mobile.maze.ui.PersonalActivity;
import com.mobile.maze.widget.CustomDialog;

/**
 * Dialog的工具类，用于同一DIalog设计在一个地方。
 */
public class DialogUtil {

    /**
     * 弹出Dialog，提示用户网络非wifi状态，点击之后，继续之前的网络操作。
     */
    public static CustomDialog showDownloadNoWiFiDialog(Activity activity, Runnable positiveRunnable) {
        // Null is returned both when there is no activity and when showConfirmDialog skips a
        // finishing activity, so callers must accept a null dialog.
        CustomDialog dialog = null;
        if (activity == null) {
            // With no activity to host a dialog, the pending network action runs at once without
            // asking, so positiveRunnable must be non-null on this path.
            positiveRunnable.run();
        } else {
            String title = activity.getString(R.string.dlg_title_download_alert);
            String message = activity.getString(R.string.dlg_msg_download_no_wifi);
            String[] buttonStrs = new String[] {activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancel)};
            // Cancel gets no Runnable, so declining only closes the dialog and the pending action
            // is dropped.
            dialog = showConfirmDialog(activity, title, message, buttonStrs, positiveRunnable, null);
        }
        return dialog;
    }

    /**
     * 弹出Dialog，提示用户安装快播播放器，点击之后，继续之前的操作
     */
    public static CustomDialog showInstallQvodDialog(Activity activity, Runnable positiveRunnable, Runnable negativeRunnable) {
        CustomDialog dialog;
        // Same fallback as the no-WiFi dialog: a null activity skips the prompt and runs
        // positiveRunnable directly, and negativeRunnable is never called on that path.
        if (activity == null) {
            positiveRunnable.run();
            dialog = null;
        } else {
            String title = activity.getString(R.string.quit_title);
            String message = activity.getString(R.string.dlg_msg_install_qvod);
            String[] buttonStrs = new String[] {activity.getString(R.string.dlg_install_qvod), activity.getString(R.string.dialog_cancel)};
            // negativeRunnable runs only after a tap on the cancel button; a cancel through the
            // cancel listener in showConfirmDialog only dismisses and skips it.
            dialog = showConfirmDialog(activity, title, message, buttonStrs, positiveRunnable, negativeRunnable);
        }
        return dialog;
    }

    /**
     * 弹出Dialog，提示用户当前非wifi网络，点击之后，继续之前的播放
     */
    public static CustomDialog showOtherPlayNoWiFiDialog(Activity activity, Runnable positiveRunnable) {
        // Unlike the two methods above there is no null check here, so activity must be non-null.
        String title = activity.getString(R.string.dlg_title_play_alert);
        String message = activity.getString(R.string.dlg_msg_other_play_no_wifi);
        String[] buttonStrs = new String[] {activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancel)};
        return showConfirmDialog(activity, title, message, buttonStrs, positiveRunnable, null);
    }

    /**
     * 在控件视频时弹出Dialog,提示用户使用非快播播放器播放影片时使用2G/3G网络可能会产生流量费用
     */
    public static CustomDialog showOtherPlay2GDialog(Activity activity, Runnable positiveRunnable) {
        String title = activity.getString(R.string.dlg_title_play_alert);
        String message = activity.getString(R.string.dlg_msg_other_play_2g);
        String[] buttonStrs = new String[] {activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancel)};
        // Same layout as the no-WiFi play prompt; only the message resource differs.
        return showConfirmDialog(activity, title, message, buttonStrs, positiveRunnable, null);
    }

    /**
     * 播放器控件视频时弹出Dialog,提示用户使用快播播放器播放影片时使用2G网络下载速度慢
     */
    public static CustomDialog showQvodPlay2GDialog(Activity activity) {
        String title = activity.getString(R.string.dlg_title_play_alert);
        String message = activity.getString(R.string.dlg_msg_qvod_play_2g);
        String[] buttonStrs = new String[] {activity.getString(R.string.dialog_ok)};
        // One button and no Runnables, so the dialog only informs and a tap just dismisses it.
        return showConfirmDialog(activity, title, message, buttonStrs, null, null);
    }

    /**
     * 播放器控件视频时弹出Dialog,提示用户使用快播播放器播放影片时使用3G网络下载速度慢
     */
    public static CustomDialog showQvodPlay3GDialog(Activity activity, Runnable positiveRunnable) {
        String title = activity.getString(R.string.dlg_title_play_alert);
        String message = activity.getString(R.string.dlg_msg_qvod_play_3g);
        String[] buttonStrs = new String[] {activity.getString(R.string.dialog_ok), activity.getString(R.string.dialog_cancel)};
        // Cancel here only closes the dialog; playback continues only through positiveRunnable.
        return showConfirmDialog(activity, title, message, buttonStrs, positiveRunnable, null);
    }

    /**
     * 弹出具有两个按钮的标准框，确定则执行positiveRunnable，否则执行negativeRunnable
     */
    private static CustomDialog showConfirmDialog(Activity activity, String title, String message, String[] buttonStrs,
                                            final Runnable positiveRunnable, final Runnable negativeRunnable) {
        CustomDialog alertDialog;
        // For a finishing activity nothing is built, no Runnable runs and null is returned.
        if (activity.isFinishing()) {
            alertDialog = null;
        } else {
            alertDialog = new CustomDialog(activity, false, title, message, buttonStrs, true);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }

            });
            // Both button listeners dismiss before running their Runnable, so each callback starts
            // with this dialog already dismissed.
            alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Either Runnable may be null; a null one turns its button into a plain close.
                    if (negativeRunnable != null) {
                        negativeRunnable.run();
                    }
                }

            });
            alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                }

            });
            // The dialog is shown before it is returned, so the caller gets a dialog that is
            // already showing and can dismiss it later.
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * 展示下载对话框
     */
    public static CustomDialog showDownloadDialog(final Activity activity,
            final MyDownloadManager.DownloadParameters downloadParameters, int contentResId) {
        CustomDialog mDialog;
        // Returns null for a finishing activity, as showConfirmDialog does.
        if (activity.isFinishing()) {
            mDialog = null;
        } else {
            // The body comes from contentResId, so this one method serves several download offers
            // with the same download-now and cancel buttons.
            String[] mdialogStrings = { activity.getString(R.string.download_now),
                    activity.getString(R.string.dialog_cancel) };
            mDialog = new CustomDialog(activity, false, activity.getString(R.string.quit_title),
                    activity.getString(contentResId), mdialogStrings, true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }

            });
            // The network state label is read once, while the dialog is built, so both the accept
            // and the deny event record the network as it was when the prompt appeared, not when
            // the user tapped.
            final String networkTrackString = NetworkUtil.NETWORK_TRACK_STRING
                    .get(NetworkUtil.getNetworkState(activity));
            // mDialog is assigned in two branches and so cannot be captured by the anonymous
            // listeners; they capture this final copy instead.
            final CustomDialog currentDialog = mDialog;
            mDialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentDialog.dismiss();
                    // Accepting hands downloadParameters to the MyDownloadManager instance for
                    // this activity; the dialog keeps no record of the download.
                    MyDownloadManager.getInstance(activity).doDownload(downloadParameters);
                    // Only the download equal to Constants.KUAIBO_DOWNLOAD_INFO is tracked; any
                    // other download is accepted or declined without an event.
                    if (Constants.KUAIBO_DOWNLOAD_INFO.equals(downloadParameters)) {
                        LorviRenAnalytics.trackEvent("kuaibo_tips_download", "accept",
                                networkTrackString);
                    }
                }
            });
            mDialog.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    currentDialog.dismiss();
                    if (Constants.KUAIBO_DOWNLOAD_INFO.equals(downloadParameters)) {
                        LorviRenAnalytics.trackEvent("kuaibo_tips_download", "deny",
                                networkTrackString);
                    }
                }
            });
            // Shown only after both listeners are attached, so a tap always reaches them.
            mDialog.show();
        }
        return mDialog;
    }

    /**
     * 展示播放器更新对话框
     */
    public static CustomDialog showPlayerUpdateDialog(final Activity activity,
            final MyDownloadManager.DownloadParameters downloadParameters, int contentResId) {
        CustomDialog dialog;
        if (activity.isFinishing()) {
            dialog = null;
        } else {
            String[] dialogStrings = new String[] {
                    activity.getString(R.string.k_update_now), activity.getString(R.string.dialog_cancel)
            };
            // Same structure as showDownloadDialog, but with update-now text and no tracking, and
            // the listeners dismiss through their dialog argument instead of a captured copy.
            dialog = new CustomDialog(activity, false, activity.getString(R.string.quit_title),
                    activity.getString(contentResId), dialogStrings, true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }

            });

            dialog.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Starts the download of downloadParameters through MyDownloadManager, the
                    // same path an accepted download offer takes.
                    MyDownloadManager.getInstance(activity).doDownload(downloadParameters);

                }
            });
            dialog.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

        return dialog;

    }

    /**
     * Shows the prompt for a client update described by info, with its own title and body text
     * sizes and colours; the dialog is built even for a finishing activity, and nothing is
     * returned.
     */
    public static void showClientUpdateDownloadedDialog(final Activity activity,
            final UpdateInfo info, DialogInterface.OnDismissListener onDismissListener) {
        String[] btnStrings = {
                activity.getString(R.string.client_update_downloaded_ok),
                activity.getString(R.string.client_update_downloaded_cancel)
        };
        // Title size 18 and body size 16, both in the light grey rgb(244, 244, 244).
        int titleTextSize = 18;
        int titleTextColor = Color.rgb(244, 244, 244);
        int contentTextSize = 16;
        int contentTextColor = Color.rgb(244, 244, 244);
        final String url = info.getUrl();
        // Change log lines split by "\r\n" become <br/> tags so the breaks survive in the markup
        // body; for example "Fix A\r\nFix B" becomes "Fix A<br/>Fix B".
        String strChangeLog = info.getChangeLog().replace("\r\n", "<br/>");
        // The changelog format string takes two arguments in this order: the update time formatted
        // by DateUtil and the converted change log.
        final String strContent = String.format(
                activity.getString(R.string.client_update_downloaded_changelog),
                DateUtil.getDateString(info.getUpdateTime()), strChangeLog);
        // The title resource is formatted with the version name from info.
        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.client_update_downloaded_title, info.getVersionName()),
                strContent,
                btnStrings,
                null,
                null,
                titleTextSize, titleTextColor,
                contentTextSize, contentTextColor, true);
        // A forced update cannot be cancelled; the cancel listener below also checks isForceUpdate
        // again before dismissing.
        customDialog.setCancelable(info.isForceUpdate() ? false : true);
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!info.isForceUpdate()) {
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hand the update over to the update service.
                Intent intent = new Intent(activity, CtsdkService.class);
                // The service receives the download url, the whole UpdateInfo as an extra, which
                // Intent.putExtra needs to be Parcelable or Serializable, and a visibility flag
                // set to true.
                intent.putExtra("url", url);
                intent.putExtra("update_info", info);
                intent.putExtra("visibility", true);
                activity.startService(intent);
                // The service is started before the dismiss, so a dismiss listener passed in by
                // the caller fires after the update request has been sent.
                dialog.dismiss();
                customDialog.setPositiveButton(null);
            }
        });
        customDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining a forced update does not dismiss the dialog;
                // ActivityStackManager.finish() is called instead, while an optional update just
                // closes.
                if (info.isForceUpdate()) {
                    // Forced update declined: leave the app.
                    ActivityStackManager.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // A listener passed in hears every dismiss, whether from either button or a cancel; with
        // null, dismissal goes unobserved.
        if (onDismissListener != null) {
            customDialog.setOnDismissListener(onDismissListener);
        }
        // The dialog is built and wired either way; only show is skipped for a finishing activity.
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * Same as the four-argument form with no dismiss listener.
     */
    public static void showClientUpdateDialog(final Activity activity, final UpdateInfo info,
            int status) {
        showClientUpdateDialog(activity, info, status, null);
    }

    public static void showClientUpdateDialog(final Activity activity, final UpdateInfo info,
            int status, DialogInterface.OnDismissListener onDismissListener) {
        // Only status 1 together with a non-null info reaches the update dialog; any other status,
        // or a null info, becomes an error or no-update message. For example, status 0 with the
        // network up shows the no-update dialog, and status 1 with null info and no network shows
        // the error dialog.
        if (1 != status || info == null) {
            // 没有更新信息时，按网络状态提示出错或无更新
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                showErrorClientupdateDialog(activity);
            } else {
                showNoClientupdateDialog(activity);
            }
        } else {
            // Here info is non-null and status is 1.
            showClientUpdateDialog(activity, info, onDismissListener);
        }

    }

    private static void showClientUpdateDialog(final Activity activity, final UpdateInfo info,
            DialogInterface.OnDismissListener onDismissListener) {
        // Captured for the positive button's intent; the same info object also goes into that
        // intent.
        final String url = info.getUrl();
        String[] btnStrings;
        // Server-supplied button texts are used only when there are at least two; a null or
        // one-element list falls back to resource texts chosen by isForceUpdate. Entries after the
        // second are ignored.
        if (info.getButtons() != null && info.getButtons().size() > 1) {
            // Only the first entry's action sets the order: if it is "update" the list order is
            // kept, otherwise the two are swapped. For example, [later, update] becomes {update,
            // later}, and [a, b] with neither marked "update" also becomes {b, a}.
            if ("update".equals(((DialogButton) info.getButtons().get(0)).getButtonAction())) {
                btnStrings = new String[] {
                        ((DialogButton) info.getButtons().get(0)).getButtonText(),
                        ((DialogButton) info.getButtons().get(1)).getButtonText()
                };
            } else {

                btnStrings = new String[] {
                        ((DialogButton) info.getButtons().get(1)).getButtonText(),
                        ((DialogButton) info.getButtons().get(0)).getButtonText()
                };

            }
        } else {
            // Forced and optional updates get different resource texts for the two buttons.
            if (info.isForceUpdate()) {
                btnStrings = new String[] {
                        activity.getString(R.string.client_update_force_ok),
                        activity.getString(R.string.client_update_force_cancel)
                };
            } else {
                btnStrings = new String[] {
                        activity.getString(R.string.client_update_ok),
                        activity.getString(R.string.client_update_cancel)
                };
            }
        }

        // Same line-break conversion as the downloaded dialog, written here as "<br />".
        String strChangeLog = info.getChangeLog().replace("\r\n", "<br />");
        // The body is built as markup: version, update time from DateUtil, a bold heading, then
        // the converted change log.
        String strContent = "版本：" + info.getVersionName() + "<br />更新时间："
                + DateUtil.getDateString(info.getUpdateTime()) + "<br /><b>更新内容:</b><br />"
                + strChangeLog;

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.client_update_title),
                strContent,
                btnStrings,
                true);

        // As in the downloaded dialog, a forced update cannot be cancelled and the cancel listener
        // rechecks isForceUpdate.
        customDialog.setCancelable(info.isForceUpdate() ? false : true);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (!info.isForceUpdate()) {
                    customDialog.dismiss();
                }
            }
        });
        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hand the update over to the update service.
                Intent intent = new Intent(activity, CtsdkService.class);
                intent.putExtra("url", url);
                intent.putExtra("update_info", info);
                intent.putExtra("visibility", true);
                // Starts CtsdkService with the same three extras as the downloaded dialog, and
                // only then dismisses.
                activity.startService(intent);
                dialog.dismiss();
                customDialog.setPositiveButton(null);
            }
        });
        customDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A declined forced update calls ActivityStackManager.finish() and leaves the
                // dialog up; an optional one just closes.
                if (info.isForceUpdate()) {
                    // Forced update declined: leave the app.
                    ActivityStackManager.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        if (onDismissListener != null) {
            customDialog.setOnDismissListener(onDismissListener);
        }
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /*
     * 显示客户端检查出错提示框
     */
    private static void showErrorClientupdateDialog(final Activity activity) {
        // A single acknowledgment button, so no negative listener is set.
        String[] btnStrings = new String[] {
                activity.getString(R.string.client_error_update_ok)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.client_error_update_title),
                activity.getString(R.string.client_error_update_content),
                btnStrings,
                false);

        // Cancel and the button both only dismiss; the update check is not retried.
        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /*
     * 显示客户端检查没有更新的提示框
     */
    private static void showNoClientupdateDialog(final Activity activity) {
        // Same shape as the error dialog, with the no-update texts.
        String[] btnStrings = new String[] {
                activity.getString(R.string.client_no_update_ok)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.client_no_update_title),
                activity.getString(R.string.client_no_update_content),
                btnStrings,
                false);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /*
     * 显示当下载空间不足的时候
     */
    public static void showNotEnoughSpaceDialog(final Activity activity) {
        // Two buttons: the positive one tries to open storage settings, the negative one only
        // closes.
        String[] btnStrings = new String[] {
                activity.getString(R.string.dialog_ok),
                activity.getString(R.string.dialog_cancel)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.quit_title),
                activity.getString(R.string.toast_not_enough_space),
                btnStrings,
                false);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The settings screen is requested by its action string; on a device with no
                    // matching activity the ActivityNotFoundException is ignored, so the dialog
                    // still closes below.
                    Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                customDialog.dismiss();
            }
        });
        customDialog.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /*
     * 当下载任务过多的时候
     */
    public static void showTooManyDownloadsDialog(final Activity activity) {
        // Reuses the no-update dialog's OK text for its only button.
        String[] btnStrings = new String[] {
                activity.getString(R.string.client_no_update_ok)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(R.string.quit_title),
                activity.getString(R.string.error_too_many_downloads),
                btnStrings,
                false);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * 显示清除历史记录的dialog
     */
    public static void showClearSeeHistoryDialog(final Activity activity) {
        // Reuses the forced-update cancel text for the second button.
        String[] btnStrings = new String[] {
                activity.getString(com.mobile.maze.R.string.delete_all),
                activity.getString(com.mobile.maze.R.string.client_update_force_cancel)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(com.mobile.maze.R.string.quit_title),
                activity.getString(com.mobile.maze.R.string.ensure_delete_history),
                btnStrings,
                true);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a PersonalActivity can clear the history; from any other activity the
                // confirm button just dismisses.
                if (activity instanceof PersonalActivity) {
                    ((PersonalActivity) activity).clearAllSeeHistory();
                }
                customDialog.dismiss();
            }
        });

        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * 显示清除追剧的dialog
     */
    public static void showClearFollowDialog(final Activity activity) {
        String[] btnStrings = new String[] {
                activity.getString(com.mobile.maze.R.string.unfollow_all),
                activity.getString(com.mobile.maze.R.string.client_update_force_cancel)
        };

        final CustomDialog customDialog = new CustomDialog(activity,
                false,
                activity.getString(com.mobile.maze.R.string.quit_title),
                activity.getString(com.mobile.maze.R.string.ensure_unfollow_all),
                btnStrings,
                true);

        customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                customDialog.dismiss();
            }
        });

        customDialog.setNegativeButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deny event is recorded on each tap of the cancel button; a cancel through
                // the cancel listener records nothing.
                LorviRenAnalytics.trackEvent("follow", "unfollow_all", "deny");
                customDialog.dismiss();
            }
        });

        customDialog.setPositiveButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The accept event is recorded before Follow.unFollowAll() runs, so it is logged
                // even if that call throws.
                LorviRenAnalytics.trackEvent("follow", "unfollow_all", "accept");
                Follow.unFollowAll();
                customDialog.dismiss();
            }
        });

        // The dialog is built even when the activity is finishing; only show is skipped.
        if (!activity.isFinishing()) {
            customDialog.show();
        }
    }

}
