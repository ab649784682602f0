/*
 * Holds one lazily created popup pinned to the bottom-left of the window that holds the given
 * view. The first call to creatPopWindow builds and shows it, and each later call toggles it. The
 * popup is as wide as the screen and 60 dp tall, and it is closed by touches outside it.
 */
package com.mobile.maze.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mobile.maze.R;

/**
 * 自定制的PopWindow类，显示在底部控件的左下方
 * 
 * 
 */
public class CustomizedPopWindow {

    private PopupWindow mOptionMenu;

    /**
     * @param ctx 上下文
     * @param stub 底部控件，popWindow相对于这个控件显示
     */
    public void creatPopWindow(Context ctx, View stub) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // First call builds the popup; later calls ignore the layout and only toggle visibility,
        // so a new context has no effect.
        if (null == mOptionMenu) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.activity_custom_option_menu, null);
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mOptionMenu = new PopupWindow(v);
            mOptionMenu.setWidth(dm.widthPixels);
            // 60 dp in pixels: at density 1.5 the height is 60 × 1.5 = 90 px, truncated by the int
            // cast.
            mOptionMenu.setHeight((int) (60 * dm.density));
            mOptionMenu.setOutsideTouchable(true);
            // The stub only supplies the window token, and the offsets are zero, so the popup sits
            // at the bottom-left of that window.
            mOptionMenu.showAtLocation(stub, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        } else if (mOptionMenu.isShowing()) {
            mOptionMenu.dismiss();
        } else {
            mOptionMenu.showAtLocation(stub, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        }
    }

    public boolean isShowing() {
        // False before the first creatPopWindow call, because the popup does not exist yet.
        return null == mOptionMenu ? false : mOptionMenu.isShowing();
    }

    public void dismiss() {
        if (null != mOptionMenu) {
            mOptionMenu.dismiss();
        }
    }

}
