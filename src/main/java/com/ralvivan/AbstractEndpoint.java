package com.ralvivan;

/**
 * One end of a local connection.
 */
abstract class AbstractEndpoint {
    /**
     * True while the end has not been started.
     */
    public abstract boolean isStopped();
}
