/*
 * A BaseHandler that processes request and response bytes from input into output.
 */
package com.ralvivan;

public interface ProtocolHandler2 extends BaseHandler {
    public abstract void handleRequest(byte[] input, byte[] output) throws Exception;

    public abstract void handleResponse(byte[] input, byte[] output) throws Exception;
}
