package beit.mikdash.hordus.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import beit.mikdash.hordus.enums.ViewerMode;
import beit.mikdash.hordus.interfaces.ISensorListener;

import java.util.Vector;

/**
 * Registers for rotation-vector events, keeps the last 64 matrices in a ring buffer, and hands the
 * listener a matrix smoothed according to its view mode.
 */
public class SensorFusion implements SensorEventListener{
	
	
	private Context mContext = null;
	private SensorManager mSensorManager = null;

	/**
	 * Length 16 makes getRotationMatrixFromVector write a 4x4 matrix.
	 */
	private float [] mCurrentRotationMatrix = new float[16];
	
	private Vector<SensorData> mSensorDataBuffer;
	
	private float [] mSmoothedRotationMatrix = new float[16];
	private float [] mTmpRotMat = new float[16];
	private float [] mRefRotMat; 
	private float [] mPivotRotMat; 
	private boolean bPhoneRotated = false;
	
	/**
	 * Ring size; Delay must stay below it, otherwise smoothing is skipped.
	 */
	private int mMaxBuffSize = 64;
	/**
	 * Starts at -1 so that the first sample lands in slot 0.
	 */
	private int mCurrentIdx = -1; // current postion in mSensorDataBuffer
	
	private ISensorListener listener;

	private boolean mPhoneRotated = false;
	private boolean mRotationInitalized = false;

	public SensorFusion(Context ctx) {
		mContext = ctx;
		mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		mSensorDataBuffer = new Vector<SensorData>();
		// Pre-fills every slot with an identity matrix, because smoothing can read slots that have
		// not yet received a sample.
		for( int ii = 0 ; ii < mMaxBuffSize ; ii++ ) {
			mSensorDataBuffer.add( new SensorData() );
		}
		// InitRotation must run before events arrive; onSensorChanged checks the flag it sets.
		InitRotation();
		initListeners();
	}
	
	// Get the rotation settings for the phone
	private void InitRotation() {
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int rotation = disp.getRotation();
		// True only for Surface.ROTATION_0; this turns on the axis remap in onSensorChanged.
		mPhoneRotated = (rotation == Surface.ROTATION_0);
		mRotationInitalized = true;
	}

	public void setListener(ISensorListener l) {
		listener=l;
	}
	
	public void removeListener() {
		listener=null;
	}
	
	/**
	 * onStop and onPause both unregister; onResume registers again.
	 */
	public void onStop() {
		mSensorManager.unregisterListener(this);
	}

	public void onPause() {
		mSensorManager.unregisterListener(this);
	}

	public void onResume() {
		initListeners();
	}

	public void initListeners() {
		// 10000 is the sampling period in microseconds, about 100 Hz requested.
		mSensorManager.registerListener( this , mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 10000 ); 
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Any accuracy status below MEDIUM shows a toast.
		if(	mContext != null && accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM  ) {
			Toast.makeText(mContext, "bad sensor values", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	Find the average rotation matirx of set of rotation matricies.
	centered at (or pivoted around) another rotation matrix, which has "Delay" samples 
	before the current sample (set by smoothRotationmatirx function, at the last loaction in mSmoothedRotationMatrix).
	At each iteration, the absolute angle difference between a rotation matrix (which currently represented by the Euler
	angles: alpha, beta, gamma) and the pivot matrix is calculated and added to a counter. Add the end if the iterations to get the average
	use the R,PY,Y angles and form the smoothed rotation matrix
		Inputs:
			Delay - the difference between current and the pivoted matrix in smoothRotationMatrix;
					it is also the time in samples we leg behind the current introduced to
					reduce jitter - most of the smoothing is made here.
			FilterhalfSize - the half size of the averaging window (mainly for low-pass filtering - we can say
							 this is a bandwidth for the averaging filter)
	*/
	public void smoothRotationMatirx(int Delay , int FilterhalfSize) {		
		float R = 0, PY = 0, Y = 0;
		
		// A delay of a full buffer or more cannot be looked up, so the raw current matrix is used.
		if (Delay >= mMaxBuffSize) {
			Log.d("Delay",String.format("delay (%d) is >= than maxBufferSize (%d)", Delay, mMaxBuffSize));
			mSmoothedRotationMatrix = mCurrentRotationMatrix.clone();
		} else {
			// Ring arithmetic: with mCurrentIdx 2 and Delay 6 the pivot is slot 60.
			int CurrIndex = mCurrentIdx - Delay; // calculate here where is the index 
			if (CurrIndex < 0)
				CurrIndex += mMaxBuffSize;
			mPivotRotMat = mSensorDataBuffer.elementAt(CurrIndex).GetSensorMatrix();
	                // TODO: consider find the most representative rotation matrix, rather than pivot with the delayed one
			if (FilterhalfSize <= Delay) {
				for (int ii = -FilterhalfSize; ii <= FilterhalfSize; ii++) {
					// Window indices wrap both ways; e.g. CurrIndex 1 with ii -2 gives slot 63.
					int indx = CurrIndex+ii;
					if (indx < 0)
						indx += mMaxBuffSize;
					else if (indx >= mMaxBuffSize)
						indx -= mMaxBuffSize;
					mRefRotMat =  mSensorDataBuffer.elementAt(indx).GetSensorMatrix(); 
					// Uses each sample's rotation relative to the pivot, so the averaged angles
					// stay near zero, away from the ±pi wrap of atan2.
					multiplyAxBtranspose(mRefRotMat, mPivotRotMat, mTmpRotMat);

					// TODO: may be use values outside the range [-pi,pi]
					R += (float) Math.atan2(mTmpRotMat[1], mTmpRotMat[5]);
					PY += (float) Math.asin(-mTmpRotMat[9]);
					Y += (float) Math.atan2(mTmpRotMat[8], mTmpRotMat[10]);
				}
				// A window of 2*h+1 samples; Landmarks (h = 2) averages 5.
				float numel = 2*FilterhalfSize+1;
				R /= numel;
				PY /= numel;
				Y /= numel;
	
				// Rebuilds the mean offset into mTmpRotMat, then applies it to the pivot.
				rotationMatrixFromEuler(R, PY, Y);
				multiplyMatrix4x4(mTmpRotMat, mPivotRotMat, mSmoothedRotationMatrix);
			} else {
				Log.d("FilterSize", String.format("FilterHalfSize (%d) is > than delay (%d)", FilterhalfSize, Delay));
				mSmoothedRotationMatrix = mPivotRotMat.clone();
			}
		}
	}
	
	/**
	 * Overwrites mTmpRotMat; callers must be finished with its previous contents.
	 */
	public void rotationMatrixFromEuler(float R, float PY, float Y) {		
		// Builds the rotation matrix for the given Euler angles into mTmpRotMat
		float cosR = (float)Math.cos(R);
		float cosPY = (float)Math.cos(PY);
		float cosY = (float)Math.cos(Y);
		float sinR = (float)Math.sin(R);
		float sinPY = (float)Math.sin(PY);
		float sinY = (float)Math.sin(Y);

		mTmpRotMat[0] = cosR*cosY + sinR*sinPY*sinY; mTmpRotMat[1] = sinR*cosPY; mTmpRotMat[2] = -cosR*sinY + sinR*sinPY*cosY;  mTmpRotMat[3] = 0;
		mTmpRotMat[4] = -sinR*cosY + cosR*sinPY*sinY; mTmpRotMat[5] = cosPY*cosR; mTmpRotMat[6] = sinR*sinY + cosR*sinPY*cosY;  mTmpRotMat[7] = 0;
		mTmpRotMat[8] = cosPY*sinY; mTmpRotMat[9] = -sinPY; mTmpRotMat[10] = cosPY*cosY;                                          mTmpRotMat[11] = 0;
		mTmpRotMat[12] = 0;         mTmpRotMat[13] = 0;     mTmpRotMat[14] = 0;                                                    mTmpRotMat[15] = 1;
	}

	
	/**
	 * Row-major 4x4 product outC = A x B; outC must not alias A or B, since it is written while
	 * they are still read.
	 */
	public void multiplyMatrix4x4(float[] A, float[] B, float[] outC) {
		for (int ii = 0 ; ii < 4 ; ii++) {
			for (int idx = 0 ; idx < 4 ; idx++) {
				outC[ii+idx*4] = A[0+idx*4]*B[ii+0] + A[1+idx*4]*B[ii+4] + A[2+idx*4]*B[ii+8] + A[3+idx*4]*B[ii+12]; 
			}
		}
	}
	

	/**
	 * Row-major outC = A x B transposed; outC must not alias A or B.
	 */
	public void multiplyAxBtranspose(float[] A, float[] B, float[] outC) {
		for (int ii = 0 ; ii < 4 ; ii++) {
			for (int idx = 0 ; idx < 4 ; idx++) {
				outC[ii+idx*4] = A[0+idx*4]*B[0+ii*4] + A[1+idx*4]*B[1+ii*4] + A[2+idx*4]*B[2+ii*4] + A[3+idx*4]*B[3+ii*4]; 
			}
		}
	}

	
	
	
	public void onSensorChanged(SensorEvent event) {
		switch ( event.sensor.getType() ) {
		case Sensor.TYPE_ROTATION_VECTOR :
			// Fills the reused matrix from the rotation vector.
			SensorManager.getRotationMatrixFromVector(mCurrentRotationMatrix , event.values);
			if(!mRotationInitalized) {
				Toast.makeText(mContext, "Rotation Error - Resetting", Toast.LENGTH_SHORT).show();
				InitRotation();
			}
			if(mPhoneRotated) {
				SensorManager.remapCoordinateSystem(mCurrentRotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mCurrentRotationMatrix);
			}
			
			// save sensor data into buffer
			mCurrentIdx += 1; // update current position in circular buffer of sensor data
			if (mCurrentIdx >= mMaxBuffSize)
				mCurrentIdx = 0;
			
			// ensure that the buffer holds a full circle of entries
			if (mSensorDataBuffer.size() >= mMaxBuffSize) {
				// Stored as a copy, so the next event can overwrite mCurrentRotationMatrix.
				mSensorDataBuffer.elementAt(mCurrentIdx).SetSensorData(mCurrentRotationMatrix, event.timestamp);
				if(listener!=null) {
					// Modes other than Landmarks and Temple keep 0 and 0, which passes the current
					// matrix through unchanged.
					int Delay = 0; 
					int FilterHalfSize = 0;
					ViewerMode vMode= listener.GetViewMode();
	
					switch (vMode) {
					case Landmarks: 
						// Lags 6 samples (about 60 ms at the requested 10 ms period) and averages
						// 5 samples.
						Delay = 6; FilterHalfSize = 2;
						break;
					case Temple: 
						Delay = 0; FilterHalfSize = 0;
						break;
					}
					
					smoothRotationMatirx(Delay, FilterHalfSize);
	
					// The next event may rewrite this array in place; listeners should copy
					// anything they keep.
					listener.haveNewPosition(mSmoothedRotationMatrix);
				}
			}
			break;
		}
	}
 
	void printMatrix4x4(float [] mat) {
		for (int ii = 0 ; ii < 4 ; ii++) {
			Log.d("PrintMatrix", String.format("%7.5f\t%7.5f\t%7.5f\t%7.5f\n", mat[ii*4], mat[ii*4+1], mat[ii*4+2], mat[ii*4+3]));
		}
	}
	
}
