package com.bridano.sdkandroid.general;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the init request. The RequestInit parsed by InitRequest goes to the delegate.
 */
class SendInitRequest {

    public SendInitRequest(final BridaNoManager manager, SettingsApp settings, final AsyncResponseInit delegate) {
        // InitRequest delivers a RequestInit, so the listener is raw and casts it back
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                delegate.processFinish((RequestInit) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new Analytics().sendRequestError(manager, SendInitRequest.class.getSimpleName(), error);
            }
        };
        NetworkQueue.getInstance(manager.getActivity()).addToRequestQueue(new InitRequest<>(settings, settings.getInitLink(),
                RequestInit.class, getBody(manager), listener, errorListener));
    }

    /**
     * What the manager knows of the game, the device and the user, sent with every request.
     */
    static JSONObject getBody(BridaNoManager manager) {
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", manager.getGameId());
            body.put("sdkVersion", manager.getSdkVersion());
            body.put("locale", manager.getLocale().toString());
            body.put("connectivity", manager.getConnectivity());
            body.put("appName", manager.getUserInfos().getAppName());
            body.put("gender", manager.getUserInfos().getGender().toString());
            body.put("birthYear", manager.getUserInfos().getBirthYear());
            body.put("userAppId", manager.getUserInfos().getUserAppId());
            body.put("movies", ManageFile.getAllMoviesInInternalStorageToJSON(manager.getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }
}
