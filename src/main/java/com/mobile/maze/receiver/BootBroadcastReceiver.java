/*
 * Asks FollowManager for a follow request with the flag set to true on every broadcast it
 * receives, without checking the action.
 */
package com.mobile.maze.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.maze.follow.FollowManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FollowManager.getInstance().requestFollow(true);
    }
    
}
