package jp.belsalin.cordova.userdata.service.exception;

import jp.belsalin.exception.BaseException;

/**
 * Error codes: 203001 marks a save failure and 203002 a load failure.
 */
public class UserDataException extends BaseException{
	private static final long serialVersionUID = -286928062645755515L;

	protected UserDataException(int errorCode, String errorMessage, Throwable exception) {
		super(errorCode, errorMessage, exception);
	}

	/**
	 * The message is taken from the cause, so it is null when the cause or its message is null.
	 */
	public static UserDataException getUserDataSaveException(Throwable exception) {
		return new UserDataException(203001, exception != null ? exception.getMessage() : null, exception);
	}

	public static UserDataException getUserDataLoadException(Throwable exception) {
		return new UserDataException(203002, exception != null ? exception.getMessage() : null, exception);
	}
}
