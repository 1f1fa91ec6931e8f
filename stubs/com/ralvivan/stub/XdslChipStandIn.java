// Stand-in for the handheld's xDSL chipset (on the meter board's serial line): it answers a query
// for a table of line parameters with that table's rows, from the line state of the settings.
package com.ralvivan.stub;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A query is a table name on a line; the answer is one "name: value" line per row and an empty
 * line (no rows for another name). Tables: Condtion (Conn_Standard, Oper_Status "Showtime" while
 * the line is up else "Idle", Actived_Times), Params (Channel, Upstream/Downstream rate and Max
 * rate in Kbps, SNR (dB) Up/Down, Attn(dB) Up/Down; none while the line is down) and
 * ErrorStatistics (HEC, FEC, NCD and LOS Up/Down). Settings (read at each query): xdsl.standard
 * (default ADSL2+), xdsl.up and xdsl.down (the synchronised rates in Kbps, default 1024 and 20480;
 * a downstream rate of 0 leaves the line down), xdsl.channel (INTR or FAST, default INTR),
 * xdsl.snr (margin in dB, default 9.5), xdsl.attn (downstream attenuation in dB, default 20.5; the
 * upstream one is half of it) and xdsl.errors (each error count, default 0). The attainable (Max)
 * rates are a fifth above the synchronised ones.
 */
final class XdslChipStandIn {
    private XdslChipStandIn() {
    }

    static byte[] answer(String table) {
        StringBuilder rows = new StringBuilder();
        int up = Integer.getInteger("xdsl.up", 1024);
        int down = Integer.getInteger("xdsl.down", 20480);
        boolean showtime = down > 0;
        if (table.equals("Condtion")) {
            row(rows, "Conn_Standard", System.getProperty("xdsl.standard", "ADSL2+"));
            row(rows, "Oper_Status", showtime ? "Showtime" : "Idle");
            row(rows, "Actived_Times", showtime ? "1" : "0");
        } else if (table.equals("Params") && showtime) {
            double snr = Double.parseDouble(System.getProperty("xdsl.snr", "9.5"));
            double attn = Double.parseDouble(System.getProperty("xdsl.attn", "20.5"));
            row(rows, "Channel", System.getProperty("xdsl.channel", "INTR"));
            row(rows, "Upstream rate", up + " Kbps");
            row(rows, "Downstream rate", down + " Kbps");
            row(rows, "Upstream Max rate", up * 6 / 5 + " Kbps");
            row(rows, "Downstream Max rate", down * 6 / 5 + " Kbps");
            row(rows, "SNR (dB) Up", String.format(Locale.ENGLISH, "%.1f", snr));
            row(rows, "SNR (dB) Down", String.format(Locale.ENGLISH, "%.1f", snr));
            row(rows, "Attn(dB) Up", String.format(Locale.ENGLISH, "%.1f", attn / 2));
            row(rows, "Attn(dB) Down", String.format(Locale.ENGLISH, "%.1f", attn));
        } else if (table.equals("ErrorStatistics")) {
            String errors = System.getProperty("xdsl.errors", "0");
            for (String name : new String[]{"HEC", "FEC", "NCD", "LOS"}) {
                row(rows, name + " Up", errors);
                row(rows, name + " Down", errors);
            }
        }
        return rows.append('\n').toString().getBytes(Charset.forName("UTF-8"));
    }

    private static void row(StringBuilder rows, String name, String value) {
        rows.append(name).append(": ").append(value).append('\n');
    }
}
