/*
 * Maps start and close onto the cable tester's power-on and power-off commands, each sent with
 * sendAndConfirm(5) and returning its result.
 */
package com.ralvivan;

/**
 * Switches the box's cable pair tester through the box link.
 */
public class CableMatchHelperImpl implements CableMatchHelper {

    @Override
    public boolean start() throws InterruptedException {
        return PowerCommand.CableMatchPowerOn.sendAndConfirm(5);
    }

    @Override
    public boolean close() throws InterruptedException {
        return PowerCommand.CableMatchPowerOff.sendAndConfirm(5);
    }
}
