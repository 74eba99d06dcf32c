/*
 * Carries a numeric code and message back to the Cordova JavaScript side. Other plugins use the
 * public constructor to re-wrap another exception's code, and the factories cover bad parameters
 * and unknown actions.
 */
package jp.belsalin.cordova.exception;

import jp.belsalin.exception.BaseException;

public class CordovaException extends BaseException {

	private static final long serialVersionUID = 6022105133655211767L;

	public CordovaException(int code, String message, Throwable exception) {
		super(code, message, exception);
	}
	
	public static CordovaException getPluginParamInvalidException(Throwable exception){
		return new CordovaException(ErrorCodeConstant.PLUGIN_PARAM_INVALID_ERRROR, exception != null ? exception.getMessage() : null, exception);
	}
	
	public static CordovaException getPluginUnknowActionException(){
		return new CordovaException(ErrorCodeConstant.PLUGIN_ACTION_UNKNOW_ERRROR, null, null);
	}
}
