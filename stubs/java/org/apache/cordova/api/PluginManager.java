/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): reads the plugin table of
 * res/xml/config.xml, creates each plugin once, and runs the pages' exec calls on it.
 */
package org.apache.cordova.api;

import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the plugin tags of res/xml/config.xml at construction into a name-to-class table;
 * getPlugin creates each plugin on first request and caches it, exec runs it on the JSON-parsed
 * arguments, and onReset and onDestroy reach only plugins already created.
 */
public class PluginManager {
	private final CordovaWebView app;
	private final CordovaInterface ctx;
	private final Map<String, String> classNames = new LinkedHashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();

	public PluginManager(CordovaWebView app, CordovaInterface ctx) {
		this.app = app;
		this.ctx = ctx;
		loadPlugins();
	}

	private void loadPlugins() {
		int id = ctx.getActivity().getResources().getIdentifier("config", "xml", ctx.getActivity().getPackageName());
		XmlResourceParser xml = ctx.getActivity().getResources().getXml(id);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					classNames.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("config.xml cannot be read", e);
		} finally {
			xml.close();
		}
	}

	public Map<String, String> getPluginClassNames() {
		return classNames;
	}

	public synchronized Plugin getPlugin(String service) {
		Plugin plugin = plugins.get(service);
		String className = classNames.get(service);
		if (plugin == null && className != null) {
			try {
				plugin = (Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				LOG.d("PluginManager", "cannot create " + className + ": " + e);
				return null;
			}
			plugin.cordova = ctx;
			plugin.webView = app;
			plugins.put(service, plugin);
		}
		return plugin;
	}

	public PluginResult exec(String service, String action, String callbackId, String rawArgs) {
		Plugin plugin = getPlugin(service);
		if (plugin == null) {
			return new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
		}
		try {
			return plugin.execute(action, new JSONArray(rawArgs), callbackId);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}

	public synchronized void onReset() {
		for (Plugin plugin : plugins.values()) {
			plugin.onReset();
		}
	}

	public synchronized void onDestroy() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}
}
