package com.bridano.sdkandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * Receiver of the screen off / screen on events, which are forwarded to MovieActivity
 * in order to pause the movie while the screen is switched off.
 *
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * mActivity represent the activity to notify
     */
    private MovieActivity mActivity;

    public ScreenReceiver(MovieActivity activity) {
        mActivity = activity;
    }

    /**
     * ACTION_SCREEN_OFF gives the step 0 and ACTION_SCREEN_ON the step 1 of
     * MovieActivity.onScreenStateChange
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            mActivity.onScreenStateChange(0);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            mActivity.onScreenStateChange(1);
        }
    }
}
