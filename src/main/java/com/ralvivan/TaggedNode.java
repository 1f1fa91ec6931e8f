/*
 * A Node whose byte tag goes to Node, wrapping one inner Node.
 */
package com.ralvivan;

public class TaggedNode extends Node {
    public final Node inner;

    public TaggedNode(byte tag, Node inner) {
        super(tag);
        this.inner = inner;
    }
}
