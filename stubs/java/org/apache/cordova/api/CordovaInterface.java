/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the activity side that
 * plugins reach through their cordova field.
 */
package org.apache.cordova.api;

import android.app.Activity;

/**
 * Only getActivity is declared; Cordova's interface declares more methods.
 */
public interface CordovaInterface {
	Activity getActivity();
}
