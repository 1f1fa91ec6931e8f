/*
 * Declares one no-argument power-off call for each of five handheld modules.
 */
package com.ralvivan;

/**
 * Switches a module of the handheld off (StPowerMnger).
 */
public interface PowerOffFunc {
    void powerOffFsm();

    void powerOffNetcard();

    void powerOffOnu();

    void powerOffSpeedTest();

    void powerOffXdsl();
}
