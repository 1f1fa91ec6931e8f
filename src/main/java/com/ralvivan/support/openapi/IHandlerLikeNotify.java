/*
 * A single callback through which the asynchronous net calls report their progress and results.
 */
package com.ralvivan.support.openapi;

/**
 * Receives the results of the asynchronous net calls in the form of a Handler message: what, arg1
 * (0 ok, -1 failed, or a progress range), arg2 (an error or stage code) and obj.
 */
public interface IHandlerLikeNotify {
    void onNotify(int what, int arg1, int arg2, Object obj);
}
