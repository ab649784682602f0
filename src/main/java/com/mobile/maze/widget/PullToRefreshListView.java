/*
 * Turns a downward drag at the top of a ListView into a refresh request. onTouchEvent tracks the
 * drag from where it started, sets the header's top padding from it and moves through three
 * states, while setState keeps the header's arrow and text matching the state. The header is
 * hidden by negative top padding equal to its height, and every path that ends a pull without
 * refreshing restores that padding. While refreshing, touches go straight to the ListView until
 * onRefreshComplete resets the state.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.maze.R;

/**
 * ListView with a header that shows when the list, scrolled to its top, is pulled down. Pulled
 * further than the header's height and released, it asks the listener to refresh and stays shown
 * until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_PULL_TO_REFRESH = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * The header follows the finger at half its speed.
     */
    private static final int PULL_RATIO = 2;

    private OnRefreshListener mOnRefreshListener;

    private View mHeaderView;
    private ImageView mHeaderImage;
    private TextView mHeaderText;
    private int mHeaderHeight;

    private int mState = STATE_PULL_TO_REFRESH;
    /**
     * -1 while no pull is under way.
     */
    private float mStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        // Measured once with no limits to learn its height before any layout happens.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // Added as a non-selectable header, so it is list position 0.
        addHeaderView(mHeaderView, null, false);
        setState(STATE_PULL_TO_REFRESH);
        setHeaderPadding(-mHeaderHeight);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Hides the header again after a refresh.
     */
    public void onRefreshComplete() {
        setState(STATE_PULL_TO_REFRESH);
        setHeaderPadding(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a refresh the pull logic is bypassed and the header stays fully shown.
        if (mState != STATE_REFRESHING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only while position 0, the header row, is the first visible
                    // item.
                    mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the list reaches its top partway through the gesture, tracking starts
                    // from that point instead.
                    if (mStartY < 0 && getFirstVisiblePosition() == 0) {
                        mStartY = event.getY();
                    }
                    if (mStartY >= 0) {
                        // Example: a 300 px drag gives 150; with a 120 px header the padding
                        // becomes 30 and the state release-to-refresh, while a 200 px drag gives
                        // 100, padding -20, still pull-to-refresh.
                        int pulled = (int) (event.getY() - mStartY) / PULL_RATIO;
                        if (pulled > 0) {
                            setHeaderPadding(pulled - mHeaderHeight);
                            setState(pulled >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH
                                    : STATE_PULL_TO_REFRESH);
                            // Keeps the list from scrolling while the header is pulled.
                            setSelection(0);
                            // The move is consumed so the ListView itself does not scroll.
                            return true;
                        }
                        // Moving back above the start point hides the header and lets the event
                        // reach the list, which then scrolls normally.
                        setHeaderPadding(-mHeaderHeight);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    // A refresh starts only if the last move left the header pulled past its full
                    // height.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        // Zero padding shows the whole header while refreshing.
                        setHeaderPadding(0);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        // Any shorter pull hides the header again.
                        setHeaderPadding(-mHeaderHeight);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(),
                mHeaderView.getPaddingBottom());
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                mHeaderImage.setVisibility(View.VISIBLE);
                mHeaderImage.setImageResource(android.R.drawable.arrow_down_float);
                mHeaderText.setText(R.string.pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderImage.setVisibility(View.VISIBLE);
                mHeaderImage.setImageResource(android.R.drawable.arrow_up_float);
                mHeaderText.setText(R.string.release_to_refresh);
                break;
            case STATE_REFRESHING:
                // The arrow is hidden while refreshing; the other two states make it visible
                // again.
                mHeaderImage.setVisibility(View.GONE);
                mHeaderText.setText(R.string.refreshing);
                break;
        }
    }
}
