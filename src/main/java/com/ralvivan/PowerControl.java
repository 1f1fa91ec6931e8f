package com.ralvivan;

/**
 * The power-off calls of the handheld model the app runs on.
 */
public final class PowerControl {
    private PowerControl() {
    }

    /**
     * The model's control (see DeviceControl); NullPointerException off a handheld.
     */
    public static PowerOffFunc getInstance() {
        return DeviceControl.getInstance().control;
    }
}
