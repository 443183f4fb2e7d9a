// Small working replacement for xUtils 2 (com.lidroid.xutils): a failed request (code = HTTP status, 0 for I/O errors).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
