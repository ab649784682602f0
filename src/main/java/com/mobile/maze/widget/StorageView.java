/*
 * Shows total and free SD card space in two child text views once inflation finishes, or a no-card
 * message when no card is present.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.R;
import com.mobile.maze.util.SystemInfoUtil;

public class StorageView extends LinearLayout {

  public StorageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The children with ids total and free exist only after inflation, so the lookups wait until
    // here. The layout must supply both children.
    setupViews();
  }

  public void setupViews() {
    final TextView totalTextView = (TextView) findViewById(R.id.total);
    final TextView freeTextView = (TextView) findViewById(R.id.free);
    if (SystemInfoUtil.isHasSDCard()) {
      totalTextView.setText(getResources().getString(R.string.total_size,
          Formatter.formatFileSize(getContext(), SystemInfoUtil.getTotalSDCardSize(getContext()))));
      freeTextView.setText(getResources().getString(R.string.free_size, Formatter
          .formatFileSize(getContext(), SystemInfoUtil.getAvailableSDCardSize(getContext()))));
    } else {
      totalTextView.setText(getResources().getString(R.string.has_no_sdcard));
      // Cleared so that an earlier free-size text does not remain when setupViews runs again
      // without a card.
      freeTextView.setText("");
    }
  }
}
