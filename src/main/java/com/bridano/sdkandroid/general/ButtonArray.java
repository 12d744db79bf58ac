/*
 * Holds one colour per button state (default, disabled, highlighted), each as a ColorArray. Gson
 * fills the def slot from the JSON key "default", since default is a reserved word in Java.
 */
package com.bridano.sdkandroid.general;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class ButtonArray implements Serializable {
	@SerializedName("default")
	private ColorArray def;
	private ColorArray disabled;
	private ColorArray highlighted;
	
	public ColorArray getDef() {
		return def;
	}
	
	public ColorArray getDisabled() {
		return disabled;
	}
	
	public ColorArray getHighlighted() {
		return highlighted;
	}
	
	public void setDef(ColorArray mDef) {
		def = mDef;
	}
	
	public void setDisabled(ColorArray mDisabled) {
		disabled = mDisabled;
	}
	
	public void setHighlighted(ColorArray mHighlighted) {
		highlighted = mHighlighted;
	}
	
}
