/*
 * A clickable layout that shares the video it was last given. Both setVideo overloads store a
 * VideoInfo, converting an AroundItem first, and each click calls share on it.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.maze.model.AroundItem;
import com.mobile.maze.model.VideoInfo;

public class ShareView extends RelativeLayout implements View.OnClickListener {
  VideoInfo mVideo;

  public ShareView(Context context) {
    super(context);
    setOnClickListener(this);
  }

  public ShareView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(this);
  }

  public ShareView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnClickListener(this);
  }

  public void setVideo(VideoInfo video) {
    mVideo = video;
  }

  public void setVideo(AroundItem aroundItem) {
    mVideo = aroundItem.convertToVideo();
  }

  @Override
  public void onClick(View v) {
    // A click before any video is set, or after null is set, does nothing.
    if (mVideo != null) {
      mVideo.share();
    }
  }
}
