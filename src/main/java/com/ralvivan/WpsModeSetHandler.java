/*
 * Passes ActionHandler a template whose %s takes the mode, such as "prolinecmd wpsmode set 1" for
 * PIN.
 */
package com.ralvivan;

/**
 * Sets the WPS mode of the ONU's Wi-Fi: PIN (1) or push button (0).
 */
class WpsModeSetHandler extends ActionHandler {
    WpsModeSetHandler() {
        super(CommandId.EG_WLAN_WPS_MODE_SET, "prolinecmd wpsmode set %s");
    }
}
