/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): Cordova's log helper.
 */
package org.apache.cordova.api;

import android.util.Log;

public class LOG {
	/**
	 * Always logs, unlike Cordova's LOG, which checks its log level first.
	 */
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
