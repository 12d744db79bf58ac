package com.bridano.sdkandroid.general;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holding the Volley queue through which every request of the SDK goes
 */
class NetworkQueue {

    private static final String TAG = "com.bridano.sdkandroid";
    private static NetworkQueue INSTANCE = null;

    private RequestQueue mRequestQueue;

    private NetworkQueue(Context context) {
        // The application context keeps the queue from holding an activity
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkQueue getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetworkQueue(context);
        }
        return INSTANCE;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    // Cancels every request the SDK queued
    public void clearQueue(Context context) {
        mRequestQueue.cancelAll(TAG);
    }
}
