/*
 * Pairs a MessageListener with its LogConfigBuilder. The config is kept by reference, so later
 * setter calls on it change this callback's settings.
 */
package com.ralvivan;

/** An AppLog message handler with its own settings; returns true when it consumed the message. */
public abstract class MessageCallback implements MessageListener {
    private final LogConfigBuilder config;

    public MessageCallback(LogConfigBuilder config) {
        this.config = config;
    }

    public LogConfigBuilder getConfig() {
        return config;
    }
}
