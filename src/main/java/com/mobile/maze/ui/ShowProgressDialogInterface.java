/*
 * Contract for exposing a loading view, showing it and hiding it.
 */
package com.mobile.maze.ui;

import android.view.View;

public interface ShowProgressDialogInterface {
	public View getView();

	public void showProgressDialog(boolean reset);

	public boolean dismissProgressDialog();
}
