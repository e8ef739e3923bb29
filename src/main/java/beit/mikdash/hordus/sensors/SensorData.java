package beit.mikdash.hordus.sensors;

/**
 * One buffered sample: a row-major 4x4 rotation matrix, which is the identity until set, and its
 * event timestamp.
 */
public class SensorData {
	private float[] rotMatrix = {1,0,0,0,
								 0,1,0,0,
								 0,0,1,0,
							     0,0,0,1};
	
	private float[] orientation = {0,0,0};
	private long timestamp = 0; // uptime time when sensor event has sent
	
	public void SetSensorData(float[] mat, long ts){

		// Copies the array, so the caller may reuse its own matrix buffer.
		this.rotMatrix = mat.clone();
		timestamp=ts;
	}
	
	public void RotMatrix2Euler(){
		orientation[0]=(float) Math.atan2(rotMatrix[1], rotMatrix[5]);	// alpha / azimute
		orientation[1]=(float) Math.asin(-rotMatrix[9]); 				// beta / pitch (roll for vertical screen orientation)
		orientation[2]=(float) Math.atan2(-rotMatrix[8],rotMatrix[10]); // gamma / roll
	}

	public float[] GetSensorMatrix(){
		return rotMatrix;
	}

	public long GetTimeStamp() {		// time when sensor event has sent
		return timestamp;
	}
}
