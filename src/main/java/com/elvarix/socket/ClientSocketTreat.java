/*
 * Builds byte payloads for a socket protocol, sends each one on a new daemon SocketTransRun
 * thread, and decodes the replies into station, inverter and power-series beans. Every SendData_
 * method writes a length byte, the characters of a name, serial or user id as one byte each, and
 * sometimes three date bytes, then stores the thread in datatreat. Every TransReceive method reads
 * that same datatreat: it checks the transfer state and positions 2, 3 and 6 of the received int
 * array, then walks length-prefixed strings from position 7 or later. A SendData_ call must come
 * before the TransReceive that reads its reply, and each new send replaces the thread the
 * receivers see.
 */
package com.elvarix.socket;

import com.elvarix.bean.InvDetailInfo;
import com.elvarix.bean.InvMonitorData;
import com.elvarix.bean.MonAcpowerData;
import com.elvarix.bean.StationBasicInfo;
import com.elvarix.bean.StationDetailInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClientSocketTreat {
	/**
	 * Stays null until the first SendData_ call, so calling any TransReceive method before that
	 * throws NullPointerException on getIstate. The receive methods do not wait on this thread
	 * themselves.
	 */
	public SocketTransRun datatreat = null;
	/**
	 * Reset to -1 by every login send and changed only by TransReceiveLogin. The value 1 is also
	 * set when the server reports zero entries, so callers must check the null return to tell that
	 * case apart from a real station list.
	 */
	public int loginstate = -1; // -1=未完成 0=用户或密码错误 1=收到登录应答 2=应答不匹配
	public int selectstationstate;

	/**
	 * The payload is the id length, the id bytes, the password length, the password bytes, then
	 * three date bytes. For example, id "ab" and password "xyz" give 2+3+2+3 = 10 bytes:
	 * 2,a,b,3,x,y,z and then year, month and day. Each char and each length is cast to byte, so
	 * only its low 8 bits are sent.
	 */
	public void SendData_login(String userid, String userpassword) {
		int idlength, pwdlength;
		loginstate = -1; // 重新开始连接
		idlength = userid.length();
		pwdlength = userpassword.length();
		byte[] sdata = new byte[idlength + pwdlength + 2 + 3];
		int index = 0;
		sdata[index++] = (byte) idlength;
		for (int i = 0; i < idlength; i++)
			sdata[index++] = (byte) (userid.charAt(i));
		sdata[index++] = (byte) pwdlength;
		for (int i = 0; i < pwdlength; i++)
			sdata[index++] = (byte) (userpassword.charAt(i));
		// 获取当前日期
		Date nowdate = new Date();
		// Date.getYear counts from 1900, so subtracting 70 gives years since 1970. That is the
		// same offset the other senders apply with iyear - 1970. getMonth is zero-based, hence the
		// +1.
		int iyear = nowdate.getYear() - 70;
		int imonth = nowdate.getMonth() + 1;
		int iday = nowdate.getDate();
		sdata[index++] = (byte) iyear;
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		// 启动登录
		datatreat = new SocketTransRun(sdata, index, 0x11, 0);
		// setDaemon must come before start, because Thread throws IllegalThreadStateException once
		// the thread is running. As a daemon thread it does not keep the JVM alive.
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Returns null and records the outcome in loginstate for each failure path: a failed transfer
	 * leaves loginstate at -1, a mismatched reply sets it to 2, and the reserved counts 0 and 255
	 * set it to 1 and 0.
	 */
	public ArrayList<StationBasicInfo> TransReceiveLogin() {
		ArrayList<StationBasicInfo> stationlist = null;
		StationBasicInfo station = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			// 错误事件处理
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();
		// Any reply without 0x11 at position 2 and 0x80 at position 3 is taken as a mismatched
		// answer.
		if (0x11 == m_lpara[2] && 0x80 == m_lpara[3]) {
			// Position 6 is both a result code and a string count. Because 0 and 255 are reserved,
			// a successful reply carries between 1 and 254 strings.
			if (m_lpara[6] == 0) {
				// 服务器数据查询出错
				loginstate = 1;
				return null;
			} else if (255 == m_lpara[6]) {
				// 密码或用户错误
				loginstate = 0;
				return null;
			} else {
				loginstate = 1;
				// Strings start at position 7, each a length value followed by that many character
				// values. After each string, index is left on the next length value.
				int index = 7;
				List<String> strlist = new ArrayList<String>();

				stationlist = new ArrayList<StationBasicInfo>();
				StringBuffer strsta = null;
				for (int i = 0; i < m_lpara[6]; i++) {
					strsta = new StringBuffer();
					// A string whose length runs past the end of the array aborts the whole parse
					// with null, even though loginstate was already set to 1 above.
					if (!lengthFits(m_lpara, index))
						return null;
					int ilength = m_lpara[index];
					for (int j = 0; j < ilength; j++) {
						index++;
						char ch = (char) m_lpara[index];
						// j always equals the buffer's current length, so this insert appends the
						// character.
						strsta.insert(j, ch);
					}
					index++;
					strlist.add(strsta.toString());
				}

				int size = strlist.size();
				// Strings come in groups of five: name, price, total power, today's power and
				// income style. A count of 10 gives two stations, built from strings 0-4 and 5-9.
				// The loop expects the count to be a multiple of five, since it reads up to i+4
				// without checking.
				for (int i = 0; i < size; i = i + 5) {
					station = new StationBasicInfo();
					station.setName(strlist.get(i));
					// The empty string maps to 0.0 for the three numeric fields. The income style
					// is parsed directly, so an empty value there throws NumberFormatException.
					if (strlist.get(i + 1).equals(""))
						station.setStationprice(0.0);
					else
						station.setStationprice(Double.parseDouble(strlist
								.get(i + 1)));
					if (strlist.get(i + 2).equals(""))
						station.setStationsumpower(0.0);
					else
						station.setStationsumpower(Double.parseDouble(strlist
								.get(i + 2)));
					if (strlist.get(i + 3).equals(""))
						station.setStationtodaypower(0.0);
					else
						station.setStationtodaypower(Double.parseDouble(strlist
								.get(i + 3)));
					station.setIncomestyle(Integer
							.parseInt(strlist.get(i + 4)));
					stationlist.add(station);
				}
				return stationlist;
			}
		} else {
			loginstate = 2;
			return null;
		}

	}

	/**
	 * Same layout as the login payload, but with a single length-prefixed name followed by today's
	 * year offset, month and day.
	 */
	public void SendData_selectstation(String stationname) {
		int namelength = stationname.length();
		byte[] sdata = new byte[namelength + 1 + 3];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (stationname.charAt(i));
		// 获取当前日期
		Date nowdate = new Date();
		int iyear = nowdate.getYear() - 70;
		int imonth = nowdate.getMonth() + 1;
		int iday = nowdate.getDate();
		sdata[index++] = (byte) iyear;
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		datatreat = new SocketTransRun(sdata, index, 0x11, 1);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Takes a full calendar year and sends it as an offset from 1970, so a caller must not pass
	 * the value already offset.
	 */
	public void SendData_selectYearstation(String stationname, int iyear,
			int imonth, int iday) {
		int namelength = stationname.length();
		byte[] sdata = new byte[namelength + 3 + 1];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (stationname.charAt(i));
		sdata[index++] = (byte) (iyear - 1970);
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		datatreat = new SocketTransRun(sdata, index, 0x11, 2);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Same byte layout as SendData_selectYearstation, with the inverter serial in place of the
	 * station name; only the last constructor argument, 7, differs.
	 */
	public void SendData_selectYearInverter(String invsn, int iyear, int imonth,
			int iday) {
		int namelength = invsn.length();
		byte[] sdata = new byte[namelength + 3 + 1];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (invsn.charAt(i));
		sdata[index++] = (byte) (iyear - 1970);
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		datatreat = new SocketTransRun(sdata, index, 0x11, 7);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Sends only the year offset and month after the name, so the buffer is the name length plus
	 * 3.
	 */
	public void SendData_selectMonthstation(String stationname, int iyear,
			int imonth) {
		int namelength = stationname.length();
		byte[] sdata = new byte[namelength + 2 + 1];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (stationname.charAt(i));
		sdata[index++] = (byte) (iyear - 1970);
		sdata[index++] = (byte) imonth;
		datatreat = new SocketTransRun(sdata, index, 0x11, 3);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Byte layout matches the other inverter date senders, including the day byte; it differs from
	 * them only in the last constructor argument, 6.
	 */
	public void SendData_selectMonthInverter(String invsn, int iyear,
			int imonth, int iday) {
		int namelength = invsn.length();
		byte[] sdata = new byte[namelength + 3 + 1];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (invsn.charAt(i));
		sdata[index++] = (byte) (iyear - 1970);
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		datatreat = new SocketTransRun(sdata, index, 0x11, 6);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Same layout again, distinguished only by the last constructor argument, 8.
	 */
	public void SendData_selectDayInverter(String invsn, int iyear, int imonth,
			int iday) {
		int namelength = invsn.length();
		byte[] sdata = new byte[namelength + 3 + 1];
		int index = 0;
		sdata[index++] = (byte) namelength;
		for (int i = 0; i < namelength; i++)
			sdata[index++] = (byte) (invsn.charAt(i));
		sdata[index++] = (byte) (iyear - 1970);
		sdata[index++] = (byte) imonth;
		sdata[index++] = (byte) iday;
		datatreat = new SocketTransRun(sdata, index, 0x11, 8);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * No date bytes: the buffer is exactly one length byte plus the serial.
	 */
	public void SendData_selectInverter(String invsn) {
		int invsnlength = invsn.length();
		byte[] sdata = new byte[invsnlength + 1];
		int index = 0;
		sdata[index++] = (byte) invsnlength;
		for (int i = 0; i < invsnlength; i++)
			sdata[index++] = (byte) (invsn.charAt(i));
		datatreat = new SocketTransRun(sdata, index, 0x11, 5);
		datatreat.setDaemon(true);
		datatreat.start();
	}

	/**
	 * Needs 0x11 at position 2 and 0x81 at position 3. Result type 1 yields full detail with the
	 * inverter list and three power series; type 2 yields only the nine basic fields; any other
	 * type, a mismatch or a truncated string gives null.
	 */
	public StationDetailInfo TransReceiveStationDetail() {
		StationDetailInfo station = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			// 错误事件处理
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();
		if (0x11 == m_lpara[2]) {
			if (0x81 == m_lpara[3]) {
				switch (m_lpara[6]) {
				case 1: // 获取的数据成功
					station = new StationDetailInfo();

					int index = 7;
					// The inverter count is read big-endian from positions 7 and 8, so bytes 1 and
					// 4 give 260. Java evaluates the left operand first, so position 7 is read
					// before ++index moves to 8.
					int invnumber = 256 * m_lpara[index] + m_lpara[++index];
					List<String> list = new ArrayList<String>();
					StringBuffer strsta = null;
					index++;
					// 9 basic strings, 6 per inverter, then 11 tail strings: total power, time,
					// latest power, income, four factors and three series. With 2 inverters that
					// is 32 strings: the inverters use 9-20 and the tail starts at 21.
					int strarraysize = invnumber * 6 + 20;
					for (int i = 0; i < strarraysize; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						list.add(strsta.toString());
					}
					// stationbasic信息
					station.setStationname(list.get(0));
					station.setStationaddress(list.get(1));
					// parseDouble throws NumberFormatException on empty or non-numeric text.
					// Nothing here catches it, so it reaches the caller.
					station.setStationsize(Double.parseDouble(list.get(2)));
					String s1 = list.get(3);
					// Literal text "null" means setWeapic is skipped, leaving that property as the
					// bean already holds it.
					if (s1 != null && !s1.equals("null")) {
						station.setWeapic(Integer.parseInt(s1));
					}
					station.setStationzone(Double.parseDouble(list.get(4)));
					station.setServiceusername1(list.get(5));
					station.setServicephone1(list.get(6));
					station.setWeathertemp(list.get(7));
					station.setWeatherstyle(list.get(8));
					
					//逆变器动态列表
					//每个逆变器的信息：invsn\varating\general\name\sumpower\commstate
					List<InvDetailInfo> invlist = new ArrayList<InvDetailInfo>();
					InvDetailInfo inv;
					
					for (int i = 0; i < invnumber; i++) {
						inv = new InvDetailInfo();
						// Inverter i occupies strings 9+6i through 14+6i, in the order shown in
						// the comment above.
						inv.setInvsn(list.get(i * 6 + 9));
						inv.setVarating(list.get(i * 6 + 9 + 1));
						inv.setGeneral(list.get(i * 6 + 9 + 2));
						inv.setDetailname(list.get(i * 6 + 9 + 3));
						inv.setSumpower(Double
								.parseDouble(list.get(i * 6 + 9 + 4)));
						inv.setCommstate(Integer.parseInt(list.get(i * 6 + 9 + 5)));
						invlist.add(inv);
					}
					station.setM_invinfo(invlist);
					
					//收益与环保信息
					index = invnumber * 6 + 9;
					// index Sumpower:double
					station.setSumpower(Double.parseDouble(list.get(index++)));
					// 最新时间与功率
					station.setNewtime(list.get(index++));
					station.setNewpower(Double.parseDouble(list.get(index++)));
					// 累计收益
					station.setSumprice(list.get(index++));
					// 环保参数
					String str;
					station.setDco2para(Double.parseDouble(list.get(index++)));
					station.setDso2para(Double.parseDouble(list.get(index++)));
					station.setDcoalpara(Double.parseDouble(list.get(index++)));
					station.setDoilpara(Double.parseDouble(list.get(index++)));
					str = list.get(index++);
					
					// Each value must end with a comma, and text after the last comma is ignored.
					// "3.5,4.0," gives [3.5, 4.0], "3.5,4.0" gives [3.5], and an empty string
					// gives an empty list because pos+1 equals length 0 at once.
					station.monthpowerlist = new ArrayList<Double>();
					int pos = -1;
					while (true) {
						if (pos + 1 == str.length()) {
							break;
						}

						int commaPos = str.indexOf(',', pos + 1);
						if (commaPos != -1) {
							String temp = str.substring(pos + 1, commaPos);
							station.monthpowerlist
									.add(Double.parseDouble(temp));
							pos = commaPos;
						} else {
							break;
						}
					}

					str = list.get(index++);
					station.yearpowerlist = new ArrayList<Double>();
					pos = -1;
					while (true) {
						if (pos + 1 == str.length()) {
							break;
						}

						int commaPos = str.indexOf(',', pos + 1);
						if (commaPos != -1) {
							String temp = str.substring(pos + 1, commaPos);
							station.yearpowerlist
									.add(Double.parseDouble(temp));
							pos = commaPos;
						} else {
							break;
						}
					}

					str = list.get(index++);
					station.daypowerlist = new ArrayList<Double>();
					pos = -1;
					while (true) {
						if (pos + 1 == str.length()) {
							break;
						}

						int commaPos = str.indexOf(',', pos + 1);
						if (commaPos != -1) {
							String temp = str.substring(pos + 1, commaPos);
							station.daypowerlist.add(Double.parseDouble(temp));
							pos = commaPos;
						} else {
							break;
						}
					}
					break;
				// Type 2 reads nine strings only, so the inverter list, totals and the three
				// series are not set on the returned bean.
				case 2:
					// 获取的数据成功不存在
					station = new StationDetailInfo();

					int index1 = 7;
					List<String> list1 = new ArrayList<String>();
					StringBuffer strsta1 = null;
					for (int i = 0; i < 9; i++) {
						strsta1 = new StringBuffer();
						if (!lengthFits(m_lpara, index1))
							return null;
						int ilength = m_lpara[index1];
						for (int j = 0; j < ilength; j++) {
							index1++;
							char ch = (char) m_lpara[index1];
							strsta1.insert(j, ch);
						}
						index1++;
						list1.add(strsta1.toString());
					}
					if (list1.size() != 9)
						return null;
					// 设置基本信息
					station.setStationname(list1.get(0));
					station.setStationaddress(list1.get(1));
					// 装机容量
					station.setStationsize(Double.parseDouble(list1.get(2)));
					if (!list1.get(3).equals("null"))
						station.setWeapic(Integer.parseInt(list1.get(3)));
					station.setStationzone(Double.parseDouble(list1.get(4)));
					station.setServiceusername1(list1.get(5));
					station.setServicephone1(list1.get(6));
					station.setWeathertemp(list1.get(7));
					station.setWeatherstyle(list1.get(8));

					break;
				default:
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return station;
	}

	/**
	 * Needs reply 0x85 and type 0, 1 or 2 at position 6. If position 2 is not 0x11, inv is never
	 * created and the final return yields null.
	 */
	public InvDetailInfo TransReceiveInvInfo() {
		InvDetailInfo inv = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			// 错误事件处理
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();
		if (0x11 == m_lpara[2]) {
			if (0x85 == m_lpara[3]) {
				if (1 == m_lpara[6] || 2 == m_lpara[6] || m_lpara[6] == 0) {
					int listnumber = 0;
					int index = 7;
					// The two-byte count is read for every type even though only type 0 uses it,
					// so strings always start at position 9.
					listnumber = 256 * m_lpara[index] + m_lpara[++index];
					index++;
					// 类型0时在14项详细信息后附加listnumber条当前日功率数据
					int strarraysize = 0;
					// For type 0 with listnumber 3 this is 17 strings: 0-8 details, 9 summary, 10
					// update time, 11 live values, 12 expected year, 13 months, and 14-16 day
					// points.
					if (m_lpara[6] == 0)
						strarraysize = 14 + listnumber;
					else if (1 == m_lpara[6])
						strarraysize = 10;
					else if (2 == m_lpara[6])
						strarraysize = 9;
					List<String> strlist = new ArrayList<String>();
					StringBuffer strsta = null;
					for (int i = 0; i < strarraysize; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);

						}
						index++;
						strlist.add(strsta.toString());
					}
					// 记录当前接收数据的逆变器
					inv = new InvDetailInfo();
					// 逆变器详细信息
					inv.setInvsn(strlist.get(0));
					inv.setStyle(Integer.parseInt(strlist.get(1)));
					inv.setVarating(strlist.get(2));
					inv.setFirmware(strlist.get(3));
					inv.setModename(strlist.get(4));
					inv.setFactory(strlist.get(5));
					inv.setFirmware1(strlist.get(6));
					inv.setFirmware2(strlist.get(7));
					inv.setGeneral(strlist.get(8));
					String str;
					List<String> templist;
					// String 9 must hold at least six comma-terminated values, in the order of the
					// setters below. Type 2 has only nine strings, so it skips this block.
					if (2 != m_lpara[6]) {
						str = strlist.get(9);
						templist = new ArrayList<String>();
						int pos = -1;
						while (true) {
							if (pos + 1 == str.length())
								break;
							int commaPos = str.indexOf(',', pos + 1);
							if (commaPos != -1) {
								String temp = str.substring(pos + 1, commaPos);
								templist.add(temp);
								pos = commaPos;
							} else {
								break;
							}
						}
						inv.setSumpower(Double.parseDouble(templist.get(0)));
						inv.setSumhour(Integer.parseInt(templist.get(1)));
						inv.setState(Integer.parseInt(templist.get(2)));
						inv.setRpower(Double.parseDouble(templist.get(3)));
						inv.setSpower(Double.parseDouble(templist.get(4)));
						inv.setTpower(Double.parseDouble(templist.get(5)));
					}
					if (m_lpara[6] == 0) {
						// 当前时间
						inv.setNewupdatetime(strlist.get(10));
						// 实时温度／功率
						str = strlist.get(11);
						templist = new ArrayList<String>();
						int pos = -1;
						// An empty live-value string sets zero temperature and power, and all-zero
						// error strings. Otherwise eight comma-terminated fields are required.
						if (!str.equals("")) {
							while (true) {
								if (pos + 1 == str.length())
									break;
								int commaPos = str.indexOf(',', pos + 1);
								if (commaPos != -1) {
									String temp = str.substring(pos + 1,
											commaPos);
									templist.add(temp);
									pos = commaPos;
								} else {
									break;
								}
							}
							inv.setTemp(Double.parseDouble(templist.get(0)));
							inv.setAcpower(Double.parseDouble(templist.get(1)));
							inv.setError1(templist.get(2));
							inv.setError2(templist.get(3));
							inv.setError3(templist.get(4));
							inv.setError4(templist.get(5));
							inv.setError5(templist.get(6));
							inv.setError6(templist.get(7));
						} else {
							inv.setTemp(0);
							inv.setAcpower(0);
							inv.setError1("00000000000000000000000000000000");
							inv.setError2("00000000000000000000000000000000");
							inv.setError3("00000000000000000000000000000000");
							inv.setError4("00000000000000000000000000000000");
							inv.setError5("00000000000000000000000000000000");
							inv.setError6("00000000000000000000000000000000");
						}
						// 预测年发电量
						String strtemp = strlist.get(12);
						// When this string is empty, expyeardata is not assigned here; the same
						// holds for expmondata below.
						if (!strtemp.equals("")) {
							inv.expyeardata = new ArrayList<Double>();
							pos = -1;
							while (true) {
								if (pos + 1 == strtemp.length())
									break;
								int commaPos = strtemp.indexOf(',', pos + 1);
								if (commaPos != -1) {
									String temp = strtemp.substring(pos + 1,
											commaPos);
									inv.expyeardata.add(Double
											.parseDouble(temp));
									pos = commaPos;
								} else {
									break;
								}
							}
						}
						// 当年每个月发电量
						String strtemp1 = strlist.get(13);
						if (!strtemp1.equals("")) {
							inv.expmondata = new ArrayList<Double>();
							pos = -1;
							while (true) {
								if (pos + 1 == strtemp1.length())
									break;
								int commaPos = strtemp1.indexOf(',', pos + 1);
								if (commaPos != -1) {
									String temp = strtemp1.substring(pos + 1,
											commaPos);
									inv.expmondata.add(Double
											.parseDouble(temp));
									pos = commaPos;
								} else {
									break;
								}
							}
						}
						// templist is reused across points and cleared per entry, so each point
						// reads only its own fields.
						templist.clear();
						inv.nowdaydata = new ArrayList<MonAcpowerData>();
						for (int i = 0; i < listnumber; i++) {
							// Each point string is "time,value,": the first field is kept as text
							// and the second is parsed as a double.
							String strtemp2 = strlist.get(14 + i);
							templist.clear();
							int ipos = -1;
							while (true) {
								if (ipos + 1 == strtemp2.length()) {
									break;
								}

								int commaPos = strtemp2.indexOf(',', ipos + 1);
								if (commaPos != -1) {
									String temp = strtemp2.substring(
											ipos + 1, commaPos);
									templist.add(temp);
									ipos = commaPos;
								} else {
									break;
								}
							}
							MonAcpowerData pdata = new MonAcpowerData();
							pdata.mondatatime = templist.get(0);
							pdata.mondatavalue = Double.parseDouble(templist
									.get(1));
							inv.nowdaydata.add(pdata);
						}
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return inv;
	}

	/**
	 * Accepts only reply 0x83 with type 1, which carries 31 numeric strings from position 7. Other
	 * types or a mismatch return null.
	 */
	public List<Double> TransReceiveStationMonthData() {
		List<Double> monthdata = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();
		if (0x11 == m_lpara[2]) {
			if (0x83 == m_lpara[3]) {
				switch (m_lpara[6]) {
				case 1: // 查询成功
					monthdata = new ArrayList<Double>();
					int index = 7;
					double tempdata = 0;
					StringBuffer strsta = null;
					for (int i = 0; i < 31; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						tempdata = Double.parseDouble(strsta.toString());
						monthdata.add(tempdata);
					}
					break;
				default:
					break;
				}

			}
		}
		return monthdata;
	}

	/**
	 * Accepts reply 0x82. Types 1, 2 and 3 give a list; any other type or a mismatch gives null.
	 */
	public List<Double> TransReceiveStationYearData() {
		List<Double> yeardata = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();
		if (0x11 == m_lpara[2]) {
			if (0x82 == m_lpara[3]) {
				switch (m_lpara[6]) {
				// Case 2 has no break, so after its 12 values it falls into case 1. That resets
				// the list and index to 7 and re-reads 67 values from the same start, so the
				// 12-value result is replaced and the reply must hold 67 numeric strings.
				case 2:
					yeardata = new ArrayList<Double>();
					int index = 7;
					double tempdata = 0;
					StringBuffer strsta = null;
					for (int i = 0; i < 12; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						tempdata = Double.parseDouble(strsta.toString());
						yeardata.add(tempdata);
					}
					// 继续按类型1重新解析
				case 1: // 查询成功
					yeardata = new ArrayList<Double>();
					index = 7;
					tempdata = 0;
					strsta = null;
					for (int i = 0; i < 67; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						tempdata = Double.parseDouble(strsta.toString());
						yeardata.add(tempdata);
					}
					break;
				// Type 3 reads 43 values from position 7.
				case 3:
					yeardata = new ArrayList<Double>();
					index = 7;
					tempdata = 0;
					strsta = null;
					for (int i = 0; i < 43; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						tempdata = Double.parseDouble(strsta.toString());
						yeardata.add(tempdata);
					}
					break;
				default:
					break;
				}
			}
		}
		return yeardata;
	}

	/**
	 * Needs reply 0x88. Position 6 is both the non-zero check and the number of "time,value,"
	 * point strings; a value of 0 returns null.
	 */
	public List<MonAcpowerData> TransReceiveInverterDayData() {
		List<MonAcpowerData> list = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();

		if (0x11 == m_lpara[2]) {
			if (0x88 == m_lpara[3]) {
				if (m_lpara[6] != 0) {
					list = new ArrayList<MonAcpowerData>();
					int daydata = m_lpara[6];
					int index = 7;
					List<String> daylist = new ArrayList<String>();
					StringBuffer strsta = null;

					for (int i = 0; i < daydata; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						daylist.add(strsta.toString());
					}

					if (daylist != null) {
						list = new ArrayList<MonAcpowerData>();
						List<String> templist = new ArrayList<String>();
						for (int i = 0; i < daydata; i++) {
							String strtemp2 = daylist.get(i);
							templist.clear();
							int ipos = -1;
							while (true) {
								if (ipos + 1 == strtemp2.length()) {
									break;
								}

								int commaPos = strtemp2.indexOf(',', ipos + 1);
								if (commaPos != -1) {
									String temp = strtemp2.substring(
											ipos + 1, commaPos);
									templist.add(temp);
									ipos = commaPos;
								} else {
									break;
								}
							}
							MonAcpowerData pdata = new MonAcpowerData();
							pdata.mondatatime = templist.get(0);
							pdata.mondatavalue = Double.parseDouble(templist
									.get(1));
							list.add(pdata);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Needs reply 0x87 and non-zero position 6. Strings start at 9 because position 7 flags the
	 * month block and position 8 counts day points. With 1 and 5 there, the reply holds 12+31+5 =
	 * 48 strings.
	 */
	public InvMonitorData TransReceiveInverterYearData() {
		int daydata;
		InvMonitorData mondata = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();

		if (0x11 == m_lpara[2]) {
			if (0x87 == m_lpara[3]) {
				if (m_lpara[6] != 0) {
					mondata = new InvMonitorData();
					int index = 9;
					StringBuffer strsta = null;

					mondata.yeardata = new ArrayList<Double>();
					for (int i = 0; i < 12; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;

						mondata.yeardata.add(Double.parseDouble(strsta
								.toString()));
					}

					// When position 7 is 0, monthdata is left unassigned and the day-point strings
					// follow the 12 year values directly.
					if (m_lpara[7] != 0) {
						mondata.monthdata = new ArrayList<Double>();
						for (int i = 0; i < 31; i++) {
							strsta = new StringBuffer();
							if (!lengthFits(m_lpara, index))
								return null;
							int ilength = m_lpara[index];
							for (int j = 0; j < ilength; j++) {
								index++;
								char ch = (char) m_lpara[index];
								strsta.insert(j, ch);
							}
							index++;
							mondata.monthdata.add(Double.parseDouble(strsta
									.toString()));
						}
					}

					if (m_lpara[8] != 0) {
						daydata = m_lpara[8];
						List<String> daylist = new ArrayList<String>();
						for (int i = 0; i < daydata; i++) {
							strsta = new StringBuffer();
							if (!lengthFits(m_lpara, index))
								return null;
							int ilength = m_lpara[index];
							for (int j = 0; j < ilength; j++) {
								index++;
								char ch = (char) m_lpara[index];
								strsta.insert(j, ch);
							}
							index++;
							daylist.add(strsta.toString());
						}
						if (daylist.size() != 0) {
							mondata.daydata = new ArrayList<MonAcpowerData>();
							List<String> templist = new ArrayList<String>();
							for (int i = 0; i < daydata; i++) {
								String strtemp2 = daylist.get(i);
								templist.clear();
								int ipos = -1;
								while (true) {
									if (ipos + 1 == strtemp2.length()) {
										break;
									}

									int commaPos = strtemp2
											.indexOf(',', ipos + 1);
									if (commaPos != -1) {
										String temp = strtemp2.substring(
												ipos + 1, commaPos);
										templist.add(temp);
										ipos = commaPos;
									} else {
										break;
									}
								}
								MonAcpowerData pdata = new MonAcpowerData();
								pdata.mondatatime = templist.get(0);
								pdata.mondatavalue = Double.parseDouble(templist
										.get(1));
								mondata.daydata.add(pdata);
							}
						}
					}
				}
			}
		}
		return mondata;
	}

	/**
	 * Needs reply 0x86. Position 7 counts day points, so strings start at 8 with 31 month values
	 * followed by the points. A count of 0 leaves daylist null and daydata unassigned.
	 */
	public InvMonitorData TransReceiveInverterMonthData() {
		int daydata;
		InvMonitorData mondata = null;
		if (datatreat.getIstate() != 0) // 连接失败或处理失败
		{
			return null;
		}
		// 获取接收数据进行判断
		int[] m_lpara = datatreat.getM_recdata();

		if (0x11 == m_lpara[2]) {
			if (0x86 == m_lpara[3]) {
				if (m_lpara[6] != 0) {
					mondata = new InvMonitorData();
					daydata = m_lpara[7];
					int index = 8;
					StringBuffer strsta = null;

					mondata.monthdata = new ArrayList<Double>();
					for (int i = 0; i < 31; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						mondata.monthdata.add(Double.parseDouble(strsta
								.toString()));
					}

					List<String> daylist = null;
					if (daydata != 0)
						daylist = new ArrayList<String>();
					for (int i = 0; i < daydata; i++) {
						strsta = new StringBuffer();
						if (!lengthFits(m_lpara, index))
							return null;
						int ilength = m_lpara[index];
						for (int j = 0; j < ilength; j++) {
							index++;
							char ch = (char) m_lpara[index];
							strsta.insert(j, ch);
						}
						index++;
						daylist.add(strsta.toString());
					}

					if (daylist != null) {
						mondata.daydata = new ArrayList<MonAcpowerData>();
						List<String> templist = new ArrayList<String>();
						for (int i = 0; i < daydata; i++) {
							String strtemp2 = daylist.get(i);
							templist.clear();
							int ipos = -1;
							while (true) {
								if (ipos + 1 == strtemp2.length()) {
									break;
								}

								int commaPos = strtemp2.indexOf(',', ipos + 1);
								if (commaPos != -1) {
									String temp = strtemp2.substring(
											ipos + 1, commaPos);
									templist.add(temp);
									ipos = commaPos;
								} else {
									break;
								}
							}
							MonAcpowerData pdata = new MonAcpowerData();
							pdata.mondatatime = templist.get(0);
							pdata.mondatavalue = Double.parseDouble(templist
									.get(1));
							mondata.daydata.add(pdata);
						}
					}
				}
			}
		}
		return mondata;
	}

	/**
	 * Checks that the length value at index and all characters after it lie inside the array. With
	 * an array length of 10 and index 7, a length of 2 passes (9 < 10) but 3 fails (10 is not <
	 * 10); negative lengths also fail.
	 */
	private static boolean lengthFits(int[] data, int index) {
		return index >= 0 && index < data.length && data[index] >= 0
				&& index + data[index] < data.length;
	}

}
