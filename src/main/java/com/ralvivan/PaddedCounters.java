/*
 * Adds fifteen volatile long fields after the fields of PaddedCounterBase so that those fields sit
 * apart in memory.
 */
package com.ralvivan;

class PaddedCounters extends PaddedCounterBase {

    // padding fields
    volatile long padding1, padding2, padding3, padding4, padding5, padding6, padding7, padding8;
    volatile long padding9, padding10, padding11, padding12, padding13, padding14, padding15;
}
