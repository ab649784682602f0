/*
 * Loading view that starts the frame animation of its child image and shows a random two-line
 * message from a string-array resource. The XML path loads the messages in onFinishInflate and
 * then calls init. The code-built path loads them in the constructor and calls init at once.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.maze.R;

import java.util.Random;

/**
 * 自定义的progressdialog
 * 
 * 
 */
public class CustomProgressView extends LinearLayout {

	private ImageView mProgressImage;
	private AnimationDrawable mAnimDrawable;
	private TextView mTextContentFirstLine, mTextContentSecondLine;
	private Random mGenerator = new Random();
	private Context mContext;
	private String[] mToasts;

	/**
	 * Leaves mToasts unset; onFinishInflate loads it once the child views exist.
	 */
	public CustomProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomProgressView(Context context) {
		super(context);
		mContext = context;
		// A layout built in code has no children yet, so init finds no image and returns at once.
		mToasts = mContext.getResources().getStringArray(
				R.array.progress_dialog_toast);
		// 初始化
		init();
	}

	public void init() {
		// 查找对象
		mProgressImage = (ImageView) findViewById(R.id.progressDialogAnim);
		// Without the image view, nothing is started and the message text is not set.
		if (mProgressImage == null) {
			return;
		}
		mAnimDrawable = (AnimationDrawable) mProgressImage.getDrawable();
		if (mAnimDrawable != null) {
			mAnimDrawable.start();
		}

		initText();
	}

	public void initText() {		
		// Each array entry must split on ';' into at least two parts: "A;B" puts A on the first
		// line and B on the second. An empty array throws, because nextInt needs a positive bound.
		String[] content = mToasts[mGenerator.nextInt(mToasts.length)].split(";");
		mTextContentFirstLine = (TextView) findViewById(R.id.progressDialogTextFirst);
		mTextContentFirstLine.setText(content[0]);
		mTextContentSecondLine = (TextView) findViewById(R.id.progressDialogTextSecond);
		mTextContentSecondLine.setText(content[1]);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the resource lookup and animation are skipped.
		if (!isInEditMode()) {
			mToasts = mContext.getResources().getStringArray(
					R.array.progress_dialog_toast);
			// 初始化
			init();
		}

	}
}
