/*
 * Builds a group header for a timeline-style record list, inflating its layout into itself and
 * centering the label vertically. setGroupPosition hides the top connecting line and uses the top
 * point image for group 0, and shows the line with the middle point image for every other group.
 */
package com.mobile.maze.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.maze.R;

public class RecordHeaderView extends RelativeLayout {
	private TextView mLabel;
	private ImageView mLineTop,mPoint;

	public RecordHeaderView(Context context) {
		super(context);
		inflate(context, R.layout.my_record_list_header, this);
		mLabel = (TextView) findViewById(R.id.label);
		mLineTop=(ImageView) findViewById(R.id.line_top);
		mPoint=(ImageView) findViewById(R.id.point);
		this.setBackgroundResource(R.drawable.k_main_bg);
		LayoutParams params = (LayoutParams) mLabel.getLayoutParams();
		// The rule is added to the label's existing params object in place, so it applies at the
		// next layout pass without calling setLayoutParams.
		params.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	public void setLabel(String label) {
		mLabel.setText(label);
	}
	
	public void setGroupPosition(int groupPosition){
		// Only position 0 is special; negative positions are treated like any later group.
		if(groupPosition==0){
			mLineTop.setVisibility(View.INVISIBLE);
			mPoint.setImageResource(R.drawable.time_point_top);
		}else{
			mLineTop.setVisibility(View.VISIBLE);
			mPoint.setImageResource(R.drawable.time_point_middle);
		}
	}
}
