/*
 * Switches ONU power by activating or deactivating the ONU3Pin output through DeviceControl; the
 * capitalized and lower-case methods do the same thing.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.DeviceControl;

public final class StOnuUtil {
    public static void PowerOn()  // 打开ONU供电
    {
        powerOn();
    }
    public static void PowerOff() // 关闭ONU供电
    {
        powerOff();
    }

    private static void enable(boolean enable) {
        DeviceControl oper = DeviceControl.getInstance();
        // Without a DeviceControl the request is ignored silently.
        if (null == oper)
            return;
        if (enable) {
            oper.activatePin(DeviceControl.OnuType.ONU3Pin);
        }else{
            oper.deactivatePin(DeviceControl.OnuType.ONU3Pin);
        }
    }
    public static void powerOn() {
        enable(true);
    }
    public static void powerOff() {

        enable(false);
    }
}
