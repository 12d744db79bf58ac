/*
 * Posts the init request body, with the maximum number of campaigns from the settings added, to
 * the given link as JSON through the shared Volley queue. A successful answer is parsed by Gson
 * into RequestCampaigns and handed to the delegate. A failure is reported through
 * Analytics.sendRequestError, and the delegate is not called. The request is queued from the
 * constructor itself.
 */
package com.bridano.sdkandroid.general;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the campaigns of the game. The answer, parsed into RequestCampaigns, goes to the
 * delegate.
 */
class FetchCampaignsTask {

    public FetchCampaignsTask(final BridaNoManager manager, final String link, SettingsApp settings, final AsyncResponseFetchCampaigns delegate) {
        JSONObject body = SendInitRequest.getBody(manager);
        try {
            body.put("maxCampaign", settings.getMaxCampaign());
        } catch (JSONException e) {
            // If maxCampaign cannot be added, the body is sent without it.
            e.printStackTrace();
        }
        NetworkQueue.getInstance(manager.getActivity()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, link, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        delegate.processFinish(new Gson().fromJson(response.toString(), RequestCampaigns.class));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new Analytics().sendRequestError(manager, FetchCampaignsTask.class.getSimpleName() + " - " + link, error);
                    }
                }));
    }
}
