package com.ralvivan;

import java.util.Collections;
import java.util.List;

public interface ItemStore {
    /**
     * Null-object store: load always returns an empty list and save discards its input.
     */
    ItemStore EMPTY = new ItemStore() {
        @Override
        public List<StoredItem> load(StoreKey key) {
            // The returned list is immutable, so callers must copy it before adding items.
            return Collections.emptyList();
        }

        @Override
        public void save(StoreKey key, List<StoredItem> list) {

        }
    };

    List<StoredItem> load(StoreKey key);

    void save(StoreKey key, List<StoredItem> list);
}
