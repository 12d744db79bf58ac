/*
 * Groups one button's colours by part (background, border and title), each a ButtonArray holding
 * one ColorArray per button state. Campaign's button style fields use this type.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;

class ColorButtonArray implements Serializable {
	private ButtonArray background;
	private ButtonArray border;
	private ButtonArray title;
	
	public ButtonArray getBackground() {
		return background;
	}
	
	public ButtonArray getBorder() {
		return border;
	}
	
	public ButtonArray getTitle() {
		return title;
	}
	
	public void setBackground(ButtonArray mBackground) {
		background = mBackground;
	}
	
	public void setBorder(ButtonArray mBorder) {
		border = mBorder;
	}
	
	public void setTitle(ButtonArray mTitle) {
		title = mTitle;
	}
}
