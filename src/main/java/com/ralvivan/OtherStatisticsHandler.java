/*
 * Reads the same Info_PonPhy node as OpticalPowerHandler, under its own command id, and maps three
 * of its values into an OtherStatistics bean.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.OtherStatistics;

import java.util.Map;

/**
 * Reads the optical module's temperature (°C), supply voltage (V) and laser bias current (mA).
 */
class OtherStatisticsHandler extends TcapiShowHandler {
    OtherStatisticsHandler() {
        super(CommandId.EG_GET_DDMI2, "Info_PonPhy");
    }

    @Override
    Object toBean(Map<String, String> values) {
        OtherStatistics statistics = new OtherStatistics();
        // Unlike OpticalPowerHandler, no key is checked first, so an absent key passes null to its
        // setter.
        statistics.setTemperature(values.get("Temperature"));
        statistics.setVoltage(values.get("SupplyVoltage"));
        statistics.setBias(values.get("TxBiasCurrent"));
        return statistics;
    }
}
