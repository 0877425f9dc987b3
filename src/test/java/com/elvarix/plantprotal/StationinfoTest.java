package com.elvarix.plantprotal;

import static com.elvarix.plantprotal.PortalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class StationinfoTest {

	/**
	 * Fails with a ClassCastException if the id names a view that is not a TextView, and with a
	 * NullPointerException if the row has no view with that id.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The tests tell a downloaded picture from the bundled one by this drawable: a BitmapDrawable
	 * for a download, and a drawable created from a resource id for the bundled one.
	 */
	static Drawable picture(View row) {
		return ((ImageView) row.findViewById(R.id.imageStapic1)).getDrawable();
	}

	@Test
	public void eachStationRowShowsItsValuesAndDownloadedPicture() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			Stationinfo stations = offTheMainThread(() -> next(typeAndLogIn(USER, PASSWORD), Stationinfo.class));
			// The picture arrives after the row is shown, so the test waits until row 0 holds a
			// BitmapDrawable before it reads any row.
			runUntil(() -> picture(row(stations, R.id.listViewstation, 0)) instanceof BitmapDrawable);
			View alpha = row(stations, R.id.listViewstation, 0);
			assertEquals("Alpha", text(alpha, R.id.textStaName));
			assertEquals("3.8kWh", text(alpha, R.id.textStaSize));
			assertEquals("12.0MWh", text(alpha, R.id.txtetotal));
			// The currency sign follows each station's income style, so Alpha and Beta show
			// different signs.
			assertEquals("￡", text(alpha, R.id.txtincometype));
			assertEquals("6003.4", text(alpha, R.id.txtincome));
			assertEquals(64, ((BitmapDrawable) picture(alpha)).getBitmap().getWidth()); // databox5_bg.jpg
			View beta = row(stations, R.id.listViewstation, 1);
			assertEquals("0.9kWh", text(beta, R.id.txtetotal));
			assertEquals("€", text(beta, R.id.txtincometype));
			assertEquals("0.2", text(beta, R.id.txtincome));
		}
	}

	@Test
	public void fiveStationsShowTheBundledPicture() throws Exception {
		// One user with five stations: Alpha and Beta, then the three records S0 to S2 built
		// below, in that order.
		StringBuilder user = new StringBuilder("user|many@test|pw|Alpha,Beta");
		String[] lines = new String[4];
		for (int i = 0; i < 3; i++) {
			// The S stations have no inverter records, so their energy and income sums are zero.
			lines[i] = "station|S" + i + "|0.1|1|Road|1|null|0|Al|9|5 C|RAIN|1|1|1|1";
			user.append(",S").append(i);
		}
		lines[3] = user.toString();
		try (PortalStandIn server = startStandIn(lines)) {
			Stationinfo stations = next(typeAndLogIn("many@test", "pw"), Stationinfo.class);
			// Row 4 is the fifth station, S2, because the rows follow the order of the user's
			// station list.
			ImageView picture = row(stations, R.id.listViewstation, 4).findViewById(R.id.imageStapic1);
			assertEquals("S2", text(row(stations, R.id.listViewstation, 4), R.id.textStaName));
			// getCreatedFromResId proves that this row's picture came from the app's resources and
			// not from a download.
			assertEquals(R.drawable.databox5_bg, shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tappingAStationOpensItsScreen() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			Stationinfo stations = next(typeAndLogIn(USER, PASSWORD), Stationinfo.class);
			// Row 1 is Beta; the progress bar and the disabled list are checked before the next
			// activity is taken, while the screen is still loading.
			tapRow(stations, R.id.listViewstation, 1);
			assertEquals(View.VISIBLE, stations.findViewById(R.id.progressBar2).getVisibility());
			assertFalse(stations.findViewById(R.id.listViewstation).isEnabled());
			StationTab tab = next(stations, StationTab.class);
			assertEquals("Beta", ((TextView) tab.findViewById(R.id.textViewstatitle)).getText().toString());
			// Opening the station screen also finishes the list activity.
			assertTrue(stations.isFinishing());
		}
	}

	@Test
	public void logOutAsksFirst() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			Stationinfo stations = next(typeAndLogIn(USER, PASSWORD), Stationinfo.class);
			stations.findViewById(R.id.btnlogout).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Are you sure you want to log out?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// Idling the main looper runs whatever work the button posted, so the asserts below
			// see its effects.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(stations.isFinishing());
			assertNull(shadowOf(stations).getNextStartedActivity());

			// A second attempt confirms the dialog; only the positive button starts Login and
			// finishes the list.
			stations.findViewById(R.id.btnlogout).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Login.class.getName(), shadowOf(stations).getNextStartedActivity().getComponent().getClassName());
			assertTrue(stations.isFinishing());
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			pressBackTwiceToExit(next(typeAndLogIn(USER, PASSWORD), Stationinfo.class));
		}
	}
}
