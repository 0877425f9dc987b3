/*
 * End-to-end tests of the login screen. They cover the launcher intent, a log-in that lists the
 * user's stations, each error dialog, the demo button, and the remember switch that refills the
 * next Login. Tests that need the network start the PortalStandIn server, either on the shared
 * data or on the demo data file. They use next to follow the activity a screen starts.
 */
package com.elvarix.plantprotal;

import static com.elvarix.plantprotal.PortalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherActivityIsLoginWithItsFieldsAndButtons() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SolarPortalApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		// The user and password fields and the log-in, remember and demo buttons must all be in
		// the layout.
		for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.btnlogin, R.id.btnremember, R.id.demobutton})
			assertNotNull(login.findViewById(id));
	}

	@Test
	public void logInListsTheUsersStations() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			Stationinfo stations = next(typeAndLogIn(USER, PASSWORD), Stationinfo.class);
			ListView list = stations.findViewById(R.id.listViewstation);
			// Alpha and Beta, the two stations DATA lists for this user.
			assertEquals(2, list.getCount());
			// the application that Android made keeps the live screens, without the finished Login
			Field screens = SolarPortalApplication.class.getDeclaredField("activityList");
			screens.setAccessible(true);
			// List.of(stations) passes only if exactly this one screen is held.
			assertEquals(List.of(stations), screens.get(stations.getApplication()));
		}
	}

	/**
	 * Logs in and returns the message of the latest alert dialog. Callers reset ShadowAlertDialog
	 * between calls, or the previous dialog would end the wait at once.
	 */
	static String errorAfterLogIn(String user, String password) throws Exception {
		typeAndLogIn(user, password);
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void logInErrorsShowTheirDialogs() throws Exception {
		// Empty fields are rejected before any server is started.
		assertTrue(errorAfterLogIn("", PASSWORD).startsWith("Username or Password can't be empty"));
		ShadowAlertDialog.reset();
		assertTrue(errorAfterLogIn(USER, "").startsWith("Username or Password can't be empty"));
		ShadowAlertDialog.reset();
		// idle@test has a password but an empty station field, which gives the no-station message.
		try (PortalStandIn server = startStandIn("user|idle@test|pw|")) {
			assertTrue(errorAfterLogIn(USER, "wrong").startsWith("Username or Password failed"));
			ShadowAlertDialog.reset();
			assertTrue(errorAfterLogIn("idle@test", "pw").startsWith("Not have get station information"));
			ShadowAlertDialog.reset();
		}
		// The server is closed by now, so the fetch fails with the network error.
		assertTrue(errorAfterLogIn(USER, PASSWORD).startsWith("Get network data error"));
	}

	@Test
	public void demoButtonLogsInWithTheDemoAccount() throws Exception {
		// Runs on the demo data file instead of DATA, whose stations are only Alpha and Beta.
		try (PortalStandIn server = PortalStandIn.start(Path.of("stubs", "portal-data.txt"))) {
			Login login = Robolectric.setupActivity(Login.class);
			login.findViewById(R.id.demobutton).performClick();
			next(login, Stationinfo.class);
			assertEquals("Demo Roof", ((SolarPortalApplication) login.getApplication()).getM_stationlist().get(0).getName());
		}
	}

	/**
	 * Tells which drawable the remember button shows: on01 when set and off01 when not.
	 */
	static int rememberBackground(Login login) {
		return shadowOf(login.findViewById(R.id.btnremember).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rememberFillsInTheNextLogin() throws Exception {
		try (PortalStandIn server = startStandIn()) {
			Login login = Robolectric.setupActivity(Login.class);
			assertEquals(R.drawable.off01, rememberBackground(login));
			login.findViewById(R.id.btnremember).performClick();
			assertEquals(R.drawable.on01, rememberBackground(login));
			((EditText) login.findViewById(R.id.editText1)).setText(USER);
			((EditText) login.findViewById(R.id.editText2)).setText(PASSWORD);
			login.findViewById(R.id.btnlogin).performClick();
			next(login, Stationinfo.class);

			// A fresh Login reads the saved state, so the switch and both fields come back filled.
			Login again = Robolectric.setupActivity(Login.class);
			assertEquals(R.drawable.on01, rememberBackground(again));
			assertEquals(USER, ((EditText) again.findViewById(R.id.editText1)).getText().toString());
			assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.editText2)).getText().toString());

			// Turning remember off before logging in clears what was saved, so the third Login
			// starts with empty fields.
			again.findViewById(R.id.btnremember).performClick();
			again.findViewById(R.id.btnlogin).performClick();
			next(again, Stationinfo.class);
			Login third = Robolectric.setupActivity(Login.class);
			assertEquals(R.drawable.off01, rememberBackground(third));
			assertEquals("", ((EditText) third.findViewById(R.id.editText1)).getText().toString());
		}
	}
}
