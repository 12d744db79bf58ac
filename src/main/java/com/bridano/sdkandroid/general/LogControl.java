package com.bridano.sdkandroid.general;

import android.os.Handler;
import android.os.Looper;

/**
 * Warns the game developer, after the server's delay, that the SDK in use is out of date
 */
class LogControl {

    public LogControl(final SettingsApp settings) {
        // Created on Volley's network thread, so the warning is posted on the main looper. The
        // latest version is read when it fires, since the settings store it after this constructor.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(false, BridaNoManager.LOG_TAG, "The BridaNo SDK " + Parameters.getInstance().getSdkVersion()
                        + " you are using is out of date, please update to the latest version " + settings.getAndroidLatestVersionSDK(), Logger.LOG_STATE.LOG_ERROR);
            }
        }, settings.getAndroidLatestVersionSDKDelay() * 1000L);
    }
}
