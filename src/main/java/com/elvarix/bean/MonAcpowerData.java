/*
 * Pairs a time label string with one numeric reading as public fields.
 */
package com.elvarix.bean;

public class MonAcpowerData {
	public String mondatatime;
	public double mondatavalue;
}
