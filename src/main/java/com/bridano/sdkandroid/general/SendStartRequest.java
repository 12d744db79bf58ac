/*
 * Posts the campaign, advert, placement and video codes of a campaign about to play as JSON on the
 * shared Volley queue, then parses the answer with Gson. The view and network codes it stores on
 * the campaign are the ones SendCompleteRequest later posts back. Both listeners end with
 * delegate.processFinish on the same campaign object, so the caller always continues, with
 * unchanged codes when the start failed.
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
 * Sends the start view request. On a 200 code the campaign gets its view and network codes; in
 * every case the campaign then goes to the delegate.
 */
class SendStartRequest {

    public SendStartRequest(final BridaNoManager manager, final String url, final Campaign campaign, final AsyncResponseStart delegate) {
        JSONObject body = new JSONObject();
        // A failed put is only printed; the request is sent with whatever fields were added.
        try {
            body.put("campaignCode", campaign.getCampaignCode());
            body.put("advertCode", campaign.getAdvertCode());
            body.put("placementCode", campaign.getPlacementCode());
            body.put("videoId", campaign.getVideoId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkQueue.getInstance(manager.getActivity()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RequestStartView output = new Gson().fromJson(response.toString(), RequestStartView.class);
                        // Any other code leaves the campaign's view and network codes as they were
                        // and sends an error event carrying the URL and the raw response.
                        if (output.getCode() == 200) {
                            campaign.setViewCode(output.getViewCode());
                            campaign.setNetworkCode(output.getNetworkCode());
                        } else {
                            new Analytics().sendAnalytics(manager, Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2500 : WS error",
                                    SendStartRequest.class.getSimpleName() + " - " + url + " - " + response, manager.getUserInfos().getAppName());
                        }
                        delegate.processFinish(campaign);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new Analytics().sendRequestError(manager, SendStartRequest.class.getSimpleName() + " - " + url, error);
                        // A transport failure is reported to analytics, but the delegate still
                        // gets the campaign.
                        delegate.processFinish(campaign);
                    }
                }));
    }
}
