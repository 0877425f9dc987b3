/*
 * Stores width and height ratios and two android Point corners; the ratios start at 0 and the
 * Points at null until set.
 */
package com.elvarix.bean;

import android.graphics.Point;

public class ViewSize {
	private float fWidthRate; 
	private float fHeightRate; 
	
	private Point ptOriginalLeftTop;
	private Point ptOriginalRightBottom;
	
	public float getfWidthRate() {
		return fWidthRate;
	}
	public void setfWidthRate(float fWidthRate) {
		this.fWidthRate = fWidthRate;
	}
	public float getfHeightRate() {
		return fHeightRate;
	}
	public void setfHeightRate(float fHeightRate) {
		this.fHeightRate = fHeightRate;
	}
	public Point getPtOriginalLeftTop() {
		return ptOriginalLeftTop;
	}
	/**
	 * The setter keeps the given Point reference, and Point fields are public and mutable, so
	 * changing the caller's Point also changes what this object returns.
	 */
	public void setPtOriginalLeftTop(Point ptOriginalLeftTop) {
		this.ptOriginalLeftTop = ptOriginalLeftTop;
	}
	public Point getPtOriginalRightBottom() {
		return ptOriginalRightBottom;
	}
	public void setPtOriginalRightBottom(Point ptOriginalRightBottom) {
		this.ptOriginalRightBottom = ptOriginalRightBottom;
	}
	
	
}
