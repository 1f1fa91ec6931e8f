/*
 * Sends a fixed shell command for EG_SET_ACS_REGISTE and parses the reply as ActionHandler does.
 */
package com.ralvivan;

/**
 * Starts the ONU's registration at the ACS (ITMS) with its LOID.
 */
class AcsRegisterHandler extends ActionHandler {
    AcsRegisterHandler() {
        super(CommandId.EG_SET_ACS_REGISTE, "prolinecmd register start");
    }
}
