// Stand-in for the handheld's digital multimeter (a part of the meter board on the main serial
// port): it measures the values set for each of its functions.
package com.ralvivan.stub;

/**
 * A request is FF, function id, five zero bytes and the id's complement (else the answer is the
 * check error FC). The answer is FF, the function's status, a mode byte, the value's counts as
 * three little-endian bytes and two zero bytes. Settings (read at each request): dmm.dc and dmm.ac
 * (volts; id 01 answers 11, id 31 answers 41), dmm.cp (capacitance, uF; 03/13), dmm.is
 * (insulation, MOhm; 04/14) and dmm.lr (loop resistance, ohms; 02/12, and A1..A7/B1..B7 in the
 * ranges 100, 600, 1000, 2000, 5600, 10000 and 20000 ohms), all default 0. Volts, uF and MOhm go
 * in thousandths, ohms in hundredths; mode 00 normal, 06 AC, 07 negative, 09 over the range. The
 * exit checks 05/15 and AA/BB answer mode 02 (safe) while both voltages are below 36 V, else 01;
 * FD (present), 21 and 22 answer their own id; another id answers FB (no such function).
 */
final class DmmStandIn {
    private static final int[] RANGES = {100, 600, 1000, 2000, 5600, 10000, 20000};

    private DmmStandIn() {
    }

    static byte[] answer(byte[] request) {
        int id = request[1] & 0xFF;
        if ((request[7] & 0xFF) != (~id & 0xFF)) {
            return reply(0xFC, 0, 0);
        }
        switch (id) {
            case 0x01:
                double dc = setting("dmm.dc");
                return measured(0x11, dc < 0 ? 7 : 0, Math.abs(dc) * 1000, 0xFFFFFF);
            case 0x31:
                return measured(0x41, 6, setting("dmm.ac") * 1000, 0xFFFFFF);
            case 0x02:
                return measured(0x12, 0, setting("dmm.lr") * 100, 0xFFFFFF);
            case 0x03:
                return measured(0x13, 0, setting("dmm.cp") * 1000, 0xFFFFFF);
            case 0x04:
                return measured(0x14, 0, setting("dmm.is") * 1000, 0xFFFFFF);
            case 0x05:
            case 0xAA:
                boolean safe = Math.abs(setting("dmm.dc")) < 36 && setting("dmm.ac") < 36;
                return reply(id == 0x05 ? 0x15 : 0xBB, safe ? 2 : 1, 0);
            case 0xFD:
            case 0x21:
            case 0x22:
                return reply(id, 0, 0);
            default:
                if (id >= 0xA1 && id <= 0xA7) {
                    return measured(id + 0x10, 0, setting("dmm.lr") * 100, RANGES[id - 0xA1] * 100);
                }
                return reply(0xFB, 0, 0);
        }
    }

    private static double setting(String name) {
        return Double.parseDouble(System.getProperty(name, "0"));
    }

    private static byte[] measured(int status, int mode, double counts, int limit) {
        long value = Math.round(counts);
        return value > limit ? reply(status, 9, limit) : reply(status, mode, (int) value);
    }

    private static byte[] reply(int status, int mode, int counts) {
        return new byte[]{(byte) 0xFF, (byte) status, (byte) mode, (byte) counts, (byte) (counts >> 8),
                (byte) (counts >> 16), 0, 0};
    }
}
