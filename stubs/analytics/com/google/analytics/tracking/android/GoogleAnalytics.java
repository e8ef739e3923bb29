/*
 * Stand-in for Google Analytics v2's GoogleAnalytics, which no registry serves.
 * It keeps only the members the app calls and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics instance = new GoogleAnalytics();
	private final Tracker mDefaultTracker = new Tracker();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}
}
