/*
 * Runs the tcapi show of the Info_PonPhy node and maps its RxPower and TxPower values into an
 * OpticalPower bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OpticalPower;

import java.util.Map;

/**
 * Reads the received and sent optical power (dBm) of the PON port.
 */
class OpticalPowerHandler extends TcapiShowHandler {
    OpticalPowerHandler() {
        super(CommandId.EG_GET_DDMI1, "Info_PonPhy");
    }

    @Override
    Object toBean(Map<String, String> values) {
        OpticalPower power = new OpticalPower();
        // Each value is copied only when its key is present, so a missing key leaves that bean
        // field at its default instead of setting null.
        if (values.containsKey("RxPower")) {
            power.setRxPower(values.get("RxPower"));
        }
        if (values.containsKey("TxPower")) {
            power.setTxPower(values.get("TxPower"));
        }
        return power;
    }
}
