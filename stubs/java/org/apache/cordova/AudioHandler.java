/*
 * Stand-in for Apache Cordova 2.x (not served by any registry here): the audio plugin, one
 * android.media.MediaPlayer for each id that the page gives, playing a local file.
 */
package org.apache.cordova;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class AudioHandler extends Plugin {
	private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			String id = args.getString(0);
			// Actions other than these five, such as recording, seeking or release, get
			// INVALID_ACTION here, while Cordova's AudioHandler handles them.
			if ("startPlayingAudio".equals(action)) {
				startPlayingAudio(id, args.getString(1));
			} else if ("pausePlayingAudio".equals(action)) {
				pausePlayingAudio(id);
			} else if ("stopPlayingAudio".equals(action)) {
				stopPlayingAudio(id);
			} else if ("getCurrentPositionAudio".equals(action)) {
				return new PluginResult(PluginResult.Status.OK, getCurrentPositionAudio(id));
			} else if ("setVolume".equals(action)) {
				setVolume(id, (float) args.getDouble(1));
			} else {
				return new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return new PluginResult(PluginResult.Status.OK);
	}

	/** Starts the file under this id, or resumes the id's paused track. */
	public void startPlayingAudio(String id, String file) {
		MediaPlayer player = players.get(id);
		if (player == null) {
			player = new MediaPlayer();
			// Only a local file path is opened here; Cordova's player also streams http URLs and
			// reads files from the app's assets.
			try (FileInputStream in = new FileInputStream(file)) {
				player.setDataSource(in.getFD());
				player.prepare();
			} catch (Exception e) {
				LOG.d("AudioHandler", "cannot play " + file + ": " + e);
				player.release();
				return;
			}
			players.put(id, player);
		}
		player.start();
	}

	public void pausePlayingAudio(String id) {
		MediaPlayer player = players.get(id);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void stopPlayingAudio(String id) {
		MediaPlayer player = players.remove(id);
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	/** The position in seconds, or -1 when this id is not playing. */
	public float getCurrentPositionAudio(String id) {
		MediaPlayer player = players.get(id);
		return player != null && player.isPlaying() ? player.getCurrentPosition() / 1000.0f : -1;
	}

	public void setVolume(String id, float volume) {
		MediaPlayer player = players.get(id);
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	@Override
	public void onDestroy() {
		releasePlayers();
	}

	@Override
	public void onReset() {
		releasePlayers();
	}

	private void releasePlayers() {
		for (MediaPlayer player : players.values()) {
			player.release();
		}
		players.clear();
	}
}
