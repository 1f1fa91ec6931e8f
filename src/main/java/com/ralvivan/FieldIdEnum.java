/*
 * Lets an Encodable's field enum map each constant to its numeric field id.
 */
package com.ralvivan;

/**
 * The field enum of an Encodable (Thrift's TFieldIdEnum): each constant knows its field id.
 */
public interface FieldIdEnum {
    short getFieldId();
}
