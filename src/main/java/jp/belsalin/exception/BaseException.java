/*
 * Base for app exceptions that adds a fixed int error code to the standard message and cause.
 * Subclasses pass all three to the constructor, and either the message or the cause may be null.
 */
package jp.belsalin.exception;

/**
 * アプリの例外の基底クラス. エラーコードとメッセージ、原因を持つ。
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = -1840175403498170539L;

	/** エラーコード */
	private final int code;

	public BaseException(int code, String message, Throwable exception) {
		super(message, exception);
		this.code = code;
	}

	/**
	 * エラーコードを取得する。
	 * 
	 * @return エラーコード
	 */
	public int getCode() {
		return code;
	}
}
