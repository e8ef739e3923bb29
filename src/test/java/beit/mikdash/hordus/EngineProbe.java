package beit.mikdash.hordus;

/** Reads what the native engine stand-in holds */
public class EngineProbe {

	/** The models in the Tour scene, or in the AR scene */
	public static native int ModelCount(boolean tour);
}
