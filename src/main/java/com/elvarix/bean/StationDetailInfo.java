/*
 * Holds a station's profile, totals, pricing parameters, weather display values, output series and
 * its inverter list. The constructor resets strings to empty and numbers to zero and leaves the
 * lists null. The weather fields keep their declared defaults. FindInvsnIndex searches the
 * inverter list by serial number. equals and hashCode cover the profile, newest reading, totals
 * and inverter list, but not pricing, the four para values, the series or weather.
 */
package com.elvarix.bean;

import java.util.List;

public class StationDetailInfo {
	private String stationname;// 电站名称
	private String stationaddress;// 电站地址
	private double stationsize;// 电站大小
	private String stationaddtime;// 电站添加时间
	private double stationzone;// 电站时区
	private String serviceusername1;// 服务人员1
	private String servicephone1;// 服务人员1电话
	private String serviceusername2;// 服务人员2
	private String servicephone2;// 服务人员2电话
	private double sumpower;// 累计发电量
	private String newtime;// 最新一次绑定的时间
	private double newpower;// 最新一次绑定的功率

	/**
	 * setM_invinfo stores the caller's list reference. Later changes to that list, or to the
	 * serial or name of an element, therefore alter the equals and hashCode results for this
	 * station.
	 */
	public List<InvDetailInfo> m_invinfo = null;// 电站对应的逆变器列表
	
	/**
	 * sumprice, pricetype and the four para doubles are reset by the constructor but play no part
	 * in equals or hashCode.
	 */
	private String sumprice;//相关信息
	private int pricetype;//收益类型
	private double dco2para;
	private double dso2para;
	private double dcoalpara;
	private double doilpara;
	/**
	 * Not set by the constructor, so it stays at the Java default of null like the other three
	 * series.
	 */
	public List<Double> daypowerlist;//每天的发电数据
	public List<Double> monthpowerlist = null;
	public List<Double> yearpowerlist = null;
	public List<Double> sumpowerlist = null;
	
	/**
	 * Package-private and defaulted at declaration. The constructor does not touch weapic or the
	 * two weather strings, so a new object starts with 3200, "0" and "SUNNY".
	 */
	int weapic = 3200;
	private String weathertemp = "0";
	private String weatherstyle = "SUNNY";

	/**
	 * Linear scan that returns the first index whose inverter serial equals invsn, skipping null
	 * entries. It returns -1 when the list is null, empty or has no match. For a list [A, null, B]
	 * searching B's serial, index 0 fails, 1 is skipped and 2 is returned. invsn is the receiver
	 * of equals, so a null invsn throws NullPointerException once a non-null entry is reached.
	 */
	public int FindInvsnIndex(String invsn) {
		if (null != m_invinfo) {
			int index = -1;
			int number = m_invinfo.size();
			for (int i = 0; i < number; i++) {
				InvDetailInfo info = m_invinfo.get(i);
				if (null != info) {
					if (invsn.equals(info.getInvsn())) {
						index = i;
						break;
					}
				}
			}
			return index;
		} else {
			return -1;
		}
	}

	public List<InvDetailInfo> getM_invinfo() {
		return m_invinfo;
	}

	public void setM_invinfo(List<InvDetailInfo> m_invinfo) {
		this.m_invinfo = m_invinfo;
	}

	/**
	 * Gives every string an empty value rather than null, so getters on a fresh object return ""
	 * until a setter passes null.
	 */
	public StationDetailInfo() {
		stationname = "";
		stationaddress = "";
		stationsize = 0.0;
		stationaddtime = "";
		stationzone = 0.0;
		serviceusername1 = "";
		servicephone1 = "";
		serviceusername2 = "";
		servicephone2 = "";
		sumpower = 0.0;
		newtime = "";
		newpower = 0.0;
		sumprice = "";
		pricetype = 0;
		dco2para = 0.0;
		dso2para = 0.0;
		dcoalpara = 0.0;
		doilpara = 0.0;
		monthpowerlist = null;
		yearpowerlist = null;
		sumpowerlist = null;
		m_invinfo = null;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getStationaddress() {
		return stationaddress;
	}

	public void setStationaddress(String stationaddress) {
		this.stationaddress = stationaddress;
	}

	public double getStationsize() {
		return stationsize;
	}

	public void setStationsize(double stationsize) {
		this.stationsize = stationsize;
	}

	public String getStationaddtime() {
		return stationaddtime;
	}

	public void setStationaddtime(String stationaddtime) {
		this.stationaddtime = stationaddtime;
	}

	public double getStationzone() {
		return stationzone;
	}

	public void setStationzone(double stationzone) {
		this.stationzone = stationzone;
	}

	public String getServiceusername1() {
		return serviceusername1;
	}

	public void setServiceusername1(String serviceusername1) {
		this.serviceusername1 = serviceusername1;
	}

	public String getServicephone1() {
		return servicephone1;
	}

	public void setServicephone1(String servicephone1) {
		this.servicephone1 = servicephone1;
	}

	public String getServiceusername2() {
		return serviceusername2;
	}

	public void setServiceusername2(String serviceusername2) {
		this.serviceusername2 = serviceusername2;
	}

	public String getServicephone2() {
		return servicephone2;
	}

	public void setServicephone2(String servicephone2) {
		this.servicephone2 = servicephone2;
	}

	public double getSumpower() {
		return sumpower;
	}

	public void setSumpower(double sumpower) {
		this.sumpower = sumpower;
	}

	public String getNewtime() {
		return newtime;
	}

	public void setNewtime(String newtime) {
		this.newtime = newtime;
	}

	public double getNewpower() {
		return newpower;
	}

	public void setNewpower(double newpower) {
		this.newpower = newpower;
	}

	
	/**
	 * Folds in the same set of fields that equals checks. List.hashCode combines each element's
	 * hashCode, which for InvDetailInfo depends only on serial and name.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_invinfo == null) ? 0 : m_invinfo.hashCode());
		
		// Each double is reduced to its IEEE bit pattern, and the high and low 32 bits are XORed
		// into one int. The single temp variable is reused for every double field.
		long temp = Double.doubleToLongBits(newpower);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((newtime == null) ? 0 : newtime.hashCode());
		result = prime * result + ((servicephone1 == null) ? 0 : servicephone1.hashCode());
		result = prime * result + ((servicephone2 == null) ? 0 : servicephone2.hashCode());
		result = prime * result + ((serviceusername1 == null) ? 0 : serviceusername1.hashCode());
		result = prime * result + ((serviceusername2 == null) ? 0 : serviceusername2.hashCode());
		result = prime * result + ((stationaddress == null) ? 0 : stationaddress.hashCode());
		result = prime * result + ((stationaddtime == null) ? 0 : stationaddtime.hashCode());
		result = prime * result + ((stationname == null) ? 0 : stationname.hashCode());
		temp = Double.doubleToLongBits(stationsize);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(stationzone);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sumpower);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Compares the inverter list with List.equals, which pairs elements in order using
	 * InvDetailInfo.equals. The same serials and names in a different order are therefore unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StationDetailInfo other = (StationDetailInfo) obj;
		
		if (m_invinfo == null) {
			if (other.m_invinfo != null)
				return false;
		} else if (!m_invinfo.equals(other.m_invinfo))
			return false;

		// Comparing bit patterns makes NaN equal NaN and keeps 0.0 and -0.0 apart, matching the
		// hashCode above.
		if (Double.doubleToLongBits(newpower) != Double
				.doubleToLongBits(other.newpower))
			return false;
		if (newtime == null) {
			if (other.newtime != null)
				return false;
		} else if (!newtime.equals(other.newtime))
			return false;
		if (servicephone1 == null) {
			if (other.servicephone1 != null)
				return false;
		} else if (!servicephone1.equals(other.servicephone1))
			return false;
		if (servicephone2 == null) {
			if (other.servicephone2 != null)
				return false;
		} else if (!servicephone2.equals(other.servicephone2))
			return false;
		if (serviceusername1 == null) {
			if (other.serviceusername1 != null)
				return false;
		} else if (!serviceusername1.equals(other.serviceusername1))
			return false;
		if (serviceusername2 == null) {
			if (other.serviceusername2 != null)
				return false;
		} else if (!serviceusername2.equals(other.serviceusername2))
			return false;
		if (stationaddress == null) {
			if (other.stationaddress != null)
				return false;
		} else if (!stationaddress.equals(other.stationaddress))
			return false;
		if (stationaddtime == null) {
			if (other.stationaddtime != null)
				return false;
		} else if (!stationaddtime.equals(other.stationaddtime))
			return false;
		if (stationname == null) {
			if (other.stationname != null)
				return false;
		} else if (!stationname.equals(other.stationname))
			return false;
		if (Double.doubleToLongBits(stationsize) != Double
				.doubleToLongBits(other.stationsize))
			return false;
		if (Double.doubleToLongBits(stationzone) != Double
				.doubleToLongBits(other.stationzone))
			return false;
		if (Double.doubleToLongBits(sumpower) != Double
				.doubleToLongBits(other.sumpower))
			return false;
		return true;
	}

	public String getSumprice() {
		return sumprice;
	}

	public void setSumprice(String sumprice) {
		this.sumprice = sumprice;
	}

	public double getDco2para() {
		return dco2para;
	}

	public void setDco2para(double dco2para) {
		this.dco2para = dco2para;
	}

	public double getDso2para() {
		return dso2para;
	}

	public void setDso2para(double dso2para) {
		this.dso2para = dso2para;
	}

	public double getDcoalpara() {
		return dcoalpara;
	}

	public void setDcoalpara(double dcoalpara) {
		this.dcoalpara = dcoalpara;
	}

	public double getDoilpara() {
		return doilpara;
	}

	public void setDoilpara(double doilpara) {
		this.doilpara = doilpara;
	}

	public String getWeathertemp() {
		return weathertemp;
	}

	public void setWeathertemp(String weathertemp) {
		this.weathertemp = weathertemp;
	}

	public String getWeatherstyle() {
		return weatherstyle;
	}

	public void setWeatherstyle(String weatherstyle) {
		this.weatherstyle = weatherstyle;
	}

	public int getWeapic() {
		return weapic;
	}

	public void setWeapic(int weapic) {
		this.weapic = weapic;
	}
}
