/*
 * Reads the counters under the Stats child of the PON object and copies them as text into a
 * WanStatistics. The only derived field is the total of discarded packets. toStatistics is static
 * and needs nothing but the counter map.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads the PON port's counters: bytes and packets sent and received, and of those the discarded,
 * multicast, broadcast and unicast packets.
 */
class MdmPonStatsHandler extends MdmObjectHandler {
    MdmPonStatsHandler() {
        super(CommandId.EG_GET_PON_STAT, MdmGetHandler.PON + "Stats.");
    }

    @Override
    Object toBean(Map<String, String> values) throws ParseException {
        return toStatistics(values);
    }

    /**
     * The statistics from the counters by their names (BytesSent, PacketsReceived,
     * DiscardPacketsSent, MulticastPacketsReceived, ...).
     */
    static WanStatistics toStatistics(Map<String, String> values) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        // The other counters are passed through as unchecked text; any that are missing stay null.
        statistics.packetsSent = values.get("PacketsSent");
        statistics.packetsReceived = values.get("PacketsReceived");
        statistics.byteTxTotalCount = values.get("BytesSent");
        statistics.byteRxTotalCount = values.get("BytesReceived");
        statistics.packetsDroppedTx = values.get("DiscardPacketsSent");
        statistics.packetsDroppedRx = values.get("DiscardPacketsReceived");
        try {
            // Adds sent and received discards as longs; for example, 12 and 30 give "42". If
            // either counter is missing or not a number, parseLong throws NumberFormatException
            // and the whole read fails with ParseException.
            statistics.packetsDropped = String.valueOf(Long.parseLong(statistics.packetsDroppedTx)
                    + Long.parseLong(statistics.packetsDroppedRx));
        } catch (NumberFormatException e) {
            throw new ParseException("bad counters: " + values, 0);
        }
        statistics.packetMulticastSent = values.get("MulticastPacketsSent");
        statistics.packetMulticastReceive = values.get("MulticastPacketsReceived");
        statistics.packetBroadcastSent = values.get("BroadcastPacketsSent");
        statistics.packetBroadcastReceive = values.get("BroadcastPacketsReceived");
        statistics.packetUnicaseSent = values.get("UnicastPacketsSent");
        statistics.packetUnicaseReceive = values.get("UnicastPacketsReceived");
        return statistics;
    }
}
