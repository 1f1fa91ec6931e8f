/*
 * FlashLightApi drives the box's flash light through this interface; both power calls return
 * whether the box confirmed and may block waiting for the answer.
 */
package com.ralvivan;

/**
 * The box's flash light as FlashLightApi drives it (implemented by FlashLightManager); init() must
 * run before the power calls.
 */
public interface FlashLightControl {

    void init();

    boolean powerOn() throws InterruptedException;

    boolean powerOff() throws InterruptedException;
}
