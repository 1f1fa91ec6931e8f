/*
 * Eagerly created singleton that switches the red light on or off by delegating each call to the
 * DeviceControl instance.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceControl;

public final class StRedLight {
    private static final StRedLight SINGLTON = new StRedLight();

    private StRedLight() {
    }

    public static final StRedLight getInstance() {
        return SINGLTON;
    }

    public void powerOff() {
        DeviceControl.getInstance().setRedLightOff();
    }

    public void powerOn() {
        DeviceControl.getInstance().setRedLightOn();
    }
}
