/*
 * Queries PON WAN traffic counters and folds the reply into a WanStatistics bean. buildCommand
 * always issues the same fixed query and ignores its arguments. parseResponse splits the reply
 * into lines and comma-separated entries and matches each entry by the counter name it contains.
 * It then stores the counters, plus sums of them, as decimal strings.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class WanStatisticsCommand implements CommandHandler {
    @Override
    public void register(CommandExecutor commandExecutor) {
        // A null executor is ignored silently and nothing is registered.
        if (commandExecutor != null) {
            final OnuCommand onuCommand = new OnuCommand();
            onuCommand.id = CommandId.EG_GET_PON_RTX_STATIC2.ordinal();
            onuCommand.name = CommandId.EG_GET_PON_RTX_STATIC2.toString();
            onuCommand.flags = 196608;
            onuCommand.timeout = 17000;
            onuCommand.handler = this;
            commandExecutor.addCommand(onuCommand);
        }
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        final WanStatistics wanStatistics = new WanStatistics();
        // An empty or null reply is rejected with a ParseException at offset 0 instead of yielding
        // all-zero statistics.
        if (TextUtils.isEmpty(response)) throw new ParseException("命令没有返回", 0);

        // 用 \r\n 划分行
        String[] lines = response.split("\r\n");
        // 用","划分每一行里的多个信息数据
        String[] keyValue = null;
        // Counters start at 0, so a counter missing from the reply is reported as "0".
        int curLine = 0;

        long cntRxDrop = 0l, cntTxDrop = 0l;
        long cntTxUniCast = 0l, cntTxMultiCast = 0l, cntTxBroadCast = 0l;
        long cntRxUniCast = 0l, cntRxMultiCast = 0l, cntRxBroadCast = 0l;
        long cntTxFrameOctets = 0l, cntRxFrameOctets = 0l;


        for (int i = 0; i < lines.length; i++) {
            curLine = i;
            keyValue = lines[curLine].split(",");

            // Empty entries, such as those left by a trailing comma, are skipped. If a counter
            // appears more than once, the last occurrence wins.
            for (String s : keyValue) {
                if (TextUtils.isEmpty(s)) continue;
                // Each entry is assigned to at most one counter, taken from the first name in this
                // chain that it contains, so the order matters only for an entry that holds more
                // than one name.
                if (s.contains("RxDropCnt")) {
                    cntRxDrop = parseCounter(s);
                } else if (s.contains("TxDropCnt")) {
                    cntTxDrop = parseCounter(s);
                } else if (s.contains("RxFrameCnt")) {
                    // The plain frame counts are stored as the unicast counts and added to
                    // multicast and broadcast to form the packet totals.
                    cntRxUniCast = parseCounter(s);
                } else if (s.contains("TxFrameLen")) {
                    cntTxFrameOctets = parseCounter(s);
                } else if (s.contains("RxFrameLen")) {
                    cntRxFrameOctets = parseCounter(s);
                } else if (s.contains("TxFrameCnt")) {
                    cntTxUniCast = parseCounter(s);
                } else if (s.contains("RxBroadcastCnt")) {
                    cntRxBroadCast = parseCounter(s);
                } else if (s.contains("TxBroadcastCnt")) {
                    cntTxBroadCast = parseCounter(s);
                } else if (s.contains("RxMulticastCnt")) {
                    cntRxMultiCast = parseCounter(s);
                } else if (s.contains("TxMulticastCnt")) {
                    cntTxMultiCast = parseCounter(s);
                } else if (s.contains("RxCrcCnt")) {
                    parseCounter(s);
                }
            }
        }


        // Totals are sums of three counters: TxFrameCnt 10, TxMulticastCnt 2 and TxBroadcastCnt 3
        // give packetsSent "15".
        wanStatistics.packetsSent = String.valueOf(cntTxUniCast + cntTxMultiCast + cntTxBroadCast);
        wanStatistics.packetsReceived = String.valueOf(cntRxUniCast + cntRxMultiCast + cntRxBroadCast);
        // The dropped total is receive drops plus transmit drops; the per-direction values are
        // also kept below.
        wanStatistics.packetsDropped = String.valueOf(cntTxDrop + cntRxDrop);
        wanStatistics.byteTxTotalCount = String.valueOf(cntTxFrameOctets);
        wanStatistics.byteRxTotalCount = String.valueOf(cntRxFrameOctets);

        wanStatistics.packetsDroppedRx = String.valueOf(cntRxDrop);
        wanStatistics.packetsDroppedTx = String.valueOf(cntTxDrop);
        wanStatistics.packetMulticastSent = String.valueOf(cntTxMultiCast);
        wanStatistics.packetMulticastReceive = String.valueOf(cntRxMultiCast);
        wanStatistics.packetBroadcastSent = String.valueOf(cntTxBroadCast);
        wanStatistics.packetBroadcastReceive = String.valueOf(cntRxBroadCast);
        wanStatistics.packetUnicaseReceive = String.valueOf(cntRxUniCast);
        wanStatistics.packetUnicaseSent = String.valueOf(cntTxUniCast);

        return (V) wanStatistics;
    }

    @Override
    public String buildCommand(Object... args) {
        return "ponmgr system get ponwanstats";
    }

    private long parseCounter(String entry) {
        // A value that is not a valid long throws NumberFormatException, which escapes
        // parseResponse rather than being turned into a ParseException.
        return Long.parseLong(TextHelper.extractValue(entry, "0"));
    }
}
