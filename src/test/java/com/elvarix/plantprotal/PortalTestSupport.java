/*
 * Holds the app's screen flow for the tests. openInverter calls openStation, which calls next on
 * typeAndLogIn, and each next waits through runUntil for the started intent before building the
 * activity. pressBackTwiceToExit and offTheMainThread each install their own SecurityManager for a
 * single call and restore the previous one in finally. DATA is written first by every
 * startStandIn, so the assertions refer to its users, stations, inverters and readings.
 */
package com.elvarix.plantprotal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.LocalDate;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStandIn;

/**
 * Shared by the end-to-end tests: starts the portal stand-in on a data file of the test's own, lets
 * the app's network threads and main looper run until a condition holds, and walks from screen to
 * screen as a user does.
 */
final class PortalTestSupport {
	static final String USER = "ann@test", PASSWORD = "secret";
	/**
	 * Pipe-separated records. The tests read times written as today or today-N as days counted
	 * from LocalDate.now().
	 */
	static final String[] DATA = {
			"user|ann@test|secret|Alpha,Beta",
			"station|Alpha|0.5|4|12 Long Address Road, Sunnyville, Far County|10|32|8|Sam|123|21 C|SUNNY|0.9|0.03|0.4|0.27",
			"station|Beta|0.2|2|1 Short St|3|null|0|Al|9|5 C|RAIN|1|1|1|1",
			"inverter|INV1|Alpha|5000|1|East|1|F1|M1|Maker|A1|B1|2|3,40",
			"inverter|INV2|Alpha|3K|0||2|F2|M2|Maker|A2|B2|1|-",
			"inverter|INV3|Beta|3000|1||1|F3|M3|Maker|A3|B3|0|-",
			"reading|today 09:00|INV1|1000|1.25|30", "reading|today 10:00|INV1|2000|2|35",
			"reading|today 10:00|INV2|600|0.5|40", "reading|today-1 12:00|INV1|3000|3|20",
			"reading|today-400 12:00|INV1|800|12000|10", "reading|today 11:00|INV3|900|0.9|25" };

	/** Starts the stand-in on DATA and the test's extra lines. */
	static PortalStandIn startStandIn(String... extraLines) throws Exception {
		// A new temp file on every call, deleted when the JVM exits, so no two servers share data.
		Path data = Files.createTempFile("portal-data", ".txt");
		data.toFile().deleteOnExit();
		// Extra lines follow DATA after a newline. With none, the file simply ends in a newline.
		Files.writeString(data, String.join("\n", DATA) + "\n" + String.join("\n", extraLines));
		return PortalStandIn.start(data);
	}

	/** Runs the main looper, half a second of its clock at a time, until done holds. */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds, which is about 16 s of real sleep and 200 s of looper time. The real
		// sleep lets the app's network threads move on between idles.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Tests done one last time, so a condition that never held fails with the message timed
		// out.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits for the activity that from starts next, then starts it. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent, so a second next on the same activity waits for
		// a later start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Presses Back twice as a user does: the first press only shows a hint, the second, within
	 * 2 s, finishes the activities and calls System.exit, which is stopped here so that the test
	 * JVM lives on.
	 */
	static void pressBackTwiceToExit(Activity activity) throws Exception {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Three seconds of looper time first, so that no earlier Back press still falls inside the
		// 2 s window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("Press again to exit the program!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Allows every permission except exit, which turns System.exit into a SecurityException
		// that is caught below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only if the second press returned without calling System.exit.
			fail("Back twice did not exit");
		} catch (SecurityException expected) {
		} finally {
			// Restored whatever the press throws.
			System.setSecurityManager(before);
		}
		assertTrue(activity.isFinishing());
	}

	/**
	 * Runs step with connections from the main thread refused, as Android refuses them (there with
	 * NetworkOnMainThreadException).
	 */
	static <T> T offTheMainThread(Callable<T> step) throws Exception {
		SecurityManager before = System.getSecurityManager();
		// Allows every permission and refuses only a connect made on the main looper's thread.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkConnect(String host, int port) {
				if (Looper.getMainLooper().isCurrentThread())
					throw new SecurityException("network on the main thread: " + host);
			}
		});
		try {
			return step.call();
		} finally {
			System.setSecurityManager(before);
		}
	}

	static Login typeAndLogIn(String user, String password) {
		Login login = Robolectric.setupActivity(Login.class);
		((EditText) login.findViewById(R.id.editText1)).setText(user);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return login;
	}

	/** The row view that the list's adapter makes at position. */
	static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Passes the position as the row id as well.
		list.performItemClick(row(activity, listId, position), position, position);
	}

	/** Picks a day in the date dialog that a touch on a screen's middle date button opens. */
	static void pickDate(Button middle, LocalDate day) {
		// A touch down, not a click, opens the dialog.
		middle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.getYear(), day.getMonthValue() - 1,
				day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive button queued on the main looper. Fetches on other threads
		// still need runUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the device to "+land" or "+port"; the manifest hands the change to the activity. */
	static void turn(ActivityController<? extends Activity> controller, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		// The configuration is copied after setQualifiers, so it carries the new orientation.
		controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
	}

	/**
	 * position indexes the station list in DATA's order: 0 for Alpha and 1 for Beta.
	 */
	static StationTab openStation(int position) throws InterruptedException {
		Stationinfo stations = next(typeAndLogIn(USER, PASSWORD), Stationinfo.class);
		tapRow(stations, R.id.listViewstation, position);
		return next(stations, StationTab.class);
	}

	/**
	 * inverter indexes that station's device list, so (0, 1) opens INV2 and (1, 0) opens INV3.
	 */
	static InverterTab openInverter(int station, int inverter) throws InterruptedException {
		StationTab tab = openStation(station);
		// Switches to the device tab so that its list is in place before the tap.
		tab.findViewById(R.id.btndevice).performClick();
		tapRow(tab, R.id.listViewinverter, inverter);
		return next(tab, InverterTab.class);
	}
}
