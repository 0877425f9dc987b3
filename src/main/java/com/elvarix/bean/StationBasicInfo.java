/*
 * Holds a station's name, size, total and daily output, price and income flag as a mutable bean
 * with a getter and setter for each field.
 */
package com.elvarix.bean;

public class StationBasicInfo {
	/**
	 * Fields are package-private, so classes in com.elvarix.bean can bypass the setters. name
	 * starts null and the numbers start at 0.
	 */
	String name;//电站名称
	double stationsize;//电站大小
	double stationsumpower;//电站累计发电量
	double stationtodaypower;//电站当日发电量
	double stationprice;//电量
	/**
	 * Any int is accepted; nothing here checks its range.
	 */
	int incomestyle;//收益标志	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getStationsize() {
		return stationsize;
	}
	public void setStationsize(double stationsize) {
		this.stationsize = stationsize;
	}
	public double getStationsumpower() {
		return stationsumpower;
	}
	public void setStationsumpower(double stationsumpower) {
		this.stationsumpower = stationsumpower;
	}
	
	public double getStationtodaypower() {
		return stationtodaypower;
	}
	public void setStationtodaypower(double stationtodaypower) {
		this.stationtodaypower = stationtodaypower;
	}
	public double getStationprice() {
		return stationprice;
	}
	public void setStationprice(double stationprice) {
		this.stationprice = stationprice;
	}
	public int getIncomestyle() {
		return incomestyle;
	}
	public void setIncomestyle(int incomestyle) {
		this.incomestyle = incomestyle;
	}	
	
}
