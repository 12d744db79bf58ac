/*
 * Fires each tracker URL of a campaign event as its own GET on the shared Volley queue, without
 * waiting for the answers or ordering them.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Calls the tracker URLs of a campaign event
 */
class Tracker {

    public void sendTracker(Context context, String[] urls, final String tag) {
        // A null array means the event has no trackers, so nothing is sent.
        if (urls == null)
            return;
        for (final String url : urls) {
            NetworkQueue.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged under the caller's tag at dev level;
                            // nothing is retried.
                            Logger.log(false, tag, "[TRACKER] Fail to call " + url + " : " + error, Logger.LOG_STATE.LOG_DEV);
                        }
                    }));
        }
    }
}
