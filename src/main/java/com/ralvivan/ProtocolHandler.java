/*
 * Declares request and response operations over OkHttp types: sending or writing a Request,
 * turning a Response into a CacheRequest, binding two responses, resetting, and taking a
 * CacheStrategy as listener.
 */
package com.ralvivan;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.cache.CacheStrategy;

public interface ProtocolHandler {
    Response send(Request request)    throws IOException;

    CacheRequest receive(Response response)    throws IOException;

    void reset();

    void bind(Response first, Response second);

    void setListener(CacheStrategy listener);

    void write(Request request) throws IOException;
}
