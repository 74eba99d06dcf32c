/*
 * Starts the app under Robolectric, its Android host here, and prints what it shows. It does the
 * host's part and no more: it binds the Play stand-in as a device would, and drives the manifest's
 * launcher activity through create, start and resume. The README gives the command that runs it.
 */
package jp.belsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Map;

import jp.belsalin.host.PlayBillingStandIn;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		// Bound before the activity is built, because the app binds to billing while starting.
		new PlayBillingStandIn(application).bind(application);
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// The launcher comes from the manifest, so this follows any change to it.
		Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// The launcher activity must be a DroidGap, or this cast throws.
		DroidGap activity = (DroidGap) Robolectric.buildActivity(activityClass, launcher).create().start().resume().get();

		System.out.println("activity:   " + activity.getClass().getName());
		System.out.println("url loaded: " + shadowOf(activity.appView).getLastLoadedUrl());
		System.out.println("user agent: " + activity.appView.getSettings().getUserAgentString());
		// Read before idling, since idling lets the splash timer dismiss it.
		Dialog splash = ShadowDialog.getLatestDialog();
		boolean splashShown = splash != null && splash.isShowing();
		// Advances the paused main looper by 20 s of virtual time, not real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		System.out.println("splash:     shown after start = " + splashShown + ", gone after 20 s = " + (splash != null && !splash.isShowing()));
		for (Map.Entry<String, String> plugin : activity.appView.pluginManager.getPluginClassNames().entrySet()) {
			System.out.println("plugin:     " + plugin.getKey() + " = " + plugin.getValue());
		}
	}
}
