package com.mimeren.player.util;

/**
 * Call startTrackWaitingTime before either waiting method, because both measure elapsed time from
 * that call.
 */
public interface PlayTracker {

    /**
     * play
     */
    public void trackPlay();

    /**
     * play sucess
     */
    public void trackPlaySuccess();

    /**
     * play error
     */
    public void trackPlayError();

    /**
     * start waiting
     */
    public void startTrackWaitingTime();

    /**
     * start waiting sucess
     */
    public void trackPlaySuccessWaiting();

    /**
     * cancel waiting
     */
    public void trackPlayCancelWaiting();

}
