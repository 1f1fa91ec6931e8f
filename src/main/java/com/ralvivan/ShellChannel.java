/*
 * Holds the reply state of one channel request: handleReply and close write it, and the waiting
 * requester reads it.
 */
package com.ralvivan;

/**
 * The state of one open channel that a ChannelRequester waits on. status is -1 while a reply is
 * awaited, 1 after SSH_MSG_CHANNEL_SUCCESS and 0 after SSH_MSG_CHANNEL_FAILURE.
 */
public class ShellChannel {
    static final int SSH_MSG_CHANNEL_SUCCESS = 99;
    static final int SSH_MSG_CHANNEL_FAILURE = 100;

    private final int channelId;
    /**
     * Volatile, like status, so a waiting thread sees a close or a reply made on another thread.
     */
    private volatile boolean pending = true;

    /**
     * Milliseconds to wait for a reply; a positive value makes requests ask for one.
     */
    int timeout;
    volatile int status = -1;

    public ShellChannel(int channelId, int timeout) {
        this.channelId = channelId;
        this.timeout = timeout;
    }

    /**
     * The id the other side gave the channel; requests address it with this id.
     */
    int getChannelId() {
        return channelId;
    }

    /**
     * True while the channel is open, so a request may still get its reply.
     */
    boolean isPending() {
        return pending;
    }

    /**
     * Takes the reply message type the session read for this channel.
     */
    void handleReply(int messageType) {
        // Any other message type leaves status as it was, so it stays -1 and the waiter keeps
        // waiting.
        if (messageType == SSH_MSG_CHANNEL_SUCCESS)
            status = 1;
        else if (messageType == SSH_MSG_CHANNEL_FAILURE)
            status = 0;
    }

    /**
     * Ends the channel; a request still waiting stops and fails.
     */
    void close() {
        // Leaves status unchanged, so a waiter sees pending false with status still -1.
        pending = false;
    }
}
