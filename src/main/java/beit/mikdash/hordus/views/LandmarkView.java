/*
 * Turns a landmark into an expandable label placed on an augmented-reality preview. At
 * construction it finds the landmark's distance, azimuth and elevation from the observer.
 * setPreviewXY turns these into a point, runs it through the device rotation, fixed internal
 * matrices, a shared azimuth correction and the perspective matrix to get screen pixels, and sets
 * in-frustum and in-circle flags. setConstantInternalMatrices and setPerspectiveMatrix must run
 * before setPreviewXY. reprojectScreenCenter2GPS changes the static azimuthOffset, which every
 * instance shares.
 */
package beit.mikdash.hordus.views;

import android.content.Context;
import android.location.Location;
import android.opengl.Matrix;
import android.util.Log;
import android.view.View;

import beit.mikdash.hordus.R;
import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.IMainViewerListener;
import beit.mikdash.hordus.model.Landmark;
import beit.mikdash.hordus.model.Observation;

public class LandmarkView extends ExpandingHover {
	protected double distance;
	protected double elevation;
	protected double azimuth;
	/**
	 * Static, so a change made through any instance, including reprojectScreenCenter2GPS, moves
	 * every landmark's projection.
	 */
	protected static double azimuthOffset=0;
	/**
	 * Screen position in pixels; it stays -1 until the landmark first falls in the frustum and
	 * keeps its last value while the landmark is outside it.
	 */
	private float viewX=-1;
	private float viewY=-1;
	private float surfaceW;
	private float surfaceH;
	private float[] pointPosition = new float[4];
	private float[] perspective = new float[16];
	private float[] modelView = new float[16];
	private float[] modelViewProjectionMatrix = new float[16];
	private float[] invModelViewProjectionMatrix = new float[16];
	private float[] mOur_T_GPS = new float[16];
	private float[] ar_S1 = new float[16];
	private float[] S1xE = new float[16];
	private float[] S1E_transpose = new float[16];
	private float[] S0xE = new float[16];
	private float[] tmp4x4 = new float[16];
	private boolean mInFrustum=false;	
	private boolean mInCircle=false;
	/**
	 * Both fixed matrices stay all zero until setConstantInternalMatrices fills them; with a zero
	 * S0xE every projected point is zero and fails the frustum test.
	 */
	private float[] ar_device_T_our= new float[]{0, 0, 0, 0,
								 0, 0, 0, 0,
								 0, 0, 0, 0,
								 0, 0, 0, 0};
	private float[] ar_S0 = new float[]{0, 0, 0, 0,
								 0, 0, 0, 0,
								 0, 0, 0, 0,
								 0, 0, 0, 0};
	private float[] xyzw = new float[4];
	private Landmark 				mLandmark;
	private static final String DEBUG_TAG = "Landmarks";
	private Context mContext;
    private IMainViewerListener       mListener;
	public LandmarkView(Context context,Landmark landmark,Observation MyObservation,IMainViewerListener listener) 
	{
		super(context);
		mContext=context;
		mLandmark = landmark;
		mListener = listener;
		
        Double mLat= mLandmark.GetLocation().getLatitude();
		Double mLon= mLandmark.GetLocation().getLongitude();
		Double mAlt= mLandmark.GetLocation().getAltitude();
		Log.d(DEBUG_TAG, "NEW: " + mLandmark.GetName() + "LON: " + Double.toString(mLon) + ",LAT: " + 
	              Double.toString(mLat) + ",ALT: " + Double.toString(mAlt));
		
		// Distance is computed first because setElevation divides by it.
		setDistance(MyObservation.GetLocation());
		setAzimuth(MyObservation.GetLocation());
		setElevation(MyObservation.GetLocation());
		SetLabelText(landmark.GetName());
		SetClickAssigment();
	}
	
	private void setDistance(Location myPos) {
		// Uses the observer's latitude, longitude and altitude; unlike the two setters below, this
		// one has no null check on myPos.
		this.distance = mLandmark.GetLocation().distanceTo(myPos.getLatitude(), myPos.getLongitude(), myPos.getAltitude());
		Log.d(DEBUG_TAG, "NEW: DISTANCE: " + Double.toString(distance));
	}

	private void setElevation(Location myPos) {
		if ((myPos != null) && (this.distance != 0))
		{
			// Elevation angle from the height difference over the distance, e.g. a landmark 100
			// higher at distance 1000 gives asin(0.1), about 0.1002 rad.
			this.elevation = Math.asin( (mLandmark.GetLocation().getAltitude() - myPos.getAltitude()) / this.distance );
			Log.d(DEBUG_TAG, "NEW: ELEVATION: " + Double.toString(this.elevation));	
		}
		else this.elevation = 0;
	}

	private void setAzimuth(Location myPos) {
		if (myPos == null)
			this.azimuth = 0;
		else
		{
			// bearingTo gives degrees east of true north, stored here in radians.
			this.azimuth = Math.toRadians(myPos.bearingTo(mLandmark.GetLocation()));
			Log.d(DEBUG_TAG, "NEW: AZIMUTH: " + Double.toString(this.azimuth));
		}
	}
	
	public double getDistance() {
		return this.distance;
	}
	public boolean getInFrustum() {
		return this.mInFrustum;
	}
	public boolean getInCircle() {
		return this.mInCircle;
	}

	public double getAzimuth() {
		return this.azimuth;
	}
	public float getViewX() {
		return this.viewX;
	}
	
	public float getViewY() {
		return this.viewY;
	}
	
	/**
	 * Needs setPerspectiveMatrix and setConstantInternalMatrices to have run first;
	 * mRotationMatrix is a 4x4 device rotation that is transposed before use.
	 */
	public void setPreviewXY(float[] mRotationMatrix,float circleRadius)
	{
		float alpha=(float)azimuthOffset;
		
		// uses the shared azimuthOffset here instead of setting it
		mOur_T_GPS[0] = (float) Math.sin(alpha); mOur_T_GPS[1] = 0;  mOur_T_GPS[2] = -(float) Math.cos(alpha); mOur_T_GPS[3] = 0;
		// Rotates the GPS frame by the shared azimuthOffset and swaps axes so the frame's z axis
		// (up) becomes the second axis.
		mOur_T_GPS[4] =-(float) Math.cos(alpha); mOur_T_GPS[5] = 0;  mOur_T_GPS[6] = -(float) Math.sin(alpha); 	mOur_T_GPS[7] = 0;
		mOur_T_GPS[8] = 0; 						  mOur_T_GPS[9] = 1;  mOur_T_GPS[10] = 0; mOur_T_GPS[11] = 0;
		mOur_T_GPS[12] = 0; 					  mOur_T_GPS[13] = 0; mOur_T_GPS[14] = 0; mOur_T_GPS[15] = 1;
		Matrix.transposeM(ar_S1, 0, mRotationMatrix, 0); 

		Matrix.multiplyMM(S1xE, 0, ar_S1, 0, ar_device_T_our, 0);		
		Matrix.transposeM(S1E_transpose,0,S1xE,0);
		// Builds the model-view as (R^T x E)^T x (S0 x E) x T_gps, mapping GPS-frame points into
		// the camera frame.
		Matrix.multiplyMM(tmp4x4, 0, S1E_transpose, 0, S0xE, 0);
		Matrix.multiplyMM(modelView, 0, tmp4x4, 0, mOur_T_GPS , 0);
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, perspective, 0, modelView, 0);
		getGPScoordinates();
		// The landmark point from getGPScoordinates, multiplied by the full model-view-projection
		// matrix, gives clip coordinates.
		Matrix.multiplyMV(pointPosition, 0, modelViewProjectionMatrix, 0, xyzw, 0); // 4x4 mat * 4x1 vec
		this.mInFrustum=false;
		this.mInCircle=false;
		// |w| > |z| holds only for points between the near plane (1) and the far plane (15000) in
		// front of the camera, so points behind the viewer or farther than 15000 are never flagged
		// in the frustum.
		if ((Math.abs(pointPosition[3]) > Math.abs(pointPosition[2])) )
		{
			pointPosition[0] /= (pointPosition[3]);
			pointPosition[1] /= (pointPosition[3]);
			pointPosition[2] /= (pointPosition[3]);
			if ((Math.abs(pointPosition[0]) <= 1) && (Math.abs(pointPosition[1]) <= 1)) 
			{
				// Maps normalized coordinates to pixels with y flipped, e.g. on a 1080-wide
				// surface x = 0 gives 540.
				this.viewX = surfaceW*(pointPosition[0]+1)/2;
				this.viewY = surfaceH*(1-pointPosition[1])/2;
				this.mInFrustum=true;
				
				// Scaling y by (H/W)^2 makes the test region an ellipse in normalized coordinates
				// that appears as a circle in pixels; a radius of 0.2 gives a threshold of 0.5.
				float aspectRatioSquare=surfaceH*surfaceH / (surfaceW*surfaceW);
				// get the location at the ellipse
				double dist=Math.sqrt(pointPosition[0]*pointPosition[0]+pointPosition[1]*pointPosition[1]*aspectRatioSquare);
				
				if(dist<=circleRadius*2.5)
					this.mInCircle=true;
				else
					this.mInCircle=false;
			}
			else
			{
				this.mInFrustum=false;
			}
		
		}
		
	}
	
	public void getGPScoordinates()
	{
	    // Spherical to Cartesian in the GPS frame, with y negated; e.g. distance 1000, elevation 0
	    // and azimuth pi/2 give about (0, -1000, 0).
	    xyzw[0] = (float) (this.distance * Math.cos(this.elevation) * Math.cos(this.azimuth));
	    xyzw[1] = (float) (-this.distance * Math.cos(this.elevation) * Math.sin(this.azimuth));
	    xyzw[2] = (float) (this.distance * Math.sin(this.elevation));
	    xyzw[3] = 1;
	}
	
	public void setPerspectiveMatrix(double vva,float W, float H) {
		Log.d(DEBUG_TAG, "NEW: PerspectiveMatrix: VVA " + Double.toString(vva) + ",W: " + 
	             Float.toString(W) + ",H: " + Float.toString(H));
		this.surfaceW=W;
		this.surfaceH=H;
		// Vertical field of view vva is in degrees, with aspect W/H and near and far planes at 1
		// and 15000.
		android.opengl.Matrix.perspectiveM(perspective, 0, (float)vva, W/H, 1f, 15000f);
	}

	public void setConstantInternalMatrices(float rollCorrection) {
		// Rotation about the third axis by rollCorrection combined with a swap of the first two
		// axes; only the entries set here and the identity entries 10 and 15 are non-zero.
		ar_device_T_our[0] = -(float) Math.sin(rollCorrection); ar_device_T_our[1] = -(float) Math.cos(rollCorrection); ar_device_T_our[4] = (float) Math.cos(rollCorrection);  ar_device_T_our[5] = -(float) Math.sin(rollCorrection);	    ar_device_T_our[10] = 1;  ar_device_T_our[15] = 1;
		// A fixed signed permutation of the axes, multiplied once with E and cached in S0xE for
		// every later setPreviewXY call.
		ar_S0[2] = 1; ar_S0[4] = -1; ar_S0[9] = -1; ar_S0[15] = 1;
	    Matrix.multiplyMM(S0xE, 0, ar_S0, 0, ar_device_T_our, 0);
	}

    //return true if could reproject the screen center into the GPS coordinates using the Inv matrix
	//		 false if could not invert the matrix
	public boolean reprojectScreenCenter2GPS()
	{
	    boolean result;

	    // Inverts the matrix from the latest setPreviewXY call, so the result follows the last
	    // preview update.
	    if (!android.opengl.Matrix.invertM(invModelViewProjectionMatrix, 0, modelViewProjectionMatrix, 0))
	    {
	    	Log.d("Inv", "Could not invert modelViewProjectionMatrix (how could that be!!!)");
	    	result = false;
	    }
	    else
	    {
			// Find the screen center point in OpenGL Coordinates
			float[] GLscreenCenter = {0, 0, 0, 1};
			float[] resultVec = new float[4];
	    	// The NDC origin mapped back through the inverse gives the GPS-frame direction that
	    	// appears at the screen center.
	    	Matrix.multiplyMV(resultVec, 0, this.invModelViewProjectionMatrix, 0, GLscreenCenter, 0);
	    	
	    	resultVec[0] /= resultVec[3];
	    	resultVec[1] /= resultVec[3];
	    	double x = resultVec[0];
	    	double y = resultVec[1];
		    // Angle of the screen center in the offset-corrected frame.
		    double azimuthOffset_in_correctedGPS = Math.atan2(y,x);
	    	
	    	// Now take the offset into consideration and find out what 
		    // should be the azimuth in the non-corrected GPS coordinate frame
	    	double azimuthOffset_in_originalGPS = azimuthOffset_in_correctedGPS - azimuthOffset;
	    	// Negated because getGPScoordinates negates y, so this landmark sits at angle -azimuth
	    	// in the frame's xy plane.
	    	double azimuth_in_GPS = -azimuth;
	    	
	    	// After this update the landmark projects onto the screen center; e.g. center 0.3, old
	    	// offset 0.1 and azimuth 0.5 give original 0.2 and new offset -0.5 - 0.2 = -0.7.
	    	azimuthOffset = azimuth_in_GPS - azimuthOffset_in_originalGPS;
	    	
	    	Log.d("Azimuth", String.format("azimuthOffset_in_correctedGPS = %7.3f",Math.toDegrees(azimuthOffset_in_correctedGPS)));
	    	Log.d("Azimuth", String.format("azimuth = %7.3f",Math.toDegrees(azimuth)));

	    	result = true;
	    }
	    
	    return result;
	}

	public void setAzimuthOffset(double offset) {
		// Writes the static field, so every instance sees the new offset.
		this.azimuthOffset = offset;
	}
	public double getAzimuthOffset() {
		return this.azimuthOffset;
	}
	public boolean inCategory(int mCurrentCategory) 
	{
		return mLandmark.inCategory(mCurrentCategory);
	}
	
	private void SetClickAssigment()
	{
		// Clicks do something only while the label is expanded, and then open the landmark's URL
		// in the web view in Landmarks mode; clicks on a collapsed label are ignored.
		OnClickListener iListener=new OnClickListener() {
			
			@Override
			public void onClick(View view) 
			{
				if(ViewIsExpanded())
				{
					mListener.SwitchToWebView(mLandmark.GetUrl(),ViewerMode.Landmarks);
				}
				
			}
		};
		
		// The same listener goes on both corners and the label, so a click anywhere on the hover
		// acts the same way.
		findViewById(R.id.rightcorner).setOnClickListener(iListener);
		findViewById(R.id.txtLabel).setOnClickListener(iListener);
		findViewById(R.id.leftcorner).setOnClickListener(iListener);
	}
	public Landmark GetLandMark()
	{
		return mLandmark;
	}
}
