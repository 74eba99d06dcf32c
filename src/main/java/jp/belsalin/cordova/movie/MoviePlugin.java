/*
 * A Cordova plugin whose "play" action shows a movie full screen over the web view. execute checks
 * for a single string argument, and play checks that the resolved movie file exists. play then
 * posts UI work to the activity's handler, which hides the web view, covers the window with a
 * black overlay holding a SurfaceView and creates a MediaPlayer. Playback runs as a chain of
 * callbacks: surfaceCreated sets the display and prepares the player, onPrepared sizes the view
 * and starts it, and onCompletion removes the overlay and releases the player. The shared
 * mediaPlayer field is null when no movie is loaded and is also used by setVolume.
 */
package jp.belsalin.cordova.movie;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.belsalin.activity.WebViewActivity;
import jp.belsalin.cordova.exception.CordovaException;
import jp.belsalin.cordova.exception.CordovaExceptionHandler;
import jp.belsalin.cordova.movie.exception.MoviePlayerException;
import jp.belsalin.cordova.obb.service.ObbFileService;
import jp.belsalin.util.RingerModeChecker;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MoviePlugin extends Plugin {

	public static final String ACTION_PLAY = "play";
	
	/**
	 * Both fields are assigned on the UI thread inside the posted Runnable.
	 */
	SurfaceHolder mHolder;
	MediaPlayer mediaPlayer;
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		// Any other action falls through and returns a null result.
		if (ACTION_PLAY.equals(action)) {
			String id = null;
			CordovaException exception = null;
			try{
				Log.d("test", "data length:"+data.length());
				// Exactly one argument is required, so ["intro"] passes while [] or two values
				// fail with a plain "parameter error" string.
				if (data.length() != 1){
					return new PluginResult(PluginResult.Status.ERROR, "parameter error");
				}
				
				id = data.getString(0);
				Log.d("test", "movie id:"+id);
			}catch (JSONException e) {
				return new PluginResult(PluginResult.Status.ERROR, "parameter error");
			}
			
			try{
				play(id);
			}catch (MoviePlayerException e){
				// Keeps the movie error code so the JavaScript side gets the same number through
				// CordovaExceptionHandler.
				exception = new CordovaException(e.getCode(), e.getMessage(),e);
			}
			
			// return result
			if (exception != null) {
				result = new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
			} else {
				// OK only means the file existed and the UI work was queued, because failures
				// inside the Runnable never reach this result.
				result = new PluginResult(PluginResult.Status.OK, "success");
			}
		}
		return result;
	}
	
	private void play(String id) throws MoviePlayerException{
		// The cast requires the hosting activity to be a WebViewActivity, since its handler runs
		// the view work.
		final WebViewActivity activity = (WebViewActivity)this.cordova.getActivity(); 
		final Context appContext = activity.getApplicationContext();
		final ViewGroup root = (ViewGroup)activity.getWindow().getDecorView();
		final View webView = this.webView;
		final String moviePath = ObbFileService.getInstance().getMovieFilePath(id);
		// exception detect
		File movieFile = new File(moviePath);
		// A missing file is the only failure that play reports back to execute.
		if(!movieFile.exists()){
			throw MoviePlayerException.getFileNoExitErrorException();
		}
		
		// View and player setup must run on the UI thread, so the work is posted instead of being
		// done here.
		activity.handler.post(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// webview invisible
				webView.setVisibility(View.GONE);
				
				// set black wrapper view
				final LinearLayout videoWrapperView = new LinearLayout(appContext);
				videoWrapperView.setBackgroundColor(android.graphics.Color.BLACK);
				videoWrapperView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch, so taps never reach views under the
						// overlay.
						return true;
					}
				});
				LinearLayout.LayoutParams wrapperViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				wrapperViewLayoutParams.gravity = Gravity.CENTER;
				videoWrapperView.setLayoutParams(wrapperViewLayoutParams);
				
				// set video view inside wrapper view
				final SurfaceView surfaceView = new SurfaceView(activity);
				videoWrapperView.addView(surfaceView);
				// Adding the overlay to the decor view makes it cover the whole window.
				root.addView(videoWrapperView);
				
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setScreenOnWhilePlaying(true);
				if (RingerModeChecker.isSupportedDevice() && RingerModeChecker.isSilentMode()) {
					mediaPlayer.setVolume(0, 0);
				}
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(moviePath);
					mediaPlayer.setDataSource(fis.getFD());
				} catch (Exception ex){
					// give up playing when the data source cannot be set, and bring the web view back
					webView.setVisibility(View.VISIBLE);
					// The overlay is removed and the web view restored, so a file that cannot be
					// opened leaves the screen as it was before.
					root.removeView(videoWrapperView);
					mediaPlayer.release();
					mediaPlayer = null;
					return;
				}
				finally {
					if (fis != null) {
						try {
							// The stream is closed in finally whether or not setDataSource
							// succeeded.
							fis.close();
						} catch (IOException ignore) {
							return;
						}
					}
				}
				
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						// The video size is fixed at 960x480 rather than read from the player.
						double videoWidth = 960d;
						double videoHeight =480d;
						// scale the 960x480 video to fit the display
						WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
				        @SuppressWarnings("deprecation")
						double widthRate = display.getWidth() / videoWidth;
				        @SuppressWarnings("deprecation")
						double heightRate = display.getHeight() / videoHeight;
				        
				        double rate = 1;
				        // Taking the smaller rate keeps the whole video on screen at its aspect
				        // ratio. For example, a 1280x800 display gives widthRate 1.333 and
				        // heightRate 1.667, so the rate is 1.333 and the view becomes 1280x640.
				        if (widthRate < heightRate) {
				        	rate = widthRate;
				        }else{
				        	rate = heightRate;
				        }
				        
				        // The int cast truncates, so the size can be a pixel smaller than the
				        // exact scaled value.
				        int finalWidth = (int)(videoWidth * rate);
				        int finalHeight = (int)(videoHeight * rate);
				        // set the SurfaceView layout parameters
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(finalWidth, finalHeight);
						lp.gravity = Gravity.CENTER;
						surfaceView.setLayoutParams(lp);
						surfaceView.setVisibility(View.VISIBLE);
						mp.start();
					}
					
				});
				
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						webView.setVisibility(View.VISIBLE);
						videoWrapperView.setVisibility(View.GONE);
						root.removeView(videoWrapperView);
						videoWrapperView.removeAllViews();
						// The null check is needed because the failure paths may already have
						// released the player and cleared the field.
						if (mediaPlayer != null) {
				        	mediaPlayer.release();
				        	mediaPlayer = null;
				        }
					}
				});
				
				mHolder = surfaceView.getHolder();
				// This surface type is deprecated but is still set for video output here.
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mHolder.setKeepScreenOn(true);
				mHolder.addCallback(new SurfaceHolder.Callback(){

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						mediaPlayer.setDisplay(mHolder);
						try {
							// prepare runs synchronously on the UI thread, and when it succeeds
							// the onPrepared listener starts playback.
							mediaPlayer.prepare();
						} catch (Exception e) {
							// a movie that cannot be prepared ends at once, as on completion
							webView.setVisibility(View.VISIBLE);
							root.removeView(videoWrapperView);
							mediaPlayer.release();
							mediaPlayer = null;
						}
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format,
							int width, int height) {
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						// jump to the end so playback completes
						mediaPlayer.seekTo(mediaPlayer.getDuration());
					}
					
				});
			}
		});
	}
	
	/**
	 * The same volume is applied to both channels, and the call does nothing when no movie is
	 * loaded.
	 */
	public void setVolume(float volume) {
		if (mediaPlayer != null){
			mediaPlayer.setVolume(volume, volume);
		}
	}
}
