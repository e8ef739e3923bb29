package beit.mikdash.hordus.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.AppTestCase;
import beit.mikdash.hordus.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UserSettingsActivityTest extends AppTestCase {

	@Test
	public void SettingsShowTheStoredValuesAndTheOverlaySwitchReachesTheViewer() {
		SetLanguage("Hebrew");
		AppPreferences.getInstance().setString(AppParams.SHAREDP_AZIMUTH_OFFSET, "0.25");
		ChooseFromMainMenu(R.id.mnu_settings);
		UserSettingsActivity settings = Launch(shadowOf(app).getNextStartedActivity());

		assertEquals("Hebrew", settings.getPreferenceScreen().findPreference("user_language").getSummary());
		assertEquals("1.0", settings.getPreferenceScreen().findPreference("ver").getSummary());
		assertEquals("0.25", settings.getPreferenceScreen().findPreference("azimuth_offset").getSummary());

		CheckBoxPreference overlay = (CheckBoxPreference) settings.getPreferenceScreen().findPreference(AppParams.SHAREDP_DEBUG_OVERLAY);
		boolean wasOn = overlay.isChecked();
		ReflectionHelpers.callInstanceMethod(overlay, "onClick");
		assertEquals(!wasOn, AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_DEBUG_OVERLAY));
		AppParams.IsDebugOverlay = wasOn;
		OpenViewer(R.id.btnWebView);
		assertEquals(!wasOn, AppParams.IsDebugOverlay);
	}
}
