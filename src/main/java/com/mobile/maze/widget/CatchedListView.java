/*
 * List view with no fading edge that survives an IllegalStateException during child layout: it
 * logs the error and asks a BaseAdapter to refresh its data.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 可捕获异常的listview
 * 
 * 
 */
public class CatchedListView extends ListView {

  public CatchedListView(Context context) {
    super(context);
    setFadingEdgeLength(0);
  }

  public CatchedListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFadingEdgeLength(0);
  }

  @Override
  protected void layoutChildren() {
    try {
      super.layoutChildren();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      // 通知adapter数据刷新
      Adapter adapter = getAdapter();
      // Only a BaseAdapter is refreshed; with any other adapter the failed layout pass is just
      // skipped and the exception is not rethrown.
      if (adapter instanceof BaseAdapter) {
        ((BaseAdapter) adapter).notifyDataSetChanged();
      }
    }
  }

}
