/*
 * A plain holder of WAN counters as public String fields; nothing is parsed or checked, and fields
 * that are never set stay null.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Packet and byte counters of the PON WAN side, as decimal text.
 */
public final class WanStatistics {
    /**
     * The counters are text, so callers parse them; Long.parseLong handles byte totals beyond the
     * int range.
     */
    public String packetsSent;
    public String packetsReceived;
    public String packetsDropped;
    public String byteTxTotalCount;
    public String byteRxTotalCount;
    public String packetsDroppedRx;
    public String packetsDroppedTx;
    public String packetMulticastSent;
    public String packetMulticastReceive;
    public String packetBroadcastSent;
    public String packetBroadcastReceive;
    public String packetUnicaseReceive;
    public String packetUnicaseSent;
}
