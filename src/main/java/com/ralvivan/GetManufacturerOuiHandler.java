/*
 * Binds EG_GET_CPE_MANUFACTUREROUI to a TcapiGetHandler on node DeviceInfo, attribute
 * ManufacturerOUI.
 */
package com.ralvivan;

/**
 * Reads the manufacturer OUI the ONU reports to the ITMS.
 */
class GetManufacturerOuiHandler extends TcapiGetHandler {
    GetManufacturerOuiHandler() {
        super(CommandId.EG_GET_CPE_MANUFACTUREROUI, "DeviceInfo", "ManufacturerOUI");
    }
}
