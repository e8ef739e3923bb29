/*
 * A process-wide holder that lazily creates one SensorFusion and forwards start, stop and listener
 * calls to it. The first getInstance call fixes the context, and later contexts are ignored.
 * StartSensorManager must run before addSensorListener, because listener calls are dropped while
 * no SensorFusion exists.
 */
package beit.mikdash.hordus.sensors;

import android.content.Context;

import beit.mikdash.hordus.interfaces.ISensorListener;

public class SensorsManager {

	private static final String DEBUG_TAG = "MainSensorsManager";
	private Context mContext;
	
	private SensorFusion sm;
	
	/**
	 * Volatile, so the double-checked locking in getInstance hands a fully built instance to other
	 * threads.
	 */
	private static volatile SensorsManager instance = null;
	
	public SensorsManager(Context ctx) {
		mContext = ctx;
	}
	
	public static SensorsManager getInstance() {
		// If this runs first, the single instance is created with a null context.
		return getInstance(null);
	}
	
	public static SensorsManager getInstance(Context ctx) {
		
		if (instance == null)
	    {
	        synchronized(SensorsManager.class)
	        {
	            if (instance == null)
	            {
	                instance = new SensorsManager(ctx);
	            }
	        }
	    }
	    return instance;
		
		
	}
	
	public void StartSensorManager() {
		if (sm == null) {
			// The first start builds SensorFusion, which registers itself for sensor events; later
			// starts re-register through onResume.
			sm = new SensorFusion(mContext);			
		} else {
			sm.onResume();
		}
	}
	
	public void StopSensorManager() {
		if (sm != null) {
			// Unregisters from sensor events but keeps the SensorFusion and its listener for a
			// later restart.
			sm.onStop();
		}
	}
	
	public void addSensorListener(ISensorListener l) {
		if (sm != null) {
			sm.setListener(l);
		}
	}
	
	public void removeSensorListener() {
		if (sm != null) {
			sm.removeListener();
		}
	}
	
	
}
