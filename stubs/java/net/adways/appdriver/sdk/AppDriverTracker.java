/*
 * Stand-in for the AppDriver ad SDK (an ad service, not rebuilt): writes each call to the log.
 */
package net.adways.appdriver.sdk;

import android.content.Context;
import android.util.Log;

public class AppDriverTracker {
	private static final String TAG = "AppDriver";

	public static void setRefresh(int refresh, String url) {
		Log.i(TAG, "setRefresh " + refresh + " " + url);
	}

	public static void requestAppDriver(Context context, int siteId, String siteKey) {
		Log.i(TAG, "requestAppDriver " + context.getPackageName() + " " + siteId);
	}

	public static void paymentComplete(String orderId, String productId, float value, int count, String currency) {
		Log.i(TAG, "paymentComplete " + orderId + " " + productId + " " + value + " x" + count + " " + currency);
	}
}
