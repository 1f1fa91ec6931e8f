/*
 * Holds a struct's name as a single immutable value.
 */
package com.ralvivan;

/**
 * A struct header: its name (Thrift's TStruct).
 */
public final class StructDescriptor {
    public final String name;

    public StructDescriptor(String name) {
        this.name = name;
    }
}
