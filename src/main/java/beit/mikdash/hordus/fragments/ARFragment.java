/*
 * Hosts the augmented-reality screen: a camera preview, a translucent OpenGL surface drawn over
 * it, a 2D landmark overlay, buttons, a help panel and a category spinner, all stacked in one
 * RelativeLayout. onCreate must run its steps in order, because the camera setup computes
 * surfaceW, surfaceH and pixel2surface, which the landmark views and the layout params in
 * onCreateView later read. Sensor rotation matrices go to native tracking code in Temple mode and
 * to the 2D overlay in the other modes. Native frame rate and match counts are polled on a timer
 * for a debug text view. SetCurrentFragmentViewerMode switches which layers are visible and
 * whether the camera preview callback runs, while UpdateNewARState adjusts the buttons as the AR
 * session moves between idle, calibrate, track and frozen states. A calibration step measures an
 * azimuth offset against one landmark and stores it in preferences for later landmark views.
 */
package beit.mikdash.hordus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.adapters.CategoriesAdapter;
import beit.mikdash.hordus.camera.ARCameraView;
import beit.mikdash.hordus.db.DataManager;
import beit.mikdash.hordus.enums.ARState;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.IActionListener;
import beit.mikdash.hordus.interfaces.ICameraListener;
import beit.mikdash.hordus.interfaces.IMainViewerListener;
import beit.mikdash.hordus.interfaces.ISensorListener;
import beit.mikdash.hordus.model.Category;
import beit.mikdash.hordus.model.Landmark;
import beit.mikdash.hordus.model.Observation;
import beit.mikdash.hordus.model.StartOverEvent;
import beit.mikdash.hordus.model.StartProgressSpinnerEvent;
import beit.mikdash.hordus.sensors.SensorsManager;
import beit.mikdash.hordus.viewers.ARViewer.ARSampleGLView;
import beit.mikdash.hordus.viewers.ARViewer.ARViewRenderer;
import beit.mikdash.hordus.views.LandmarkView;
import beit.mikdash.hordus.views.MyTextView;
import beit.mikdash.hordus.views.RoundCyanView;
import beit.mikdash.hordus.views.View2DNew;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Passes itself to the camera view and renderer as their callback target. mCurrentViewerMode must
 * be set through SetCurrentFragmentViewerMode with first true before onCreate, because onCreate
 * and onCreateView both read it and the applied path calls toString on it.
 */
public class ARFragment extends Fragment implements IActionListener,
		ICameraListener, ISensorListener, OnItemSelectedListener, OnClickListener,
		OnLongClickListener
{
	private final static String		DEBUG_TAG			= "ARFragment";

	/*
	 * Model view params
	 */
	private static boolean          bLoadedOnce         = false;
	/**
	 * Camera position offsets that are static, so they are shared by every instance and survive
	 * fragment recreation. updateOur_T_Model adds them to the fixed camera position. Debug drags
	 * change offsetX and offsetZ, and UpdateYOffset changes offsetY.
	 */
	private static float			offsetX				= 0.0f;
	private static float			offsetY				= 0.0f;
	private static float			offsetZ				= 0.0f;			 
	/**
	 * Captured on ACTION_DOWN so that ACTION_UP can tell a tap from a drag by comparing offsetX.
	 */
	private static float			mButtonDownoffsetX	= 0.0f;
	private static float			mButtonDownoffsetY	= 0.0f;
	/**
	 * 4x4 transform in column-major order, rebuilt by updateOur_T_Model and handed to native code
	 * with each rotation in Temple mode.
	 */
	private float[]					mOur_T_Model		= new float[16];
	private float[]					model_T_gps			= { -1.0f, 0.0f, 0.0f,
															0.0f, 0.0f, 1.0f,
															0.0f, 1.0f, 0.0f };
	/**
	 * Azimuth offset loaded from preferences and applied to each LandmarkView when InitLandMarks
	 * builds them; it is displayed through Math.toDegrees, so it is held in radians.
	 */
	private double					alpha				= 0;

	/*
	 * Android  params
	 */
	private ARViewRenderer			renderer;
	/**
	 * Size in pixels of the camera and GL surfaces, fitted to the display by InitCameraNDK; both
	 * are zero until that runs.
	 */
	private int						surfaceW, surfaceH;
	private ARCameraView			mCameraView;
	private ARSampleGLView			mGLSurfaceView;
	private TextView				tv;
	private RoundCyanView			mRoundCyan;
	private View2DNew				mLandmarksNewView;
	private View					mRoot;
	private RelativeLayout.LayoutParams	mLayoutParams, mTempleLayoutParams;
	private Spinner					mSpinner;
	private ImageView				mBtnCamera, mBtnStartOver;
	private MediaPlayer				mCameraSound;
	private Handler					hDelayMessage;
	private RelativeLayout			mMessageLayout;
	private MyTextView				mMessageText;
	private Tracker                 mGaTracker ;
	private View                    lSnapShoot  ;
	private CheckBox				mChkDontShow;

	/*
	 * AR  params
	 */
	private ViewerMode				mCurrentViewerMode;
	/**
	 * Scale from camera frame pixels to surface pixels, taken as the smaller of the two
	 * display-to-camera ratios and passed to the round view.
	 */
	private float					pixel2surface		= 0.0f;
	/**
	 * True from GL setup until ActionRequest clears it; while it is true, entering Temple mode
	 * shows a loading dialog.
	 */
	private boolean					bTempleLoadInProgress = false;

	/**
	 * Holds one LandmarkView per landmark from DataManager and is shared with the 2D overlay. The
	 * calibration code scans it for the entry whose id equals AppParams.LANDMARK_CALIBRATION_ID.
	 */
	private ArrayList<LandmarkView>	mNewLandMarks;
	private IMainViewerListener		mViewerListener;
	
	/**
	 * Native tracking entry points. initAlgoUtils runs on every resume, while cleanupAlgoUtils
	 * runs on pause only in Temple mode. The static calls take the camera frame geometry and the
	 * model and rotation matrices.
	 */
	public native void initAlgoUtils();
	public native void startOver();
	private native void cleanupAlgoUtils();
	private native void setSensorTrackerParams(int frameSizeW, int frameSizeH, float hfov);
	private static native void updateRotationMatrixJNI(float[] matrix);
	private static native void updateRotationMatrixAndS1JNI(float[] T_CurrentS1, float[] R_S1S2);
	public native float getCameraFPS();
	public native int getNumCorners();
	public native boolean getIsPredictionLinear();
	private static native void initJNI(float hva, float vva, int frameSizeW, int frameSizeH, float rollCorrection);
	
	/*
	 * Profiling
	 */
	private float					  camFPS = 0;
	private int				numCorners = 0;
	private String					tvText, tvAlgoText;
	/**
	 * Drives mUpdateTimeTask, which reposts itself every mProfilePeriod milliseconds while the
	 * fragment is resumed.
	 */
	private Handler					mProfileHandler		= new Handler();
	private long					mProfilePeriod		= 300;
	/**
	 * Updates the debug text view on the main thread. Nothing is shown until both strings are set.
	 * tvAlgoText is filled only in debug overlay mode, where addTestPart has created tv, so tv
	 * exists whenever it is written. With the overlay on, the camera position is shown above the
	 * algorithm stats.
	 */
	private Handler 				tvRefresh = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (tvText != null && tvAlgoText != null)
			{
				if(AppParams.IsInDebugMode && AppParams.IsDebugOverlay){
					tv.setText(tvText + tvAlgoText);
				}
				else
				{
					tv.setText(tvAlgoText);
				}
				
			}
		}
	};

	/*
	 * Action implementation
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * EventBus delivers this on the main thread only between register in onResume and unregister
	 * in onPause. The dialog cannot be cancelled and is kept in mProgressDialog so that
	 * StartOverEvent can dismiss it.
	 */
	public void onEventMainThread(StartProgressSpinnerEvent event) {
		mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.saving_image), true);
	    mProgressDialog.setCancelable(false);		
	}
	/**
	 * Ends the image-saving phase: dismisses the dialog if one was shown, points the user to the
	 * gallery and resets the AR session the same way the start-over button does.
	 */
	public void onEventMainThread(StartOverEvent event) {
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
        Toast.makeText(this.getActivity(), getString(R.string.go_to_gallery), Toast.LENGTH_LONG).show();
		startOverUi();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Camera setup must come first because it fixes surfaceW, surfaceH and pixel2surface,
		// which Init2DView and onCreateView rely on. The GL view must exist before addTestPart or
		// addRendererClick attach listeners to it.
		InitCamera();
		InitGLSurfaceView();
		Init2DView();
		
		// Debug builds get a text overlay and drag controls for the camera position; otherwise a
		// tap on the GL view toggles the menu bar.
		if (AppParams.IsInDebugMode)
		{
			addTestPart();
		}
		else
		{
			addRendererClick();
		}

		// Builds the initial model transform from the stored offsets before the sensors start
		// delivering rotations that use it.
		updateOur_T_Model();
		InitSensors();
		
		mGaTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
	}
	
	/**
	 * Runs from onCreate and again from every onResume; onPause removes the listener and stops the
	 * manager.
	 */
	private void InitSensors()
	{
		SensorsManager.getInstance().StartSensorManager();
		SensorsManager.getInstance().addSensorListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.fragment_base, container, false);

		// The camera, GL, round and landmark views share one size-fitted, centred set of params.
		// The 1x1 params are used in Temple mode to shrink the camera view while its preview
		// callback stays running.
		mLayoutParams = new RelativeLayout.LayoutParams(surfaceW, surfaceH);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTempleLayoutParams = new RelativeLayout.LayoutParams(1, 1);
		mTempleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		((ViewGroup) mRoot).addView(mCameraView, mLayoutParams);
		((ViewGroup) mRoot).addView(mGLSurfaceView, mLayoutParams);

		// tv exists only in debug mode.
		if (tv != null)
		{
			((ViewGroup) mRoot).addView(tv);
		}

		((ViewGroup) mRoot).addView(mRoundCyan, mLayoutParams);
		// The round view starts hidden; the mode switch at the end of this method decides its
		// scaling and visibility.
		mRoundCyan.setScaleType(ImageView.ScaleType.CENTER);
		mRoundCyan.setScopeScaling();
		mRoundCyan.setVisibility(View.GONE);
		mRoundCyan.setOnClickListener(this);
		mRoundCyan.setOnLongClickListener(this);


		((ViewGroup) mRoot).addView(mLandmarksNewView, mLayoutParams);
		mLandmarksNewView.setVisibility(View.GONE);
		mLandmarksNewView.setOnClickListener(this);

		mSpinner = (Spinner) mRoot.findViewById(R.id.spinnerFilter);
		mBtnCamera = (ImageView) mRoot.findViewById(R.id.cameraBtn);
		mBtnStartOver = (ImageView) mRoot.findViewById(R.id.startoverBtn);
		mMessageLayout = (RelativeLayout) mRoot.findViewById(R.id.relativemessage);
		mMessageText = (MyTextView) mMessageLayout.findViewById(R.id.messagetext);
		mChkDontShow = (CheckBox) mMessageLayout.findViewById(R.id.chkDontShow);

		// These steps need the views found above, and InitMargins also needs surfaceW from
		// onCreate. The mode switch runs last so it can set visibility on every view. Its first
		// step posts an immediate hide of the help panel, which also creates hDelayMessage before
		// onDestroyView uses it.
		InitDontShowCheckBox();
		InitMargins();
		InitSpinner();
		InitCameraButton();
		SetCurrentFragmentViewerMode(mCurrentViewerMode, false);

		return mRoot;
	}
	
	private  void InitDontShowCheckBox()
	{
		// A click stores the "don't show again" flag for the current mode's introduction and hides
		// the panel after one second; Calibrate has no flag. rHide unchecks the box when the panel
		// closes.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
		mChkDontShow.setTypeface(font);
		mChkDontShow.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
					if (mCurrentViewerMode == ViewerMode.Temple)
					{
						AppPreferences.getInstance().setBoolean(AppParams.SHAREDP_INTRO_AR, true);
					}
					
					if (mCurrentViewerMode == ViewerMode.Landmarks)
					{
						AppPreferences.getInstance().setBoolean(AppParams.SHAREDP_INTRO_LANDMARKS, true);
					}
					
					if (mCurrentViewerMode == ViewerMode.Tour)
					{
						AppPreferences.getInstance().setBoolean(AppParams.SHAREDP_INTRO_TOUR, true);
					}

					InitiateHideMessage(1000);
	        }
	    });
	}

		/**
		 * Gives the spinner and both buttons a right margin equal to the unused screen width
		 * divided by 1.8. For example, a 1920 px wide screen with a 1440 px surface gives 480 /
		 * 1.8 = 266.67, rounded to 267 px.
		 */
		private void InitMargins()
		{
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;

			float nExtraRightMarginDbl  = 	((float)width - (float)surfaceW)/(1.8f);
			int   nExtraRightMargin 	= 	Math.round(nExtraRightMarginDbl);
			Log.i(DEBUG_TAG, "New Margin: " + Integer.toString(nExtraRightMargin));
			
			ViewGroup.MarginLayoutParams laySpinner = (ViewGroup.MarginLayoutParams)mSpinner.getLayoutParams();
			laySpinner.topMargin = 10;
			laySpinner.rightMargin = nExtraRightMargin;
			

			ViewGroup.MarginLayoutParams layCamButton = (ViewGroup.MarginLayoutParams)mBtnCamera.getLayoutParams();
			layCamButton.rightMargin = nExtraRightMargin;

			ViewGroup.MarginLayoutParams laystartoverButton = (ViewGroup.MarginLayoutParams)mBtnStartOver.getLayoutParams();
			laystartoverButton.rightMargin = nExtraRightMargin;
			
		}

	/**
	 * The camera view must exist before InitCameraNDK queries its frame size and view angles.
	 */
	private void InitCamera()
	{
		mCameraView = new ARCameraView(getActivity(), this);
		InitCameraNDK();
	}
	
	/**
	 * Passes the camera view angles, processed frame size and roll correction to native code, then
	 * scales the camera frame to fit the display. RequestNDKInit calls it again, which recomputes
	 * the surface size and scale.
	 */
	private void InitCameraNDK()
	{
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		int camW = mCameraView.GetCamW(), camH = mCameraView.GetCamH();
		double hva = mCameraView.GetHVA();
		double vva = mCameraView.GetVVA();
		
		/**
		 *  use it to get the actual size of the frame processed by the  app
		 *  which may differ from the phone resolution
		**/
		int frameSizeW = mCameraView.frameSizeW();
    	int frameSizeH = mCameraView.frameSizeH();
		initJNI((float)hva, (float)vva, frameSizeW, frameSizeH, AppParams.ROLL_CORRECTION);
		
		float displayW = metrics.widthPixels;
		float displayH = metrics.heightPixels;
		
		// fit the frame inside the screen: the lower of the two ratios
    	// is used as the scale of the GL surface, leaving part of the screen unfilled
    	float ratioH = displayH/camH;
    	float ratioW = displayW/camW;

    	// Example: a 1920x1080 display with a 640x480 camera gives ratioH 2.25 and ratioW 3.0. The
    	// height is filled, surfaceW becomes 640 * 2.25 = 1440, and 480 px of width stay empty.
    	if(ratioH < ratioW)
    	{
    		surfaceH = (int) displayH;
    		surfaceW = (int) (camW * ratioH);
    		System.out.println("sizes: We didn't fill " + (displayW-surfaceW) + " pixels from the screen width" );
    		pixel2surface = ratioH;
    	}
    	else
    	{
    		surfaceW = (int) displayW;
    		surfaceH = (int) (camH * ratioW);
    		System.out.println( "sizes: We didn't fill " + (displayH-surfaceH) + " pixels from the screen height" );
    		pixel2surface = ratioW;
    	}
    	
    	// Sent after initJNI with the same frame size and horizontal view angle.
    	setSensorTrackerParams(frameSizeW, frameSizeH, (float)hva);
	}

	private void InitGLSurfaceView()
	{
		int depthSize = 16, stencilSize = 0;
		boolean translucent = true;
		// Marks the temple as not yet loaded; ActionRequest clears the flag.
		bTempleLoadInProgress = true;
		renderer = new ARViewRenderer(getActivity(), this);

		mGLSurfaceView = new ARSampleGLView(getActivity());
		mGLSurfaceView.init(1, translucent, depthSize, stencilSize);
		// Places the GL surface above the camera preview surface so that the translucent rendering
		// overlays it.
		mGLSurfaceView.setZOrderMediaOverlay(true);
		mGLSurfaceView.setRenderer(renderer);
		// Frames are drawn only when RequestRenderGL calls requestRender.
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mGLSurfaceView.setOnLongClickListener(this);
	}

	private void InitCameraButton()
	{
		// The shutter sound is released in onDestroyView.
		mCameraSound = MediaPlayer.create(getActivity(), R.raw.camerashutterclick);

		mBtnCamera.setOnClickListener(this);
		mBtnStartOver.setOnClickListener(this);
	}

	private void InitSpinner()
	{
		DataManager dm = DataManager.getInstance();
		CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), R.layout.custom_spinner, R.id.text, dm.GetCategories());
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(this);
		// Sets the initial spinner position to 5; onItemSelected maps the selection to a category
		// id for the overlay.
		mSpinner.setSelection(5);
	}

	private void Init2DView()
	{
		// Landmark views are built first so that View2DNew receives the filled list.
		InitLandMarks();

		int camW = mCameraView.GetCamW(), camH = mCameraView.GetCamH();
		mLandmarksNewView = new View2DNew(getActivity(), mNewLandMarks);
		mRoundCyan = new RoundCyanView(getActivity());
		// pixel2surface is already set, because InitCamera ran earlier in onCreate.
		mRoundCyan.SetCameraParams(camW, camH, pixel2surface);
		// mCurrentViewerMode here is the mode recorded before onCreate.
		mLandmarksNewView.SetCalibrateMode(mCurrentViewerMode == ViewerMode.Calibrate);
		mRoundCyan.SetCalibrationMode(mCurrentViewerMode == ViewerMode.Calibrate);
	}

	private void InitLandMarks()
	{
		InitAzimuth();
		Observation DefaultObservation = DataManager.getInstance().GetDefaultObservation();

		mNewLandMarks = new ArrayList<LandmarkView>();

		for (Landmark land : DataManager.getInstance().GetLandmarks()) 
		{
			// Each view receives whatever listener SetListener set before onCreate.
			LandmarkView newland = new LandmarkView(getActivity(), land, DefaultObservation, mViewerListener);
			mNewLandMarks.add(newland);

			// Projection uses the fitted surface size and the stored azimuth offset, so both must
			// be known before this loop runs.
			newland.setPerspectiveMatrix(AppParams.VVA, surfaceW, surfaceH);
			newland.setConstantInternalMatrices(AppParams.ROLL_CORRECTION);
			newland.setAzimuthOffset(alpha);
		}
	}

	private void InitAzimuth()
	{
		// With no stored value, alpha keeps its current value, which is 0 on a fresh instance. A
		// stored string that is not a number makes parseDouble throw.
		String sOffsetAzimuth = AppPreferences.getInstance().getString(AppParams.SHAREDP_AZIMUTH_OFFSET);
		
		if(sOffsetAzimuth != null)
		{
			alpha = Double.parseDouble(sOffsetAzimuth);
			Log.i(DEBUG_TAG, "Alpha is set: " + Double.toString(alpha));
		}
	}
	
	private void SetAzimuthOffset(double offset)
	{
		// Stores the offset as text and reloads it into alpha, so alpha and the preference stay
		// equal. Landmark views built later pick it up in InitLandMarks.
		AppPreferences.getInstance().setString(AppParams.SHAREDP_AZIMUTH_OFFSET, Double.toString(offset));
		InitAzimuth();
	}
	
	


	/**
	 * Treats any action request as the end of the temple load and ignores its arguments. It clears
	 * the loading flag, dismisses the application dialog, records in the static bLoadedOnce that a
	 * load has completed, and shows the Temple introduction if that is still enabled.
	 */
	@Override
	public void ActionRequest(int what, String msg)
	{
		bTempleLoadInProgress = false;
		BeitMikdashApplication.DismissDialog();

		bLoadedOnce = true;
		ShowInstructions();
	}
	
	
	/**
	 * Hides the help panel and unchecks the "don't show" box. It is posted through hDelayMessage
	 * and switched to the UI thread through the activity.
	 */
	private final Runnable rHide = new Runnable() {
		public void run() {
			getActivity().runOnUiThread(new Runnable() {
			     @Override
			     public void run() { 
			    	mMessageLayout.setVisibility(View.GONE);
			    	mChkDontShow.setChecked(false);
			     }
	        });

		}
	};

	
	/**
	 * Rebuilds mOur_T_Model as an inverse camera pose: rotation block R and translation -R*c,
	 * where c is the camera position. The angle is fixed at zero, so R is the identity and the
	 * translation is simply -c; alpha appears only in the log. offsetZ is added to the y
	 * coordinate and offsetY to z.
	 */
	private void updateOur_T_Model()
	{
		Log.i(DEBUG_TAG, "Update T Model using alpha: " + Double.toString(alpha));
		
		float[] tvec = {-13.11f, -1.0f, 225.0f}; // initial camera position
		float xCam = tvec[0] + offsetX;
		float yCam = tvec[1] + offsetZ;
		float zCam = tvec[2] + offsetY;

		// passing as degrees
		float alpha_radians = (float) Math.toRadians(0);
		float cosA = (float) Math.cos(alpha_radians);
		float sinA = (float) Math.sin(alpha_radians);

		mOur_T_Model[0] 	= 	cosA;
		mOur_T_Model[1] 	= 	sinA;	
		mOur_T_Model[2] 	= 	0.0f;	
		mOur_T_Model[3] 	= 	0.0f; // last row in column major order	
		mOur_T_Model[4] 	= 	-sinA;	
		mOur_T_Model[5] 	= 	cosA;	
		mOur_T_Model[6] 	= 	0.0f;	
		mOur_T_Model[7] 	= 	0.0f; // last row in column major order	
		mOur_T_Model[8] 	= 	0.0f;	
		mOur_T_Model[9] 	= 	0.0f;	
		mOur_T_Model[10] 	= 	1.0f;	
		mOur_T_Model[11] 	= 	0.0f; // last row in column major order		
		// With zero offsets, c = (-13.11, -1, 225), which gives the translation (13.11, 1, -225).
		mOur_T_Model[12]	= 	-(  mOur_T_Model[0 ] * xCam + mOur_T_Model[4 ] * yCam + mOur_T_Model[8 ] * zCam);
		mOur_T_Model[13]	= 	-(  mOur_T_Model[1 ] * xCam + mOur_T_Model[5 ] * yCam + mOur_T_Model[9 ] * zCam);
		mOur_T_Model[14] 	= 	-(  mOur_T_Model[2 ] * xCam + mOur_T_Model[6 ] * yCam + mOur_T_Model[10] * zCam);
		mOur_T_Model[15] 	= 	1.0f;

		// The position text appears only once tvAlgoText has also been set; see tvRefresh.
		tvText = "xCam = " + xCam + "\nyCam = " + yCam + "\nzCam = " + zCam;
		tvRefresh.sendEmptyMessage(0);
	}
	
	@Override
	public void RequestRenderGL()
	{
		if (mGLSurfaceView != null) 
		{
			mGLSurfaceView.requestRender();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops onEventMainThread deliveries while paused; the matching register is in onResume.
		EventBus.getDefault().unregister(this);
		
		// Native algorithm state is released only in Temple mode, although onResume calls
		// initAlgoUtils in every mode.
		if (mCurrentViewerMode == ViewerMode.Temple) 
		{
			cleanupAlgoUtils();
		}
		
		// Stops the profiling loop so that it does not poll native code while paused.
		mProfileHandler.removeCallbacks(mUpdateTimeTask);
		
		if (mGLSurfaceView != null)
		{
			mGLSurfaceView.onPause();
		}
		
		if (mCameraView != null)
		{
			mCameraView.StopPreviewCallback();
		}
		
		SensorsManager.getInstance().removeSensorListener();
		SensorsManager.getInstance().StopSensorManager();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);

		initAlgoUtils();
		// Removing any queued callback first means only one polling chain runs.
		mProfileHandler.removeCallbacks(mUpdateTimeTask);
		mProfileHandler.postDelayed(mUpdateTimeTask, mProfilePeriod);
		
		if (mGLSurfaceView != null)
		{
			mGLSurfaceView.onResume();
		}

		// The preview callback, which the other modes stop, is restarted only in Temple mode.
		if (mCameraView != null && mCurrentViewerMode == ViewerMode.Temple)
		{
			mCameraView.ResumePreviewCallback();
		}

		InitSensors();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// hDelayMessage was created by the mode switch in onCreateView.
		hDelayMessage.removeCallbacks(rHide);
		// Releases the shutter sound, then detaches every child. The camera and GL views created
		// in onCreate outlive this view tree, and a view can have only one parent, so the next
		// onCreateView can add them again.
		if (mCameraSound != null)
		{
			mCameraSound.release();
		}
		((ViewGroup) mRoot).removeAllViews();
	}

	/**
	 * Polls the native frame rate, match count and prediction kind, formats them only in debug
	 * overlay mode, asks tvRefresh to redraw and reposts itself after mProfilePeriod. %3.1f prints
	 * one decimal, for example 29.8.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			camFPS = getCameraFPS();
			numCorners = getNumCorners();
			boolean isPredictionLinear = getIsPredictionLinear();
			
	    	if (AppParams.IsInDebugMode && AppParams.IsDebugOverlay)
	    	{    	
				tvAlgoText = String.format("\nCamera FPS = %3.1f\nMatches = %d", camFPS, numCorners);

				if(isPredictionLinear)
					tvAlgoText += "\nCumulative prediction";
				else
					tvAlgoText += "\nSensor prediction";
			}

	    	tvRefresh.sendEmptyMessage(0);
	    	mProfileHandler.postDelayed(this, mProfilePeriod);
		 }
		};

	/**
	 * In Temple mode, native code receives the rotation together with the current model transform.
	 * Otherwise the 2D overlay stores it and redraws through postInvalidate, which may be called
	 * off the UI thread.
	 */
	@Override
	public void haveNewPosition(float[] rotationMatrix)
	{	
		if (mCurrentViewerMode == ViewerMode.Temple)
		{
			updateRotationMatrixAndS1JNI(mOur_T_Model, rotationMatrix);
		}
		else
		{	
			mLandmarksNewView.SetNewRotationMatrix(rotationMatrix); 
			mLandmarksNewView.postInvalidate();
		}
	}

	@Override
	public ViewerMode GetViewMode() 
	{
		return mCurrentViewerMode;
	}

	/**
	 * With first true, or before the camera view or activity exist, only the mode is recorded;
	 * onCreateView later calls again with first false to apply it. The applied path always starts
	 * by hiding the help panel at once.
	 */
	public void SetCurrentFragmentViewerMode(ViewerMode vMode, boolean first)
	{
		InitiateHideMessage(0);
	
		if(!first && mCameraView != null && getActivity() != null)
		{
			Log.d(DEBUG_TAG, "SetCurrentFragmentViewerMode, Mode: " + vMode.toString());
			
			if (vMode == ViewerMode.Temple)
			{
				// The loading dialog appears only while the temple load has not completed; its
				// last argument differs between the first load and later ones through the static
				// bLoadedOnce.
				if (bTempleLoadInProgress) 
				{
					BeitMikdashApplication.ShowProgressDialog(getActivity(), getActivity().getString(R.string.loading_), false, !bLoadedOnce);
				}
			}

			// When the previous mode was Calibrate, the model transform is rebuilt before the new
			// mode takes over.
			if (mCurrentViewerMode == ViewerMode.Calibrate)
			{
				updateOur_T_Model();
			}

			if (vMode == ViewerMode.Temple)
			{
				mLandmarksNewView.setVisibility(View.GONE);
				mSpinner.setVisibility(View.GONE);
				if (tv != null) {
					tv.setVisibility(View.VISIBLE);
				}

				// Resets both this fragment and the camera to the idle AR state.
				UpdateNewARState(ARState.IDLE);
				mCameraView.UpdateARState(ARState.IDLE);
				mRoundCyan.SetCalibrationMode(false);
				mRoundCyan.setVisibility(View.VISIBLE);
				mRoundCyan.setSilouetteScaling();
				mBtnCamera.setVisibility(View.GONE);
				mBtnStartOver.setVisibility(View.GONE);
				mGLSurfaceView.setVisibility(View.VISIBLE);
				mGLSurfaceView.onResume();
				// The camera view shrinks to 1x1 pixel while its preview callback keeps running,
				// and the GL surface takes its place on screen.
				mCameraView.setLayoutParams(mTempleLayoutParams);
				mCameraView.ResumePreviewCallback();
			}

			if (vMode == ViewerMode.Landmarks)
			{
				mLandmarksNewView.setVisibility(View.VISIBLE);
				mRoundCyan.setScopeScaling();
				mRoundCyan.setVisibility(View.VISIBLE);
				mRoundCyan.SetCalibrationMode(false);
				mSpinner.setVisibility(View.VISIBLE);
				mBtnCamera.setVisibility(View.GONE);
				mBtnStartOver.setVisibility(View.GONE);
				mSpinner.bringToFront();
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}

				mGLSurfaceView.setVisibility(View.GONE);
				mGLSurfaceView.onPause();
				// The camera view returns to the full surface size and its preview callback stops;
				// the 2D overlay draws landmarks from sensor rotations instead.
				mCameraView.setLayoutParams(mLayoutParams);
				mCameraView.StopPreviewCallback();
			}

			if (vMode == ViewerMode.Calibrate)
			{
				// Resets the landmark views, shows the camera button for capturing the calibration
				// and toasts the name of the calibration landmark; only the first match is used.
				mLandmarksNewView.ResetLandmarks();
				mLandmarksNewView.setVisibility(View.VISIBLE);
				mRoundCyan.setVisibility(View.VISIBLE);
				mSpinner.setVisibility(View.GONE);
				mBtnCamera.setVisibility(View.VISIBLE);
				mBtnStartOver.setVisibility(View.GONE);
				mBtnCamera.bringToFront();
				if (tv != null) {
					tv.setVisibility(View.GONE);
				}

				mGLSurfaceView.setVisibility(View.GONE);
				mGLSurfaceView.onPause();
				mCameraView.setLayoutParams(mLayoutParams);
				mCameraView.StopPreviewCallback();

				for (LandmarkView land : mNewLandMarks)
				{
					Landmark lndObj = land.GetLandMark();

					//some dirty test
					if(lndObj.GetId() == AppParams.LANDMARK_CALIBRATION_ID)
					{
						Toast.makeText(getActivity(), "Find " + lndObj.GetName(), Toast.LENGTH_LONG).show();
						break;
					}
				}
			}

			// The mode is recorded after the layer changes, so the Calibrate check above sees the
			// previous mode. Tour has no branch here and changes no visibility.
			mCurrentViewerMode = vMode;
			
			// Landmarks shows its help here; Temple shows it from ActionRequest once loading ends.
			if(mCurrentViewerMode == ViewerMode.Landmarks)
				ShowInstructions();
		}
		else
		{
			Log.d(DEBUG_TAG, "SetCurrentFragmentViewerMode - First, Mode: " + vMode.toString());
			mCurrentViewerMode = vMode;
		}
	}
	
	/**
	 * Shows the help panel for Temple, Landmarks or Tour only while that mode's intro preference
	 * is false, and schedules it to close after 10 seconds.
	 */
	private void ShowInstructions()
	{
		if ((mCurrentViewerMode == ViewerMode.Temple || mCurrentViewerMode == ViewerMode.Landmarks || mCurrentViewerMode == ViewerMode.Tour) &&
				((mCurrentViewerMode == ViewerMode.Temple && AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_INTRO_AR) == false) || 
				(mCurrentViewerMode == ViewerMode.Landmarks && AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_INTRO_LANDMARKS) == false) ||
				(mCurrentViewerMode == ViewerMode.Tour && AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_INTRO_TOUR) == false)))
		{
			getActivity().runOnUiThread(new Runnable() {
			     @Override
			     public void run() {

			    	if (mCurrentViewerMode == ViewerMode.Temple)
			    	{
			    		mMessageText.setText(getActivity().getResources().getString(R.string.ar_help_content));
			    	}
				 
			    	if (mCurrentViewerMode == ViewerMode.Landmarks)
			    	{
			    		mMessageText.setText(getActivity().getResources().getString(R.string.landmarks_help_content));
			    	}
				
			    	if (mCurrentViewerMode == ViewerMode.Tour)
			    	{
			    		mMessageText.setText(getActivity().getResources().getString(R.string.tour_help_content));
			    	}

			    	mMessageLayout.bringToFront();
			    	mMessageLayout.setVisibility(View.VISIBLE);
					InitiateHideMessage(10000);
			     }
	        });
		}
	}
	
	
	/**
	 * Cancels any pending hide on the current handler, then posts rHide on a fresh handler after
	 * delay milliseconds; a delay of 0 hides the panel on the next loop pass. The removal before
	 * each post keeps at most one hide pending.
	 */
	private void InitiateHideMessage(int delay)
	{
	    try {
	    	if(hDelayMessage != null)
	        	hDelayMessage.removeCallbacks(rHide);
			else
				hDelayMessage = new Handler();
	    }
	    catch (Exception e)
	    {
	        Log.e(DEBUG_TAG, e.toString());
	    }
		hDelayMessage = new Handler();
		hDelayMessage.postDelayed(rHide, delay);
	}

	/**
	 * Debug-only controls: a black text view for profiling output, and one-finger drags on the GL
	 * surface that move the camera position.
	 */
	private void addTestPart()
	{
		tv = new TextView(getActivity());
		tv.setText("started");
		tv.setBackgroundColor(Color.BLACK);

		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			private int	lastTouch	= 0;
			private float	lastX	= 0.0f;
			private float	lastY	= 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					lastTouch = 0;
				}
				else if (e.getPointerCount() == 1)
				{
					if (lastTouch != 1)
					{
						lastTouch = 1;
						lastX = e.getX();
						lastY = e.getY();
					}
					else
					{
						// Motion is scaled by 50 and applied only along the dominant axis; equal
						// dx and dy change nothing. Example: an 8 px horizontal move gives dx =
						// 400 and lowers offsetX by 1, and a 16 px vertical move gives dy = 800
						// and lowers offsetZ by 1.
						float dx = (e.getX() - lastX) * 50;
						float dy = (e.getY() - lastY) * 50;
						lastX = e.getX();
						lastY = e.getY();
						
						if (Math.abs(dx) > Math.abs(dy))
						{
							offsetX -= dx / 400.0;
							updateOur_T_Model();
						}
						else if (Math.abs(dx) < Math.abs(dy))
						{
							offsetZ -= dy / 800.0;
							updateOur_T_Model();
						}
					}
				}

				// A release with offsetX unchanged since the press counts as a tap and toggles the
				// menu bar.
				if (e.getAction() == MotionEvent.ACTION_DOWN)
				{
					mButtonDownoffsetX = offsetX;
					mButtonDownoffsetY = offsetY;
				}

				if (e.getAction() == MotionEvent.ACTION_UP)
				{
					if (offsetX == mButtonDownoffsetX)
					{
						mViewerListener.ShowHideMenuBar();
					}
				}

				// Consuming every event keeps the GL view's own click and long-click handling from
				// running.
				return true;
			}
		});
	}

	private void addRendererClick()
	{
		mGLSurfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				mViewerListener.ShowHideMenuBar();
			}
		});
	}

	@Override
	public void RequestNDKInit() {
		// Reruns the native camera setup, which also recomputes surfaceW, surfaceH and
		// pixel2surface.
		InitCameraNDK();
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// Calibrate always uses category 0, whatever is selected; the other modes filter the
		// overlay by the selected Category's id.
		if (mCurrentViewerMode == ViewerMode.Calibrate) 
		{
			mLandmarksNewView.SetCurrentCategory(0);	
		}
		else
		{
			Category cat = (Category) mSpinner.getSelectedItem();
			mLandmarksNewView.SetCurrentCategory(cat.GetID());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
	}
	
	public void SetListener(IMainViewerListener viewListen)
	{
		mViewerListener = viewListen;
	}

	@Override
	public void onClick(View v) 
	{
		// Dispatches by view id. Any other registered view, such as the landmark overlay, toggles
		// the menu bar.
		if (v.getId() == mBtnCamera.getId())
		{
			if (mCurrentViewerMode == ViewerMode.Temple) 
			{
				TakeSnapShot();
			}
			else if(mCurrentViewerMode == ViewerMode.Calibrate)
			{
				// The first landmark with the calibration id reprojects the screen centre to GPS.
				// On success, its azimuth offset is shown in degrees, applied to that landmark and
				// persisted. Other landmark views keep their offset until InitLandMarks rebuilds
				// them.
				double azimuthOffset = 0.0;
				for (LandmarkView land : mNewLandMarks)
				{
					Landmark lndObj = land.GetLandMark();

					//some dirty test
					if(lndObj.GetId() == AppParams.LANDMARK_CALIBRATION_ID)
					{
						if(land.reprojectScreenCenter2GPS())
						{
							mGaTracker.sendEvent(AppParams.GA_UI_EVENT, AppParams.GA_BTN_CLICK, "Calibrate", 0L);
							azimuthOffset = land.getAzimuthOffset();
							Toast.makeText(getActivity(), String.format("Azimuth offset = %f", Math.toDegrees(azimuthOffset)), Toast.LENGTH_SHORT).show();
							land.setAzimuthOffset(azimuthOffset);
							SetAzimuthOffset(azimuthOffset);
						}
						break;
					}
				}
			}
		}
		else if (v.getId() == mBtnStartOver.getId())
		{
			startOverUi();
		}
		else if (v.getId() == mRoundCyan.getId())
		{
			// A tap on the round view in idle Temple mode moves the camera into the CALIBRATE
			// state; any other tap toggles the menu bar.
			if (mCurrentViewerMode == ViewerMode.Temple && mCurrentARState == ARState.IDLE)
			{
				mCameraView.UpdateARState(ARState.CALIBRATE);
			}
			else
			{
				mViewerListener.ShowHideMenuBar();
			}
		}
		else
		{
			mViewerListener.ShowHideMenuBar();
		}
	}
	
	
	/**
	 * Returns the UI and camera to idle and hides the camera button before calling native
	 * startOver.
	 */
	private void startOverUi() {
		BeitMikdashApplication.Vibrate();

		UpdateNewARState(ARState.IDLE);
		mCameraView.UpdateARState(ARState.IDLE);
		mBtnCamera.setVisibility(View.INVISIBLE);

		startOver();
	}
	
	/**
	 * In Calibrate, a long press resets the calibration landmark's azimuth offset to zero and
	 * persists it. Returning true in every mode consumes the press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View arg0) 
	{
		switch (mCurrentViewerMode)
		{
		case Calibrate:
			
			for (LandmarkView land : mNewLandMarks)
			{
				Landmark lndObj = land.GetLandMark();
				//some dirty test
				if(lndObj.GetId() == AppParams.LANDMARK_CALIBRATION_ID)
				{
					mGaTracker.sendEvent(AppParams.GA_UI_EVENT, AppParams.GA_BTN_CLICK, "ResetCalibrate", 0L);
					double azimuthOffset = 0.0;
					Toast.makeText(getActivity(), String.format("Azimuth offset = %f", Math.toDegrees(azimuthOffset)), Toast.LENGTH_SHORT).show();
					land.setAzimuthOffset(azimuthOffset);
					SetAzimuthOffset(azimuthOffset);
					break;
				}
			}
			
			break;

		default:
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Plays the shutter, asks the renderer for a screenshot at the surface size, then freezes the
	 * UI and camera in DO_NOTHING. A StartOverEvent, when posted, returns them to idle.
	 */
	private void TakeSnapShot()
	{
		BeitMikdashApplication.Vibrate();
		mGaTracker.sendEvent(AppParams.GA_UI_EVENT, AppParams.GA_BTN_CLICK, "TakePicture", 0L);

		mCameraSound.start();
		renderer.doScreenShot(surfaceW, surfaceH);

		UpdateNewARState(ARState.DO_NOTHING);
		mCameraView.UpdateARState(ARState.DO_NOTHING);
	}

	/**
	 * Accumulates into the static offsetY, which feeds the model's z coordinate, and rebuilds the
	 * transform.
	 */
	public void UpdateYOffset(float f)
	{
		offsetY += f;
		updateOur_T_Model();
	}
	
	/**
	 * Last state passed to UpdateNewARState; onClick reads it to decide whether a tap on the round
	 * view starts calibration.
	 */
	private ARState	mCurrentARState	= ARState.IDLE;
	
	/**
	 * Applies the button and round-view layout for a new AR state; any state without a case leaves
	 * the views as they are.
	 */
	@Override
	public void UpdateNewARState(ARState mState)
	{
		mCurrentARState = mState;

		switch (mCurrentARState)
		{
		// Idle shows the silhouette guide and hides start-over; CALIBRATE adds both buttons.
		case IDLE:
			mRoundCyan.setSilouetteScaling();
			mRoundCyan.setVisibility(View.VISIBLE);
			mRoundCyan.SetCalibrationMode(false);
			mBtnStartOver.setVisibility(View.INVISIBLE);
			break;

		case CALIBRATE:
			mBtnCamera.setVisibility(View.VISIBLE);
			mBtnStartOver.setVisibility(View.VISIBLE);
			break;

		// Tracking hides the round view, and bringToFront raises both buttons above their sibling
		// views.
		case TRACK:
			mRoundCyan.setScopeScaling();
			mRoundCyan.setVisibility(View.GONE);
			mBtnCamera.setVisibility(View.VISIBLE);
			mBtnStartOver.setVisibility(View.VISIBLE);
			mBtnCamera.bringToFront();
			mBtnStartOver.bringToFront();
			break;

		default:
			break;
		}
	}
	
}
