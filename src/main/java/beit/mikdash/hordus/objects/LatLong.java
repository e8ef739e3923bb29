/*
 * A Location subclass built from latitude, longitude and an optional altitude, with the provider
 * fixed to "gps". It adds bearing and distance helpers that take raw coordinates, and a parser
 * that turns degree-minute-second text into decimal degrees.
 */
package beit.mikdash.hordus.objects;

import android.location.Location;

public class LatLong extends Location {

	public LatLong(double lat, double lon) {
		this("gps");
		setLatitude(lat);
		setLongitude(lon);
		// Altitude is 0 unless the three-argument constructor sets it afterwards.
		setAltitude(0);
	}

	public LatLong(double lat, double lon, double alt) {
		this(lat,lon);
		setAltitude(alt);
	}
	
	private LatLong(String provider) {
		super(provider);
	}
	
	public float bearingTo(double lat, double lon) {
		LatLong location = new LatLong(lat, lon);
		return bearingTo(location);
	}

	/**
	 * Builds a temporary LatLong from the coordinates and delegates to Location.distanceTo.
	 */
	public float distanceTo(double lat, double lon,double alt) {
		Location location = new LatLong(lat, lon,alt);
		return distanceTo(location);
	}
	
	/*
	 * Convert Degree, min, sec to Deg
	 * Example input  12°59'11.46"  will output 12.986516667
	 * any invalid format will return 0.00
	 */
	public static double convert(String sDegMinSec) {
		// Reads three runs of number characters and skips exactly one character after each run. A
		// two-character separator, such as a space after the degree sign, leaves an empty run, so
		// parseDouble throws and 0.0 is returned.
		try{
			String temp = "";
			int index =0;
			while (index < sDegMinSec.length() && isNumber(sDegMinSec.charAt(index)))
		    {
		    	temp += sDegMinSec.charAt(index++);
		    }
		   double deg = Double.parseDouble(temp);
		    index ++;
		    temp="";
		    while (index < sDegMinSec.length() && isNumber(sDegMinSec.charAt(index)))
		    {
		    	temp += sDegMinSec.charAt(index++);
		    }
		    double min = Double.parseDouble(temp);
		    index ++;
		    temp="";
		    while (index < sDegMinSec.length() && isNumber(sDegMinSec.charAt(index)))
		    {
		    	temp += sDegMinSec.charAt(index++);
		    }
		    double sec = Double.parseDouble(temp);
		    index ++;
		   //  12°59'11.46"
		   return deg+(min/60)+(sec / 3600);	
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0.0;
	}

	private static boolean isNumber(char charAt) {
		// Accepts digits plus '-' and '.', so a sign or a decimal point stays inside a run.
		return((charAt<='9' & charAt>='0') | (charAt == '-' | charAt ==  '.'));
	}

	public String toString() {
		return "Latlong( " + getLatitude() + ", " + getLongitude() + ", " + getAltitude() + " )";
	}

}
