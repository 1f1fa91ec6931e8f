/*
 * Four constructors mirror Exception's, so a caller can give a cause, a message, both or neither.
 */
package com.ralvivan;

/**
 * The checked exception of the Thrift-style encoding copies (Thrift's TException).
 */
public class BaseException extends Exception {

    /**
     * Fixed id for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
