/*
 * Loads and saves okhttp cookies keyed by URL; EMPTY is a no-op store whose load always returns an
 * empty list and whose save discards its input.
 */
package com.ralvivan;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface ItemStore {
    ItemStore EMPTY = new ItemStore() {
        @Override
        public List<Cookie> load(HttpUrl key) {
            return Collections.emptyList();
        }

        @Override
        public void save(HttpUrl key, List<Cookie> list) {

        }
    };

    List<Cookie> load(HttpUrl key);

    void save(HttpUrl key, List<Cookie> list);
}
