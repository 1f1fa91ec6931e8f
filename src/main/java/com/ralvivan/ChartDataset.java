package com.ralvivan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable list of ChartSeries in which every method locks the instance, so single operations
 * never interleave. A sequence such as size followed by get can still see another thread's change
 * between the two calls. Indexed methods throw IndexOutOfBoundsException for bad indices, as
 * ArrayList does.
 */
public class ChartDataset implements Serializable {
    private List<ChartSeries> items;

    public ChartDataset() {
        items = new ArrayList<ChartSeries>();
    }

    public synchronized void add(ChartSeries item) {
        items.add(item);
    }

    public synchronized void remove(ChartSeries item) {
        items.remove(item);
    }

    public synchronized void removeAt(int index) {
        items.remove(index);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void insert(int index, ChartSeries item) {
        items.add(index, item);
    }

    public synchronized ChartSeries get(int index) {
        return items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void addAll(List<ChartSeries> list) {
        items.addAll(list);
    }

    /**
     * Returns a new array, so callers can iterate it without holding the lock.
     */
    public synchronized ChartSeries[] toArray() {
        return items.toArray(new ChartSeries[0]);
    }
}
