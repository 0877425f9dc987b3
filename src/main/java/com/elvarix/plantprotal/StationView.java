/*
 * Maps a station's viewstyle onto the chart ranges: 2 for the day, 1 for the month and any other
 * value for the year. datalistday goes to the chart unchanged, labelled in kWh.
 */
package com.elvarix.plantprotal;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * A station's energy chart: viewstyle 2 shows the hourly values of the day, 1 the days of the
 * month and 0 the months of the year.
 */
public class StationView extends EnergyChartView {
	public List<Double> datalistday;

	public StationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int GetRange() {
		return viewstyle == 2 ? RANGE_DAY : viewstyle == 1 ? RANGE_MONTH : RANGE_YEAR;
	}

	@Override
	protected List<Double> GetDayValues() {
		return datalistday;
	}
}
