/*
 * Stand-in for Google Analytics v2's Tracker, which no registry serves.
 * It keeps only the members the app calls and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendView(String appScreen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
