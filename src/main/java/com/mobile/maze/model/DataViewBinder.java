/*
 * Lets a data object fill a given View with its own values.
 */
package com.mobile.maze.model;

import android.view.View;

public interface DataViewBinder {

	void bind(View view);
}
