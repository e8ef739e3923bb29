/*
 * Stand-in for BugSense's crash reporter, which no registry serves.
 * It keeps only the members the app calls and reports nothing anywhere.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	/**
	 * This installs no crash handler, unlike BugSense, so uncaught exceptions are not intercepted.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void closeSession(Context context) {
	}
}
