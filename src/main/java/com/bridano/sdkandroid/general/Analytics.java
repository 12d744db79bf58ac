/*
 * Builds a Measurement Protocol hit as form parameters and posts it to the collect endpoint
 * through the shared Volley queue. sendRequestError logs a failed SDK request and passes it to
 * sendAnalytics as an error event, so every report takes the same path. The tracking id is chosen
 * for each hit from the manager's settings. Any failure while building or sending a hit is only
 * logged.
 */
package com.bridano.sdkandroid.general;

import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one hit in the form of the Measurement Protocol to the analytics collector
 */
class Analytics {

    private static final String COLLECT_URL = "http://www.google-analytics.com/collect";

    public enum EventType {
        VIEW,
        ERROR
    }

    public enum EventCategory {
        Error,
        Info
    }

    /**
     * A view goes to the view property, an error to the error or info property of its category.
     * Any failure is only logged, so reporting never breaks the caller.
     */
    public void sendAnalytics(BridaNoManager manager, EventType type, EventCategory category, String action, String label, String appName) {
        try {
            // A manager without settings falls back to a new SettingsApp, so the tracking ids
            // below come from its default values.
            SettingsApp settings = manager.getSetting() != null ? manager.getSetting() : new SettingsApp();
            final Map<String, String> params = new HashMap<>();
            params.put("v", "1");
            if (type == EventType.VIEW) {
                params.put("tid", settings.getAnalyticsViewLogCode());
                params.put("t", "screenview");
                params.put("cd", MovieActivity.class.getSimpleName());
            } else {
                // Only the Error category uses the error property; Info and a null category both
                // go to the info property.
                params.put("tid", category == EventCategory.Error ? settings.getAnalyticsErrorLogCode() : settings.getAnalyticsInfoLogCode());
                params.put("t", "event");
            }
            // cid is the device's ANDROID_ID; if the manager has no activity this call throws, and
            // the outer catch only logs it.
            putIfNotNull(params, "cid", Settings.Secure.getString(manager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            // A VIEW hit also carries ec when a category is given.
            putIfNotNull(params, "ec", category == null ? null : category.toString());
            putIfNotNull(params, "ea", action);
            putIfNotNull(params, "el", label);
            putIfNotNull(params, "an", appName);
            putIfNotNull(params, "av", manager.getSdkVersion());
            putIfNotNull(params, "cd1", manager.getGameId());

            // Volley form-encodes the map returned by getParams as the POST body; the empty
            // success listener ignores the collector's answer.
            NetworkQueue.getInstance(manager.getActivity()).addToRequestQueue(new StringRequest(Request.Method.POST, COLLECT_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.log(false, BridaNoManager.LOG_TAG, "Analytics hit failed : " + error, Logger.LOG_STATE.LOG_DEV);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            });
        } catch (Exception e) {
            Logger.log(false, BridaNoManager.LOG_TAG, "Analytics hit not sent : " + e, Logger.LOG_STATE.LOG_DEV);
        }
    }

    /**
     * Logs a failed request of the SDK and reports it as a web service error.
     */
    public void sendRequestError(BridaNoManager manager, String label, VolleyError error) {
        Logger.log(false, BridaNoManager.LOG_TAG, "Request failed : " + label + " - " + error, Logger.LOG_STATE.LOG_DEV);
        // The action is a fixed code string, and the label joins the caller's label and the error.
        // For example, the label "FetchCampaignsTask - link" becomes "FetchCampaignsTask - link -
        // " followed by the error text.
        sendAnalytics(manager, EventType.ERROR, EventCategory.Error, "2500 : WS error", label + " - " + error, manager.getUserInfos().getAppName());
    }

    /**
     * A null value leaves its key out of the hit instead of sending an empty field.
     */
    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
