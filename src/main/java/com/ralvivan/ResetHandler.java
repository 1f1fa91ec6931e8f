/*
 * Binds EG_RESET to the shell command "prolinecmd restart" through ActionHandler.
 */
package com.ralvivan;

/**
 * Restarts the ONU's services with the config written.
 */
class ResetHandler extends ActionHandler {
    ResetHandler() {
        super(CommandId.EG_RESET, "prolinecmd restart");
    }
}
