/*
 * Mutable holder for the result of a start-view request, keeping a network code, a numeric code, a
 * view code and error text with no validation; the code defaults to 0 and the strings to null.
 */
package com.bridano.sdkandroid.general;

class RequestStartView {
	private String networkCode;

	private int code;

	private String viewCode;

	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getNetworkCode() {
		return networkCode;
	}

	public void setNetworkCode(String networkCode) {
		this.networkCode = networkCode;
	}

	public String getViewCode() {
		return viewCode;
	}

	public void setViewCode(String viewCode) {
		this.viewCode = viewCode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
