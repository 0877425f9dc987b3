/*
 * End-to-end tests of the inverter screen. Each test starts the PortalStandIn server on the shared
 * data plus its own lines, and openInverter logs in and walks to one inverter. The test then
 * clicks, swipes, picks dates or turns the device. It checks the lists, the energy text and what
 * the chart drew on a Robolectric shadow canvas. Replies come back on other threads, so every
 * check after a fetch first waits through shown or runUntil.
 */
package com.elvarix.plantprotal;

import static com.elvarix.plantprotal.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.elvarix.bean.InvDetailInfo;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubs.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class InverterTabTest {
	/**
	 * D and Y are taken once at class load and stand for the today and today-1 readings in DATA.
	 */
	static final LocalDate D = LocalDate.now(), Y = D.minusDays(1);

	/**
	 * Builds a fresh row view from the adapter and reads one TextView in it.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Lays the view out at 480 by 400 before drawing, since an unlaid view has zero size. The
	 * shadow then records each drawn rect and text in order.
	 */
	static ShadowCanvas chart(InverterTab inv) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
		inv.m_invview.layout(0, 0, 480, 400);
		inv.m_invview.draw(canvas);
		return shadowOf(canvas);
	}

	static int bars(ShadowCanvas c) {
		return c.getRectPaintHistoryCount() - 1; // the first rect is the background
	}

	static String energy(InverterTab inv) {
		return inv.m_nowenergy.getText().toString();
	}

	/**
	 * Waits until the energy text starts with the day followed by a space. That shows the fetch
	 * for that day has been applied.
	 */
	static void shown(InverterTab inv, LocalDate day) throws InterruptedException {
		runUntil(() -> energy(inv).startsWith(day + " "));
	}

	/**
	 * Checks the tab bar, the back button and layout000 together, because turning the device on
	 * the chart tab hides or shows them as one.
	 */
	static void assertBars(InverterTab inv, int visibility) {
		for (View bar : new View[] { inv.tabsView, inv.m_btnPre, inv.findViewById(R.id.layout000) })
			assertEquals(visibility, bar.getVisibility());
	}

	@Test
	public void detailTabShowsSummaryAndIdentityRows() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(0, 0);
			ListView sum = inv.findViewById(R.id.listViewinvdetailid), id = inv.findViewById(R.id.listViewinvdetaildata);
			ImageView picture = sum.getAdapter().getView(0, null, sum).findViewById(R.id.imginv);
			assertEquals(R.drawable.invwlll, shadowOf(picture.getDrawable()).getCreatedFromResId());
			assertEquals("INV1", text(sum, 0, R.id.txtinvsn));
			assertEquals("12006.3KWh", text(sum, 0, R.id.txtenergyvalue)); // 1.25 + 2 + 3 + 12000
			// The newest time comes from INV1's 10:00 reading of today.
			assertEquals(D + " 10:00:00", text(sum, 0, R.id.txtnewestvalue));
			int[] ids = { R.id.txtvaluesn, R.id.txtvaluedevicetype, R.id.txtvaluerating, R.id.txtvalueversionm,
					R.id.txtvalueversionc, R.id.txtvalueversions, R.id.txtvaluemodel, R.id.txtvaluemanufacturer };
			String[] values = { "INV1", "Single phase inverter", "5000", "F1", "A1", "B1", "M1", "Maker" };
			for (int i = 0; i < ids.length; i++)
				assertEquals(values[i], text(id, 0, ids[i]));
		}
	}

	@Test
	public void chartTabSwitchesRangeAndMovesTheDate() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(0, 0);
			inv.m_btnChart.performClick();
			ShadowCanvas c = chart(inv);
			assertEquals(2, bars(c)); // 1000 W, then 2000 W
			// Heights scale to the largest value, so the 2000 W bar is twice as tall as the 1000 W
			// bar.
			assertEquals(c.getDrawnRect(2).rect.height(), 2 * c.getDrawnRect(1).rect.height(), 0.01);
			// Text 0 is the period label and text 1 is the max with the day unit W.
			assertEquals(D.toString(), c.getDrawnTextEvent(0).text);
			assertEquals("max 2000.0W", c.getDrawnTextEvent(1).text);
			// 3.3 is today's 1.25 + 2 kWh, rounded to one place.
			assertEquals(D + " Energy:3.3KWh", energy(inv));
			inv.btnMonth.performClick();
			assertEquals(YearMonth.from(D).toString(), inv.btnDateMiddle.getText().toString());
			// One bar per day of the current month, because the month list is cut to the month's
			// length.
			assertEquals(D.lengthOfMonth(), bars(chart(inv)));
			inv.btnYear.performClick();
			assertEquals(String.valueOf(D.getYear()), inv.btnDateMiddle.getText().toString());
			assertEquals(12, bars(chart(inv)));
			// Back to the day range, so the date buttons and swipes move by one day.
			inv.btnDay.performClick();

			inv.btnDateLeft.performClick();
			shown(inv, Y);
			// Yesterday has a single 3 kWh reading, which shows as one 3000 W bar.
			assertEquals(Y + " Energy:3.0KWh", energy(inv));
			c = chart(inv);
			assertEquals(1, bars(c));
			assertEquals("max 3000.0W", c.getDrawnTextEvent(1).text);
			inv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0)); // fling left: a day on
			// Four moves of 60 px each, 10 ms apart, so the finger travels 300 px to the left
			// before it lifts.
			for (int i = 1; i <= 4; i++)
				inv.onTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 300 - 60 * i, 200, 0));
			inv.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 200, 0));
			shown(inv, D);
			assertEquals(2, bars(chart(inv)));
			inv.btnDateRight.performClick();
			shown(inv, D.plusDays(1));
			// Tomorrow has no readings, so the energy is 0 and the chart draws only its axes.
			assertEquals(D.plusDays(1) + " Energy:0.0KWh", energy(inv));
			assertEquals(0, bars(chart(inv)));
		}
	}

	@Test
	public void pickedDateFetchesYearDayOrMonthData() throws Exception {
		// Readings in another year, on the day before in the same month, and in another month, so
		// that each kind of fetch a picked date can cause is exercised.
		try (PortalStandIn server = startStandIn("reading|2020-07-15 12:00|INV1|4000|4|20",
				"reading|2020-07-14 12:00|INV1|1500|1.5|20", "reading|2020-05-20 12:00|INV1|500|5|20")) {
			InverterTab inv = openInverter(0, 0);
			InvDetailInfo info = ((SolarPortalApplication) inv.getApplication()).getM_detailinvinfo();
			pickDate(inv.btnDateMiddle, LocalDate.of(2020, 7, 15)); // other year: year data (0x07)
			shown(inv, LocalDate.of(2020, 7, 15));
			assertEquals("2020-07-15 Energy:4.0KWh", energy(inv));
			// Index 6 is July. Its 5.5 is the 4 + 1.5 of the two July readings.
			assertEquals(5.5, info.expyeardata.get(6), 1e-9);

			// Kept so that later picks can be checked by identity: a list is either replaced or
			// left in place.
			List<Double> year = info.expyeardata, month = info.expmondata;
			pickDate(inv.btnDateMiddle, LocalDate.of(2020, 7, 14)); // same month: day data (0x08) only
			shown(inv, LocalDate.of(2020, 7, 14));
			assertEquals("2020-07-14 Energy:1.5KWh", energy(inv));
			assertEquals(1500, info.nowdaydata.get(0).mondatavalue, 1e-9);
			assertSame(month, info.expmondata);
			assertSame(year, info.expyeardata);

			pickDate(inv.btnDateMiddle, LocalDate.of(2020, 5, 20)); // other month: month data (0x06), not year
			shown(inv, LocalDate.of(2020, 5, 20));
			assertEquals("2020-05-20 Energy:5.0KWh", energy(inv));
			// A pick in another month refetches only the month, so the year list object stays the
			// same.
			assertSame(year, info.expyeardata);
		}
	}

	@Test
	public void monthAndYearStepsFromTheMonthsEndStayInTheTargetMonth() throws Exception {
		try (PortalStandIn server = startStandIn("reading|2024-02-29 12:00|INV1|4000|4|20")) {
			InverterTab inv = openInverter(0, 0);
			pickDate(inv.btnDateMiddle, LocalDate.of(2024, 3, 31));
			shown(inv, LocalDate.of(2024, 3, 31));
			inv.btnMonth.performClick();
			inv.btnDateLeft.performClick();
			shown(inv, LocalDate.of(2024, 2, 29));
			assertEquals("2024-02", inv.btnDateMiddle.getText().toString());
			inv.btnYear.performClick();
			inv.btnDateLeft.performClick();
			shown(inv, LocalDate.of(2023, 2, 28));
		}
	}

	@Test
	public void aLateReplyShowsThePickedYearAndMonth() throws Exception {
		// the stand-in answers 1.5 s late, so the first poll finds the reply still pending
		try (PortalStandIn server = startStandIn("network|1500|8000", "reading|2020-05-20 12:00|INV1|500|5|20")) {
			InverterTab inv = openInverter(0, 0);
			pickDate(inv.btnDateMiddle, LocalDate.of(2020, 5, 20)); // year data (0x07)
			// Waits for the progress dialog to close instead of a date label, then checks that the
			// late reply was applied to the picked day.
			runUntil(() -> !inv.m_prodialog.isShowing());
			assertEquals("2020-05-20 Energy:5.0KWh", energy(inv));
			pickDate(inv.btnDateMiddle, LocalDate.of(2020, 6, 3)); // month data (0x06)
			runUntil(() -> !inv.m_prodialog.isShowing());
			// That day has no reading, so the energy is 0.0 even though month data came back.
			assertEquals("2020-06-03 Energy:0.0KWh", energy(inv));
		}
	}

	@Test
	public void anOfflineInverterOpensOnToday() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(0, 1); // INV2 sends no newest time
			// Without a newest time, the date falls back to today.
			assertEquals(D.toString(), inv.btnDateMiddle.getText().toString());
		}
	}

	@Test
	public void failedFetchShowsTheErrorAndPutsTheDateBack() throws Exception {
		InverterTab inv;
		// The server closes when this block ends, so the fetch below fails.
		try (PortalStandIn server = startStandIn()) {
			inv = openInverter(0, 0);
		}
		inv.btnDateLeft.performClick();
		runUntil(() -> !inv.m_prodialog.isShowing());
		assertEquals("Get data error,try it again", ShadowToast.getTextOfLatestToast());
		// %tF prints m_dtSelected as year-month-day. After the failure it is back on today.
		assertEquals(D.toString(), String.format("%tF", inv.m_dtSelected));
	}

	@Test
	public void faultTabListsOneRowPerFaultBit() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(0, 0);
			inv.m_btnFault.performClick();
			ListView faults = inv.findViewById(R.id.listViewinvfault);
			assertEquals(2, faults.getCount()); // codes 3 and 40
			// The row title is the code plus one: code 3 shows as Fault 4 and code 40 as Fault 41.
			assertEquals("Fault 4", text(faults, 0, R.id.textViewfaultstyle));
			assertEquals("Fault 41", text(faults, 1, R.id.textViewfaultstyle));
			assertEquals(D + " 10:00:00", text(faults, 1, R.id.textViewfaulttime));
			// Tapping a row opens a dialog with that code's title and description.
			tapRow(inv, R.id.listViewinvfault, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Fault 41", shadowOf(dialog).getTitle().toString());
			assertEquals("Description of fault code 41", shadowOf(dialog).getMessage().toString());
		}
	}

	@Test
	public void faultTabIsEmptyWithoutFaultBits() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(1, 0); // INV3
			// INV3's fault field is -, which gives an empty list.
			assertEquals(0, ((ListView) inv.findViewById(R.id.listViewinvfault)).getCount());
		}
	}

	@Test
	public void backAndHomeReturnToTheStation() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			InverterTab inv = openInverter(0, 0);
			inv.m_btnPre.performClick();
			assertTrue(inv.isFinishing());
			// next checks that Back started StationTab and takes that intent, so the Home check
			// below sees only the next start.
			next(inv, StationTab.class);
			inv.m_btnHome.performClick();
			assertEquals(StationTab.class.getName(), shadowOf(inv).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void landscapeHidesTheBarsOnlyOnTheChartTabAndBackTwiceExits() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			StationTab tab = openStation(0);
			tab.findViewById(R.id.btndevice).performClick();
			tapRow(tab, R.id.listViewinverter, 0);
			runUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
			// Built from the station screen's own intent so that a controller is at hand for
			// configuration changes.
			ActivityController<InverterTab> controller = Robolectric
					.buildActivity(InverterTab.class, shadowOf(tab).getNextStartedActivity()).setup();
			InverterTab inv = controller.get();
			turn(controller, "+land"); // on the detail tab: the bars stay, portrait is asked for
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, inv.getRequestedOrientation());
			assertBars(inv, View.VISIBLE);
			turn(controller, "+port");
			inv.m_btnChart.performClick();
			// On the chart tab, landscape hides the three bars and portrait brings them back.
			turn(controller, "+land");
			assertBars(inv, View.GONE);
			turn(controller, "+port");
			assertBars(inv, View.VISIBLE);
			// Ends by exiting, which finishes the activity.
			pressBackTwiceToExit(inv);
		}
	}
}
