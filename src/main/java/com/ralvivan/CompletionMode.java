/*
 * Declares three completion modes, IMMEDIATE, BOUNDARY and END, without attached behaviour.
 */
package com.ralvivan;

public enum CompletionMode {

    IMMEDIATE,

    BOUNDARY,

    END
}
