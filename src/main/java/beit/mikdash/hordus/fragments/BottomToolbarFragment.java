/*
 * Builds a bottom toolbar of mode buttons that marks the current mode, reports mode changes to a
 * registered listener and shows mode-specific help dialogs. A Handler timer fades the toolbar out
 * after a period of no use and leaves one button to bring it back. Each button press cancels and
 * restarts that timer. The timer is created in onCreate, first started in onCreateView and
 * cancelled in onDestroyView.
 */
package beit.mikdash.hordus.fragments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;

import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.IMainViewerListener;

public class BottomToolbarFragment extends Fragment implements View.OnClickListener
{
	private final static String DEBUG_TAG = "BottomToolbarFragment";
	private IMainViewerListener mListener;
	private android.app.AlertDialog.Builder helpDialog;
	/**
	 * Stays true while the row is fading out and becomes false only when the fade animation ends.
	 */
	private boolean mIsToolBarShowing = true;
	private View mMenuRoot;
	private View mRoot;
	private ImageButton mBtnCube;
	private ImageButton mBtnHelp;
	private ImageButton mBtnShowMenu;
	private ImageButton mBtnHome;
	private ImageButton mBtnLandmarks;
	private ImageButton mBtnTemple;
	private ImageButton mBtnWeb;
	/**
	 * Mode whose button is drawn selected; it also picks the help text that ShowHelp shows.
	 */
	private ViewerMode  mCurrentViewMode;
	private Runnable rHideRunnable;
	private Handler mHideHandler;
	/**
	 * Set when a hide tick finds a dialog open, so the first tick after the dialog closes waits
	 * one more full delay.
	 */
	protected boolean bDialogWasShowing;
	
	/**
	 * Delay in milliseconds before the toolbar fades out.
	 */
	private static final int HIDE_DELAY = 5000;
	
	private Animation.AnimationListener mAniListener = new Animation.AnimationListener()
	{
		
		public void onAnimationStart(Animation arg0) { }
		
		public void onAnimationRepeat(Animation arg0) { }
		
		/**
		 * when toolbar hides and toggle button is shown
		 */
		public void onAnimationEnd(Animation arg0)
		{
			// Clears any queued hide tick, since only the show button is left on screen.
			ResetHideTimer();
			mMenuRoot.setVisibility(View.INVISIBLE);
			mBtnShowMenu.setVisibility(View.VISIBLE);
			mIsToolBarShowing = false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
					
		// The Handler and runnable must exist before onCreateView calls StartHideTimer.
		InitHideTimer();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.fragment_toolbar, container, false);		
		
		mMenuRoot   = mRoot.findViewById(R.id.rootToolbar);
		mBtnShowMenu   = (ImageButton)mRoot.findViewById(R.id.btnShowMenu);
		
		//Finds the toolbar buttons
		mBtnHome   = (ImageButton)mMenuRoot.findViewById(R.id.btnHome);
		mBtnTemple = (ImageButton)mMenuRoot.findViewById(R.id.btnTemple);
		mBtnLandmarks = (ImageButton)mMenuRoot.findViewById(R.id.btnLandmarks);
		mBtnCube   = (ImageButton)mMenuRoot.findViewById(R.id.btnTour);
		mBtnWeb    = (ImageButton)mMenuRoot.findViewById(R.id.btnWeb);
		mBtnHelp   = (ImageButton)mMenuRoot.findViewById(R.id.btnHelp);
		
		//Sets click listeners
		mBtnHome.setOnClickListener(this);
		mBtnTemple.setOnClickListener(this);
		mBtnLandmarks.setOnClickListener(this);
		mBtnCube.setOnClickListener(this);
		mBtnWeb.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtnShowMenu.setOnClickListener(this);
		
		helpDialog = new AlertDialog.Builder(getActivity());			
		
		// Starting mode is Temple; drawing it through InitViewMode also vibrates once.
		mCurrentViewMode = ViewerMode.Temple;
		InitViewMode(mCurrentViewMode);
		
		StartHideTimer();
		
		return mRoot;
		}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops the pending hide tick so it cannot touch the toolbar views after they are
		// destroyed.
		ResetHideTimer();
	}
	
	/**
	 * Sets the view to correct state
	 * @param view
	 */
	public void SelectView(ViewerMode view)
	{
		ResetHideTimer();
		// Pressing the mode that is already selected only restarts the timer, so the listener
		// hears only about real changes.
		if(mCurrentViewMode!=view)
		{
			mCurrentViewMode = view;
			InitViewMode(mCurrentViewMode);
			mListener.SwitchView(view);
		}		
		StartHideTimer();
	}
	
	/**
	 * Starts toolbar hide timer
	 */
	private void StartHideTimer()
	{
		mHideHandler.postDelayed(rHideRunnable, HIDE_DELAY);
	}
	
	/**
	 * Resets toolbar hide timer
	 */
	private void ResetHideTimer()
	{
		mHideHandler.removeCallbacks(rHideRunnable);
	}
	
	/**
	 * Initializes toolbar hide timer and hide event
	 */
	private void InitHideTimer()
	{
		mHideHandler = new Handler();
		rHideRunnable = new Runnable() 
		{
			public void run() 
			{
				// Example: the timer starts at 0 s and a dialog is open at 5 s, so the tick
				// reschedules to 10 s; if the dialog closed at 7 s, the 10 s tick clears the flag
				// and reschedules to 15 s, when the toolbar fades.
				if(BeitMikdashApplication.IsDialogShowing()){
					bDialogWasShowing = true;
					StartHideTimer(); //don't hide while dialog is showing.
				}else if (bDialogWasShowing) {
					bDialogWasShowing = false;
					StartHideTimer(); // wait another round after the dialog was closed.
				}else {										
					ShowHideToolBar(false);
				}
			}
		};
	}
	
	/**
	 * Selects relevant toggle buttons according to current mode
	 * @param mode
	 */
	public void InitViewMode(ViewerMode mode)
	{
		// Each of the four mode buttons shows its selected image only when it matches mode, so
		// Calibrate leaves all four unselected.
		mCurrentViewMode = mode;
		if (mode == ViewerMode.Temple)
			mBtnTemple.setImageResource(R.drawable.mb_temple_selected);
		else
			mBtnTemple.setImageResource(R.drawable.mb_temple);
		
		if (mode == ViewerMode.Landmarks)
			mBtnLandmarks.setImageResource(R.drawable.mb_landmarks_selected);
		else
			mBtnLandmarks.setImageResource(R.drawable.mb_landmarks);
		
		if (mode == ViewerMode.Tour)
			mBtnCube.setImageResource(R.drawable.mb_cube_selected);
		else
			mBtnCube.setImageResource(R.drawable.mb_cube);
	
		if (mode == ViewerMode.Web)
			mBtnWeb.setImageResource(R.drawable.mb_book_selected);
		else
			mBtnWeb.setImageResource(R.drawable.mb_book);
		
		// Vibrates on every call, including the first call from onCreateView.
		BeitMikdashApplication.Vibrate();	
	}
	
	public void SetListener(IMainViewerListener listener)
	{
		mListener = listener;
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btnTemple:
				SelectView(ViewerMode.Temple);
				break;
			case R.id.btnTour:
				SelectView(ViewerMode.Tour);
				break;
			case R.id.btnHome:
				BeitMikdashApplication.Vibrate();
				// Home closes the hosting activity instead of switching mode.
				getActivity().finish();
				break;
			case R.id.btnLandmarks:
				SelectView(ViewerMode.Landmarks);
				break;
			case R.id.btnWeb:
				SelectView(ViewerMode.Web);
				break;
			case R.id.btnHelp:
				BeitMikdashApplication.Vibrate();
				// While the help dialog is open, the hide runnable keeps rescheduling itself as
				// long as the application reports a dialog showing.
				ResetHideTimer();
				ShowHelp();
				StartHideTimer();
				break;
			case R.id.btnShowMenu:
				// Shows the row at once, without animation, and allows a full delay before it
				// fades again.
				ShowHideToolBar(true);
				StartHideTimer();
				break;
		}
	}
	
	/**
	 * Shows help according to current mode
	 */
	private void ShowHelp()
	{
		switch (mCurrentViewMode) 
		{
			case Temple:
				{
					PrepareHelpMessage(getResources().getString(R.string.ar_help_title), getResources().getString(R.string.ar_help_content) ,R.drawable.mm_temple);
				}
				break;
			case Landmarks:
				{
					PrepareHelpMessage(getResources().getString(R.string.landmarks_help_title), getResources().getString(R.string.landmarks_help_content), R.drawable.mm_binoculars);
				}
				break;
			case Tour:
				{
					PrepareHelpMessage(getResources().getString(R.string.tour_help_title), getResources().getString(R.string.tour_help_content) ,R.drawable.mm_cube);
				}
				break;
			// Calibrate has no help, so the help button shows nothing in that mode.
			case Calibrate:
			{
				// no help for Calibrate
			}
			break;
			case Web:
				{
					PrepareHelpMessage(getResources().getString(R.string.web_help_title), getResources().getString(R.string.web_help_content), R.drawable.mm_book);
				}
				break;					
		}
	}
	
	private void PrepareHelpMessage(String title, String message,int iconId)
	{
		
		// The same builder is reused, so each call overwrites the title, message and icon from the
		// previous one.
		helpDialog.setTitle(title);
		helpDialog.setMessage(message);
		
		Drawable dr = getResources().getDrawable(iconId);
		// The cast requires the icon resource to be a bitmap image.
		Bitmap bitmap = ((BitmapDrawable)dr).getBitmap(); 
		// Scale it to 60x60
		Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 60, 60, true));
		helpDialog.setIcon(d);
		
		AlertDialog alert = helpDialog.create();
		alert.show();
		// The message view is looked up after show(), once the dialog's layout exists.
		alert.setCanceledOnTouchOutside(true);
		
		TextView txtMessage=(TextView)alert.findViewById(android.R.id.message);
		// getDimension returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid scaling
		// it a second time.
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.helptextsize));	
		
	}
	
	public void ShowHideToolBar()
	{
		// The flag stays true during the fade, so toggling mid-fade starts another fade instead of
		// showing the row.
		ShowHideToolBar(!mIsToolBarShowing);
	}
	
	/**
	 * Shows/Hides toolbar according to given ShowHide parameter, by animating the toolbar
	 * @param ShowHide
	 */
	public void ShowHideToolBar(boolean ShowHide)
	{
		if(!ShowHide)
		{
			Animation mFadeAnimation;
			mFadeAnimation = new AlphaAnimation(1.0f, 0.0f); 
			mFadeAnimation.setInterpolator( new AccelerateInterpolator() ); 
			// The fade lasts 500 ms; visibility and the flag change only in mAniListener when it
			// ends.
			mFadeAnimation.setDuration(500);
			mFadeAnimation.setStartOffset(0); 
	
			// Wrap the fade animation in an animation set
			AnimationSet animation = new AnimationSet(false);
			
			animation.addAnimation(mFadeAnimation);
			animation.setAnimationListener(mAniListener);
			mMenuRoot.startAnimation(animation);
			// Restarts the hide timer; the end listener then cancels it once the row is hidden.
			ResetHideTimer();
			StartHideTimer();		
		}
		else
		{
			//Shows the toolbar
			mBtnShowMenu.setVisibility(View.GONE);
			mMenuRoot.setVisibility(View.VISIBLE);
			mIsToolBarShowing = true;
		}
	}
}
