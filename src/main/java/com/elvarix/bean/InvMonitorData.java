/*
 * Bundles three public chart series; the constructor sets each to null, so readers must check
 * before use.
 */
package com.elvarix.bean;

import java.util.List;

public class InvMonitorData {
	public List<Double> yeardata;//某月每日的发电量数据
	public List<Double> monthdata;//某年每月的发电量数据
	public List<MonAcpowerData> daydata;//当前时刻的电站发电功率数据
	public InvMonitorData(){
		yeardata = null;
		monthdata = null;
		daydata = null;
	}
}
