package com.ralvivan;

/**
 * A buffer kept in ResourcePools for reuse.
 */
public class PooledBuffer {
}
