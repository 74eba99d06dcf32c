package jp.belsalin.cordova.obb.service;

import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

import jp.belsalin.cordova.drama.service.exception.DramaPlayerException;
import jp.belsalin.cordova.movie.exception.MoviePlayerException;

import org.apache.cordova.api.LOG;

/**
 * Mounts the app's main expansion (OBB) file and resolves the drama, BGM and movie files inside it.
 * Mounting is asynchronous, so no caller waits for it; while the OBB is not mounted, a path asked
 * for starts the mount and is not given.
 */
public class ObbFileService {

	/**
	 * Eager singleton. The setters must run before any path method, or storageManager is still
	 * null.
	 */
	private static final ObbFileService instance = new ObbFileService();

	/** ストレージマネージャ */
	private StorageManager storageManager;

	/** パッケージ名 */
	private String packageName;

	/** OBBファイルのバージョン */
	private int versionCode;

	/**
	 * Only logs the state; nothing waits for the mount, so callers see it only by asking for a
	 * path again later.
	 */
	private final OnObbStateChangeListener obbStateChangeListener = new OnObbStateChangeListener() {
		@Override
		public void onObbStateChange(String path, int state) {
			LOG.d("ObbFileService", "OBB state " + state + ": " + path);
		}
	};

	public static ObbFileService getInstance() {
		return instance;
	}

	public void setStorageManager(StorageManager storageManager) {
		this.storageManager = storageManager;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * メインOBBファイルのパスを取得する。
	 * 
	 * @return &lt;外部ストレージ&gt;/Android/obb/&lt;パッケージ名&gt;/main.&lt;バージョン&gt;.&lt;パッケージ名&gt;.obb
	 */
	private String getObbFilePath() {
		// For example, package "jp.belsalin" and version 4 give <external
		// storage>/Android/obb/jp.belsalin/main.4.jp.belsalin.obb.
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName + "/main." + versionCode + "." + packageName + ".obb";
	}

	/**
	 * OBBファイルがあり、まだマウントされていなければマウントを開始する。
	 */
	public void mountObbFile() {
		String obbFilePath = getObbFilePath();
		// A missing file is skipped without any error reaching the caller.
		if (new File(obbFilePath).isFile() && !storageManager.isObbMounted(obbFilePath)) {
			// The null key mounts the OBB as unencrypted.
			storageManager.mountObb(obbFilePath, null, obbStateChangeListener);
		}
	}

	/**
	 * マウント先のファイルパスを取得する。
	 * 
	 * @param relativePath OBB内のパス
	 * @return ファイルパス。マウントされていない場合はnull
	 */
	private String getMountedFilePath(String relativePath) {
		String mountedPath = storageManager.getMountedObbPath(getObbFilePath());
		if (mountedPath == null) {
			// The mount only starts here; this call still returns null and a later call may get
			// the path.
			mountObbFile();
			return null;
		}
		return mountedPath + File.separator + relativePath;
	}

	/**
	 * 暗号化されたドラマファイルのパスを取得する。
	 * 
	 * @throws DramaPlayerException OBBファイルがマウントされていない場合
	 */
	public String getDramaFilePath(String characterId, String dramaOrder) throws DramaPlayerException {
		String path = getMountedFilePath("drama/" + characterId + "/" + dramaOrder);
		if (path == null) {
			throw DramaPlayerException.getObbFileMountFailedException();
		}
		return path;
	}

	/**
	 * BGMファイルのパスを取得する。
	 * 
	 * @return ファイルパス。OBBファイルがマウントされていない場合はnull
	 */
	public String getBgmFilePath(String file) {
		// Unlike drama and movie paths this does not throw, so callers must check for null.
		return getMountedFilePath("bgm/" + file);
	}

	/**
	 * 動画ファイルのパスを取得する。
	 * 
	 * @throws MoviePlayerException OBBファイルがマウントされていない場合
	 */
	public String getMovieFilePath(String id) throws MoviePlayerException {
		String path = getMountedFilePath("movie/" + id + ".mp4");
		if (path == null) {
			throw MoviePlayerException.getFileNoExitErrorException();
		}
		return path;
	}
}
