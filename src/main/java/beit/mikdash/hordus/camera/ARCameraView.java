package beit.mikdash.hordus.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import beit.mikdash.hordus.AppParams;
import beit.mikdash.hordus.enums.ARState;
import beit.mikdash.hordus.interfaces.ICameraListener;

import java.util.List;

/**
 * Class: ARCameraView
 * 
 * Provides a SurfaceView for the live camera preview and collects the camera frames.
 */
public class ARCameraView extends SurfaceView implements SurfaceHolder.Callback {

	protected final static String DEBUG_TAG = "ARCameraView";

	// Frames per second we want the cam preview to be
	private final static int FRAMES_PER_SEC = 30;

	// Often this will be supported, but the driver will dynamically change it.
	private int mDesiredWidth = 640;
	// Often this will be supported, but the driver will dynamically change it.
	private int mDesiredHeight = 480;
	private int camW;
	private int camH;
	private int frameSizeW;
	private int frameSizeH;

	private SurfaceHolder mHolder;
	private Camera cam;

	protected boolean mTakeScreenShot;
	private double hva, vva;

	private ARState mState = ARState.IDLE;

	private ICameraListener mListener;

	private byte[] mPreviewBuffer = null;
	private byte[] mPreviewBuffer2 = null;
	private byte[] mPreviewBuffer3 = null;
	private byte[] mPreviewBuffer4 = null;

	// Whether camera frames are passed on to the native processing.
	// It defaults to "off" until ResumePreviewCallback is called.
	private boolean mPreviewCallbackEnabled;

	/**
	 * The camera is opened here. If that fails, surfaceCreated tries again.
	 */
	public ARCameraView(Context context, ICameraListener Listener) {
		super(context);

		mListener = Listener;

		initCamera();
	}

	/** This function does the heavy lifting of initializing the camera
	 */
	private void initCamera() {

		Log.d(DEBUG_TAG, "initCamera()");
		// Null when the camera is in use or absent. The else branch then fills in placeholder
		// values.
		cam = getCameraInstance();		
		if (cam != null) {

			Camera.Parameters param = cam.getParameters();
			// Set width,height and framerate

			List<Camera.Size> sizes = param.getSupportedPreviewSizes();
			// default to the first supported size
			Camera.Size defaultSize = sizes.get(0);
			mDesiredWidth = defaultSize.width;
			mDesiredHeight = defaultSize.height;

			// loop on the sizes, and set the one we want
			for (Camera.Size s : sizes) {
				if (s.height != 480) {
					continue;
				}

				mDesiredHeight = s.height;
				mDesiredWidth = s.width;

				if (s.width == 640 ) {
					break;
				}
			}

			camW = mDesiredWidth; // 640
			camH = mDesiredHeight; // 480

			if (camW != 640 || camH != 480) {
				Log.e("Camera resolution", "Camera does not support 640x400 resolution");
			}

			if (AppParams.IsInDebugMode)
			{
				Toast toast = Toast.makeText(getContext(), String.format("Camera resolution = %d x %d", camW, camH), Toast.LENGTH_SHORT);
				toast.show();
			}

			// Set the framerate
			int[] closestRange = findClosestFpsRange(FRAMES_PER_SEC, param);
			param.setPreviewFpsRange(closestRange[0], closestRange[1]);
			param.setPreviewSize(camW, camH);

			// Set the color space to YUV (Y-420-SP-NV21, aka YCrCb) 
			// This is the native format for most consumer cameras
			param.setPreviewFormat(ImageFormat.NV21);

			// Configure the camera
			try {
				// Some drivers reject the fps range or the format. The fallback then sets only the
				// preview size.
				cam.setParameters(param);
			} catch (RuntimeException re) {
				re.printStackTrace();
				Log.e("ARView", "Unable to set Camera Parameters");

				// Unable to set these parameters, so reset them and just set the
				// camera 'something remotely close'
				Log.i("ARView", "Falling back to setting just the camera preview");
				Camera.Parameters param1 = cam.getParameters();
				param1.setPreviewSize(mDesiredWidth, mDesiredHeight);
				try {
					cam.setParameters(param1);
				} catch (RuntimeException re2) {
					re2.printStackTrace();
					Log.e("ARView", "Problem with camera configuration, unable to set Camera Parameters. Camera not available.");
				}
			}

			// Horizontal and vertical viewing angles of the camera
			hva = AppParams.HVA;
			vva = AppParams.VVA;

			// Now get the actual frame size, hopefully now the final selected size
			Camera.Size size = cam.getParameters().getPreviewSize();
			frameSizeW = size.width;	
			frameSizeH = size.height;

		}
		else {
			// Default some stuff in case the camera can't be found.
			hva = -1;
			vva = -1;

			camW = 1;
			camH = 1;
			frameSizeW = 1;
			frameSizeH = 1;
		}

		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	private Camera getCameraInstance() {

		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	//--------------------------------------------------------
	// View creation code

	public void surfaceCreated(SurfaceHolder holder) {
		// If the camera initialization failed, then try again now
		if (cam == null) {
			Log.d(DEBUG_TAG, "surfaceCreated (Camera)  + Init");
			initCamera();
			mListener.RequestNDKInit();
		}

		// The Surface has been created, acquire the camera and tell it where to draw.
		try {	
			startCameraPreviewWithPreviewCallback(getHolder());
		} catch (Exception e) {	
			Log.e(DEBUG_TAG, e.toString());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(DEBUG_TAG, "surfaceChanged (Camera)");
		if (cam == null) {
			Log.d(DEBUG_TAG, "Cam is null");
		}
		if (mHolder == null) {
			Log.d(DEBUG_TAG, "Holder is null");
		}
		if (mHolder.getSurface() == null) {
			Log.d(DEBUG_TAG, "Surface is null");
		}
	}

	/**
	 * cam must be non-null and frameSizeW/H set. For NV21 at 640x480 (12 bits per pixel),
	 * bufferSize is 640*480*12/8 = 460800, plus 4096 spare.
	 */
	public void setCallback() {			
		int pformat = cam.getParameters().getPreviewFormat();
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(pformat, info);
		int bitsPerPixel = info.bitsPerPixel;

		int bufferSize = frameSizeW*frameSizeH*bitsPerPixel/8;

		// For larger amounts of ram on the device, you can increase the size
		// of the buffer, and therefore lower the chance that the GC will fire
		// during the inner loop of the image processing
		mPreviewBuffer = null;
		mPreviewBuffer2 = null;
		mPreviewBuffer3 = null;
		mPreviewBuffer4 = null;

		mPreviewBuffer = new byte[bufferSize + 4096];
		mPreviewBuffer2 = new byte[bufferSize + 4096];
		mPreviewBuffer3 = new byte[bufferSize + 4096];
		mPreviewBuffer4 = new byte[bufferSize + 4096];

		cam.addCallbackBuffer(mPreviewBuffer);
		cam.addCallbackBuffer(mPreviewBuffer2);
		cam.addCallbackBuffer(mPreviewBuffer3);
		cam.addCallbackBuffer(mPreviewBuffer4);

		// With buffer callbacks, frames arrive only while a queued buffer is free, so every
		// delivered buffer must be handed back.
		cam.setPreviewCallbackWithBuffer(mCameraCallback);
	}

	/**
	 * The buffers are queued before startPreview so the first frames have somewhere to land.
	 */
	private void startCameraPreviewWithPreviewCallback(SurfaceHolder holder) throws Exception{
		cam.setPreviewDisplay(holder);
		setCallback();
		cam.startPreview();
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
		if (cam != null) {
			Log.d(DEBUG_TAG, "surfaceDestroyed()");
			cam.stopPreview();
			// Setting cam to null afterwards makes the next surfaceCreated reopen the camera.
			cam.setPreviewCallback(null);
			cam.release();
			cam = null;
		}
	}

	/* Stop monitoring the camera frames for updates */
	public void StopPreviewCallback() {
		mPreviewCallbackEnabled = false;
	}

	/* Start monitoring the camera frames for updated */
	public void ResumePreviewCallback() {
		mPreviewCallbackEnabled = true;
	}

	// Finds the closest usable framerate 
	private int[] findClosestFpsRange(int fps, Camera.Parameters params) {
		List<int[]> supportedFpsRanges = params.getSupportedPreviewFpsRange();
		int[] closestRange = supportedFpsRanges.get(0);
		int fpsk = fps * 1000;
		int minDiff = 1000000;
		for (int[] range : supportedFpsRanges) {
			int low = range[0];
			int high = range[1];
			if (low <= fpsk && high >= fpsk) {
				int diff = (fpsk - low) + (high - fpsk);
				if (diff < minDiff) {
					closestRange = range;
					minDiff = diff;
				}
			}
		}
		Log.i("CC", "Found closest range: " + closestRange[0] + " - " + closestRange[1]);
		return closestRange;
	} 

	public int GetCamW(){
		return camW;
	}
	public int GetCamH(){
		return camH;
	}

	public double GetHVA(){
		return hva;
	}
	public double GetVVA(){
		return vva;
	}

	public int frameSizeW(){
		return frameSizeW;
	}
	public int frameSizeH(){
		return frameSizeH;
	}

	public void doScreenShot(){
		mTakeScreenShot = true;
	}


	/** Camera preview callback
	 * 
	 * Hands each camera frame to the native processing while enabled
	 * and returns the buffer to the camera.
	 */
	private final Camera.PreviewCallback mCameraCallback = new Camera.PreviewCallback() {

		// Called for each frame previewed
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Buffers are returned in both branches. Otherwise the queue drains and frame delivery
			// stops.
			if (mPreviewCallbackEnabled){
				// Set the framerate for our calculations
				cameraFrameTick();

				if (data != null) {
					// Process the image
					int nRes = updateFrameJNI(data, frameSizeW, frameSizeH, AppParams.IsInDebugMode && AppParams.IsDebugOverlay, mState.ordinal());

					// The native result is used as an ARState ordinal, so it must be between 0 and
					// ARState.values().length - 1.
					ARState mNewState = ARState.values()[nRes];
					SetNewARState(mNewState);
				}

				if (camera != null) {
					// Return the byte buffer 
					camera.addCallbackBuffer(data);
				}

				mListener.RequestRenderGL();

			} else {
				if (camera != null) {
					// Return the byte buffer
					camera.addCallbackBuffer(data);
				}
			}
		}

		// The listener is notified only when the state actually changes.
		private void SetNewARState(ARState mNewState) {
			if (mNewState != mState) {
				mState = mNewState;
				mListener.UpdateNewARState(mState);
			}
		}
	};

	/**
	 * Sets the state passed to native on the next frame without notifying the listener.
	 */
	public void UpdateARState(ARState newstate) {
		mState = newstate;
	}

	private native void cameraFrameTick();
	private native int updateFrameJNI(byte[] pixels, int w, int h, boolean doEPIC, int state);

}
