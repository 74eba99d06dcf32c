/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the page loading client of
 * the Cordova web view.
 */
package org.apache.cordova;

import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {
	/**
	 * Both arguments are ignored, unlike Cordova's client, which keeps them.
	 */
	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
