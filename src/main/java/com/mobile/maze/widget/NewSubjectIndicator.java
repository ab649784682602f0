/*
 * An image badge for new subjects. While attached it listens to the ApkStore and asks the store to
 * fetch subjects; it shows itself when a new item arrives and hides when onChecked is called.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mobile.maze.model.ApkStore;
import com.mobile.maze.model.VideoCategory;

public class NewSubjectIndicator extends ImageView implements
        ApkStore.OnNewSubjectListener {

	private final static String TAG = "NewSubjectIndicator" ;
	
	public NewSubjectIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewSubjectIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewSubjectIndicator(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is registered before fetching, so it is already in place for any result the
		// fetch delivers.
		ApkStore.getStore(getContext()).addNewSubjectListener(this);
		ApkStore.getStore(getContext()).fetchSubjects() ;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ApkStore.getStore(getContext()).removeNewSubjectListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onNewItem(VideoCategory newItem) {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onChecked() {
		setVisibility(View.GONE);
	}
	
	public void setTargetSubject(VideoCategory s){
		// The subject argument is ignored. INVISIBLE keeps the badge's space in the layout, unlike
		// GONE in onChecked.
		setVisibility(View.INVISIBLE);
	}

}
