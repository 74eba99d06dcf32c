/*
 * Wraps a lower-level failure in a BaseException that carries an error code from
 * ErrorCodeConstant. The two static factories take the cause's message as their own, or null when
 * the cause is null, and keep the cause attached.
 */
package jp.belsalin.cordova.userdata.service.exception;

import jp.belsalin.cordova.exception.ErrorCodeConstant;
import jp.belsalin.exception.BaseException;

/**
 * Error codes: USER_DATA_SAVE_ERROR marks a save failure and USER_DATA_LOAD_ERRROR a load failure.
 */
public class UserDataException extends BaseException{
	private static final long serialVersionUID = -286928062645755515L;

	/**
	 * Protected, so code outside this package and its subclasses gets instances only from the
	 * factories.
	 */
	protected UserDataException(int errorCode, String errorMessage, Throwable exception) {
		super(errorCode, errorMessage, exception);
	}

	public static UserDataException getUserDataSaveException(Throwable exception) {
		return new UserDataException(ErrorCodeConstant.USER_DATA_SAVE_ERROR, exception != null ? exception.getMessage() : null, exception);
	}

	public static UserDataException getUserDataLoadException(Throwable exception) {
		return new UserDataException(ErrorCodeConstant.USER_DATA_LOAD_ERRROR, exception != null ? exception.getMessage() : null, exception);
	}
}
