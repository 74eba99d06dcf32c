/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the activity that shows the
 * pages in a Cordova web view and hands the plugins to them. Cordova's splash screen is not
 * rebuilt: its property is kept, and the page shows at once.
 */
package org.apache.cordova;

import android.app.Activity;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class DroidGap extends Activity implements CordovaInterface {
	public CordovaWebView appView;

	public void init() {
		CordovaWebView webView = new CordovaWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		appView.getSettings().setJavaScriptEnabled(true);
		appView.pluginManager = new PluginManager(appView, this);
	}

	public void loadUrl(String url, int time) {
		if (appView == null) {
			init();
		}
		setContentView(appView);
		appView.loadUrl(url);
		appView.pluginManager.onReset();
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (appView != null) {
			appView.pluginManager.onDestroy();
		}
	}
}
