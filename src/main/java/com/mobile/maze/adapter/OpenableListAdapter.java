/*
 * Keeps the same single-open-row state as the cursor version, but for a plain BaseAdapter, and
 * adds an abstract header view for subclasses to build. Only troggleOpenPosition notifies the
 * listener, while setOpenPosition changes the state silently.
 */
package com.mobile.maze.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class OpenableListAdapter extends BaseAdapter {

	public static final int INVALID_POSITION = -1;

	public abstract View getHeaderView();

	private int mOpenPosition = INVALID_POSITION;

	public int getOpenPosition() {
		return mOpenPosition;
	}

	public boolean isOpenAtPosition(int pos) {
		return mOpenPosition == pos;
	}

	public boolean isInvalidPosition() {
		return INVALID_POSITION == mOpenPosition;
	}

	public void setOpenPosition(int pos) {
		mOpenPosition = pos;
	}

	private OpenItemChangedListener mOpenItemChangedListener;

	public void setOpenItemChangedListener(OpenItemChangedListener l) {
		mOpenItemChangedListener = l;
	}

	/**
	 * Toggling the open row closes it, and toggling any other row opens it instead; the listener
	 * hears about both cases.
	 */
	protected void troggleOpenPosition(int pos) {
		int oldOpenPos = getOpenPosition();
		if(oldOpenPos == pos) {
			setOpenPosition(INVALID_POSITION);
		} else {
			setOpenPosition(pos);
		}
		notifyOpenItemChanged();
	}
	
	protected void notifyOpenItemChanged() {
		// When no listener is set, open-row changes go unreported.
		if (mOpenItemChangedListener != null) {
			mOpenItemChangedListener.onOpenItemChanged(this);
		}
	}

	public interface OpenItemChangedListener {
		public void onOpenItemChanged(OpenableListAdapter adapter);
	}
}
