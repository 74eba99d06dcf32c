/*
 * Handles the Cordova "sendEvent" action by reading category, action and label from the first
 * three arguments and passing them to the Google Analytics tracker. An unknown action, too few
 * arguments or a JSON read error gives an ERROR result built by CordovaExceptionHandler.
 */
package jp.belsalin.cordova.analytics;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import jp.belsalin.cordova.exception.CordovaException;
import jp.belsalin.cordova.exception.CordovaExceptionHandler;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Analytics Cordova Plugin Action
 *
 */
public class AnalyticsPlugin extends Plugin {
	/**
	 * イベント送信アクション名.
	 */
	private static final String ACTION_SEND_EVENT = "sendEvent";

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		CordovaException exception = null;
		String returnValue = "success";
		try {
			if (ACTION_SEND_EVENT.equals(action)) {
				// Fewer than three arguments returns at once, before any getString call; arguments
				// after the third are ignored.
				if (args.length() < 3) {
					// category, action, label の3つが必要
					exception = CordovaException.getPluginParamInvalidException(null);
					return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
				}
				String category = args.getString(0);
				String userAction = args.getString(1);
				String label = args.getString(2);
				Tracker tracker = EasyTracker.getTracker();
				// The last argument is null, so the event carries no numeric value.
				tracker.sendEvent(category, userAction, label, null);
				returnValue = "1";
			} else {
				exception = CordovaException.getPluginUnknowActionException();
			}
		} catch (JSONException ex) {
			exception = CordovaException.getPluginParamInvalidException(ex);
		}

		// exception stays null only when the event was sent, so an OK result here always carries
		// "1".
		if (exception != null) {
			return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
		} else {
			return new PluginResult(PluginResult.Status.OK, returnValue);
		}
	}
}
