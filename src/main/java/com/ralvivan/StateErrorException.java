/*
 * Unchecked IllegalStateException subtype that carries only a message.
 */
package com.ralvivan;

public final class StateErrorException extends IllegalStateException {

    private static final long serialVersionUID = 1644750035281290266L;

    public StateErrorException(String s) {
        super(s);
    }
}
