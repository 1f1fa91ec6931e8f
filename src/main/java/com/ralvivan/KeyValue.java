/*
 * Gives SimpleImmutableEntry a local name; equals and hashCode follow the Map.Entry rules.
 */
package com.ralvivan;

import java.util.AbstractMap;

/**
 * A key and its value taken from a map, e.g. by DeltaTrackingTreeMap.entryAt. It is a read-only
 * Map.Entry: setValue throws UnsupportedOperationException.
 */
public class KeyValue<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    /**
     * Fixed, because the entry is Serializable through its parent class.
     */
    private static final long serialVersionUID = 1L;

    public KeyValue(K key, V value) {
        super(key, value);
    }
}
