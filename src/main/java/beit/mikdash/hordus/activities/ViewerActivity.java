/*
 * Hosts one of three content fragments above a bottom toolbar fragment and switches between them
 * by ViewerMode: an AR view shared by the Temple, Landmarks and Calibrate modes, a 3D tour, and a
 * web page. The starting mode comes from the EXTRA_VIEW intent extra. After that the fragments
 * call back through IMainViewerListener to switch modes, open URLs or toggle the toolbar.
 * mCurrentViewerMode tracks the shown mode, and mCameFromMode remembers where a web detour started
 * so Back can return there.
 */
package beit.mikdash.hordus.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.fragments.ARFragment;
import beit.mikdash.hordus.fragments.BottomToolbarFragment;
import beit.mikdash.hordus.fragments.TourFragment;
import beit.mikdash.hordus.fragments.WebInfoFragment;
import beit.mikdash.hordus.interfaces.IMainViewerListener;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class ViewerActivity extends FragmentActivity implements IMainViewerListener{
	public final static String EXTRA_VIEW = "viewmode";
	private final static String DEBUG_TAG = "ViewerActivity";
	
	private BottomToolbarFragment mBottomToolBarFragment;
	private TourFragment mTourFragment;
	private ARFragment mARFragment;
	private WebInfoFragment mWebInfoFragment;
	
	private Tracker mGaTracker;
	
	private ViewerMode mCurrentViewerMode;
	private ViewerMode mCameFromMode;
	
	@Override
	protected void onCreate(Bundle bundle){
		super.onCreate(bundle);
		BugSenseHandler.initAndStartSession(this, AppParams.BUGSENSE_ID);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_viewer);
		AppParams.IsDebugOverlay = AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_DEBUG_OVERLAY);
		Init();
		// The tracker must exist before SwitchView below, which sends a screen view on every mode
		// change.
		mGaTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
		// valueOf throws if the extra is missing or does not name a ViewerMode, so callers must
		// pass the enum's toString, as SplashActivity does.
		mCurrentViewerMode = ViewerMode.valueOf(getIntent().getExtras().getString(ViewerActivity.EXTRA_VIEW));
		SwitchView(mCurrentViewerMode, true);			
	}
	
	private void Init(){
		mBottomToolBarFragment = (BottomToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentToolBar);
		mBottomToolBarFragment.SetListener(this);
		
		mARFragment = new ARFragment();
		mARFragment.SetListener(this);
		mTourFragment = new TourFragment();
		mTourFragment.SetListener(this);
		mWebInfoFragment = new WebInfoFragment();
		mWebInfoFragment.SetListener(this);
	}
	
	public void ShowFragment(Fragment Frag) {
		// Skipping the replace when the fragment is already visible avoids recreating its view;
		// for the three AR modes this means only the mode passed to the AR fragment changes.
		if (!Frag.isVisible())
			 getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, Frag).commit();
	}
	@Override
	public void SwitchView(ViewerMode mode){
		SwitchView(mode, false);
	}
	
	public void SwitchView(ViewerMode mode, boolean first){
		// A request for the mode already shown is ignored, except on the first call from onCreate,
		// where mCurrentViewerMode was just set to that same mode.
		if ((mCurrentViewerMode != mode) || first ){
			switch (mode){
			case Temple: 	
					ShowFragment(mARFragment);
					mARFragment.SetCurrentFragmentViewerMode(mode, first);
					mBottomToolBarFragment.InitViewMode(mode);
					mGaTracker.sendView("/AR");
					break;
			case Landmarks: 	
				    ShowFragment(mARFragment);
				    mARFragment.SetCurrentFragmentViewerMode(mode, first);
				    mBottomToolBarFragment.InitViewMode(mode);
				    mGaTracker.sendView("/Landmarks");
				    break;
			case Tour: 	ShowFragment(mTourFragment);
						mBottomToolBarFragment.InitViewMode(mode);
						mGaTracker.sendView("/3DModel");
						break;
			case Web: 	ShowFragment(mWebInfoFragment);
						mBottomToolBarFragment.InitViewMode(mode);
						mGaTracker.sendView("/WebView");
						break;
			case Calibrate: ShowFragment(mARFragment);
							mARFragment.SetCurrentFragmentViewerMode(mode, first);
							mBottomToolBarFragment.InitViewMode(mode);
							mGaTracker.sendView("/Calibrate");
							break;
					}
			mCurrentViewerMode = mode;
		}
	}

	@Override
	public void SwitchToWebView(String url, ViewerMode mode) {
		// The mode is switched first and the return mode recorded afterwards; switching through
		// the one-argument overload never touches mCameFromMode.
		SwitchView(ViewerMode.Web);
		mCameFromMode = mode;
		mWebInfoFragment.LoadUrl(url);		
	}

	@Override
	public void ShowHideMenuBar() {
		mBottomToolBarFragment.ShowHideToolBar();
	}

	@Override
	public void onBackPressed(){
		// After a web detour, Back returns to the recorded mode and clears it, so a second Back
		// behaves normally.
		if (mCameFromMode != null){
			SwitchView(mCameFromMode);
			mCameFromMode = null;
		}
		else{
			if (mCurrentViewerMode == ViewerMode.Web){
				// A web page opened from a push message makes Back replace this screen with the
				// main screen rather than popping back to the previous one.
				if (mWebInfoFragment.LoadedFromUrban()){
					StartMainActivity();
				}
				else
				super.onBackPressed();
			}
			else
				super.onBackPressed();
		}
	}
	private void StartMainActivity() {
		finish();
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);	
	}

	@Override
    protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
				
	 }
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		BugSenseHandler.closeSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!AppParams.IsInDebugMode)
		return super.onKeyDown(keyCode, event);
	    // In debug mode the volume keys adjust the temple overlay's vertical offset
	    if (mCurrentViewerMode == ViewerMode.Temple)
	   { 
	    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	        {
	            // Each press moves the offset by 0.5 in either direction; returning true consumes
	            // the key so the system volume does not change.
	            mARFragment.UpdateYOffset(-0.5f);
	            return true;
	        }
	    else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            mARFragment.UpdateYOffset(0.5f);
            return true;
        }
	   }
	    return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// The reported orientation is overwritten with landscape before the framework handles the
		// change, so code downstream always sees landscape.
		newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
	    super.onConfigurationChanged(newConfig);
	}
}
