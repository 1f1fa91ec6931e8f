package com.ralvivan;

/**
 * The kinds of constant a ConstantProvider gives. The first commit names none.
 */
public final class ConstantTypes {
    public enum Kind {
    }
}
