/*
 * An enum implementing Constant with no values, so values() is empty and reset does nothing.
 */
package com.ralvivan;

/**
 * The default constants, one per ConstantTypes.Kind under the same name; none are defined.
 */
public enum DefaultConstant implements Constant {
    ;

    /**
     * The constants hold no state, so there is nothing to set back.
     */
    public static void reset() {
    }
}
