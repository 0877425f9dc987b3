/*
 * End-to-end tests of the station screen's tabs, run against the PortalStandIn server. They cover
 * the home overview figures, the chart across ranges and date moves, and the inverter list and
 * opening an inverter. They also cover the about tab and back, turning the device, and the chart
 * fetch's empty and failing branches. chart draws to a 600 by 400 canvas and packs the texts and
 * bar heights into one string, so each assertion compares a whole drawing. day(n) gives dates
 * counted from today, like DATA's today-relative readings.
 */
package com.elvarix.plantprotal;

import static com.elvarix.plantprotal.PortalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class StationTabTest {
	static String day(int fromToday) {
		return LocalDate.now().plusDays(fromToday).toString();
	}

	/**
	 * Joins the texts of the given views with |, in the order of ids.
	 */
	static String texts(View view, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(s.length() == 0 ? "" : "|").append(((TextView) view.findViewById(id)).getText());
		return s.toString();
	}

	static boolean shown(StationTab tab, int id) {
		return tab.findViewById(id).isShown();
	}

	/** The chart's texts, bar count and non-zero bars as height (of the tallest)@index. */
	static String chart(StationTab tab) {
		tab.m_chartView.layout(0, 0, 600, 400); // bars up to 340 px
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
		tab.m_chartView.draw(canvas);
		var c = shadowOf(canvas);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < c.getTextHistoryCount(); i++)
			s.append(c.getDrawnTextEvent(i).text).append(' ');
		s.append(c.getRectPaintHistoryCount() - 1).append(':'); // rect 0 is the white background
		for (int i = 1; i < c.getRectPaintHistoryCount(); i++) {
			float height = c.getDrawnRect(i).rect.height();
			// Height is a fraction of the full 340 px, with one decimal. Zero-height bars count
			// but are not listed. For example, 1.25 kWh under a 2.5 max draws 170 px, shown as
			// 0.5.
			s.append(height > 0 ? String.format(" %.1f@%d", height / 340, i - 1) : "");
		}
		return s.toString();
	}

	/**
	 * Waits for the middle button's label, then checks the energy text that the same reply sets.
	 */
	static void awaitDate(StationTab tab, String label, String energy) throws InterruptedException {
		runUntil(() -> tab.btnDateMiddle.getText().toString().equals(label));
		assertEquals(energy, tab.m_energytext.getText().toString());
	}

	@Test
	public void homeTabShowsTheOverviewAndTheData() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			// offTheMainThread makes the open fail if any connection comes from the main thread.
			StationTab tab = offTheMainThread(() -> openStation(0));
			assertTrue(shown(tab, R.id.tab1));
			// The station picture arrives later, so the test waits until it is a bitmap.
			runUntil(() -> ((ImageView) row(tab, R.id.listoverviewsta, 0).findViewById(R.id.imagestapiclist))
					.getDrawable() instanceof BitmapDrawable);
			View over = row(tab, R.id.listoverviewsta, 0);
			assertEquals(32, ((BitmapDrawable) ((ImageView) over.findViewById(R.id.imagestapiclist)).getDrawable()).getBitmap().getWidth());
			// The address shows its first 29 characters followed by three dots.
			assertEquals("12 Long Address Road, Sunnyvi...|" + day(0) + " 10:00:00|SUNNY|21°C",
					texts(over, R.id.textstaaddr, R.id.txtstaupdatevalue, R.id.txtweathervalue, R.id.txtweathertemp));
			// today 1.25 + 2 + 0.5 kWh, total 12006.75 kWh, at 0.5 a kWh, CO2 0.9 a kWh
			assertEquals("3.75|12007kWh|10806.1Kg|￡1.9|￡6003.4", texts(row(tab, R.id.liststadata, 0), R.id.txttoday,
					R.id.textstadataoutputpower, R.id.textstadatareim, R.id.textstadataupdatetime, R.id.textstadataco2));
		}
	}

	@Test
	public void chartTabFollowsTheRangeAndTheDate() throws Exception {
		// Extra readings from two inverters on the same day and one at a month's end, for the day,
		// month and year figures.
		try (PortalStandIn server = startStandIn("reading|2024-02-10 09:00|INV1|1|2|9",
				"reading|2024-02-10 13:00|INV2|1|6|9", "reading|2024-02-29 12:00|INV1|1|4|9")) {
			StationTab tab = openStation(0);
			tab.btnChart.performClick();
			assertTrue(shown(tab, R.id.tab3));
			// Today's 24 hourly bars: 1.25 kWh at hour 9 and a 2.5 maximum at hour 10, made of
			// INV1's 2 and INV2's 0.5.
			assertEquals(day(0) + " max 2.5kWh 24: 0.5@9 1.0@10", chart(tab));
			tab.btnDateLeft.performClick();
			awaitDate(tab, day(-1), day(-1) + " Energy:3.0KWh");
			// Yesterday has only 3 kWh at hour 12.
			assertEquals(day(-1) + " max 3.0kWh 24: 1.0@12", chart(tab));
			tab.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0)); // a swipe left: a day on
			tab.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 240, 300, 0));
			tab.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 80, 300, 0));
			// 3.8 is today's 3.75 rounded.
			awaitDate(tab, day(0), day(0) + " Energy:3.8KWh");
			pickDate(tab.btnDateMiddle, LocalDate.of(2024, 2, 10));
			awaitDate(tab, "2024-02-10", "2024-02-10 Energy:8.0KWh");
			// 6 kWh at hour 13 is the max, so the 2 kWh at hour 9 draws 0.3 of it.
			assertEquals("2024-02-10 max 6.0kWh 24: 0.3@9 1.0@13", chart(tab));
			tab.btnMonth.performClick();
			assertEquals("2024-02", tab.btnDateMiddle.getText().toString());
			// A leap February gives 29 bars. Day 10 holds 8 kWh and day 29 holds 4, half of that.
			assertEquals("2024-02 max 8.0kWh 29: 1.0@9 0.5@28", chart(tab));
			tab.btnYear.performClick();
			assertEquals("2024", tab.btnDateMiddle.getText().toString());
			// February's 12 kWh, the 8 + 4 of its days, is the only bar, at index 1.
			assertEquals("2024 max 12.0kWh 12: 1.0@1", chart(tab));
		}
	}

	@Test
	public void deviceTabListsTheInvertersAndOpensOneOnItsNewestDay() throws Exception {
		// INV5 has no readings. The added reading is later than every other one, so it becomes
		// INV1's newest day.
		try (PortalStandIn server = startStandIn("inverter|INV5|Alpha|20000|1||1|F|M|Maker|A|B|0|-",
				"reading|2030-01-02 08:00|INV1|100|0.75|20")) {
			StationTab tab = openStation(0);
			tab.btnDevice.performClick();
			assertEquals("Inverter List", tab.m_txtTitle.getText().toString());
			// INV1's row joins its name field with its serial. Its total, 12007.0, includes the
			// added 0.75 kWh.
			String[] rows = { "East(INV1)|12007.0KWh|Fault", "INV2|0.5KWh|Offline", "INV5|0.0KWh|Normal" };
			int[] pictures = { R.drawable.invwlll, R.drawable.invyibai, R.drawable.invshiqi };
			for (int i = 0; i < 3; i++) {
				View row = row(tab, R.id.listViewinverter, i);
				ImageView picture = row.findViewById(R.id.imageinvstyle);
				assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
				assertEquals(rows[i], texts(row, R.id.textlistinvsn, R.id.textlistinvsumpower, R.id.txtupdatatime));
			}
			tapRow(tab, R.id.listViewinverter, 0);
			runUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
			assertEquals(InverterTab.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
			SolarPortalApplication app = (SolarPortalApplication) tab.getApplication();
			// The tapped inverter's newest day is kept on the application for its chart, without
			// zero padding.
			assertEquals("2030-1-2", app.invchartyear + "-" + app.invchartmonth + "-" + app.invchartday);
		}
	}

	@Test
	public void aboutTabAndBackToTheStationList() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			StationTab tab = openStation(0);
			tab.btnAbout.performClick();
			// The about tab replaces the home tab.
			assertTrue(shown(tab, R.id.tab4) && !shown(tab, R.id.tab1));
			assertEquals("About US", tab.m_txtTitle.getText().toString());
			tab.m_pre.performClick();
			assertTrue(tab.isFinishing());
			// Back finishes the tab and returns to the station list with both stations.
			assertEquals(2, ((ListView) next(tab, Stationinfo.class).findViewById(R.id.listViewstation)).getCount());
		}
	}

	@Test
	public void landscapeHidesTheBarsOnTheChartTabOnly() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			// one more StationTab, on the station list's intent, to turn
			var controller = Robolectric.buildActivity(StationTab.class, openStation(0).getIntent()).setup();
			StationTab tab = controller.get();
			tab.btnChart.performClick();
			turn(controller, "+land");
			// Landscape on the chart tab hides layout3 and the tab bar, and portrait brings them
			// back.
			assertFalse(shown(tab, R.id.layout3) || shown(tab, R.id.tabs));
			turn(controller, "+port");
			assertTrue(shown(tab, R.id.layout3) && shown(tab, R.id.tabs));
			// The chart tab asks for landscape. On the home tab the same turn asks for portrait
			// and the tab bar stays.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tab.getRequestedOrientation());
			tab.btnHome.performClick();
			turn(controller, "+land");
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tab.getRequestedOrientation());
			assertTrue(shown(tab, R.id.tabs));
		}
	}

	// Branches of the chart's fetch

	@Test
	public void aDayWithoutDataDrawsNoBarsAndAFailedFetchPutsTheDateBack() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			StationTab tab = openStation(0);
			tab.btnChart.performClick();
			tab.btnDateRight.performClick();
			awaitDate(tab, day(1), day(1) + " Energy:0.0KWh");
			// Only the period label is drawn: there is no max text and no bar.
			assertEquals(day(1) + " 0:", chart(tab));
			// Closing the server makes the next fetch fail.
			server.close();
			tab.btnDateRight.performClick();
			// The wait checks the toast and m_dtSelected together, because the date goes back to
			// the last shown day after the failure.
			runUntil(() -> "Get data error,try it again".equals(ShadowToast.getTextOfLatestToast())
					&& String.format("%tF", tab.m_dtSelected).equals(day(1)));
			assertEquals(day(1), tab.btnDateMiddle.getText().toString());
		}
	}

	@Test
	public void monthAndYearStepsFromTheMonthsEndStayInTheTargetMonth() throws Exception {
		try (PortalStandIn server = startStandIn("reading|2024-02-29 12:00|INV1|1|4|9")) {
			StationTab tab = openStation(0);
			tab.btnChart.performClick();
			pickDate(tab.btnDateMiddle, LocalDate.of(2024, 3, 31));
			awaitDate(tab, "2024-03-31", "2024-03-31 Energy:0.0KWh");
			tab.btnMonth.performClick();
			// One month back from a 31st lands on February's last day, the 29th in this leap year,
			// where its 4 kWh shows.
			tab.btnDateLeft.performClick();
			awaitDate(tab, "2024-02", "2024-02-29 Energy:4.0KWh");
			tab.btnYear.performClick();
			// One year on from the 29th gives the 28th, since that February has no 29th.
			tab.btnDateRight.performClick();
			awaitDate(tab, "2025", "2025-02-28 Energy:0.0KWh");
		}
	}
}
