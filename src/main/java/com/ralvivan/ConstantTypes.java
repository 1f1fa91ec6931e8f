/*
 * Holds the Kind enum that ConstantProvider.valueOf takes as its key.
 */
package com.ralvivan;

/**
 * The kinds of constant a ConstantProvider gives; none are defined.
 */
public final class ConstantTypes {
    public enum Kind {
    }
}
