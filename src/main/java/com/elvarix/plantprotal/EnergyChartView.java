/*
 * Draws a bar chart of one day, month or year of energy values. Subclasses pick the range from
 * viewstyle and supply the day values, and callers set the month and year lists as public fields
 * before the view draws. onDraw asks GetRangeValues and GetPeriodText for the bars and the label.
 * Both of these switch on GetRange, so the bars and the label always follow the same range.
 */
package com.elvarix.plantprotal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Draws the energy chart that StationView and InverterView share: the axes, one bar per value
 * scaled to the largest, the period of the selected range and the largest value. A null or empty
 * list draws the axes alone.
 */
public abstract class EnergyChartView extends View {
	/**
	 * Read only while drawing. viewmonth is 1-based: GetRangeValues subtracts one for
	 * GregorianCalendar, and GetPeriodText prints it as it is.
	 */
	public int viewyear;
	public int viewmonth;
	public int viewday;
	public int viewstyle;
	public List<Double> datalistmonth;
	public List<Double> datalistyear;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EnergyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(20);
	}

	protected static final int RANGE_DAY = 0, RANGE_MONTH = 1, RANGE_YEAR = 2;

	/** The selected range, one of RANGE_DAY, RANGE_MONTH and RANGE_YEAR. */
	protected abstract int GetRange();

	/** The values of the day, or null when there are none. */
	protected abstract List<Double> GetDayValues();

	/** The unit of the day values: a station's hours hold energy. */
	protected String GetDayUnit() {
		return "kWh";
	}

	/** The month range shows one bar per day of viewmonth, a month list holds 31 values. */
	private List<Double> GetRangeValues() {
		switch (GetRange()) {
		case RANGE_DAY:
			return GetDayValues();
		case RANGE_MONTH:
			if (datalistmonth == null)
				return null;
			// The real day count of viewmonth cuts the 31-slot list, for example to 29 bars for a
			// February in a leap year. Math.min keeps a shorter list from making subList throw.
			int ndays = new GregorianCalendar(viewyear, viewmonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
			return datalistmonth.subList(0, Math.min(ndays, datalistmonth.size()));
		default:
			return datalistyear;
		}
	}

	private String GetPeriodText() {
		switch (GetRange()) {
		case RANGE_DAY:
			return String.format("%04d-%02d-%02d", viewyear, viewmonth, viewday);
		case RANGE_MONTH:
			return String.format("%04d-%02d", viewyear, viewmonth);
		default:
			return String.format("%04d", viewyear);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fixed margins. The 50 px on the left hold the axis, and the 40 px on top hold the two
		// texts, which are drawn 15 px above the chart.
		float left = 50, top = 40, right = getWidth() - 10, bottom = getHeight() - 20;
		paint.setColor(Color.BLACK);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawText(GetPeriodText(), left, top - 15, paint);

		List<Double> values = GetRangeValues();
		if (values == null || values.isEmpty())
			return;
		// max starts at 0, so a list with no positive value still draws its max text but returns
		// before any bar.
		double max = 0;
		for (double value : values)
			max = Math.max(max, value);
		canvas.drawText(String.format("max %.1f%s", max, GetRange() == RANGE_DAY ? GetDayUnit() : "kWh"), right - 150, top - 15, paint);
		if (max <= 0)
			return;
		paint.setColor(Color.rgb(30, 110, 200));
		// Every bar gets the same slice of the width, less 1 px on each side, and its height is
		// scaled so that the largest value reaches top. For example, a 480 by 400 view gives a 420
		// px axis, two values get 210 px each, and full height is 340 px.
		float step = (right - left) / values.size();
		for (int i = 0; i < values.size(); i++) {
			float height = (float) (values.get(i) / max * (bottom - top));
			canvas.drawRect(left + i * step + 1, bottom - height, left + (i + 1) * step - 1, bottom, paint);
		}
	}
}
