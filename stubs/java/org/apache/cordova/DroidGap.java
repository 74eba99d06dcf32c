/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the activity that shows the
 * pages in a Cordova web view and hands the plugins to them. loadUrl(url, time) shows the
 * "splashscreen" drawable full screen over the page and removes it when time ms have passed.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;

public class DroidGap extends Activity implements CordovaInterface {
	public CordovaWebView appView;
	protected Dialog splashDialog;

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
		int splashscreen = getIntent().getIntExtra("splashscreen", 0);
		if (splashscreen != 0 && time > 0) {
			ImageView splash = new ImageView(this);
			splash.setImageResource(splashscreen);
			splash.setScaleType(ImageView.ScaleType.FIT_XY);
			splashDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			splashDialog.setContentView(splash);
			splashDialog.show();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					splashDialog.dismiss();
				}
			}, time);
		}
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
		if (splashDialog != null) {
			splashDialog.dismiss();
		}
		if (appView != null) {
			appView.pluginManager.onDestroy();
		}
	}
}
