/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the web view that shows the
 * pages and holds the plugins.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.api.PluginManager;

public class CordovaWebView extends WebView {
	public PluginManager pluginManager;

	/**
	 * Unlike Cordova's web view, this constructor sets nothing up.
	 */
	public CordovaWebView(Context context) {
		super(context);
	}
}
