/*
 * An observation point with a name and a location that starts at fixed coordinates. Each axis of
 * the location is then changed in place through its own setter, and the object also holds a
 * default URL.
 */
package beit.mikdash.hordus.model;

import beit.mikdash.hordus.objects.LatLong;

import java.util.ArrayList;

public class Observation {
	
	private String mName;
	private String mLocalizedName;
	private LatLong mLocation;
	private ArrayList<Landmark> mLandMarks;
	private String mDefaultUrl = "http://www.default-site.example";
	
	public Observation() {
		// The arguments are in latitude, longitude, altitude order, and each new instance stays at
		// this point until the setters change it.
		mLocation = new LatLong(31.776025, 35.23342777777778, 748);
	}
	
	public void SetName( String name ) { mName = name; }
	public void SetLongitude(double dLongitude){mLocation.setLongitude(dLongitude);};
	public void SetAltitude(double dAltitude){mLocation.setAltitude(dAltitude);};
	public void SetLatitude(double dLatitude){mLocation.setLatitude(dLatitude);};
	/**
	 * An empty string falls back to the same URL used as the field's initial value.
	 */
	public void SetDefaultUrl(String sUrl){
		if(sUrl.equals("")){
			sUrl="http://www.default-site.example";}
		mDefaultUrl=sUrl;};
		public String GetDefaultUrl(){return mDefaultUrl;};
	public LatLong GetLocation() {
		return( mLocation );
	}

}
