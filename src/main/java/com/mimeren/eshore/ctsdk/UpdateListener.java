package com.mimeren.eshore.ctsdk;

import com.mimeren.eshore.update.model.UpdateInfo;

/**
 * Told about a client update check, on the main thread.
 */
public interface UpdateListener {

    /**
     * The check is about to start.
     */
    public void onPreUpdate();

    /**
     * @param updateInfo the newer version, or null when there is none or the check failed
     * @param mode {@link UpdateManager#MODE_UPDATE} when a newer version is offered,
     *            {@link UpdateManager#MODE_NO_UPDATE} when there is none,
     *            {@link UpdateManager#MODE_ERROR} when the server could not be asked
     */
    public void onReceivedUpdate(UpdateInfo updateInfo, int mode);
}
