/*
 * A mutable landmark record filled in through setters. It holds an id, name, caption, location,
 * URL and a list of categories. Category membership is tested by id, and the category names can be
 * joined into one comma-separated string.
 */
package beit.mikdash.hordus.model;

import beit.mikdash.hordus.objects.LatLong;

import java.util.ArrayList;

public class Landmark {

	private int mId;
	private String mName;
	private String mCaption;
	private LatLong mLocation;
	private ArrayList<Category> mCategories;
	private String mURL;

	public Landmark() {
		mCategories = new ArrayList<Category>();
	}
	
	public void SetId(int id) {
		mId = id;
	}
	
	public void SetName(String sName) {
		mName = sName;
	}
	
	public void SetCaption(String sCaption) {
		mCaption = sCaption;
	}
	
	public void SetUrl(String sUrl) {
		mURL = sUrl;
	}

	/**
	 * Callers pass longitude first, but LatLong takes latitude first, so the two arguments are
	 * swapped here.
	 */
	public void SetLocation(double longitude, double latitude, double altitude) {
		mLocation = new LatLong( latitude, longitude, altitude );
	}
	
	public void AddCategory(Category oCategory) {
		mCategories.add(oCategory);
	}

	public LatLong GetLocation() {
		return mLocation;
	}

	public String GetName() {
		return mName;
	}

	/**
	 * Stops at the first category whose id matches; an empty category list gives false.
	 */
	public boolean inCategory(int sCurrentCategory) {
		boolean bRes = false;
		
		for( Category cat : mCategories ) {
			if( cat.GetID() == sCurrentCategory ) {
				bRes = true;
				break;
			}
		}
		
		return bRes;
	}

	public String GetUrl() {
		return mURL;
	}

	public int GetId() {
		return mId;
	}

	/**
	 * Joins names with commas and no spaces, so categories A and B give "A,B"; with no categories
	 * the result is empty.
	 */
	public String getCategories() {
		String sRes = "";
		for( Category cat : mCategories ) {
			if(sRes!= "") {
				sRes += ",";
			}
			sRes += cat.toString();
		}
		return sRes;
	}

}
