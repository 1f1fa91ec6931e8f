/*
 * Switches the flash light on or off. Every call builds a new FlashLightManager, calls init on it,
 * stores it statically, then returns the power call's result.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.FlashLightControl;
import com.ralvivan.FlashLightManager;

public class FlashLightApi {
    public static FlashLightControl mFlashLightOpenApiHelper = null;

    public static boolean startFlashLight() throws InterruptedException {
        boolean flag = false;
        mFlashLightOpenApiHelper = new FlashLightManager();
        mFlashLightOpenApiHelper.init();
        flag = mFlashLightOpenApiHelper.powerOn();
        return flag;
    }

    public static boolean closFlashLight() throws InterruptedException {
        boolean flag = false;
        mFlashLightOpenApiHelper = new FlashLightManager();
        mFlashLightOpenApiHelper.init();
        flag = mFlashLightOpenApiHelper.powerOff();
        return flag;
    }
}
