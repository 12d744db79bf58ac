package com.bridano.sdkandroid.general;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracking event of a campaign and the URLs to call for it
 */
class TrackersModel implements Serializable {
	private String event;
	private String[] urls;

	public String getEvent() {
		return event;
	}

	public String[] getUrls() {
		return urls;
	}

	/**
	 * JSON object text, parsed back by Campaign.toString.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			if (urls != null) {
				JSONArray array = new JSONArray();
				for (String url : urls) {
					array.put(url);
				}
				json.put("urls", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
