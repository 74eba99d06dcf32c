/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the base class of a native
 * plugin that the pages call by name.
 */
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class Plugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void onDestroy() {
	}

	public void onReset() {
	}
}
