package beit.mikdash.hordus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.enums.ViewerMode;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btnTemple).setOnClickListener(this);
		findViewById(R.id.btnBinoculars).setOnClickListener(this);
		findViewById(R.id.btnTour).setOnClickListener(this);
		findViewById(R.id.btnWebView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTemple:
				StartViewerActivity(ViewerMode.Temple);
				break;
			case R.id.btnBinoculars:
				StartViewerActivity(ViewerMode.Landmarks);
				break;
			case R.id.btnTour:
				StartViewerActivity(ViewerMode.Tour);
				break;
			case R.id.btnWebView:
				StartViewerActivity(ViewerMode.Web);
				break;
		}
	}

	private void StartViewerActivity(ViewerMode mode) {
		BeitMikdashApplication.Vibrate();
		Intent i = new Intent(this, ViewerActivity.class);
		i.putExtra(ViewerActivity.EXTRA_VIEW, mode.toString());
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnu_settings:
				startActivity(new Intent(this, UserSettingsActivity.class));
				return true;
			case R.id.mnu_calibrate:
				StartViewerActivity(ViewerMode.Calibrate);
				return true;
			case R.id.mnu_signout:
				SignOut();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void SignOut() {
		AppPreferences.getInstance().setString(AppParams.SHAREDP_EMAIL, null);
		finish();
		Intent i = new Intent(this, SplashActivity.class);
		i.putExtra(SplashActivity.USER_LOGGED_OUT, true);
		startActivity(i);
	}
}
