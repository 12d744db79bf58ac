package com.bridano.sdkandroid.general;

import java.io.Serializable;

/**
 * A custom action of a campaign listed in the web view menu
 */
class CustomLink implements Serializable {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
