/*
 * Covers the Media and Movie plugins, which read their files from the mounted OBB. Background
 * music keeps at most one id playing, and a movie puts a view holding a SurfaceView over the
 * window and hides the web view. The test fires the surface callbacks itself, then runs the main
 * looper so that playback, completion or failure takes effect, after which the web view is back
 * and the plugin's mediaPlayer field is null.
 */
package jp.belsalin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Map;

import jp.belsalin.AppTestSupport;
import jp.belsalin.cordova.media.MediaPlugin;

import org.apache.cordova.api.Plugin;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

public class MediaMoviePluginTest extends AppTestSupport {

	@Test
	public void bgmPlaysOneTrackFromTheObb() throws Exception {
		mountObb("bgm/a.mp3", new byte[1], "bgm/b.mp3", new byte[1]);
		MediaPlugin media = (MediaPlugin) activity.appView.pluginManager.getPlugin("Media");
		// Only the bare file name is given; the plugin finds it under bgm in the mounted OBB.
		exec("Media", "startPlayingAudio", "1", "a.mp3");
		assertNotEquals(-1, media.getCurrentPositionAudio("1"), 0);
		// Starting id 2 stops id 1, whose position then reads -1, the value for an id that is not
		// playing.
		exec("Media", "startPlayingAudio", "2", "b.mp3");
		assertEquals(-1, media.getCurrentPositionAudio("1"), 0);
		assertNotEquals(-1, media.getCurrentPositionAudio("2"), 0);

		MediaPlayer player = this.<Map<String, MediaPlayer>> field(media, "players").get("2");
		// The plugin's one-argument setVolume applies the volume to the current track's player,
		// read here from AudioHandler's private players map.
		media.setVolume(0.5f);
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
	}

	@Test
	public void movieOverlaysTheWebViewUntilItCompletes() throws Exception {
		mountObb("movie/op.mp4", new byte[1]);
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		// The child count before playing shows whether the overlay was added and later removed.
		int views = root.getChildCount();
		assertEquals("success", call("Movie", "play", "op"));
		// The overlay is added only once the main looper runs the work that play posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.appView.getVisibility());
		assertEquals(views + 1, root.getChildCount());

		SurfaceView surface = (SurfaceView) ((ViewGroup) root.getChildAt(views)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric's fake holder does not create the surface by itself, so the test calls each
		// callback so that the plugin can start the player.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Plugin movie = activity.appView.pluginManager.getPlugin("Movie");
		MediaPlayer player = field(movie, "mediaPlayer");
		assertTrue(player.isPlaying());

		// Robolectric's default clip lasts one second, so one second of looper time runs the movie
		// to its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.appView.getVisibility());
		assertEquals(views, root.getChildCount());
		assertNull(field(movie, "mediaPlayer"));
	}

	@Test
	public void movieThatCannotBeOpenedOrPreparedGivesTheWebViewBack() throws Exception {
		mountObb("movie/op.mp4", new byte[1]);
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		int views = root.getChildCount();
		Plugin movie = activity.appView.pluginManager.getPlugin("Movie");

		// With no media info for any source, Robolectric's player cannot open the file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
		call("Movie", "play", "op");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.appView.getVisibility());
		assertEquals(views, root.getChildCount());
		assertNull(field(movie, "mediaPlayer"));

		// This time the file opens with a one-second clip and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		call("Movie", "play", "op");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field(movie, "mediaPlayer"));
		// By default the shadow ignores calls made in a wrong state; EMULATE makes them fail as on
		// a device, so the player work after surfaceCreated meets the ERROR state.
		player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.setState(ShadowMediaPlayer.State.ERROR);
		SurfaceView surface = (SurfaceView) ((ViewGroup) root.getChildAt(views)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.appView.getVisibility());
		assertEquals(views, root.getChildCount());
		assertNull(field(movie, "mediaPlayer"));
	}

	@Test
	public void movieMissingFromTheObbIsAnError() throws Exception {
		mountObb("movie/op.mp4", new byte[1]);
		// The OBB holds only op.mp4, so asking for "ed" gives the movie's missing-file code.
		assertEquals(205001, errorCode("Movie", "play", "ed"));
	}

	@Test
	public void nothingPlaysUntilTheObbArrivesAndIsMounted() throws Exception {
		// With no OBB mounted, drama and movie give their error codes and music plays nothing, yet
		// the web view stays shown and the activity keeps running.
		assertEquals(201101, errorCode("DramaPlayer", "playDrama", "ougai", "free01"));
		assertEquals(205001, errorCode("Movie", "play", "op"));
		exec("Media", "startPlayingAudio", "1", "a.mp3");
		assertEquals(-1, ((MediaPlugin) activity.appView.pluginManager.getPlugin("Media")).getCurrentPositionAudio("1"), 0);
		assertEquals(View.VISIBLE, activity.appView.getVisibility());
		assertFalse(activity.isFinishing());

		// Downloaded after the start: the next request mounts it.
		writeObb("drama/ougai/free01", encryptedDrama("voice"));
		// The first request after the file is written still fails but starts the mount; the mount
		// takes effect only when the main looper runs the posted state change.
		assertEquals(201101, errorCode("DramaPlayer", "playDrama", "ougai", "free01"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("success", call("DramaPlayer", "playDrama", "ougai", "free01"));
	}
}
