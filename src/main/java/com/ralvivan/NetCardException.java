/*
 * Checked exception carrying a readable reason for an Ethernet card failure.
 */
package com.ralvivan;

/**
 * The tester's Ethernet card could not be switched on, or the network service did not answer.
 */
public class NetCardException extends Exception {
    public NetCardException(String message) {
        super(message);
    }
}
