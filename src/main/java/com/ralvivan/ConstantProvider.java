/*
 * An abstract source that maps each kind to a constant, lists them all, and can be reset.
 */
package com.ralvivan;

/**
 * Gives the constant of each ConstantTypes.Kind.
 */
public abstract class ConstantProvider {
    public abstract Constant valueOf(ConstantTypes.Kind type);

    public abstract void reset();

    public abstract Constant[] values();
}
