package com.ralvivan;

/**
 * A constant that a ConstantProvider gives.
 */
public interface Constant {
}
