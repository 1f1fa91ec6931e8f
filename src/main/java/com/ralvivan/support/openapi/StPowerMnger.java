/*
 * Static entry points that each cut power to one hardware unit. Every method fetches the
 * PowerControl instance, stores it in mIFuncPowerOff and calls the matching power-off method. The
 * field therefore holds the instance from the latest call.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.PowerControl;
import com.ralvivan.PowerOffFunc;

public class StPowerMnger {
    /**
     * Public and overwritten by every shutdown method; it stays null until the first one runs.
     */
    public static PowerOffFunc mIFuncPowerOff;

    /**
     * FSM断电
     */
    public static void fsmFuncPowerShutdown() {
        mIFuncPowerOff = PowerControl.getInstance();
        mIFuncPowerOff.powerOffFsm();
    }

    /**
     * 网卡断电
     */
    public static void netcardFuncPowerShutdown() {
        mIFuncPowerOff = PowerControl.getInstance();
        mIFuncPowerOff.powerOffNetcard();
    }

    /**
     * Onu口断电
     */
    public static void onuFuncPowerShutdown() {
        mIFuncPowerOff = PowerControl.getInstance();
        mIFuncPowerOff.powerOffOnu();
    }

    /**
     * SpeedTest断电
     */
    public static void speedTestFuncPowerShutdown() {
        mIFuncPowerOff = PowerControl.getInstance();
        mIFuncPowerOff.powerOffSpeedTest();
    }

    /**
     * XDSL断电
     */
    public static void xDSLFuncPowerShutdown() {
        mIFuncPowerOff = PowerControl.getInstance();
        mIFuncPowerOff.powerOffXdsl();
    }
}
