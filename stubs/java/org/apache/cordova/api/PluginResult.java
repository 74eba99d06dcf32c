/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): what a plugin answers to the
 * page, a status and a message.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {
	/**
	 * Fewer statuses than Cordova's PluginResult, which also has NO_RESULT.
	 */
	public enum Status {
		OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public PluginResult(Status status, int message) {
		this(status, String.valueOf(message));
	}

	public PluginResult(Status status, float message) {
		this(status, String.valueOf(message));
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, message.toString());
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
