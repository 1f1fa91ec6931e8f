/*
 * Immutable message header made of a name, a type byte and a sequence id; two headers are equal
 * only when all three fields match.
 */
package com.ralvivan;

public final class TMessage {
    public final String name;
    public final byte type;
    public final int seqId;

    public TMessage() {
        // Default header: empty name, type 0 and sequence 0.
        this("", (byte)0, 0);
    }

    public TMessage(String name, byte type, int seqId) {
        this.name = name;
        this.type = type;
        this.seqId = seqId;
    }

    public boolean equalsMessage(TMessage other) {
        // name is dereferenced, so it must be non-null, and other must not be null here; equals
        // screens out null through instanceof.
        return this.name.equals(other.name) && this.type == other.type && this.seqId == other.seqId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TMessage && this.equalsMessage((TMessage)other);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<TMessage name:'");
        sb.append(this.name);
        sb.append("' type: ");
        sb.append(this.type);
        sb.append(" seqid:");
        sb.append(this.seqId);
        sb.append(">");
        return sb.toString();
    }
}
