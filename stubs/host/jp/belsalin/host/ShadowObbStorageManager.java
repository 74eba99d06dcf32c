/*
 * Stand-in for the device's OBB mounting (Robolectric has none), host side only: a shadow of
 * StorageManager's OBB calls. It mounts an OBB image given as a zip file by unpacking it into a
 * folder beside it, and tells the listener on the main thread, as the OS does.
 */
package jp.belsalin.host;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {
	private final Map<String, String> mountedPaths = new ConcurrentHashMap<String, String>();

	@Implementation
	protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
		// The key is ignored, unlike Android, which uses it to decrypt the image; here the file is
		// read as a zip.
		File mountedDir = new File(rawPath + ".mnt");
		int state = OnObbStateChangeListener.MOUNTED;
		try {
			unzip(new File(rawPath), mountedDir);
		} catch (IOException e) {
			state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
		}
		final int finalState = state;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (finalState == OnObbStateChangeListener.MOUNTED) {
				mountedPaths.put(rawPath, mountedDir.getPath());
			}
			listener.onObbStateChange(rawPath, finalState);
		});
		return true;
	}

	@Implementation
	protected boolean isObbMounted(String rawPath) {
		return mountedPaths.containsKey(rawPath);
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		return mountedPaths.get(rawPath);
	}

	private static void unzip(File zip, File dir) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(dir, entry.getName());
				file.getParentFile().mkdirs();
				if (!entry.isDirectory()) {
					try (InputStream in = zipFile.getInputStream(entry)) {
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
