/*
 * Growable list of Item objects: add doubles the array when it is full, and clear only resets the
 * count.
 */
package com.ralvivan;

import java.util.Arrays;

public class ItemList extends Item {
    protected Item[] items = new Item[4];
    protected int size;

    public void add(Item i) {
        this.size++;
        if (this.size > this.items.length)
            this.items = Arrays.copyOf(this.items, this.items.length* 2);
        this.items[this.size - 1] = i;
    }

    public void clear() {
        this.size = 0;
    }

}
