/*
 * Text view that always reports itself focused, so TextView behaviour that checks isFocused(),
 * such as marquee scrolling, runs without real focus.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 位移的时候可选中的textview
 */
public class AlwaysMarqueTextView extends TextView {

    public AlwaysMarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
