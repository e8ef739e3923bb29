package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.interfaces.IActionListener;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestCase {

	@Test
	public void FirstRunAsksForTheLanguageOnce() {
		Locale.setDefault(new Locale("ru"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Idle(3000);

		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutLangSelection).getVisibility());
		Spinner languages = (Spinner) splash.findViewById(R.id.spnLanguage);
		assertEquals(5, languages.getCount());
		assertEquals("Russian", languages.getSelectedItem());

		splash.findViewById(R.id.btnSelectlng).performClick();
		Idle(0);
		assertEquals("Russian", AppPreferences.getInstance().getString(AppParams.SHAREDP_LANGUAGE));
		assertEquals("ru", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pbLoadingSplash).getVisibility());

		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Idle(3000);
		assertEquals(View.GONE, later.findViewById(R.id.layoutLangSelection).getVisibility());
		assertEquals(View.VISIBLE, later.findViewById(R.id.pbLoadingSplash).getVisibility());
	}

	@Test
	public void WithoutNetworkIgnoreLoadsTheBuiltInData() {
		SetLanguage("English");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Idle(3000);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.connection_error), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle(0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != dialog && again.isShowing());

		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Idle(0);
		assertEquals(17, DataManager.getInstance().GetLandmarks().size());
		assertEquals(6, DataManager.getInstance().GetCategories().size());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void FetchesTheServerDataForTheChosenLanguage() {
		SetLanguage("Hebrew");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Idle(3000);

		Intent next = WaitForNextActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		DataManager dm = DataManager.getInstance();
		assertEquals(4, dm.GetLandmarks().size());
		assertEquals("Sacred sites", dm.GetCategories().get(5).toString());
		assertEquals("http://www.temple-guide.example/", dm.GetDefaultUrl());
		assertTrue(AppPreferences.getInstance().getString(AppParams.SHAREDP_LANDMARKS).contains("Mount of Olives"));
	}

	@Test
	public void WithTheServerDownTheFetchFailsAndTheAppGoesOn() {
		SetLanguage("English");
		AppParams.SERVER_ADDRESS = "http://127.0.0.1:9/";
		final int[] result = new int[1];
		DataManager.getInstance().RequestServerData(new IActionListener() {
			@Override
			public void ActionRequest(int RequestType, String sValue) {
				result[0] = RequestType;
			}
		});
		WaitFor(() -> result[0] != 0);
		assertEquals(IActionListener.FAILED, result[0]);

		Robolectric.buildActivity(SplashActivity.class).setup();
		Idle(3000);
		assertEquals(LoginActivity.class.getName(), WaitForNextActivity().getComponent().getClassName());
	}
}
