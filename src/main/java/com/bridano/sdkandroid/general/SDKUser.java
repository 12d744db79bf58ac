/*
 * Remembers in app-private shared preferences whether the SDK has launched and which SDK version
 * last ran. It sends an analytics event on first launch and whenever the version changes. It is a
 * singleton tied to the Context of the first getInstance call.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Classe d'interface pour gérer si l'utilisateur est déjà lancé le sdk...
 */
class SDKUser {

    // Attributes

    private static final String PREFS_NAME = "com.bridano.sdkandroid";
    private static final String PREFS_SDK_FIRST_LAUNCH = "com.bridano.sdkandroid.firstlaunch";
    private static final String PREFS_SDK_VERSION = "com.bridano.sdkandroid.sdkversion";

    private static Context mContext = null;
    private SharedPreferences mSharedPrefs = null;

    // Singleton

    // Use the static method to get the instance.
    public static synchronized SDKUser getInstance(Context context) {
        // Only the first call's context is kept; contexts passed once the instance exists are
        // ignored.
        if (SDKUser.INSTANCE == null) {
            SDKUser.mContext = context;
            SDKUser.INSTANCE = new SDKUser();
        }

        return SDKUser.INSTANCE;
    }

    // Make the constructor private so that this class cannot be instantiated
    private SDKUser() {
        // Get Android Shared Preference
        mSharedPrefs = SDKUser.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SDKUser INSTANCE = null;

    // Public Methods

    public void firstLaunch(String gameId, String version, String appName, BridaNoManager parent) {
        // firstLaunch does not check the stored flag, so each call writes it and reports again;
        // apply() saves in the background without waiting.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean(PREFS_SDK_FIRST_LAUNCH, true);
        editor.apply();
        new Analytics().sendAnalytics(parent, Analytics.EventType.ERROR, Analytics.EventCategory.Info, "9500 : First launch", SDKUser.class.getSimpleName() + " - " + gameId + " - " + version, appName);
    }

    public boolean isAlreadyLaunched() {
        return mSharedPrefs.getBoolean(PREFS_SDK_FIRST_LAUNCH, false);
    }

    public void setSdkVersion(String gameId, String version, String appName, BridaNoManager parent) {
        // With nothing stored, the default NONE differs from a real version, so the first call
        // stores and reports. For example, stored 1.2 with version 1.3 reports, and 1.3 again does
        // nothing. version must be non-null.
        String previous = mSharedPrefs.getString(PREFS_SDK_VERSION, "NONE");
        if (previous.compareTo(version) != 0) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(PREFS_SDK_VERSION, version);
            editor.apply();
            new Analytics().sendAnalytics(parent, Analytics.EventType.ERROR, Analytics.EventCategory.Info, "9501 : Update launch", SDKUser.class.getSimpleName() + " - " + gameId + " - " + version, appName);
        }
    }
}
