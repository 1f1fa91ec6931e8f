/*
 * Binds EG_CLEAR to the prolinecmd restore default command.
 */
package com.ralvivan;

/**
 * Restores the ONU's factory config.
 */
class ClearHandler extends ActionHandler {
    ClearHandler() {
        super(CommandId.EG_CLEAR, "prolinecmd restore default");
    }
}
