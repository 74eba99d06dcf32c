/*
 * Drives WebViewActivity as a device would, through the setup in AppTestSupport, and checks what
 * the activity itself does. It covers the window and start page, limits on the URL extra, the quit
 * dialog on back, and pausing and resuming audio. It also covers the silent-mode toast and how
 * ringer-mode broadcasts mute and restore the three players. Tests that play media first mount an
 * expansion file holding the bgm, drama and movie entries.
 */
package jp.belsalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Map;

import jp.belsalin.activity.ActivityRequestCode;
import jp.belsalin.activity.BelsalinApplication;
import jp.belsalin.activity.WebViewActivity;
import jp.belsalin.cordova.drama.service.DramaPlayerService;
import jp.belsalin.cordova.media.MediaPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebViewActivityTest extends AppTestSupport {
	/**
	 * The page loaded when there is no url extra or the extra is rejected.
	 */
	private static final String START_PAGE = "file:///android_asset/www/index.html";

	/**
	 * One start checks several settings together: a fullscreen theme with no title and the
	 * matching window flag, the start page, a user agent ending in " belsalin", and a consumed
	 * long click. It also checks one bound service connection, the ringer receiver, and the splash
	 * dialog with its image.
	 */
	@Test
	public void startsFullScreenOnTheStartPageWithBillingAndRingerReceiver() {
		TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowNoTitle, android.R.attr.windowFullscreen });
		assertTrue(theme.getBoolean(0, false) && theme.getBoolean(1, false));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(START_PAGE, shadowOf(activity.appView).getLastLoadedUrl());
		assertTrue(activity.appView.getSettings().getUserAgentString().endsWith(" belsalin"));
		assertTrue(shadowOf(activity.appView).getOnLongClickListener().onLongClick(activity.appView));
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)));
		assertTrue(BelsalinApplication.getSharedPreferences() != null && BelsalinApplication.getWifiManager() != null);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals(R.drawable.splash, shadowOf(((ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getCreatedFromResId());
		// idleFor moves the paused main looper clock forward 20 seconds, which runs the delayed
		// dismiss of the splash. The test shows only that the splash is gone within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(splash.isShowing());
	}

	@Test
	public void takesOnlyABundledPageAsTheUrlExtra() {
		assertEquals("file:///android_asset/www/other.html", startedUrl("file:///android_asset/www/other.html"));
		assertEquals(START_PAGE, startedUrl("http://example.com/"));
		assertEquals(START_PAGE, startedUrl("file:///android_asset/www/../x.html"));
	}

	private String startedUrl(String url) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url);
		// Each URL gets its own newly set-up activity, so the shared activity from setup is left
		// alone.
		return shadowOf(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().appView).getLastLoadedUrl();
	}

	@Test
	public void backKeyAsksToQuit() {
		// A true return means the activity handled the back key itself and showed the quit dialog
		// instead of closing.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		answerQuitDialog(DialogInterface.BUTTON_NEGATIVE, "いいえ");
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answerQuitDialog(DialogInterface.BUTTON_POSITIVE, "はい");
		assertTrue(activity.isFinishing());
	}

	private void answerQuitDialog(int which, String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Running the main looper lets work posted by the click complete before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pauseHoldsBgmAndDramaUntilResume() throws Exception {
		// The one-byte bgm and movie entries are enough because ShadowMediaPlayer gets the media
		// info from the provider set in AppTestSupport. The drama must be encrypted, because the
		// app decrypts it before playing.
		mountObb("bgm/title.mp3", new byte[1], "drama/ougai/free01", encryptedDrama("voice"));
		exec("Media", "startPlayingAudio", "bgm", "title.mp3");
		exec("DramaPlayer", "playDrama", "ougai", "free01");
		MediaPlugin media = (MediaPlugin) activity.appView.pluginManager.getPlugin("Media");

		controller.pause();
		// In this test, a position of -1 is how MediaPlugin reports that the bgm player is not
		// playing after the pause.
		assertEquals(-1, media.getCurrentPositionAudio("bgm"), 0);
		assertFalse(DramaPlayerService.getInstance().isPlaying());
		controller.resume();
		assertNotEquals(-1, media.getCurrentPositionAudio("bgm"), 0);
		assertTrue(DramaPlayerService.getInstance().isPlaying());
	}

	@Test
	public void silentModeToastOnResumeIsSkippedOnceAfterThePurchaseScreen() {
		// Silent mode makes the next resume show a toast whose text contains "マナーモード".
		BelsalinApplication.getAudioManager().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		controller.pause().resume();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("マナーモード"));

		ShadowToast.reset();
		controller.pause();
		// The result is RESULT_CANCELED, yet the next resume still skips the toast, so the skip
		// follows the request code and not whether the purchase went through.
		shadowOf(activity).callOnActivityResult(ActivityRequestCode.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertNull(ShadowToast.getLatestToast());
		// The skip lasts for one resume only, and the following pause and resume show the toast
		// again.
		controller.pause().resume();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("マナーモード"));
	}

	@Test
	public void ringerModeChangeMutesAndRestoresBgmDramaAndMovie() throws Exception {
		mountObb("bgm/title.mp3", new byte[1], "drama/ougai/free01", encryptedDrama("voice"), "movie/op.mp4", new byte[1]);
		exec("Media", "startPlayingAudio", "bgm", "title.mp3");
		exec("DramaPlayer", "playDrama", "ougai", "free01");
		exec("Movie", "play", "op");
		// The Movie plugin's play work is posted to the main looper, so it must run before its
		// mediaPlayer field is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The players are read through fields by reflection to get the three MediaPlayer objects.
		Map<String, MediaPlayer> bgm = field(activity.appView.pluginManager.getPlugin("Media"), "players");
		MediaPlayer[] players = { bgm.get("bgm"), field(field(DramaPlayerService.getInstance(), "dramaPlayer"), "mediaPlayer"),
				field(activity.appView.pluginManager.getPlugin("Movie"), "mediaPlayer") };

		// Vibrate runs first, then normal, so the loop checks a mute to 0 and then a restore to 1
		// on all three players.
		for (int mode : new int[] { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL }) {
			BelsalinApplication.getAudioManager().setRingerMode(mode);
			// The receiver runs on the main looper, so idle must run before the volumes are read.
			app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			for (MediaPlayer player : players) {
				assertEquals(mode == AudioManager.RINGER_MODE_NORMAL ? 1f : 0f, shadowOf(player).getLeftVolume(), 0);
			}
		}
	}
}
