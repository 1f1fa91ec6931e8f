package com.ralvivan;

/**
 * Base of the items that an ItemList holds, lists included.
 */
public class Item {
}
