/*
 * A plain data holder for a named observation point. Latitude and longitude are kept as strings,
 * while altitude and inaccuracy are doubles. Every field has a getter and a setter.
 */
package beit.mikdash.hordus.objects;

public class ObservationOLD{

    //field
    private String observationName;
    /**
     * Kept as unparsed text; LatLong.convert can turn a degree-minute-second string into a decimal
     * value.
     */
    private String lat;
    private String lng;
    private double alt;
    private double inaccuracy;

    //ctor
    public ObservationOLD(String observationName, String lat, String lng, double alt,double inaccuracy) {
        this.observationName = observationName;
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.inaccuracy=inaccuracy;
    }

    //getters & setters

    public String getObservationName() {
        return observationName;
    }

    public void setObservationName(String observationName) {
        this.observationName = observationName;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public double getInaccuracy() {
        return inaccuracy;
    }

    public void setInaccuracy(double inaccuracy) {
        this.inaccuracy = inaccuracy;
    }

    @Override
    public String toString(){
        // Only lat and lng are separated by a space instead of a semicolon, so the output reads
        // like observationName=A; lat=1 lng=2; alt=3.0; inaccuracy=0.5.
        String toString = "observationName="+observationName+"; lat="+lat+" lng="+lng+"; alt="+alt+"; inaccuracy="+inaccuracy;
        return toString;
    }
}
