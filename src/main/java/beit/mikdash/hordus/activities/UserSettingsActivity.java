/*
 * Preference screen that adds a debug-only section when AppParams.IsInDebugMode is set, then fills
 * in the summaries of the language, version and azimuth-offset entries on every resume so they
 * show current values. onCreate looks up the three entries once, and onResume only fills their
 * summaries.
 */
package beit.mikdash.hordus.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.R;

public class UserSettingsActivity extends PreferenceActivity {

	public static final String KEY_CHECKBOX_PREFERENCE = "checkbox_preference";
	public static final String KEY_LIST_PREFERENCE = "list_preference";
	private EditTextPreference mVersion;
	private EditTextPreference mLanguage;
	private EditTextPreference mAzimuth;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
			
		if (AppParams.IsInDebugMode)
			addPreferencesFromResource(R.xml.debugsettings);
		mLanguage = (EditTextPreference) getPreferenceScreen().findPreference(AppParams.SHAREDP_LANGUAGE);
		mVersion = (EditTextPreference) getPreferenceScreen().findPreference("ver");
		mAzimuth = (EditTextPreference) getPreferenceScreen().findPreference(AppParams.SHAREDP_AZIMUTH_OFFSET);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Summaries are refreshed here rather than in onCreate so a value changed while the screen
		// was paused shows up on return.
		mLanguage.setSummary(AppPreferences.getInstance().getString(AppParams.SHAREDP_LANGUAGE));
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			mVersion.setSummary(version); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    // Azimuth offset preference exists only in debug mode
	    if (mAzimuth != null)
	    {
	    String sOffsetAzimuth = AppPreferences.getInstance().getString(AppParams.SHAREDP_AZIMUTH_OFFSET);
	    if (sOffsetAzimuth != null)
	    {
	    	// Parsing and reprinting normalises the stored text, for example "2" becomes "2.0"; a
	    	// stored value that is not a number makes parseDouble throw.
	    	double dOffset = Double.parseDouble(sOffsetAzimuth);
	    	mAzimuth.setSummary(Double.toString(dOffset));
	    }
	    }
	}
}
