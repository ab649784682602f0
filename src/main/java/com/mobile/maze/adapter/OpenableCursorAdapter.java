/*
 * Tracks which single row of a cursor-backed list is open, with -1 meaning none. It reports each
 * toggle to one registered listener. Subclasses call troggleOpenPosition from their row handlers,
 * while setOpenPosition on its own sends no notification.
 */
package com.mobile.maze.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public abstract class OpenableCursorAdapter extends CursorAdapter {

	public static final int INVALID_POSITION = -1;
	
	public OpenableCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
	}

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
	 * Toggling the open row closes it, and toggling any other row opens that row and closes the
	 * previous one. For example, with 3 open, toggling 5 gives 5, and toggling 5 again gives -1.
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
		if (mOpenItemChangedListener != null) {
			mOpenItemChangedListener.onOpenItemChanged(this);
		}
	}

	public interface OpenItemChangedListener {
		public void onOpenItemChanged(OpenableCursorAdapter adapter);
	}

}
