/*
 * Maps EG_REBOOT to the ONU shell's reboot command through ActionHandler.
 */
package com.ralvivan;

/**
 * Reboots the ONU.
 */
class RebootHandler extends ActionHandler {
    RebootHandler() {
        super(CommandId.EG_REBOOT, "reboot");
    }
}
