/*
 * Shared static fields with no locking; a reader sees whichever frame was dispatched most
 * recently.
 */
package com.ralvivan;

/**
 * The frame type (byte 1) and command set (byte 3) of the module frame that ProtocolFactory last
 * chose a handler for.
 */
public class ProtocolState {
    public static byte frameType;
    public static byte frameCommand;
}
