/*
 * Unchecked exception that carries an optional message and no cause.
 */
package com.ralvivan;

public final class ApiRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8517344746016032542L;

    public ApiRuntimeException() {
        super();
    }

    public ApiRuntimeException(String message) {
        super(message);
    }

}
