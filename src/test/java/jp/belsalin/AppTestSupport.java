package jp.belsalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.belsalin.activity.WebViewActivity;
import jp.belsalin.cordova.bill.repository.PaymentRepository;
import jp.belsalin.cordova.bill.vo.Payment;
import jp.belsalin.cordova.drama.service.DramaPlayerService;
import jp.belsalin.host.PlayBillingStandIn;
import jp.belsalin.util.AESEncryptUtil;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as the device does, with the Play stand-in bound, and calls plugins as the pages do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected Application app;
	protected PlayBillingStandIn play;
	protected ActivityController<WebViewActivity> controller;
	protected WebViewActivity activity;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		play = new PlayBillingStandIn(app);
		play.bind(app);
		// Every data source reports a 1000 ms duration and no preparation delay, so players
		// prepare without real media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// App singletons outlive a test: each test starts with nothing bought and no drama loaded.
		PaymentRepository.getInstance().overWritePaymentList(new ArrayList<Payment>());
		// Stops any drama left playing from an earlier test.
		DramaPlayerService.getInstance().stop();
		// setup runs create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(WebViewActivity.class).setup();
		activity = controller.get();
	}

	/** DramaPlayerPlugin shows its progress dialog from its own thread: it ends before the next test adds windows. */
	@After
	public void endDialogThreads() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched by name and type, so renaming that thread makes tests stop waiting for it.
			if (thread instanceof HandlerThread && thread.getName().equals("dialogThread")) {
				((HandlerThread) thread).quitSafely();
				// Waiting here stops a late dialog from landing in the next test.
				thread.join();
			}
		}
	}

	protected PluginResult exec(String service, String action, Object... args) {
		// Arguments go as a JSON array string, as the pages send them. The callback id is fixed.
		return activity.appView.pluginManager.exec(service, action, "callback", new JSONArray(Arrays.asList(args)).toString());
	}

	protected String call(String service, String action, Object... args) {
		return exec(service, action, args).getMessage();
	}

	protected int errorCode(String service, String action, Object... args) throws Exception {
		PluginResult result = exec(service, action, args);
		org.junit.Assert.assertEquals(PluginResult.Status.ERROR, result.getStatus());
		// Error results carry a JSON message whose "code" is the BaseException code.
		return new JSONObject(result.getMessage()).getInt("code");
	}

	/** Writes the expansion file, a zip of path and content pairs, where the app looks for it. */
	protected void writeObb(Object... entries) throws Exception {
		// Must match ObbFileService's path for package jp.belsalin and version 4; a new version
		// code needs a new name here.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/jp.belsalin/main.4.jp.belsalin.obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			// Arguments come in path, bytes pairs; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
	}

	/** Writes the expansion file, then starts the app with it in place, which mounts it. */
	protected void mountObb(Object... entries) throws Exception {
		writeObb(entries);
		// Running onCreate again lets the app find the file and start the mount; the idle delivers
		// the mount callback.
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drama file as it is stored in the expansion file, encrypted with the drama key. */
	protected static byte[] encryptedDrama(String content) throws Exception {
		// Decoded back to raw IV plus ciphertext, the layout decryptFile reads. The key must match
		// the one the drama player uses.
		return Base64.decode(AESEncryptUtil.encrypt(content, "YOUR_DRAMA_ENCRYPT_KEY"), Base64.NO_WRAP);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object object, String name) throws Exception {
		// Walks up superclasses because plugin fields may be declared in a parent; the exception
		// escapes only after Object.
		for (Class<?> type = object.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}
}
