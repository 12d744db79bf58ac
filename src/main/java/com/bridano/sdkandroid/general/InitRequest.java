/*
 * Sends a Volley POST to the init web service and turns its JSON reply into a RequestInit, copying
 * the fields of its "data" object into the shared SettingsApp. parseNetworkResponse decodes the
 * body and calls getDataFromJSON, which checks the top-level code, fills the settings, and prunes
 * cached movies that the server no longer lists. For any code other than 200 it sends an error
 * analytics event and returns a RequestInit with no settings attached. JSON failures send a
 * parse-error analytics event and become a Volley ParseError. The small getters map absent keys to
 * null, -1 or true, so an optional field never throws.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InitRequest<T> extends JsonObjectRequest {

	/**
	 * Keys read from the "data" object; each feeds one SettingsApp setter in getDataFromJSON.
	 */
	private final static String VC_INIT_TTL = "initTtl";
	private final static String VC_GET_CAMPAIGNS_MAX = "getCampaigns_max";
	private final static String VC_CHECKSUM_ACTIVE = "checksumActive";
	private final static String VC_LATEST_SDK_VERSION = "AndroidLatestSDKVersion";
	private final static String VC_LATEST_SDK_VERSION_DELAY = "AndroidLatestSDKVersionWarningDelay";
	private final static String VC_TTL = "ttl";

	private final static String VC_DICTIONNARY = "i18n";
	private final static String VC_ARRAY_VIDEOS = "videos";
	private final static String VC_ANALYTICS_VIEW = "analyticsViewLogCode";
	private final static String VC_ANALYTICS_ERROR = "analyticsErrorLogCode";
	private final static String VC_ANALYTICS_INFOS = "analyticsInfoLogCode";
	private final static String VC_CODE_PLACE_HOLDER = "gameCodePlaceholder";
	private final static String VC_INIT_WS = "initWS";
	private final static String VC_GET_CAMPAIGNS_WS = "getCampaignsWS";
	private final static String VC_START_VIEW_WS = "startViewWS";
	private final static String VC_COMPLETE_VIEW = "completeViewWS";
	private final static String VC_PLAYER_AUTO_HIDE_CONTROLS_DELAY = "playerAutoHideControlsDefaultDelay";
	private final static String VC_WEBVIEW_PROTOCOLS_SUPPORTED = "webviewSupportedProtocols";
	private final static String VC_STATUS = "status";
	private final static String VC_TRACKER_CAMPAIGN_CODE = "trackerCampaignCode";
	private final static String VC_TRACKER_PLACEMENT_CODE = "trackerPlacementCode";
	private final static String VC_TRACKER_GAME_CODE = "trackerGameCode";
	private final static String VC_TRACKER_UUID = "trackerUuid";
	private final static String VC_TRACKER_TIMESTAMP = "trackerTimestamp";
	/**
	 * These two keys are read from the root object, not from "data".
	 */
	private final static String VC_CODE = "code";
	private final static String VC_ERROR = "error";

	/**
	 * Mutated in place while parsing; the same instance is then attached to the returned
	 * RequestInit.
	 */
	private SettingsApp mSettingsApp;
	private String mUrl;
	
	/**
	 * Class the parsed RequestInit is cast to; it must be RequestInit or a supertype, because a
	 * failed cast is not among the exceptions parseNetworkResponse catches.
	 */
	private final Class<T> clazz;


	/**
	 * jsonRequest is the POST body; the URL is also kept so error analytics can report which
	 * endpoint replied.
	 */
	public InitRequest(SettingsApp settingsApp, String url,  Class<T> clazz, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url,  jsonRequest, listener, errorListener);
		mSettingsApp = settingsApp;
		this.clazz = clazz;
		mUrl = url;
	}
	
	
	/**
	 * A missing "data" object when the code is 200 throws JSONException here, which
	 * parseNetworkResponse reports as a parse error.
	 */
	private RequestInit getDataFromJSON(String body) throws JSONException {
		RequestInit req = new RequestInit();
		
		JSONObject json = new JSONObject(body);

		// Check if code = 200
		if (getDataFromJSONObjectToInt(json, VC_CODE) == 200) {
	        req.setCode(getDataFromJSONObjectToInt(json, VC_CODE));
	        req.setError(getDataFromJSONObjectToString(json, VC_ERROR));

			JSONObject datas = json.getJSONObject("data");
			mSettingsApp.setInitTTL(getDataFromJSONObjectToInt(datas, VC_INIT_TTL));
			mSettingsApp.setMaxCampaign(getDataFromJSONObjectToInt(datas, VC_GET_CAMPAIGNS_MAX));
			mSettingsApp.setChecksumActive(getDataFromJSONObjectToBoolean(datas, VC_CHECKSUM_ACTIVE));
			mSettingsApp.setAndroidLatestVersionSDKDelay(getDataFromJSONObjectToInt(datas, VC_LATEST_SDK_VERSION_DELAY));
			mSettingsApp.setAndroidLatestVersionSDK(getDataFromJSONObjectToString(datas, VC_LATEST_SDK_VERSION));
			mSettingsApp.setGetCampaignDelay(getDataFromJSONObjectToInt(datas, VC_TTL));

			// The dictionary is only replaced when the key is present, so an earlier one is
			// otherwise kept.
			if(datas.has(VC_DICTIONNARY))
				mSettingsApp.setDictionnary(datas.getJSONObject(VC_DICTIONNARY));

			if(datas.has(VC_ARRAY_VIDEOS)) {
				// Remove stored movies that are not in the list sent by the server
				JSONArray moviesToKeep = datas.getJSONArray(VC_ARRAY_VIDEOS);
				// The movie files are managed through the manager's current activity as the
				// Context.
				Context context = BridaNoManager.getInstance().getActivity();
				List<String> filesToKeep = new LinkedList<>();

				for(int i = 0; i < moviesToKeep.length(); ++i) {
                    JSONObject obj = moviesToKeep.getJSONObject(i);
                    // Each kept name is advertCode, a dash, then videoId; for example advertCode
                    // "A1" with videoId "42" gives "A1-42".
                    filesToKeep.add(obj.getString("advertCode") + "-" + obj.getString("videoId"));
				}

				ManageFile.removeMovie(context, filesToKeep);
			}
			mSettingsApp.setAnalyticsViewLogCode(getDataFromJSONObject(datas, VC_ANALYTICS_VIEW));
			mSettingsApp.setAnalyticsErrorLogCode(getDataFromJSONObject(datas, VC_ANALYTICS_ERROR));
			mSettingsApp.setAnalyticsInfoLogCode(getDataFromJSONObject(datas, VC_ANALYTICS_INFOS));
			mSettingsApp.setPlaceHolderCode(getDataFromJSONObject(datas, VC_CODE_PLACE_HOLDER));
			mSettingsApp.setInitLink(getDataFromJSONObject(datas, VC_INIT_WS));
			mSettingsApp.setGetCampaingLink(getDataFromJSONObject(datas, VC_GET_CAMPAIGNS_WS));
			mSettingsApp.setStartView(getDataFromJSONObject(datas, VC_START_VIEW_WS));
			mSettingsApp.setCompleteView(getDataFromJSONObject(datas, VC_COMPLETE_VIEW));
			mSettingsApp.setPlayerAutoHideControlsDelay(getDataFromJSONObjectToInt(datas, VC_PLAYER_AUTO_HIDE_CONTROLS_DELAY));

			// Supported protocols are likewise only replaced when the key is present.
			if(datas.has(VC_WEBVIEW_PROTOCOLS_SUPPORTED)) {
				mSettingsApp.setWebViewSupportedProtocols(datas.getJSONArray(VC_WEBVIEW_PROTOCOLS_SUPPORTED));
			}

			mSettingsApp.setStatus(getDataFromJSONObject(datas, VC_STATUS));
			mSettingsApp.setTrackerTimestamp(getDataFromJSONObjectToString(datas, VC_TRACKER_TIMESTAMP));
			mSettingsApp.setTrackerUuid(getDataFromJSONObjectToString(datas, VC_TRACKER_UUID));
			mSettingsApp.setTrackerGameCode(getDataFromJSONObjectToString(datas, VC_TRACKER_GAME_CODE));
			mSettingsApp.setTrackerPlacementCode(getDataFromJSONObjectToString(datas, VC_TRACKER_PLACEMENT_CODE));
			mSettingsApp.setTrackerCampaignCode(getDataFromJSONObjectToString(datas, VC_TRACKER_CAMPAIGN_CODE));
			
			req.setSettingsApp(mSettingsApp);
		} else {
			// The event carries the request URL and the raw body so the failing reply can be
			// identified.
			new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2500 : WS error",
					InitRequest.class.getSimpleName() + " - " +mUrl + " - " +body, BridaNoManager.getInstance().getUserInfos().getAppName());
		}
		return req;
	}
	
	private String getDataFromJSONObject(JSONObject jsonObj, String code) throws JSONException {
		// Absent keys yield null instead of throwing.
		return (jsonObj.has(code)) ? jsonObj.getString(code) : null;
	}

	private boolean getDataFromJSONObjectToBoolean(JSONObject jsonObj, String code) throws JSONException {
		// An absent key defaults to true; a present value is true only for the text "true" in any
		// letter case, so "1" or "yes" give false.
		return (!jsonObj.has(code)) ? true : Boolean.valueOf(jsonObj.getString(code));
	}

	private int getDataFromJSONObjectToInt(JSONObject jsonObj, String code) throws JSONException {
		// An absent key gives -1; a present value must be integral, given as 30 or "30", which
		// both yield 30.
		return (!jsonObj.has(code)) ? -1 : Integer.parseInt(jsonObj.getString(code));
	}
	
	private String getDataFromJSONObjectToString(JSONObject jsonObj, String code) throws JSONException {
		return (jsonObj.has(code)) ? jsonObj.getString(code) : null;
	}
	
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		Response result = null;
		String json = null;
        try {
            // The body is decoded as UTF-8 whatever charset the response headers declare.
            json = new String(response.data, "UTF-8");
            RequestInit req = getDataFromJSON(json);
            // Cache headers are parsed from the response so Volley's caching rules apply to this
            // result.
            result = Response.success(Primitives.wrap(clazz).cast(req), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException | JsonSyntaxException e) {
			// The raw body is sent with the event so the malformed reply can be inspected.
			new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error",
					InitRequest.class.getSimpleName() + " - " + json, BridaNoManager.getInstance().getUserInfos().getAppName());
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result; 
	}
}
