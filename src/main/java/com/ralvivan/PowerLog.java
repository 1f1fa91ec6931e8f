/*
 * Keeps the latest power reading for each wavelength in one shared map. Both methods lock on the
 * class: start() clears the map, and record() overwrites any earlier value for the same
 * wavelength.
 */
package com.ralvivan;

import java.util.Map;
import java.util.TreeMap;

/**
 * 光功率会话记录：自 start() 起每个波长（nm）最后读到的功率值（dBm）。
 */
final class PowerLog {
    /**
     * A TreeMap, so wavelengths iterate in ascending order.
     */
    static final Map<Integer, Float> KEY = new TreeMap<Integer, Float>();

    private PowerLog() {
    }

    static synchronized void start() {
        KEY.clear();
    }

    static synchronized void record(int nm, float power) {
        KEY.put(nm, power);
    }
}
