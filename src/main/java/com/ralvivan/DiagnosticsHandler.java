/*
 * Reads the ONU's diagnostics state through TcapiGetHandler with the Diagnostics/State pair.
 */
package com.ralvivan;

/**
 * Reads the state of the ONU's last diagnostics run.
 */
class DiagnosticsHandler extends TcapiGetHandler {
    DiagnosticsHandler() {
        super(CommandId.EG_GET_DIAGNOSTICS, "Diagnostics", "State");
    }
}
