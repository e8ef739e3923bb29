/*
 * Startup screen that decides where the user goes next: it first makes sure an app language is
 * chosen, then checks the network, then either asks the server for data or falls back to built-in
 * defaults, and finally opens the login, main or web viewer screen. A single Runnable built in
 * InitContinueTimer drives this path. It is rescheduled whenever the language panel or the
 * no-network dialog completes, so each retry walks the same checks again. Server replies come back
 * through ActionRequest, and the flags bIgnoreNoNetwork, mBuildingOldDB and mFromUrbanAirship
 * steer which branch is taken.
 */
package beit.mikdash.hordus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.adapters.CustomStringAdapter;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.IActionListener;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends Activity implements IActionListener {

	private static final String DEBUG_TAG = "SplashActivity";
	private Handler hContinueHandler;
	protected boolean bIgnoreNoNetwork = false;
	private Runnable rContinue;
	
	public final static String USER_LOGGED_OUT = "UserLoggedOut";
	private boolean bUserLoggedOut = false;
	protected boolean mBuildingOldDB = false;
	private int nReturnCounter = 0;
	private ImageView mImgLogo;
	private Context mContext;
	private Spinner mLanguageSpinner;
	private LinearLayout mLayoutLanguage;
	private Button mBtnContinue;
	private Handler mContinueHandler;
	private Tracker mGaTracker;
	private String mUrbanUrlString;
	IActionListener iListener;
	private boolean mFromUrbanAirship = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(this, AppParams.BUGSENSE_ID);
		mContext = this;
		iListener = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_splash);
		mImgLogo = (ImageView)findViewById(R.id.imgLogo);
		mLayoutLanguage  = (LinearLayout)findViewById(R.id.layoutLangSelection);
		mLanguageSpinner = (Spinner)findViewById(R.id.spnLanguage);
		mBtnContinue = (Button)findViewById(R.id.btnSelectlng);
		// getExtras() returns null when the launching intent carried no extras, so both reads are
		// wrapped to keep the defaults: not logged out, not opened from a push, and the default
		// web view URL.
		try{
			if (getIntent() != null)
				bUserLoggedOut = getIntent().getExtras().getBoolean(USER_LOGGED_OUT, false);
			
		}
		catch (Exception e){
			
		}
		try{
			mFromUrbanAirship = getIntent().getExtras().getBoolean(AppParams.URBAN,false);
			mUrbanUrlString = getIntent().getExtras().getString(AppParams.URBANURL,AppParams.DEFAULT_WEBVIEW_URL);
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG, e.toString());
		}
		// Arriving after a logout skips the 3-second splash delay and runs the continue step at
		// once.
		InitContinueTimer(bUserLoggedOut);
	}

	
	/**
	 * Force posts the continue step immediately; otherwise it waits 3000 ms. Each call replaces
	 * hContinueHandler and rContinue, so onDestroy cancels the one stored last.
	 */
	private void InitContinueTimer(boolean Force) {
    	hContinueHandler = new Handler();
    	rContinue = new Runnable() {
    		@Override			
    		public void run() {
    			//Try to get server info and update
    			if (!BeitMikdashApplication.IsLanguageSet())
    			{
    				ShowLanguageDialog();
    			}
    			else{
    				if ((!BeitMikdashApplication.IsNetworkConnected()) && !bIgnoreNoNetwork)
    					BuildDialogForNoNetwork();
    				else
    				{
	    				ShowProgressBar();
	    				// The ignore path never contacts the server: it loads local defaults, and
	    				// if that throws it only logs and still opens the main screen.
	    				if (bIgnoreNoNetwork)
	    				{
		    				try{
		    					DataManager dm = DataManager.getInstance();
		    					dm.LoadDefaults();
		    				}
		    				catch (Exception e)
		    				{
		    					Log.e(DEBUG_TAG, e.toString());
		    				}
		    				StartMainActivity();
	    				}
	    				else{
	    					// On the online path the activity itself is passed as listener, so the
	    					// server result arrives later in ActionRequest.
	    					DataManager dm = DataManager.getInstance();
	    					dm.RequestServerData(iListener);
	    				}
    				}
    			}
    		};
    	};
    		if (Force)
       			hContinueHandler.post(rContinue);
    		else
    			hContinueHandler.postDelayed(rContinue,3000);
	}

	private void ShowLanguageDialog(){
		mBtnContinue.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// Disabling the button stops a second tap from scheduling another continue run
				// while the first is under way.
				mBtnContinue.setClickable(false);
				BeitMikdashApplication.SetLanguage(mLanguageSpinner.getSelectedItem().toString());
				InitContinueTimer(true);
				BeitMikdashApplication.Vibrate();
					
			}
		});
		// The order of this list fixes the spinner positions that SetDefaultLocale selects: 0
		// English, 1 Hebrew, 2 Russian, 3 Spanish, 4 French.
		ArrayList<String> languages = new ArrayList<String>();
        languages.add(getString(R.string.english));
        languages.add(getString(R.string.Hebrew));
        languages.add(getString(R.string.Russian));
        languages.add(getString(R.string.Spanish));
        languages.add(getString(R.string.french));
        CustomStringAdapter adapter = new CustomStringAdapter(this,
        	    R.layout.custom_spinner, R.id.text, languages);
        mLanguageSpinner.setAdapter(adapter);
        mImgLogo.setVisibility(View.GONE);
		mLayoutLanguage.setVisibility(View.VISIBLE);
		SetDefaultLocale();
        
	}
	private void SetDefaultLocale()
	{
		// Maps the device language to a spinner position. Java reports Hebrew under the old code
		// "iw", so a Hebrew device selects position 1, and any language not listed keeps position
		// 0, English.
		String sLocale = Locale.getDefault().getLanguage();
		if (sLocale.equals("iw"))
		{
			mLanguageSpinner.setSelection(1);
		}
		if (sLocale.equals("ru"))
		{
			mLanguageSpinner.setSelection(2);
		}
		if (sLocale.equals("es"))
		{
			mLanguageSpinner.setSelection(3);
		}
		if (sLocale.equals("fr"))
		{
			mLanguageSpinner.setSelection(4);
		}
	}
	
	private void BuildDialogForNoNetwork() {
		Log.i(DEBUG_TAG, "BuildDialogForNoNetwork");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.connection_error);
		builder.setMessage(R.string.can_t_connect_to_network_please_check_your_settings).setCancelable(false)
			   .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            		   // Retrying reruns the whole check chain immediately, so if the network
	            		   // is still down this dialog is shown again.
	            		   InitContinueTimer(true);
	               }
	        }).setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
	        	// Action for 'NO' Button
	            public void onClick(DialogInterface dialog, int id) {
	            	 // The flag must be set before rescheduling so the next run takes the offline
	            	 // branch instead of reopening this dialog.
	            	 bIgnoreNoNetwork = true;
	            	 InitContinueTimer(true);
	            }
	        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void ActionRequest(int what, String msg) {
		// Normally the first server callback moves on. When mBuildingOldDB is true the screen
		// waits for two callbacks: the first raises nReturnCounter to 1 and does nothing, and the
		// second makes it 2 and launches.
		if (!mBuildingOldDB)
		{
			LaunchLogin();
		}
		else{
			nReturnCounter ++;
			if (nReturnCounter >= 2)
			{
				LaunchLogin();
			}
		}
	}
	
	private void LaunchLogin()
	{
			finish();
			// A null default email means no account is stored yet, so the user goes to login;
			// otherwise the user goes straight to the main screen.
			if (BeitMikdashApplication.GetDefaultEmail() == null)
				StartLoginActivity();
			else
				StartMainActivity();
	}
	public void ShowProgressBar(){
		findViewById(R.id.pbLoadingSplash).setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		mGaTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		mGaTracker.sendView("/Splash");
	 }
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		BugSenseHandler.closeSession(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels a still-pending continue step so it does not run after the activity is
		// destroyed.
		hContinueHandler.removeCallbacks(rContinue);
	}
	private void StartMainActivity() {
		
		String sEmail = BeitMikdashApplication.GetDefaultEmail();
		BeitMikdashApplication.RegisterGuestUser(sEmail);
		// When opened from a push message, the stored URL is shown in the viewer's web mode
		// instead of the main screen, and this activity is not finished on that path.
		if (mFromUrbanAirship)
		{
			Intent intent = new Intent(this, ViewerActivity.class);
			intent.putExtra(ViewerActivity.EXTRA_VIEW, ViewerMode.Web.toString());
			intent.putExtra(AppParams.URBANURL, mUrbanUrlString);
			startActivity(intent);
		}
		else{
			finish();
			Intent i = new Intent(mContext, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(i);	
		}
	}
	private void StartLoginActivity() {
		Intent i = new Intent(mContext, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
}
