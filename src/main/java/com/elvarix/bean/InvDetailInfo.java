/*
 * Holds one inverter's identity, ratings, latest readings, running totals and chart series as a
 * mutable bean. Scalar fields are read and written through getter and setter pairs. The three list
 * fields are public with no accessors and start null, so callers assign and null-check them
 * directly. equals and hashCode look only at invsn and detailname, so two objects with different
 * readings still count as equal and collide in hash-based collections.
 */
package com.elvarix.bean;

import java.util.List;

public class InvDetailInfo {
	/**
	 * StationDetailInfo.FindInvsnIndex matches on this value with String.equals, so a lookup must
	 * match it exactly, including case.
	 */
	private String invsn;//逆变器sn号
	private String detailname;//逆变器名称
	private String modename;//逆变器型号
	private String factory;//逆变器制造商
	private String firmware;//固件版本
	/**
	 * Kept as text rather than a number, so no arithmetic or range check is applied to it here.
	 */
	private String varating;//额定功率
	/**
	 * Stored as a plain int flag with no validation; any value passed to setStyle is kept as
	 * given.
	 */
	private int style;//5000TL、3600TL标志
	private double sumpower;//累计发电量
	private int sumhour;//累计发电小时
	/**
	 * Both state and commstate default to 0 until set, so a 0 cannot be told apart from a value
	 * that was never assigned.
	 */
	private int state;//逆变器状态
	private double rpower;//逆变器RAC
	private double spower;//逆变器SAC
	private double tpower;//逆变器TAC
	private String newupdatetime;//逆变器更新时间
	private double temp;//逆变器温度
	private double acpower;//逆变器acpower
	private String error1;//阵列1的Ipv电流
	private String error2;//阵列1的Vpv电压
	private String error3;//阵列1的电能U和V
	private String error4;//阵列2的Ipv电流
	private String error5;//阵列2的Vpv电压
	private String error6;//阵列2的电能U和V
	private String firmware1;//阵列1的固件版本
	private String firmware2;//阵列2的固件版本
	private String general;//概括
	/**
	 * Unlike the private fields, these lists have no getters or setters and are never initialised
	 * here, so they stay null until a caller assigns them.
	 */
	public List<Double> expmondata;//阵列1的每日月发电数据
	public List<Double> expyeardata;//阵列2的每日月发电数据	
	/**
	 * Each element pairs a time string with one numeric value.
	 */
	public List<MonAcpowerData> nowdaydata;//最新一次绑定时的详情数据
	
	private int commstate;//通信状态
	
	public String getInvsn() {
		return invsn;
	}
	public void setInvsn(String invsn) {
		this.invsn = invsn;
	}
	
	public String getDetailname() {
		return detailname;
	}
	public void setDetailname(String detailname) {
		this.detailname = detailname;
	}
	/**
	 * Mixes in detailname and then invsn with multiplier 31, using 0 for null. With both fields
	 * null the result is 31 * (31 * 1 + 0) + 0 = 961. It must keep using the same two fields as
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((detailname == null) ? 0 : detailname.hashCode());
		result = prime * result + ((invsn == null) ? 0 : invsn.hashCode());
		return result;
	}
	/**
	 * A null field matches only null. The getClass test means a subclass instance never equals an
	 * InvDetailInfo. Readings, totals and lists are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InvDetailInfo other = (InvDetailInfo) obj;
		if (detailname == null) {
			if (other.detailname != null)
				return false;
		} else if (!detailname.equals(other.detailname))
			return false;
		if (invsn == null) {
			if (other.invsn != null)
				return false;
		} else if (!invsn.equals(other.invsn))
			return false;
		return true;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public String getVarating() {
		return varating;
	}
	public void setVarating(String varating) {
		this.varating = varating;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public String getModename() {
		return modename;
	}
	public void setModename(String modename) {
		this.modename = modename;
	}
	public String getFactory() {
		return factory;
	}
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public double getSumpower() {
		return sumpower;
	}
	public void setSumpower(double sumpower) {
		this.sumpower = sumpower;
	}
	public int getSumhour() {
		return sumhour;
	}
	public void setSumhour(int sumhour) {
		this.sumhour = sumhour;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public double getRpower() {
		return rpower;
	}
	public void setRpower(double rpower) {
		this.rpower = rpower;
	}
	public double getSpower() {
		return spower;
	}
	public void setSpower(double spower) {
		this.spower = spower;
	}
	public double getTpower() {
		return tpower;
	}
	public void setTpower(double tpower) {
		this.tpower = tpower;
	}
	public String getNewupdatetime() {
		return newupdatetime;
	}
	public void setNewupdatetime(String newupdatetime) {
		this.newupdatetime = newupdatetime;
	}
	public double getTemp() {
		return temp;
	}
	public void setTemp(double temp) {
		this.temp = temp;
	}
	public double getAcpower() {
		return acpower;
	}
	public void setAcpower(double acpower) {
		this.acpower = acpower;
	}
	public String getError1() {
		return error1;
	}
	public void setError1(String error1) {
		this.error1 = error1;
	}
	public String getError2() {
		return error2;
	}
	public void setError2(String error2) {
		this.error2 = error2;
	}
	public String getError3() {
		return error3;
	}
	public void setError3(String error3) {
		this.error3 = error3;
	}
	public String getError4() {
		return error4;
	}
	public void setError4(String error4) {
		this.error4 = error4;
	}
	public String getError5() {
		return error5;
	}
	public void setError5(String error5) {
		this.error5 = error5;
	}
	public String getError6() {
		return error6;
	}
	public void setError6(String error6) {
		this.error6 = error6;
	}
	public String getFirmware1() {
		return firmware1;
	}
	public void setFirmware1(String firmware1) {
		this.firmware1 = firmware1;
	}
	public String getFirmware2() {
		return firmware2;
	}
	public void setFirmware2(String firmware2) {
		this.firmware2 = firmware2;
	}
	public String getGeneral() {
		return general;
	}
	public void setGeneral(String general) {
		this.general = general;
	}
	
	public int getCommstate() {
		return commstate;
	}
	public void setCommstate(int commstate) {
		this.commstate = commstate;
	}
	
}
