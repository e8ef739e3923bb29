package beit.mikdash.hordus.enums;

/**
 * The Enum ARState.
 */
public enum ARState {
	
	/** The idle. */
	IDLE, /** The calibrate. */
 CALIBRATE, /** The track. */
 TRACK, /** The do nothing. */
 DO_NOTHING 
}
