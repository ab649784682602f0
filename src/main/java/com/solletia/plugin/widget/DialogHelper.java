/*
 * Builds, shows and returns an AlertDialog in one call; both button handlers replace the
 * framework's which value with the caller's own id, so one listener can tell the buttons apart.
 */
package com.solletia.plugin.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * 插件的提示对话框。按钮点击时以按钮自己的 id 作为 which 回调 listener
 */
public final class DialogHelper {

	/**
	 * @param negId 第二个按钮的 id，-1 表示没有第二个按钮
	 */
	public static Dialog showDialog(Activity activity, final int posId, String posText,
			final int negId, String negText, String title, String message,
			final DialogInterface.OnClickListener listener,
			DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(posText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// listener is called without a null check, so it must be non-null whenever
						// a button can be clicked.
						listener.onClick(dialog, posId);
					}
				});
		// Any other negId, 0 included, adds the second button.
		if (negId != -1) {
			builder.setNegativeButton(negText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClick(dialog, negId);
				}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		return dialog;
	}
}
