/*
 * Binds EG_SET_CPE_MANUFACTUREROUI to field ManufacturerOUI of node DeviceInfo; TcapiSetHandler
 * does the rest.
 */
package com.ralvivan;

/**
 * Sets the manufacturer OUI the ONU reports to the ITMS.
 */
class SetManufacturerOuiHandler extends TcapiSetHandler {
    SetManufacturerOuiHandler() {
        super(CommandId.EG_SET_CPE_MANUFACTUREROUI, "DeviceInfo", "ManufacturerOUI");
    }
}
