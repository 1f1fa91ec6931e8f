/*
 * Forwards disable and enable to DeviceControl's control object, which turns the handheld's
 * Ethernet off or on.
 */
package com.ralvivan;

/**
 * Takes the handheld's Ethernet, its wired way to the ONU, down and up again, so that the link to
 * an ONU that comes back slowly after a reset is set up anew. Off a handheld (no device model)
 * there is no such interface and nothing is done.
 */
final class InterfaceToggler {
    private InterfaceToggler() {
    }

    static void disable() {
        DeviceControl device = DeviceControl.getInstance();
        // getInstance returns null when there is no device model, and then both calls do nothing.
        if (device != null) {
            device.control.disableEthernet();
        }
    }

    static void enable() {
        DeviceControl device = DeviceControl.getInstance();
        if (device != null) {
            device.control.enableEthernet();
        }
    }
}
