/*
 * Holds no members; the private constructor stops any instance being made.
 */
package com.ralvivan;

public final class UtilityHolder {
    private UtilityHolder() {}
}
