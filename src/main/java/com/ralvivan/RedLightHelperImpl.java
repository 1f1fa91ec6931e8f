/*
 * Hands each switch to a PowerCommand constant, which sends the request and waits for the box to
 * confirm.
 */
package com.ralvivan;

/**
 * Switches the box's red light pen through the box link.
 */
public class RedLightHelperImpl implements RedLightHelper {

    @Override
    public boolean start() throws InterruptedException {
        // start and close pass the same argument, 5, to sendAndConfirm.
        return PowerCommand.RedLightPowerOn.sendAndConfirm(5);
    }

    @Override
    public boolean close() throws InterruptedException {
        return PowerCommand.RedLightPowerOff.sendAndConfirm(5);
    }
}
