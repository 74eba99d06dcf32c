package jp.belsalin.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;

import jp.belsalin.cordova.obb.service.ObbFileService;

/**
 * Caches system services in static fields so other classes can reach them without a Context.
 */
public class BelsalinApplication extends Application {
	/** OBBファイルのバージョン */
	public static int OBB_FILE_VERSION_CODE = 4;

	/** OBBファイルのサイズ */
	public static int OBB_FILE_SIZE = 274595881;

	/** プリファレンスマネージャ */
	private static SharedPreferences sharedPreferences;

	/** WIFIマネージャ */
	private static WifiManager wifiManager;

	/** オーディオマネージャ */
	private static AudioManager audioManager;

	/**
	 * プリファレンスマネージャを取得する。
	 * 
	 * @return プリファレンスマネージャ
	 */
	public static SharedPreferences getSharedPreferences() {
		// Returns null until onCreate runs and after onTerminate.
		return sharedPreferences;
	}

	/**
	 * WIFIマネージャを取得する。
	 * 
	 * @return WIFIマネージャ
	 */
	public static WifiManager getWifiManager() {
		return wifiManager;
	}

	/**
	 * オーディオマネージャを取得する。
	 * 
	 * @return オーディオマネージャ
	 */
	public static AudioManager getAudioManager() {
		return audioManager;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// プリファレンスマネージャ取得
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// WIFIマネージャ取得
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// オーディオマネージャ取得
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// OBBファイル関連の初期化
		initObbFileService();
		
		// Google Analytics トラッキング用コンテキストの設定
		EasyTracker.getInstance().setContext(super.getApplicationContext());
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		// The audio manager is not cleared here, so getAudioManager may still return it after
		// termination.
		sharedPreferences = null;
		wifiManager = null;
	}

	/**
	 * Configures the shared ObbFileService singleton and starts mounting the OBB file; it runs in
	 * onCreate so the service is set up before any activity starts.
	 */
	private void initObbFileService() {
		ObbFileService obbFileService = ObbFileService.getInstance();
		StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		obbFileService.setStorageManager(storageManager);
		obbFileService.setPackageName(getPackageName());
		obbFileService.setVersionCode(OBB_FILE_VERSION_CODE);
		obbFileService.mountObbFile();
	}
}
