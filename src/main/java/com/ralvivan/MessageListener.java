/*
 * Single-method contract, so a lambda can serve as the listener for every message.
 */
package com.ralvivan;

/** Gets each AppLog message; returns true when it consumed the message. */
public interface MessageListener {
    boolean onMessage(int level, String msg);
}
