/*
 * A sorted map that also keeps a parallel list of keys in insertion order, so entries can be read,
 * inserted and removed by list position while the map keeps them sorted.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * TreeMap that also keeps its keys in insertion order and tracks the largest
 * gap seen between the last two added keys.
 */
public class DeltaTrackingTreeMap<K, V> extends TreeMap<K, V> {
    private final List<K> keys = new ArrayList<K>();
    /**
     * Keys must be Double because updateMaxGap casts them. Example: keys 1.0 then 4.0 give 3.0;
     * adding 2.0 gives a gap of 2.0, which does not exceed 3.0, so 3.0 stays.
     */
    private double maxKeyGap = 0.0;

    @Override
    public V put(K key, V value) {
        // A repeated key is appended again here while the map keeps a single entry.
        keys.add(key);
        updateMaxGap();

        return super.put(key, value);
    }

    public V insertAt(int idx, K key, V value) {
        // The gap check still uses the last two list entries, not the neighbours of idx.
        keys.add(idx, key);
        updateMaxGap();

        return super.put(key, value);
    }

    public K keyAt(int idx) {
        return keys.get(idx);
    }

    public V valueAt(int idx) {
        return get(keys.get(idx));
    }

    public KeyValue<K, V> entryAt(int idx) {
        K key = keys.get(idx);
        return new KeyValue<K, V>(key, get(key));
    }

    public KeyValue<K, V> removeAt(int idx) {
        K key = keys.remove(idx);

        return new KeyValue<K, V>(key, remove(key));
    }

    public int indexOfKey(K key) {
        // Linear search over the insertion-ordered list.
        return (keys.indexOf(key));
    }

    private void updateMaxGap() {
        if (keys.size() < 2) {
            maxKeyGap = 0;
        } else if (Math.abs((Double) keys.get(keys.size() - 1)
                - (Double) keys.get(keys.size() - 2)) > maxKeyGap) {
            maxKeyGap = Math
                    .abs((Double) keys.get(keys.size() - 1)
                            - (Double) keys
                            .get(keys.size() - 2));
        }
    }

    @Override
    public void clear() {
        updateMaxGap();

        super.clear();
        keys.clear();
    }

    public double getMaxKeyGap() {
        return maxKeyGap;
    }
}
