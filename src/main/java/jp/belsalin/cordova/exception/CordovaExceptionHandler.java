/*
 * Turns a CordovaException into a JSON object with "code" and "description" keys for a plugin
 * error result. A failing put is swallowed, so the object may come back partly filled.
 */
package jp.belsalin.cordova.exception;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaExceptionHandler{
	
	public static JSONObject handleException(CordovaException exception){
		JSONObject exceptionJSONObject = new JSONObject();
		try {
			exceptionJSONObject.put("code", exception.getCode());
			exceptionJSONObject.put("description", exception.getLocalizedMessage());
		} catch (JSONException e) {
			// DO NOTHING
		}
		return exceptionJSONObject;
	}
}
