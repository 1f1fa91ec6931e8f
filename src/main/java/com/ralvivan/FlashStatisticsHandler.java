/*
 * Sends one PON statistics query and picks the parser by the names present in the reply. An
 * optical reading goes to OpticalPowerHandler, module health to OtherStatisticsHandler, and any
 * other reply to MdmPonStatsHandler's counter parser.
 */
package com.ralvivan;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads counters of the ONU's PON side: of its GEM ports (diag show gem) or of its EPON MAC (diag
 * show mac), by the names MdmPonStatsHandler reads; or the optical module's power, temperature,
 * voltage and bias (diag get ...), as OpticalPowerHandler and OtherStatisticsHandler read them.
 */
class FlashStatisticsHandler extends FlashGetHandler {
    FlashStatisticsHandler(CommandId id, String command) {
        super(id, command);
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        // RxPower is tested first, so a reply with both names is parsed as optical power.
        if (values.containsKey("RxPower")) {
            return new OpticalPowerHandler().toBean(values);
        }
        if (values.containsKey("Temperature")) {
            return new OtherStatisticsHandler().toBean(values);
        }
        // Any reply without those two names, the GEM or MAC counters, ends up here.
        return MdmPonStatsHandler.toStatistics(values);
    }
}
