/*
 * An id-and-name pair with no setters, whose toString returns the name.
 */
package beit.mikdash.hordus.model;

public class Category {
	private String mName;
	private int mID;
	
	public Category( int id, String name) {
		mID = id;
		mName = name;
	}
	
	public String toString() {
		return mName;
	}
	
	public int GetID() {
		return mID;
	}
	
}
