/*
 * Switches the tester's eth0 card on and off through the model's DeviceControl.Base and keeps
 * NetCardConfig.ncardInfo in step with it. enable waits until the card reports power and then
 * records its MAC address; disable switches it off and blanks the stored addresses even when no
 * control class is available.
 */
package com.ralvivan;

import com.ralvivan.support.util.BusyBoxUtils;
import com.ralvivan.support.util.DebugLog;

/**
 * Switches the tester's Ethernet card (eth0) through the model's control class.
 */
public final class NetcardControl {
    private static final String TAG = "NetcardControl";

    private NetcardControl() {
    }

    /**
     * Every card operation goes through here, so a missing DeviceControl instance shows up as
     * NetCardException.
     */
    static DeviceControl.Base control() throws NetCardException {
        if (DeviceControl.getInstance() == null) {
            throw new NetCardException("not on a handheld");
        }
        return DeviceControl.getInstance().control;
    }

    /**
     * Switches the card on unless it is on; throws when eth0 does not come up within 3 s. Keeps
     * the card's MAC address in NetCardConfig.ncardInfo.
     */
    public static void enable() throws NetCardException {
        DeviceControl.Base control = control();
        // A card that is already powered skips the wait but still has its MAC address refreshed.
        if (!control.isEth0Powered()) {
            control.enableEthernet();
            // Polls up to 30 times at 100 ms, about 3 s in total, and stops early once eth0
            // reports power.
            for (int i = 0; i < 30 && !control.isEth0Powered(); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait as a failure.
                    throw new NetCardException("interrupted");
                }
            }
            // One more check after the loop, because the card may come up during the last sleep.
            if (!control.isEth0Powered()) {
                throw new NetCardException("网卡打开失败");
            }
        }
        // trim removes surrounding whitespace, such as the line end of the sysfs file.
        NetCardConfig.ncardInfo.version = BusyBoxUtils.cat("/sys/class/net/eth0/address").trim();
    }

    /**
     * Switches the card off; what the app knew of its settings is cleared.
     */
    public static void disable() {
        try {
            control().disableEthernet();
        } catch (NetCardException e) {
            // Only logged, so disable never throws.
            DebugLog.w(TAG, e.getMessage());
        }
        // Runs even when switching the card off failed.
        NetCardConfig.keep("", "", "", "", "");
    }
}
