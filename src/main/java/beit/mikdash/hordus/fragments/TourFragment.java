/*
 * Drives a touch-controlled camera around a 3D model drawn by a TourViewRenderer inside a GL
 * surface view, with a spinner of preset viewpoints, a help mark that opens a related web page,
 * and a one-time instruction message. onCreate builds the renderer and GL view once per fragment,
 * and each onCreateView inflates the layout, attaches that same GL view and wires up the spinner,
 * help mark and message box. Touch gestures and spinner choices only change the shared camera
 * fields (Radius, azimuth, elevation and the x/y/z or center points). Every change ends in
 * RenderModel, which turns these fields into eye and target points for the renderer. The renderer
 * reports back through ActionRequest, which closes the loading dialog and may show the
 * instructions.
 */
package beit.mikdash.hordus.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.AppPreferences;
import beit.mikdash.hordus.BeitMikdashApplication;
import beit.mikdash.hordus.R;
import beit.mikdash.hordus.adapters.CustomStringAdapter;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.IActionListener;
import beit.mikdash.hordus.interfaces.IMainViewerListener;
import beit.mikdash.hordus.viewers.ARViewer.ARSampleGLView;
import beit.mikdash.hordus.viewers.TourViewer.TourViewRenderer;
import beit.mikdash.hordus.views.MyTextView;

import java.util.ArrayList;

public class TourFragment extends Fragment implements IActionListener, OnTouchListener, OnClickListener {
		 
    /**
     * Pinch zoom clamps Radius to the range MIN_RADIUS..MAX_RADIUS.
     */
    private final float MAX_RADIUS = 711.95404f;
    private final float MIN_RADIUS = 60f;
    /**
     * Camera modes for RenderModel: LOOK_AT_ME orbits the eye around the center point, while
     * LOOK_FROM keeps the eye at x, y, z and swings the target around it.
     */
    private final int LOOK_AT_ME = 1; 
    private final int LOOK_FROM = 2;
	/**
	 * Static, so it survives new fragment instances in the same process; it is set when the
	 * renderer first calls ActionRequest and is passed negated to the loading dialog.
	 */
	private static boolean bLoadedOnce = false;
	protected final String DEBUG_TAG = "TourFragment";

//------------ Private Variables		
	private TourViewRenderer mRenderer;
	private IMainViewerListener mViewerListener;

	/**
	 * Radius, offSetAzimuth (radians around the z axis) and manualOffSetElevation (radians above
	 * the x-y plane) are spherical camera coordinates; x, y, z is the eye point used by LOOK_FROM,
	 * and centerX/Y/Z is the orbit center used by LOOK_AT_ME.
	 */
	private float Radius = 465.47467f;
	private float x = 8f;	// Tempel
	private float y = -120f;
	private float z = 30f;
	private float centerX = 8f;
	private float centerY = -120f;
	private float centerZ = 30f;
	private float offSetAzimuth = (float) (-Math.PI / 2.0);
	private float manualOffSetElevation = (float) (40.0 * (Math.PI / 180.0)); 
	private int ViewState = LOOK_AT_ME; 

	/**
	 * Touch 1 holds the last position of the first finger and touch 2 that of the second; a pair
	 * equal to (0, 0) means nothing is recorded yet.
	 */
	private float mMouseTouch1X = 0, mMouseTouch1Y = 0, mMouseTouch2X =0, mMouseTouch2Y = 0;
	/**
	 * Where the current gesture began; an ACTION_UP at exactly this point counts as a tap.
	 */
	private float mMouseDownX = 0, mMouseDownY = 0;
	/**
	 * mTwoFingersHolding marks that the last move had two pointers; mFingersFlipped marks that
	 * touch 1 was replaced by touch 2 when a finger lifted, so the next two-finger event rebases
	 * both fingers.
	 */
	private boolean mTwoFingersHolding, mFingersFlipped;
	private ARSampleGLView mGLSurfaceView;
	private View mRoot;
	private ImageButton mHelpMark;
	protected boolean mHelpMarkVisible = false,bFirstTimeShow = true;
	private RelativeLayout mMessageLayout;
	private MyTextView mMessageText;
	private CheckBox mChkDontShow;
	/**
	 * Created lazily by InitiateHideMessage and used to delay rHide.
	 */
	private Handler hDelayMessage;
	private Spinner mSpinner;

	/**
	 * Counts RenderModel calls in LOOK_AT_ME so that the camera is logged only periodically.
	 */
	private int nCounter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitGLSurfaceView();
	}
	
	/**
	 * The GL view is built once per fragment instance rather than per view, so onCreateView
	 * re-adds it and onDestroyView detaches it; RENDERMODE_WHEN_DIRTY means redraws happen on
	 * requestRender rather than continuously.
	 */
	private void InitGLSurfaceView()
	{
		// The renderer gets this fragment as its IActionListener, which is how ActionRequest is
		// reached.
		mRenderer = new TourViewRenderer(getActivity(), this);
		final boolean translucent = true;
		final int depthSize = 16;
		final int stencilSize = 0;
    	
		mGLSurfaceView = new ARSampleGLView(getActivity());
		mGLSurfaceView.init(1, translucent, depthSize, stencilSize);
		mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);  
	}	
	private void InitSpinner()
	{
		// The list order fixes the spinner positions: index 2 is the temple, which setSelection
		// below picks as the start.
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(getActivity().getString(R.string.alter));
		tags.add(getActivity().getString(R.string.beit_hamoked));
		tags.add(getActivity().getString(R.string.temple));
		tags.add(getActivity().getString(R.string.nicanor_s_gate));
		tags.add(getActivity().getString(R.string.the_basilica));
		tags.add(getActivity().getString(R.string.western_wall));
		
		CustomStringAdapter adapter = new CustomStringAdapter(getActivity(),
				R.layout.custom_spinner,
                R.id.text, tags);
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(2);
		// Each choice replaces the camera state with a preset in LOOK_AT_ME mode and redraws;
		// labels are matched by comparing the selected string with the localized resource strings.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The first callback comes from setSelection(2) rather than the user;
				// bFirstTimeShow absorbs it, so the help mark appears only after a later choice.
				String currentTag = (String) mSpinner.getSelectedItem();
				
				// Show help mark, except for the initial selection
				if(!bFirstTimeShow)
				{
					mHelpMarkVisible = true;
					mHelpMark.setVisibility(View.VISIBLE);
				}
				else
					bFirstTimeShow = false;
				
				// In LOOK_AT_ME, RenderModel orbits centerX/Y/Z and reads x, y, z only in
				// LOOK_FROM, so in this mode the presets move the camera through Radius and the
				// two angles.
				if (currentTag.equals(getActivity().getString(R.string.temple)))		
				{
					ViewState = LOOK_AT_ME;
					offSetAzimuth = -1.475796524192997404f;
					manualOffSetElevation = 0.583132f;
					Radius = 470.0f;
					x = 8f;
					y = -120f;
					z = 30f;
					RenderModel();
				}
				// Alter
				else if (currentTag.equals(getActivity().getString(R.string.alter)))		
				{
					ViewState = LOOK_AT_ME;
					offSetAzimuth = -3.0307958f;
					manualOffSetElevation = 0.700844770f;
					Radius = 76.64f;
					x = -50.22f;
					y = -126.477f;
					z = 79.42f;
					RenderModel();
				}
				// Nicanor Gate
				else if (currentTag.equals(getActivity().getString(R.string.nicanor_s_gate)))		
				{
					ViewState = LOOK_AT_ME;
					offSetAzimuth = -1.467700f;
					manualOffSetElevation = 0.107f;
					Radius = 76.64f;
					x = 15.8384f;
					y = -195.796f;
					z = 38.18f;
					RenderModel();
				}
				else if (currentTag.equals(getActivity().getString(R.string.beit_hamoked)))
				{
					ViewState = LOOK_AT_ME;
					offSetAzimuth = -3.44f;
					manualOffSetElevation = 0.539f;
					Radius = 145.2f;
					x = -110.855f;
					y = -82.71f;
					z = 104.606f;
					RenderModel();
				}			
				else if (currentTag.equals(getActivity().getString(R.string.the_basilica)))
				{
					ViewState = LOOK_AT_ME;
					z = 68.460f;
					x = 326.619f;
					y = -278.249f;
					offSetAzimuth = -0.46f;
					manualOffSetElevation = 0.107700f;
					Radius = 357.82f;
					RenderModel();
				}
				else if (currentTag.equals(getActivity().getString(R.string.western_wall)))	
				{
					ViewState = LOOK_AT_ME;
					offSetAzimuth = 0.8940000f; 
					manualOffSetElevation = 0.07813f;
					Radius = 367.3757f; 
					x = 237.3267f; 
					y = 165.5720f; 
					z = 58.6746f; 
					RenderModel();
				}	
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	 @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	    	
		// Shown until the renderer reports back through ActionRequest, which dismisses it.
		BeitMikdashApplication.ShowProgressDialog(getActivity(), getActivity().getString(R.string.loading_), false, !bLoadedOnce);
				
		mRoot = inflater.inflate(R.layout.fragment_base, container, false);	
		mSpinner = (Spinner)mRoot.findViewById(R.id.spinnerFilter);
		((ViewGroup) mRoot).addView(mGLSurfaceView);

    	InitSpinner();

		mSpinner.setVisibility(View.VISIBLE);
		// bringToFront is needed because the GL view, added last, would otherwise sit above the
		// spinner and help mark.
		mSpinner.bringToFront();

		mHelpMark = (ImageButton)mRoot.findViewById(R.id.btnHelpMark);
		mHelpMark.bringToFront();
		mHelpMark.setOnClickListener(this);

		mMessageLayout = (RelativeLayout)mRoot.findViewById(R.id.relativemessage);
		mMessageText = (MyTextView)mMessageLayout.findViewById(R.id.messagetext);
		mChkDontShow = (CheckBox)mMessageLayout.findViewById(R.id.chkDontShow);		
		InitDontShowCheckBox();
				
		// Touches on the root drive the camera through onTouch, which returns true and so consumes
		// every event.
		mRoot.setOnTouchListener(this);
		return mRoot;
	 }	
	 
	 private void InitDontShowCheckBox()
	 {
		// The font is loaded from the app assets each time a view is created.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Lato-Light.ttf");
	    mChkDontShow.setTypeface(font);
		mChkDontShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored preference stops ShowInstructions from showing the message again, and
				// the box then closes after one second.
				AppPreferences.getInstance().setBoolean(AppParams.SHAREDP_INTRO_TOUR, true);
    			InitiateHideMessage(1000);
			}
		});
	 }
		
	 /**
	  * Cancels any pending hide before posting a new one, so the latest delay wins; for example, a
	  * checkbox tap during the 10 s display closes the box after 1 s instead.
	  */
	 private void InitiateHideMessage(int delay)
	 {
			try
			{
				if(hDelayMessage != null)
					hDelayMessage.removeCallbacks(rHide);
				else
					hDelayMessage = new Handler();
			}
			catch(Exception e)
			{
				Log.e(DEBUG_TAG, e.toString());
			}
			
			hDelayMessage = new Handler();
			hDelayMessage.postDelayed(rHide, delay);
	 }

	 /**
	  * Hides the message and unchecks the box so that it starts unchecked if shown again; it hops
	  * to the UI thread through the activity before touching views.
	  */
	 private Runnable rHide = new Runnable() {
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
	 * Called by the renderer through IActionListener, with what and msg unused; it marks the first
	 * load done for the whole process, draws the initial camera and offers the instructions.
	 */
	public void ActionRequest(int what, String msg) {
		BeitMikdashApplication.DismissDialog();
		bLoadedOnce = true;
		RenderModel();
		ShowInstructions();
	}
	
	   /**
	    * Any touch hides the help mark. Touch 1 is seeded from the first event of a gesture and
	    * cleared on ACTION_UP, when a press and release at the same point is treated as a tap that
	    * toggles the menu bar. Two pointers zoom and one pointer rotates.
	    */
	   @SuppressLint({ "FloatMath", "ClickableViewAccessibility" }) @Override
	    public boolean onTouch(View view, final MotionEvent evt) {
	    	
	    	float dx = 0, dy = 0;
	    	
	    	if(mHelpMarkVisible)
	    	{
			   	mHelpMark.setVisibility(View.GONE);
				mHelpMarkVisible = false;
	    	}
	    	
	    	// Get Mouse Down events
	    	if(evt.getAction() == MotionEvent.ACTION_DOWN)
	    	{
	    		mMouseDownX = evt.getX();
	    		mMouseDownY = evt.getY();    		
	    	}
	    			    	
	    	// Seeds touch 1 on the first event after a reset; touch 2 is cleared so that the pinch
	    	// branch records it afresh.
	    	if(mMouseTouch1X == 0 && mMouseTouch1Y == 0)
	    	{
	    		mMouseTouch1X = evt.getX();
	    		mMouseTouch1Y = evt.getY();
	    		mMouseTouch2X = 0;
	    		mMouseTouch2Y = 0;
	    	}
	    	
	    	if(evt.getAction() == MotionEvent.ACTION_UP)
	    	{
	    		mMouseTouch1X = 0;
	    		mMouseTouch1Y = 0;
	    		mMouseTouch2X = 0;
	    		mMouseTouch2Y = 0;
	    		// Uses exact float equality, so any movement between down and up, even one pixel,
	    		// means no tap.
	    		if(mMouseDownX == evt.getX() && mMouseDownY == evt.getY())
	    		{
	    			mViewerListener.ShowHideMenuBar();
	    		}
	    	}
    		// Two fingers zoom, one finger turns or elevates the camera
	    	else
	    	{	    		
	    		switch (evt.getPointerCount()) { 
	    		case 2:
            		mTwoFingersHolding = true;
            		// Reset coordinates if fingers got flipped
    	    		if(mFingersFlipped)
    	    		{
    	    			Log.d(DEBUG_TAG, "Fingers Reset");
    	    			
 		    			// After a flip, touch 1 holds the old second finger's position, so the
 		    			// fingers and tap origin are rebased to avoid a jump in distance.
 		    			mMouseDownX = evt.getX(0);
 		    			mMouseDownY = evt.getY(0);
 		    			
    	        		mMouseTouch1X = evt.getX(0);
    	        		mMouseTouch1Y = evt.getY(0);
    	        		mMouseTouch2X = evt.getX(1);
    	        		mMouseTouch2Y = evt.getY(1);    	        	
    	        		mFingersFlipped = false;
    	    		}
            		
            		// The first two-finger event only records the second finger and breaks, so
            		// zooming starts from the next move.
            		if(mMouseTouch2X == 0 && mMouseTouch2Y == 0)
            		{
                		mMouseTouch2X = evt.getX(1);
                		mMouseTouch2Y = evt.getY(1);
                		
	                	break;            			
            		}
            		
                	// Example: fingers that were 100 px apart and are now 150 px apart give a
                	// delta of 50, so Radius drops from 465.47 to 415.47 and the camera moves
                	// closer; the clamp then keeps it within MIN_RADIUS..MAX_RADIUS.
                	float fPrevDistance = (float) Math.sqrt((mMouseTouch1X - mMouseTouch2X) * (mMouseTouch1X - mMouseTouch2X) + (mMouseTouch1Y - mMouseTouch2Y) * (mMouseTouch1Y - mMouseTouch2Y));
 	
 	            	float curDistance = (float) Math.sqrt((evt.getX(0) - evt.getX(1)) * (evt.getX(0) - evt.getX(1)) + (evt.getY(0) - evt.getY(1)) * (evt.getY(0) - evt.getY(1)));
 	            	
 	            	float delta = curDistance - fPrevDistance;
 	
 	            	Radius = Radius - (delta / 1.f);
 	            	
 	            	Radius = Radius < MIN_RADIUS ? MIN_RADIUS : (Radius > MAX_RADIUS ? MAX_RADIUS : Radius);
 	            	
 	            	mMouseTouch1X = evt.getX(0);
 	        		mMouseTouch1Y = evt.getY(0);
 	        		mMouseTouch2X = evt.getX(1);
 	        		mMouseTouch2Y = evt.getY(1);

 	            	Log.d(DEBUG_TAG, "Radius = " + Radius);
	                RenderModel();
	                
	                break;
	    		case 1:	    			
	        		// When one finger remains after a pinch, touch 1 is set to whichever stored
	        		// finger is nearer in x to the remaining pointer, so the next rotation step
	        		// starts near it instead of jumping.
	        		if(mTwoFingersHolding)
	        		{
	        			// Determine if closer to first finger or last finger.
	        			if(Math.abs(evt.getX() - mMouseTouch1X) > Math.abs(evt.getX() - mMouseTouch2X))
	        			{
		        			mMouseTouch1X = mMouseTouch2X;
			        		mMouseTouch1Y = mMouseTouch2Y;	        			
			        		mFingersFlipped = true;
	        			}
	        			// Reset Touch 2 stuff
        				mMouseTouch2X = 0;
        				mMouseTouch2Y = 0;
	        			mTwoFingersHolding = false;
	        		}
	    			// dx and dy are the pixel movements of pointer 0 since the last event.
	    			dx += evt.getX() - mMouseTouch1X;
	    			dy += evt.getY() - mMouseTouch1Y;

 	    			// In LOOK_AT_ME, 200 px turns the orbit by 1 radian, so a 100 px drag right
 	    			// adds 0.5 rad of azimuth; LOOK_FROM uses 300 px per radian with the opposite
 	    			// sign.
 	    			switch(ViewState)
 	    			{
 	    			case LOOK_AT_ME:
	        			offSetAzimuth += (dx) / (200.f);	
	    				manualOffSetElevation += dy / (200.f); 
 	    				break;
 	    			case LOOK_FROM:
	        			offSetAzimuth -= (dx) / (300.f);	
	    				manualOffSetElevation -= dy / (300.f); 	   
	    				break;
 	    			}
 	    			
	        		// Stores the position so the next event measures movement from here, not from
	        		// the gesture start.
	        		mMouseTouch1X = evt.getX();
	        		mMouseTouch1Y = evt.getY();    	        	
	    	    	RenderModel();
	    			break;
	    		}
	    	}
	        return true;
	    } 
	   
	   /**
	    * Clamps elevation, converts the spherical camera fields into eye and target points for the
	    * current ViewState, passes them to the renderer and asks for a redraw.
	    */
	   private void RenderModel()
	   {
			double fMinElevationLookFrom = -1.5533430342749532;
			double fMaxElevationLookAt = 1.5533430342749532;
			// LOOK_FROM may go down to -1.5533430, LOOK_AT_ME stops at 0 so the eye never sinks
			// below the center's height, and both modes stop at 1.5533430 above.
			if(manualOffSetElevation < fMinElevationLookFrom  && ViewState == LOOK_FROM)
					manualOffSetElevation = -1.5533430f;
			else if(manualOffSetElevation < 0  && ViewState == LOOK_AT_ME)
				manualOffSetElevation = 0;
			else if(manualOffSetElevation >= fMaxElevationLookAt )
				manualOffSetElevation = 1.5533430f;
    	
	    	float sinTheta = (float)Math.sin(manualOffSetElevation);
	    	// Equals cos(elevation), because elevation stays within the clamps above where cosine
	    	// is not negative; the guard keeps rounding from making the square-root argument
	    	// negative.
	    	float cosTheta = (float)Math.sqrt(1 - sinTheta * sinTheta > 0 ? 1 - sinTheta * sinTheta : 0);
	    	float offsetTheta = offSetAzimuth; 
	    	
	    	float eyex, eyey, eyez;
	    	 	    	
	    	switch(ViewState)
	    	{
			// Example: elevation 0, azimuth 0 and Radius 470 put the eye 470 units along +x from
			// the center, at the center's height; raising elevation lifts the eye toward a view
			// from above.
			case LOOK_AT_ME:
		    	eyez = centerZ + Radius * sinTheta;
		    	eyex = (float)(centerX + Radius * Math.cos(offsetTheta) * cosTheta);
		    	eyey = (float)(centerY + Radius * Math.sin(offsetTheta) * cosTheta);
		    	// Logs when nCounter was 51 and then resets it, so it logs once per 52 calls.
		    	if(nCounter++ > (50))
		    	{
			    	Log.i(DEBUG_TAG, "eyez: " + Float.toString(eyez) + ", eyex: " + Float.toString(eyex) + ", eyey: " + Float.toString(eyey) + "\nOffset Azimuth: " + Float.toString(offsetTheta)+ "\n manualOffSetElevation: " + Float.toString(manualOffSetElevation) + "\n Radius: " + Float.toString(Radius));
		    		nCounter = 0;
		    	}

		    	break;
			case LOOK_FROM:
	 	    	// The target is placed Radius away from the fixed eye at x, y, z; z uses the
	 	    	// negated elevation, so raising elevation tilts the view down.
	 	    	centerZ = -(Radius * sinTheta) + z;
		    	centerX = (float)(Radius * Math.cos(offsetTheta) * cosTheta) + x;
		    	centerY = (float)(Radius * Math.sin(offsetTheta) * cosTheta) + y;	    	

		    	eyex = x;
		    	eyey = y;
		    	eyez = z;
		    	break;
			// Any other ViewState falls back to a fixed eye at (200, 200, 200) looking at the
			// origin, and it overwrites the center fields.
			default:
				eyex = 200.0f;
		    	eyey = 200.0f;
	 	    	eyez = 200.0f;
		    	centerX = 0.0f;
		    	centerY = 0.0f;
	 	    	centerZ = 0.0f;	    	
		    	break;
	    	}
	    	// requestRender is needed because the view only draws on demand.
	    	mRenderer.setPosition(eyex, eyey, eyez, centerX, centerY, centerZ);
	    	mGLSurfaceView.requestRender();	    	
	   }
	    
		/**
		 * The GL view is paused and resumed along with the fragment, and the spinner is hidden
		 * while paused; the null checks cover a spinner that onCreateView has not yet created.
		 */
		@Override
		public void onPause() {
			super.onPause();
			if(mGLSurfaceView != null)
				mGLSurfaceView.onPause();
			if(mSpinner != null)
				mSpinner.setVisibility(View.GONE);
		}

		@Override
		public void onResume() {
			super.onResume();
			if(mGLSurfaceView != null)
				mGLSurfaceView.onResume();
			if(mSpinner != null)
				mSpinner.setVisibility(View.VISIBLE);
		}

		/**
		 * The GL view outlives each fragment view, so it is detached here; otherwise the next
		 * onCreateView could not add it, because a view may have only one parent. Pending hide
		 * callbacks are dropped as well.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if(hDelayMessage != null)
				hDelayMessage.removeCallbacks(rHide);
			((ViewGroup) mRoot).removeView(mGLSurfaceView);
		}

		/**
		 * Must be set before any tap on the view or the help mark, because both call
		 * mViewerListener directly.
		 */
		public void SetListener(IMainViewerListener viewListen) {
			mViewerListener = viewListen;		
		}

		/**
		 * Handles the help mark only: it maps the selected place label to its page URL resource
		 * and asks the listener to switch to the web view in Tour mode. A label with no match
		 * changes nothing.
		 */
		@Override
		public void onClick(View v) {
			mHelpMark.setVisibility(View.GONE);
			mHelpMarkVisible = false;
			mRoot.invalidate();
			
			String currentTag = (String) mSpinner.getSelectedItem();
			if(currentTag.equals(getActivity().getString(R.string.temple)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_temple), ViewerMode.Tour);
			else if(currentTag.equals(getActivity().getString(R.string.alter)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_alter), ViewerMode.Tour);
			else if(currentTag.equals(getActivity().getString(R.string.nicanor_s_gate)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_nikanor), ViewerMode.Tour);
			else if(currentTag.equals(getActivity().getString(R.string.beit_hamoked)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_moked), ViewerMode.Tour);
			else if(currentTag.equals(getActivity().getString(R.string.western_wall)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_westren), ViewerMode.Tour);
			else if(currentTag.equals(getActivity().getString(R.string.the_basilica)))
				mViewerListener.SwitchToWebView(getActivity().getString(R.string.url_basilica), ViewerMode.Tour);
		}
		
	    /**
	     * Shows the help text unless the don't-show preference is set, and schedules it to hide
	     * after 10 s; the work is posted to the UI thread so callers need not be on it.
	     */
	    private void ShowInstructions()
	    {	    	
	    	if(!AppPreferences.getInstance().getBoolean(AppParams.SHAREDP_INTRO_TOUR))
	    	{
		    	getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMessageText.setText(getActivity().getResources().getString(R.string.tour_help_content));
		    		mMessageLayout.bringToFront();
		    		mMessageLayout.setVisibility(View.VISIBLE);
		    		InitiateHideMessage(10000);
				}
		    	});
	    	}
	    }
}
