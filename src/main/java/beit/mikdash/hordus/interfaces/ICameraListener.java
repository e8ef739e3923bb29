/*
 * Callbacks to report a new ARState and to request NDK initialisation or GL rendering.
 */
package beit.mikdash.hordus.interfaces;

import beit.mikdash.hordus.enums.ARState;

public interface ICameraListener {
	public void UpdateNewARState(ARState oNewARState);
	public void RequestNDKInit();
	public void RequestRenderGL();
}
