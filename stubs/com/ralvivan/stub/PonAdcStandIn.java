// Stand-in for the new PON optical power meter (ST327V6, on the main serial port): it streams the
// raw AD readings of its photodiode for each wavelength in turn.
package com.ralvivan.stub;

import java.io.IOException;
import java.io.OutputStream;

/**
 * While the port is open it sends a 10-byte packet every 20 ms: A5, range (0 most light .. 3 least),
 * wavelength (0 1310 nm, 1 1490 nm, 2 1550 nm; ten packets each in turn), 2 zero bytes, the AD
 * value as 2 big-endian bytes, 2 zero bytes, 5A. The AD value follows the meter's nominal
 * response to the light level meter.light (dBm at the port, default -70, read at each packet):
 * 10^((dBm + 60 - gain - shift) / 10), in the most sensitive range that stays below 65536, where
 * gain is the range's (1310 nm: 0, -7.78, -16.67, -24.45 dB; 1490 nm: 0, -20, -40 dB; 1550 nm: 0,
 * -23.3579, -47.4472 dB) and shift the wavelength's (16.67, 20, 23.3579 dB).
 */
class PonAdcStandIn extends SerialModules.Sender {
    private static final double[][] GAIN = {{0, -7.78, -16.67, -24.45}, {0, -20, -40}, {0, -23.3579, -47.4472}};
    private static final double[] SHIFT = {16.67, 20, 23.3579};
    private int packets;

    @Override
    void tick(OutputStream toApp) throws IOException {
        SerialModules.send(toApp, packet(packets++ / 10 % 3));
    }

    private static byte[] packet(int wavelength) {
        double dbm = Double.parseDouble(System.getProperty("meter.light", "-70"));
        int range = GAIN[wavelength].length - 1;
        long ad = ad(dbm, wavelength, range);
        while (ad > 0xFFFF && range > 0) {
            ad = ad(dbm, wavelength, --range);
        }
        ad = Math.min(ad, 0xFFFF);
        return new byte[]{(byte) 0xA5, (byte) range, (byte) wavelength, 0, 0, (byte) (ad >> 8), (byte) ad, 0, 0, 0x5A};
    }

    private static long ad(double dbm, int wavelength, int range) {
        return Math.round(Math.pow(10, (dbm + 60 - GAIN[wavelength][range] - SHIFT[wavelength]) / 10));
    }
}
