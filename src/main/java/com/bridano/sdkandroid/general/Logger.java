package com.bridano.sdkandroid.general;

import android.util.Log;

/**
 * Writes the SDK logs: information only in verbose mode, developer messages and errors always.
 */
class Logger {

    public enum LOG_STATE {
        LOG_INFO,
        LOG_DEV,
        LOG_ERROR
    }

    public static void log(boolean verbose, String tag, String message, LOG_STATE state) {
        switch (state) {
            case LOG_INFO:
                if (verbose)
                    Log.i(tag, message);
                break;
            case LOG_DEV:
                Log.d(tag, message);
                break;
            case LOG_ERROR:
                Log.e(tag, message);
                break;
        }
    }
}
