/*
 * Unchecked exception that carries only a message for failed channel requests.
 */
package com.ralvivan;

/**
 * A channel request that failed, was rejected or got no reply in time.
 */
public class ChannelException extends RuntimeException {

    public ChannelException(String message) {
        super(message);
    }
}
