/*
 * Optical module kinds, each with a fixed integer code in value.
 */
package com.ralvivan.support.newonu.beans;

public enum OpticModuleType {
    SFF(0), SFP(1), BOSA(10), Other(-1);
    public final int value;

    OpticModuleType(int value) {
        this.value = value;
    }
}
