/*
 * Declares the one setup step a box-side service needs before it handles any replies.
 */
package com.ralvivan;

/**
 * A box-side service that must be set up before use: init() registers its reply handling on the
 * box link.
 */
public interface BaseFileService {

    void init();
}
