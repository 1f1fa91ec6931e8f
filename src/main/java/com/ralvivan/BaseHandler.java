package com.ralvivan;

/**
 * Base type of the protocol handlers.
 */
public interface BaseHandler {
}
