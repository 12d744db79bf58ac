/*
 * Stores one RGBA colour, with -1 marking an unset component. Red, green and blue are read back as
 * ints by multiplying by 255 and truncating, e.g. 0.5 gives 127. Alpha is returned as stored.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;

class ColorArray implements Serializable {
	private float a = -1;
	private double r = -1;
	private double g = -1;
	private double b = -1;
	
	public float getA() {
		return a;
	}
	
	public int getB() {
		return (int) (b * 255);
	}
	
	public int getG() {
		return (int) (g * 255);
	}
	
	public int getR() {
		return (int) (r * 255);
	}
	
	/**
	 * False if any of the four components still holds the -1 default.
	 */
	public boolean isColorArrayValid() {
		return a != -1 && r != -1 && g != -1 && b != -1;
	}
	
	public void setA(float mOpacity) {
		a = mOpacity;
	}
	
	public void setB(double mBlue) {
		b = mBlue;
	}
	
	public void setG(double mGreen) {
		g = mGreen;
	}
	
	public void setR(double mRed) {
		r = mRed;
	}
}
