/*
 * Fetches the SerialNum value of the DeviceInfo node under the serial-number command id.
 */
package com.ralvivan;

/**
 * Reads the ONU's serial number for the ITMS (TR-069) registration.
 */
class DeviceSerialNumberHandler extends TcapiGetHandler {
    DeviceSerialNumberHandler() {
        super(CommandId.EG_GET_DEVICE_INFO_SERIALNM, "DeviceInfo", "SerialNum");
    }
}
