/*
 * Shadows Toast.makeText so that a text toast carries the framework's text-toast view while
 * Robolectric still records it.
 */
package com.mobile.maze.shadows;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast has its view, as a device gives it to an app of this target SDK (below 30): the
 * framework's text-toast layout. Robolectric's own toast has none. Toasts are still recorded as
 * Robolectric records them.
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Robolectric's makeText records the toast; the view is set on it afterwards.
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
