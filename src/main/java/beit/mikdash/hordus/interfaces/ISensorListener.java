/*
 * Receives each new model-view matrix, and supplies the ViewerMode that SensorFusion uses to
 * choose its smoothing.
 */
package beit.mikdash.hordus.interfaces;

import beit.mikdash.hordus.enums.ViewerMode;

public interface ISensorListener {
	public void haveNewPosition( float[] mNewModelViewMatrix );
	public ViewerMode GetViewMode();
}
