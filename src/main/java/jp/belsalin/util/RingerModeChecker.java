/*
 * Reads the ringer mode through the application's AudioManager. Both checks treat a missing
 * manager as an unsupported device, so isSilentMode returns false instead of failing.
 */
package jp.belsalin.util;

import android.media.AudioManager;

import jp.belsalin.activity.BelsalinApplication;

/**
 * 着信音モード(マナーモード)を判定する。
 */
public class RingerModeChecker {

	/**
	 * 着信音モードが通常以外(サイレント、バイブ)か判定する。
	 * 
	 * @return 通常以外の場合はtrue
	 */
	public static boolean isSilentMode() {
		AudioManager audioManager = BelsalinApplication.getAudioManager();
		// Both silent and vibrate return true here, because anything other than normal counts.
		return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * 着信音モードを取得できる端末か判定する。
	 * 
	 * @return オーディオマネージャがある場合はtrue
	 */
	public static boolean isSupportedDevice() {
		return BelsalinApplication.getAudioManager() != null;
	}
}
