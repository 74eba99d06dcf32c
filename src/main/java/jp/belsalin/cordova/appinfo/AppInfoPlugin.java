package jp.belsalin.cordova.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

/**
 * AppInfo Cordova Plugin Action
 * 
 * アプリのバージョン情報を返すCordovaプラグイン.
 *
 */
public class AppInfoPlugin extends Plugin {
	/**
	 * These strings must match the action names the JavaScript side passes to execute.
	 */
	public static final String ACTION_VERSION = "version";
	public static final String ACTION_BUILD_NUMBER = "buildNumber";
	
	/**
	 * Executes the request.
	 * 
	 * This method is called from the WebCore thread. To do a non-trivial
	 * amount of work, use: cordova.getThreadPool().execute(runnable);
	 * 
	 * To run on the UI thread, use:
	 * cordova.getActivity().runOnUiThread(runnable);
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            The input data.
	 * @param callbackId
	 *            The ID used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 * @see org.apache.cordova.api.Plugin#execute(java.lang.String,
	 *      org.json.JSONArray, java.lang.String)
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		if (ACTION_VERSION.equals(action)) {
			return new PluginResult(PluginResult.Status.OK, this.getVersionName());
		}
		if (ACTION_BUILD_NUMBER.equals(action)) {
			return new PluginResult(PluginResult.Status.OK, this.getVersionCode());
		}
		// Any other action name gets a null result, not an ERROR status.
		return null;
	}

	/**
	 * Falls back to version code 1 when the package cannot be found, so the caller always gets a
	 * number.
	 */
	private int getVersionCode() {
		int versionCode = 1;
		try {
			final PackageInfo info = this.getPackageInfo();

			versionCode = info.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * Falls back to "1.0.0" when the package cannot be found.
	 */
	private String getVersionName() {
		String versionName = "1.0.0";
		try {
			final PackageInfo info = this.getPackageInfo();

			versionName = info.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return versionName;
	}

	/**
	 * Looks up the running app's own package through the application context.
	 */
	private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		final Context context = cordova.getActivity().getApplicationContext();
		final PackageManager manager = context.getPackageManager();
		final String name = context.getPackageName();
		final PackageInfo info = manager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		return info;
	}
}
