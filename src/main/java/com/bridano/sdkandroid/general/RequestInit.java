/*
 * Holds the reply to an init request: a status code, an error text, the app settings and a ttl,
 * read through getters, with setters for all but ttl.
 */
package com.bridano.sdkandroid.general;

/**
 * This class describe the response of an init request
 */

class RequestInit {

    private int code;
    private String error;
    private SettingsApp settingsApp;
    /**
     * Starts at 0, the int default; this class has no setter for it.
     */
    private int ttl;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public SettingsApp getSettingsApp() {
        return settingsApp;
    }

    public int getTtl() {
        return ttl;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setSettingsApp(SettingsApp settingsApp) {
        this.settingsApp = settingsApp;
    }
}
