/*
 * Creates drama player exceptions, each with a fixed numeric code from ErrorCodeConstant. The
 * constructor is private, so the static factories are the only way to build one. Factories that
 * take a Throwable copy its message, or null when none is given, and keep it as the cause. The
 * permission and OBB mount factories carry no message or cause.
 */
package jp.belsalin.cordova.drama.service.exception;

import jp.belsalin.cordova.exception.ErrorCodeConstant;
import jp.belsalin.exception.BaseException;

public class DramaPlayerException extends BaseException {

	private static final long serialVersionUID = -4530805607293532076L;
	
	/**
	 * Passes the code, message and cause straight to BaseException, which holds them for callers
	 * such as getCode.
	 */
	private DramaPlayerException(int code, String message, Throwable exception) {
		super(code, message, exception);
	}

	
	public static DramaPlayerException getFileDecryptFailedException(Throwable exception){
		// For example, a failure passed in with message "bad key" yields code 201007 with message
		// "bad key" and keeps the original as the cause.
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_FILE_DECRYPT_FAILED, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getFileNoExitException(Throwable exception){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_FILE_NO_EXIT_ERROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getReadFileFailedException(Throwable exception){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_READ_FILE_ERROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getPlayFailedException(Throwable exception){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_PLAYER_PLAY_ERROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getPauseFailedException(Throwable exception){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_PLAYER_PAUSE_ERROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getStopFailedException(Throwable exception){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_PLAYER_STOP_ERROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static DramaPlayerException getNoPermissionToPlayException(){
		return new DramaPlayerException(ErrorCodeConstant.DRAMA_PLAYER_NO_PERMISSION_TO_PLAY, null, null);
	}
	
	/**
	 * Its code, 201101, sits in the drama range but in a separate 1xx group apart from the 0xx
	 * player codes.
	 */
	public static DramaPlayerException getObbFileMountFailedException(){
		return new DramaPlayerException(ErrorCodeConstant.OBB_FILE_MOUNT_FAILED, null, null);
	}
	

}
