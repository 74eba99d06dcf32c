package jp.belsalin.cordova.movie.exception;

import jp.belsalin.cordova.exception.ErrorCodeConstant;
import jp.belsalin.exception.BaseException;

/**
 * Factory-built exceptions for movie playback, each tagged with a fixed code from
 * ErrorCodeConstant in the 205XXX range.
 */
public class MoviePlayerException extends BaseException {

	private static final long serialVersionUID = 4467722145384912734L;

	/**
	 * Private, so instances come only from the static factories and each carries its fixed error
	 * code.
	 */
	private MoviePlayerException(int code, String message, Throwable exception) {
		super(code, message, exception);
	}

	/**
	 * ObbFileService also throws this while the OBB is not mounted yet.
	 */
	public static MoviePlayerException getFileNoExitErrorException() {
		return new MoviePlayerException(ErrorCodeConstant.MOVIE_FILE_NO_EXIT_ERROR, null, null);
	}
}
