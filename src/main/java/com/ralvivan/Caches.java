/*
 * Cache types: LruCache is Android's LruCache keyed by Object and tagged with the Cache marker
 * interface.
 */
package com.ralvivan;

/**
 * The caches that ResourcePools keeps its pooled objects in.
 */
public final class Caches {
    public interface Cache<T> {
    }

    public static class LruCache<T> extends android.util.LruCache<Object, T> implements Cache<T> {
        public LruCache(int maxSize) {
            super(maxSize);
        }
    }
}
