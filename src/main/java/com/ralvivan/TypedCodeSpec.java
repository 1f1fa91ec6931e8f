/*
 * A Node that carries a node-type byte and its associated Encodable class.
 */
package com.ralvivan;

public class TypedCodeSpec extends Node {

    public TypedCodeSpec(byte nodeType, Class<? extends Encodable> cls) {
        super(nodeType);
        ixnodeClass = cls;
    }
    public final Class<? extends Encodable> ixnodeClass;
}
