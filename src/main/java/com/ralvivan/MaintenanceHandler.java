/*
 * A TcapiGetHandler that reads State under Maintenance for EG_GET_MAINTENANCE.
 */
package com.ralvivan;

/**
 * Reads the ONU's maintenance state.
 */
class MaintenanceHandler extends TcapiGetHandler {
    MaintenanceHandler() {
        super(CommandId.EG_GET_MAINTENANCE, "Maintenance", "State");
    }
}
