package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

	@Test
	public void ButtonsAndMenuOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.btnTemple, R.id.btnBinoculars, R.id.btnTour, R.id.btnWebView };
		String[] modes = { "Temple", "Landmarks", "Tour", "Web" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent viewer = shadowOf(app).getNextStartedActivity();
			assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
			assertEquals(modes[i], viewer.getStringExtra(ViewerActivity.EXTRA_VIEW));
		}

		ChooseFromMainMenu(R.id.mnu_settings);
		assertEquals(UserSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ChooseFromMainMenu(R.id.mnu_calibrate);
		assertEquals("Calibrate", shadowOf(app).getNextStartedActivity().getStringExtra(ViewerActivity.EXTRA_VIEW));
	}

	@Test
	public void SignOutForgetsTheEmailAndLeadsToLogin() {
		SetLanguage("English");
		AppPreferences.getInstance().setString(AppParams.SHAREDP_EMAIL, "pilgrim@example.com");
		MainActivity main = ChooseFromMainMenu(R.id.mnu_signout);
		assertNull(AppPreferences.getInstance().getString(AppParams.SHAREDP_EMAIL));
		assertTrue(main.isFinishing());
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertTrue(splash.getBooleanExtra(SplashActivity.USER_LOGGED_OUT, false));

		Launch(splash);
		assertEquals(LoginActivity.class.getName(), WaitForNextActivity().getComponent().getClassName());
	}
}
