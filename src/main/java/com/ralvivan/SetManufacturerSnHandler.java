/*
 * Binds EG_SET_CPE_MANUFACTURERSN to field SerialNum of node DeviceInfo; TcapiSetHandler does the
 * rest.
 */
package com.ralvivan;

/**
 * Sets the serial number the ONU reports to the ITMS.
 */
class SetManufacturerSnHandler extends TcapiSetHandler {
    SetManufacturerSnHandler() {
        super(CommandId.EG_SET_CPE_MANUFACTURERSN, "DeviceInfo", "SerialNum");
    }
}
