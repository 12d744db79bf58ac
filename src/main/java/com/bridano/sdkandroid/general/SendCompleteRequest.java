/*
 * Posts the view code, network code and end state of a finished view as JSON on the shared Volley
 * queue. The success and error listeners both report a validation to the game's callback first and
 * then call delegate.videoComplete, so the delegate hears back once per request whatever the
 * server answers.
 */
package com.bridano.sdkandroid.general;

import android.support.v4.util.SimpleArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the complete view request, tells the game whether the server validated the view, then
 * hands on to the delegate.
 */
class SendCompleteRequest {

    public SendCompleteRequest(final BridaNoManager manager, final String url, final Campaign campaign, final String state, final AsyncResponseComplete delegate) {
        JSONObject body = new JSONObject();
        // A failed put is only printed, so the request still goes out with the fields added before
        // it.
        try {
            body.put("viewCode", campaign.getViewCode());
            body.put("networkCode", campaign.getNetworkCode());
            body.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkQueue.getInstance(manager.getActivity()).addToRequestQueue(new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a 200 answer for a completed view validates it
                        validate(manager, campaign, response.optInt("code", -1) == 200 && Campaign.State.OK.toString().equals(state));
                        // Runs after validate, so the game learns the result before the delegate
                        // moves on. Example: a body of {"code":200} with the OK state gives OK,
                        // while a missing code reads as -1 and gives ERROR.
                        delegate.videoComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new Analytics().sendRequestError(manager, SendCompleteRequest.class.getSimpleName() + " - " + url, error);
                        // A network or HTTP error always reports the view as not validated.
                        validate(manager, campaign, false);
                        delegate.videoComplete();
                    }
                }));
    }

    /**
     * Does nothing when the game has set no callback; otherwise it sends the OK or ERROR state
     * string together with the campaign's reward amount.
     */
    private static void validate(BridaNoManager manager, Campaign campaign, boolean valid) {
        if (manager.getBridaNoCallBack() != null) {
            SimpleArrayMap<BridaNo.VCData, String> dictionnary = new SimpleArrayMap<>();
            dictionnary.put(BridaNo.VCData.VC_DATA_STATUS_CODE, (valid ? Campaign.State.OK : Campaign.State.ERROR).toString());
            dictionnary.put(BridaNo.VCData.VC_DATA_REWARD, campaign.getRewardAmount());
            manager.getBridaNoCallBack().bridaNoDidValidateView(dictionnary);
        }
    }
}
