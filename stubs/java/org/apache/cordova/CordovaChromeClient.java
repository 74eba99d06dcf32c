/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the chrome client of the
 * Cordova web view.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

/**
 * Both arguments are ignored, unlike Cordova's client, which keeps them.
 */
public class CordovaChromeClient extends WebChromeClient {
	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
