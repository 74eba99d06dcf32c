/*
 * Hosts the game page in a Cordova web view and manages billing, sound, analytics and the back key
 * around it. onCreate sets up the window and AppDriver tracking, binds the bill service, registers
 * a ringer-mode receiver, and loads a start URL restricted to the bundled www assets. onPause
 * stores whether background music from the Media plugin and drama playback from DramaPlayerService
 * were playing, then pauses them. onResume restarts only what those flags recorded. Purchase
 * results arrive in onActivityResult and skip the silent-mode toast on the resume that follows;
 * onDestroy unbinds the service and unregisters the receiver.
 */
package jp.belsalin.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

import jp.belsalin.R;
import jp.belsalin.cordova.bill.InAppBillingable;
import jp.belsalin.cordova.bill.service.BillService;
import jp.belsalin.cordova.drama.service.DramaPlayerService;
import jp.belsalin.cordova.drama.service.exception.DramaPlayerException;
import jp.belsalin.cordova.media.MediaPlugin;
import jp.belsalin.cordova.movie.MoviePlugin;
import jp.belsalin.util.RingerModeChecker;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;

public class WebViewActivity extends DroidGap implements InAppBillingable, ActivityRequestCode {

	/** Handler */
	public Handler handler = new Handler();

	/** 課金サービス */
	private BillService billService;
	
	/** APPDriver管理用のID　*/
	private static final int APPDRIVER_SITE_ID = 6473;
	
	/** APPDriverサイトキー */
	private static final String APPDRIVER_SITE_KEY = "YOUR_APPDRIVER_SITE_KEY";

	/** LoadUrlがコールされた時間 */
	private long splashScreenShowTime;

	/**
	 * 描画のたびに再描画を要求するWebView
	 */
	private class BelsalinWebView extends CordovaWebView {
		public static final String TAG = "MiekoiWebView";

		public BelsalinWebView(Context context) {
			super(context);
		}

		/**
		 * Calling invalidate after each draw schedules another draw, so the view repaints
		 * continuously instead of only when content changes.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			invalidate();
		}
	}

	/** 一時停止時のBGM再生フラグ */
	private boolean bgmPlayerPauseFlag = false;

	/** 一時停止時のドラマ再生フラグ */
	private boolean dramaPlayerPauseFlag = false;

	/** サイレントモードトースト表示フラグ */
	private boolean showSilentModeToastFlag = true;

	/** 着信音変更レシーバ */
	private BroadcastReceiver ringerModeChangeReceiver;

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.apache.cordova.DroidGap#init()
	 */
	@Override
	public void init() {
		// Replaces Cordova's default view with the redrawing subclass, wired to the standard
		// Cordova client objects.
		BelsalinWebView webView = new BelsalinWebView(this);
		init(webView, new CordovaWebViewClient(this, webView), new CordovaChromeClient(this, webView));
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.apache.cordova.DroidGap#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// テーマ変更
		setTheme(R.style.BelsalinTheme);
		// The theme is set before super.onCreate so it applies to the window that the superclass
		// builds.
		super.onCreate(savedInstanceState);
		
		//AppDriver初期化
		AppDriverTracker.setRefresh(0, "jp.belsalin://jp.belsalin");
		AppDriverTracker.requestAppDriver(super.getApplicationContext(), APPDRIVER_SITE_ID, APPDRIVER_SITE_KEY);

		// 起動画面設定
		super.setIntegerProperty("splashscreen", R.drawable.splash);

		// スクリーンロック防止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 課金サービス生成
		billService = new BillService(this);
		// Binding here pairs with unbindService in onDestroy, which runs for each activity
		// instance.
		billService.bindService();

		// 着信音変更レシーバ登録
		registerRingerModeChangeReceiver();

		// 画面設定
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// URL取得(インテントで指定されていた場合はそのURLを優先)
		String url = getIntent().getStringExtra("url");
		if (url == null || !isBundledAssetUrl(url)) {
			url = "file:///android_asset/www/index.html";
		}

		// スプラッシュ画面表示時刻を記憶する
		splashScreenShowTime = System.currentTimeMillis();

		// スプラッシュ画面表示期間延長を含む画面遷移処理を登録
		super.loadUrl(url, 20000);

		// レンダリング優先度を高に設定
		appView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// プラグイン実行をON_DEMANDに設定
		appView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

		// ユーザーエージェント変更
		String userAgent = appView.getSettings().getUserAgentString();
		// Appends the marker " belsalin" to the user agent string the web view reports to pages
		// and servers.
		appView.getSettings().setUserAgentString(userAgent + " belsalin");

		// 長押し無効
		appView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the web view's own long-press
				// handling never runs.
				return true;
			}
		});

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.apache.cordova.DroidGap#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PURCHASE_REQUEST_CODE) {
			// The purchase screen's return leads to an onResume, which sees this cleared flag,
			// skips the silent-mode toast once, and sets the flag back to true.
			showSilentModeToastFlag = false;
			billService.handlePurchaseResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// A NullPointerException from the superclass teardown is swallowed so the service and
		// receiver cleanup below still runs.
		try {
			super.onDestroy();
		} catch (NullPointerException e) {

		}
		billService.unbindService();
		billService = null;
		unregitsterRingerModeChangeReceiver();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * jp.belsalin.cordova.bill.InAppBillingable#getBillService()
	 */
	@Override
	public BillService getBillService() {
		return billService;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event of Back opens the exit dialog, so the matching key-up does not
		// open a second one.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("明治東亰恋伽").setMessage("ゲームを終了しますか?").setPositiveButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			// Consuming the event keeps Cordova's default Back handling from running in addition
			// to the dialog.
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Starts Google Analytics activity tracking; it is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Locks on the activity, as onResume and the receiver register and unregister methods do,
		// so pause and resume never update the playback flags at the same time.
		synchronized (this) {
			// プラグイン取得
			MediaPlugin mediaPlugin = (MediaPlugin) appView.pluginManager.getPlugin("Media");

			if (mediaPlugin != null) {
				// BGM一時停止
				bgmPlayerPauseFlag = mediaPlugin.pausePlayingMedia();
			}

			// ドラマ再生サービス
			DramaPlayerService dramaPlayerService = DramaPlayerService.getInstance();
			if (dramaPlayerService != null) {
				try {
					// If isPlaying or pause throws DramaPlayerException, the flag keeps its
					// previous value.
					if (dramaPlayerService.isPlaying()) {
						// ドラマ再生停止
						dramaPlayerService.pause();
						dramaPlayerPauseFlag = true;
					} else {
						// Clearing the flag keeps onResume from starting drama playback that was
						// not running at pause.
						dramaPlayerPauseFlag = false;
					}
				} catch (DramaPlayerException e) {
				}
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		synchronized (this) {
			// サイレントモード中か確認
			if (showSilentModeToastFlag) {
				// サイレントモード中か確認し、メッセージを出す
				showSilentModeToastIfOnSilentMode();
			} else {
				// The toast was suppressed for this resume only; later resumes check silent mode
				// again.
				showSilentModeToastFlag = true;
			}

			// プラグイン取得
			MediaPlugin mediaPlugin = (MediaPlugin) appView.pluginManager.getPlugin("Media");

			// BGM resumes only if pausePlayingMedia reported during onPause that it paused
			// something.
			if (mediaPlugin != null && bgmPlayerPauseFlag) {
				// 一時停止していたBGMを再生
				mediaPlugin.resumePlayingMedia();
				bgmPlayerPauseFlag = false;
			}

			// ドラマ再生サービス
			DramaPlayerService dramaPlayerService = DramaPlayerService.getInstance();
			if (dramaPlayerService != null && dramaPlayerPauseFlag) {
				try {
					dramaPlayerService.play();
				} catch (DramaPlayerException e) {
				}
				// The flag is cleared even when play throws, so a failed resume is not retried on
				// the next resume.
				dramaPlayerPauseFlag = false;
			}
		}
	}

	/**
	 * スプラッシュスクリーンの表示時刻を取得する。<br>
	 * LoadUrlがコールされた時刻が取得できます。
	 * 
	 * @return スプラッシュスクリーンの表示時刻
	 */
	public long getSplashScreenShowTime() {
		return splashScreenShowTime;
	}

	/**
	 * URLがアプリ内のwwwアセット配下を指しているか判定する。
	 * 
	 * @param url URL
	 * @return wwwアセット配下の場合はtrue
	 */
	private static boolean isBundledAssetUrl(String url) {
		Uri uri = Uri.parse(url);
		// Rejects any scheme other than file, and any URL with an authority, so host-based file
		// URLs do not pass.
		if (!"file".equalsIgnoreCase(uri.getScheme()) || !TextUtils.isEmpty(uri.getAuthority())) {
			return false;
		}
		List<String> segments = uri.getPathSegments();
		if (segments == null || segments.size() < 3 || !"android_asset".equals(segments.get(0)) || !"www".equals(segments.get(1))) {
			return false;
		}
		for (String segment : segments) {
			// Any "." or ".." segment is rejected, so a path cannot climb out of the www
			// directory.
			if ("..".equals(segment) || ".".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 着信音変更レシーバを登録する。
	 */
	private synchronized void registerRingerModeChangeReceiver() {
		// The plugins and drama service are looked up on each broadcast rather than cached, so the
		// receiver uses the instances current at that moment.
		ringerModeChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// プラグイン取得
				MediaPlugin mediaPlugin = (MediaPlugin) appView.pluginManager.getPlugin("Media");

				// ドラマプラグイン
				DramaPlayerService dramaPlayerService = DramaPlayerService.getInstance();

				// ムービープラグイン取得
				MoviePlugin moviePlugin = (MoviePlugin) appView.pluginManager.getPlugin("Movie");

				// Outside silent mode, every available player is set to full volume (1.0); in
				// silent mode each is set to 0.0. Unsupported devices get no change in either
				// mode.
				if (!RingerModeChecker.isSilentMode()) {
					if (RingerModeChecker.isSupportedDevice()) {
						if (mediaPlugin != null) {
							// BGM音量回復
							mediaPlugin.setVolume(1.0f);
						}

						if (dramaPlayerService != null) {
							// ドラマ音量回復
							dramaPlayerService.setVolume(1.0f);
						}

						if (moviePlugin != null) {
							// 動画のボリューム変更
							moviePlugin.setVolume(1.0f);
						}
					}
				} else {
					if (RingerModeChecker.isSupportedDevice()) {
						if (mediaPlugin != null) {
							// BGM音量抑制
							mediaPlugin.setVolume(0.0f);
						}

						if (dramaPlayerService != null) {
							// ドラマ音量抑制
							dramaPlayerService.setVolume(0.0f);
						}

						if (moviePlugin != null) {
							// 動画のボリューム変更
							moviePlugin.setVolume(0.0f);
						}
					}
				}
			}
		};
		// Receives the system broadcast sent whenever the ringer mode changes.
		IntentFilter intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(ringerModeChangeReceiver, intentFilter);
	}

	/**
	 * 着信音変更レシーバを登録解除する。
	 */
	private synchronized void unregitsterRingerModeChangeReceiver() {
		// The null check covers the case where onCreate did not reach the point of registering the
		// receiver before onDestroy runs.
		if (ringerModeChangeReceiver != null) {
			super.unregisterReceiver(ringerModeChangeReceiver);
		}
	}

	/**
	 * サイレントモードの場合はトーストを表示する。
	 */
	private void showSilentModeToastIfOnSilentMode() {

		// The toast shows only on supported devices that are in silent mode, which matches the
		// conditions under which the receiver mutes playback.
		if (RingerModeChecker.isSupportedDevice() && RingerModeChecker.isSilentMode()) {
			Toast.makeText(getApplicationContext(), "マナーモードに設定されているため、ゲーム内音声は再生されません。音声を再生したい場合はマナーモードを解除してください。", Toast.LENGTH_LONG).show();
		}
	}
}
