/*
 * A LinearLayout whose top padding can be set on its own; setPaddingTop keeps the left, right and
 * bottom padding as they are.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

}
