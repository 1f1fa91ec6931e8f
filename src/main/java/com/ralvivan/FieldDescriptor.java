/*
 * An immutable header for one field, holding its name, wire type byte and id; toString prints all
 * three for debugging.
 */
package com.ralvivan;

/**
 * A field header: its name, wire type and id (Thrift's TField). Type 0 marks the stop field that
 * ends a struct.
 */
public class FieldDescriptor {
    public final String name;
    /**
     * A type of 0 marks the stop field that ends a struct.
     */
    public final byte type;
    public final short id;

    public FieldDescriptor(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return "<FieldDescriptor name:'" + name + "' type:" + type + " field-id:" + id + ">";
    }
}
