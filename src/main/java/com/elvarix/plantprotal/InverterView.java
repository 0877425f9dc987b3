/*
 * Feeds the shared chart with an inverter's data. The day range takes each power sample's
 * mondatavalue in order and labels it in W. The month and year ranges use the inherited lists.
 */
package com.elvarix.plantprotal;

import android.content.Context;
import android.util.AttributeSet;

import com.elvarix.bean.MonAcpowerData;

import java.util.ArrayList;
import java.util.List;

/**
 * An inverter's energy chart: viewstyle 0 shows the power samples of the day, 1 the days of the
 * month and 2 the months of the year.
 */
public class InverterView extends EnergyChartView {
	public List<MonAcpowerData> datalistday;

	public InverterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int GetRange() {
		return viewstyle == 0 ? RANGE_DAY : viewstyle == 1 ? RANGE_MONTH : RANGE_YEAR;
	}

	@Override
	protected String GetDayUnit() {
		return "W";
	}

	@Override
	protected List<Double> GetDayValues() {
		if (datalistday == null)
			return null;
		// Builds a new list on every draw. An empty datalistday gives an empty list, and the chart
		// then draws only the axes and period.
		List<Double> values = new ArrayList<Double>();
		for (MonAcpowerData data : datalistday)
			values.add(data.mondatavalue);
		return values;
	}
}
