/*
 * Sends the look-for power-on or power-off command and waits for the box to confirm, passing 5 to
 * sendAndConfirm in both cases.
 */
package com.ralvivan;

/**
 * Switches the box's look-for light through the box link.
 */
public class LookForHelperImpl implements LookForHelper {

    @Override
    public boolean start() throws InterruptedException {
        return PowerCommand.LookForPowerOn.sendAndConfirm(5);
    }

    @Override
    public boolean close() throws InterruptedException {
        return PowerCommand.LookForPowerOff.sendAndConfirm(5);
    }
}
