/*
 * Holds LruCache instances for buffers and handlers, both built with 256, and a 32-slot handler
 * array.
 */
package com.ralvivan;

public class ResourcePools
{
  Caches.Cache<PooledBuffer> bufferCache = new Caches.LruCache(256);
  Caches.Cache<PooledHandler> handlerCache = new Caches.LruCache(256);
  PooledHandler[] handlers = new PooledHandler[32];
}
