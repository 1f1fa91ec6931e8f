/*
 * Keeps the most recent items up to a fixed capacity and drops the oldest when a new one would
 * overflow. A read-write lock guards every access, so one thread can append while another reads
 * the size or an element by position.
 */
package com.ralvivan.speedtest.supermodule.netlayertest;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BoundedQueue<T> {
    private Queue<T> queue;
    private int capacity = 100;
    private ReadWriteLock lock;

    public BoundedQueue(int capacity) {
        queue = new LinkedList<>();
        // Only 1 to 99 is accepted. Zero, negatives and 100 or more all keep the default of 100,
        // so new BoundedQueue(150) holds 100 items.
        if (capacity > 0 && capacity < 100) {
            this.capacity = capacity;
        }
        lock = new ReentrantReadWriteLock();
    }

    private T take() {
        lock.writeLock().lock();
        T data = queue.poll();
        lock.writeLock().unlock();
        return data;
    }

    public void offer(T data) {
        lock.writeLock().lock();
        // A full queue evicts its head first: with capacity 3 holding a, b, c, offering d removes
        // a and leaves b, c, d.
        if (queue.size() + 1 > capacity) {
            queue.poll();
        }
        queue.add(data);
        lock.writeLock().unlock();
    }

    public int size(){
        int i = 0;
        lock.readLock().lock();
        i = queue.size();
        lock.readLock().unlock();
        return i;
    }

    public void clear(){
        lock.writeLock().lock();
        queue.clear();
        lock.writeLock().unlock();
    }

    public T get(int index) {
        lock.readLock().lock();
        T result = null;
        int count = 0;
        // Walks from the oldest item. An index below zero, or at or past size, matches nothing and
        // yields null.
        for (T t : queue) {
            if (count++ == index) {
                result = t;
                break;
            }
        }
        lock.readLock().unlock();
        return result;
    }
}
