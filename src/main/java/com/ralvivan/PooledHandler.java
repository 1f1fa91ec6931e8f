package com.ralvivan;

/**
 * A handler kept in ResourcePools for reuse.
 */
public class PooledHandler {
}
