package com.elvarix.plantprotal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherActivityIsLoginWithItsFieldsAndButtons() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SolarPortalApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Login.class.getName(), launch.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		for (int id : new int[] {R.id.editText1, R.id.editText2, R.id.btnlogin, R.id.btnremember, R.id.demobutton})
			assertNotNull(login.findViewById(id));
	}
}
