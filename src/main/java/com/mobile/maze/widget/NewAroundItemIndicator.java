/*
 * A text badge that shows how many new items the ApkStore reports. It listens to the store only
 * while attached, using key 3 both to add and to remove the listener, and on each change it reads
 * the count itself. sendTarget applies the new items and hides the badge.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mobile.maze.model.ApkStore;

public class NewAroundItemIndicator extends TextView implements
        ApkStore.AroundChangedListener {

	private static final String TAG = "NewAroundItemIndicator" ;
	private Context mContext ;
	private ApkStore mApkStore ;
	
	public NewAroundItemIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context) ;
	}

	public NewAroundItemIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context) ;
	}

	public NewAroundItemIndicator(Context context) {
		super(context);
		init(context) ;
	}
	
	public void init(Context context){
		mContext = context ;
		mApkStore = ApkStore.getStore(mContext);
	}
	    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mApkStore.addAroundListener(this, 3) ;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mApkStore.removeAroundListener(3);
	}
	
	@Override
	public void onChanged(int number) {
		// The number passed in is ignored; the count is read from the store.
		int newItemNumber = mApkStore.getNewItemNumber();
		if( newItemNumber > 0) {
			setVisibility(View.VISIBLE);
			setText(getShowText(newItemNumber));
		} else {
			setText("");
			setVisibility(View.GONE);
		}
	}
	
	public String getShowText(int number) {
		// Counts above 99 show as N: 100 gives N, and 42 gives 42.
		return number > 99 ? "N" : String.valueOf(number);
	}


	public void sendTarget() {
		mApkStore.applyNewItems();
		setText("0");
		setVisibility(View.GONE);
	}

}
