/*
 * Holds a field's wire type byte; serializable, and the type cannot change after construction.
 */
package com.ralvivan;

import java.io.Serializable;

/**
 * The type of a field's value, by its wire type byte (Thrift's FieldValueMetaData).
 */
public class Node implements Serializable {
    public final byte type;

    public Node(byte type) {
        this.type = type;
    }
}
