/*
 * Remembers which tab of a tabbed pager was selected across attach cycles. On detach the current
 * tab tag is written to private shared preferences, and on attach a saved, non-empty tag is
 * selected again.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;

public class SearchResultViewPager extends TabViewPager {
  private static String PRE_SEARCH_RESULT_PAGER = "pre_search_result_pager";
  private static String KEY_CURRENT_TAB = "tab_tag";

  private SharedPreferences mSharedPre;

  public SearchResultViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    mSharedPre = context.getSharedPreferences(PRE_SEARCH_RESULT_PAGER, Context.MODE_PRIVATE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    String tag = mSharedPre.getString(KEY_CURRENT_TAB, "");
    // The empty-string default stands for "nothing saved yet", so the superclass's initial tab is
    // kept.
    if (!TextUtils.isEmpty(tag)) {
      setCurrentTabByTag(tag);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // commit() writes synchronously before the superclass detaches, so the stored tag is the tab
    // shown at detach time.
    mSharedPre.edit().putString(KEY_CURRENT_TAB, getCurrentTabTag()).commit();
    super.onDetachedFromWindow();
  }
}
