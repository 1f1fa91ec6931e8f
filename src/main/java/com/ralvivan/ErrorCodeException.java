/*
 * Extends BaseException with an integer error code, carried alongside the usual message and cause.
 * Each constructor takes some mix of code, message and cause, and passes the message and cause up
 * to BaseException.
 */
package com.ralvivan;

/**
 * @description: 错误码异常
 */
public class ErrorCodeException extends BaseException {
    private static final long SERIAL_VERSION_UID = 1;
    public static final int ERROR_KIND_0 = 0;
    public static final int ERROR_KIND_1 = 1;
    public static final int ERROR_KIND_2 = 2;
    public static final int ERROR_KIND_3 = 3;
    public static final int ERROR_KIND_4 = 4;

    /**
     * Constructors without an int argument leave this at ERROR_KIND_0, so new
     * ErrorCodeException("x").getErrorCode() returns 0.
     */
    protected int errorCode = ERROR_KIND_0;

    public ErrorCodeException() {

    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCodeException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(String msg) {
        super(msg);
    }

    public ErrorCodeException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ErrorCodeException(Throwable cause) {
        super(cause);
    }

    public ErrorCodeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ErrorCodeException(int errorCode, String msg, Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
    }
}
