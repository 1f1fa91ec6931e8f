/*
 * Callback that Protocol implementations, such as QingCheckProtocol, call with each result they
 * pass on.
 */
package com.ralvivan;

/**
 * Receives what a Protocol parsed from a frame: the command, two values and an object.
 */
public abstract class ProtocolListener {

    public abstract void onResult(int cmd, int arg1, int arg2, Object obj);
}
