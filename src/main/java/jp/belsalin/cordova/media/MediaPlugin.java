/*
 * Wraps Cordova's AudioHandler so that at most one background track is tracked at a time. Starting
 * a new track stops the current one, resolves the file name to a BGM path through ObbFileService,
 * and mutes the track when the device is in silent mode. The stored id and path let the pause,
 * resume and volume methods act without an id. The destroyed flag, set in onDestroy, blocks new
 * starts until onReset clears it.
 */
package jp.belsalin.cordova.media;

import jp.belsalin.cordova.obb.service.ObbFileService;
import jp.belsalin.util.RingerModeChecker;

import org.apache.cordova.AudioHandler;
import org.apache.cordova.api.LOG;

public class MediaPlugin extends AudioHandler {

	private String currentPlayerId;
	private String currentPlayingFile;
	private boolean destroyed = false;
	
	@Override
	public void startPlayingAudio(String id, String file) {
		LOG.d("MediaPlugin","startPlaying:" + id + " " + file);
		if (destroyed) {
			return;
		}
		String filePath = null;
		// A null or empty file name is ignored, so whatever is already playing keeps playing.
		if (file != null && !"".equals(file)) {
			if (currentPlayerId != null) {
				this.stopPlayingAudio(currentPlayerId);
			}
			filePath =  ObbFileService.getInstance().getBgmFilePath(file);
			try {
				super.startPlayingAudio(id, filePath);
				if (RingerModeChecker.isSupportedDevice() && RingerModeChecker.isSilentMode()) {
					super.setVolume(id, 0);
				}
			} catch (Exception ex) {
				//ignore for prevent silent init ex
			} finally {
				// These fields are set in finally, so even when the start threw, later stop, pause
				// and volume calls still target this id.
				currentPlayerId = id;
				currentPlayingFile = filePath;
			}
		}
	}
	
	@Override
	public void stopPlayingAudio(String id) {
		LOG.d("MediaPlugin","stopPlaying:" + id);
		try {
			super.stopPlayingAudio(id);
		} catch (Exception ex) {
			// ignore for prevent ex while stop action
		} finally {
			// The fields are cleared even if the stop threw, which leaves nothing tracked
			// afterwards.
			currentPlayerId = null;
			currentPlayingFile = null;
		}
	}
	
	@Override
	public void onDestroy() {
		destroyed = true;
		currentPlayerId = null;
		currentPlayingFile = null;
		super.onDestroy();
    }
	
	@Override
	public void onReset() {
		super.onReset();
		destroyed = false;
	}
	
	public boolean pausePlayingMedia() {
		boolean paused = false;
		if (currentPlayerId != null) {
			// A position of -1 skips the pause, and the method then returns false.
			float position = this.getCurrentPositionAudio(currentPlayerId);
			if (position != -1) {
				this.pausePlayingAudio(currentPlayerId);
				paused = true;
			}
		}
		return paused;
	}
	
	public void resumePlayingMedia() {
		if (currentPlayerId != null) {
			// Calls the superclass directly with the stored, already resolved path, which skips
			// stopping the current track and resolving the path again.
			super.startPlayingAudio(currentPlayerId, currentPlayingFile);
		}
	}
	
	public void setVolume(float volume) {
		if (currentPlayerId != null) {
			super.setVolume(currentPlayerId, volume);
		}
	}
}
