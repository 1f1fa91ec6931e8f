package com.ralvivan;

import java.io.IOException;

/**
 * Sends requests and turns responses into results. Implementations may hold state that reset
 * clears.
 */
public interface ProtocolHandler {
    HttpResponse send(HttpRequest request)    throws IOException;

    Result2 receive(HttpResponse response)    throws IOException;

    void reset();

    /**
     * Links two responses. Their roles are decided by the implementation.
     */
    void bind(HttpResponse first, HttpResponse second);

    void setListener(Listener listener);

    void write(HttpRequest request) throws IOException;
}
