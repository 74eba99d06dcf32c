/*
 * Stores the character list as a single string under one preferences key and reads it back.
 * StringSerializer converts between the list and the string, a missing key means nothing has been
 * saved yet, and every serialization or write failure is reported as UserDataException.
 */
package jp.belsalin.cordova.repository;

import android.content.SharedPreferences;

import java.util.List;

import jp.belsalin.activity.BelsalinApplication;
import jp.belsalin.cordova.userdata.service.exception.UserDataException;
import jp.belsalin.cordova.userdata.vo.Character;
import jp.belsalin.util.StringSerializer;

/**
 * Keeps the player's progress, the list of characters, in the app's preferences.
 */
public class UserDataRepository {
	private static final String USER_DATA_STORE_KEY = "userData";

	/**
	 * <p>ユーザーデータを読み込む.
	 * 
	 * @return キャラクターのリスト。保存されていない場合はnull
	 * @throws UserDataException 読み込みに失敗した場合
	 */
	@SuppressWarnings("unchecked")
	public List<Character> loadUserData() throws UserDataException {
		// Using null as the default separates "never saved" from any stored value.
		String userDataString = getSharedPreferences().getString(USER_DATA_STORE_KEY, null);
		if (userDataString == null) {
			return null;
		}
		try {
			// The cast checks only that the object is a List, because element types are erased. A
			// wrong object type fails here inside the try and becomes a load exception.
			return (List<Character>) StringSerializer.deserialize(userDataString);
		} catch (Exception e) {
			throw UserDataException.getUserDataLoadException(e);
		}
	}

	/**
	 * <p>ユーザーデータを保存する.
	 * 
	 * @param characterList キャラクターのリスト
	 * @throws UserDataException 保存に失敗した場合
	 */
	public void saveUserData(List<Character> characterList) throws UserDataException {
		String userDataString;
		try {
			userDataString = StringSerializer.serialize(characterList);
		} catch (Exception e) {
			throw UserDataException.getUserDataSaveException(e);
		}
		// commit() writes synchronously and reports success as a boolean. That result is what
		// turns a failed write into an exception here.
		if (!getSharedPreferences().edit().putString(USER_DATA_STORE_KEY, userDataString).commit()) {
			// commit gives no exception to wrap, so the save exception has no cause.
			throw UserDataException.getUserDataSaveException(null);
		}
	}

	private SharedPreferences getSharedPreferences() {
		return BelsalinApplication.getSharedPreferences();
	}
}
