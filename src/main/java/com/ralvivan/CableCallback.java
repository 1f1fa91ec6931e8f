/*
 * Callback interface taking three int codes and an object, plus two constant codes.
 */
package com.ralvivan;

public interface CableCallback {

    int STATE_171 = 0xAB;
    int STATE_172 = 0xAC;

    void ICableCallback(int cableTpye, int staus, int ponTpye, Object obj);
}
