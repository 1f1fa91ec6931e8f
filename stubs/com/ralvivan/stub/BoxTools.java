// Stand-in for the box's tool modules (PON power meter, He-check, Qing-check, look-for light, red
// light pen, cable pair tester, flash light, barcode scanner): a part of BoxStandIn.
package com.ralvivan.stub;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;
import com.ralvivan.PowerCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Answers the tools' frames from its state. A tool powers on (answer 0x10) only while the box's
 * front desk is free (function 16) or runs that tool (He-check 22, Qing-check 21, cable pair 19),
 * else the box refuses (0x11); power off is always done (0x20).
 * <ul>
 * <li>PON: the start (0x07) keeps the wavelength code and answers 1; each value request (0x08) is
 * answered with a reading of the light level at that wavelength: sign flag (1 minus, 2 no light
 * below -50 dBm), dBm in hundredths, the power in hundredths of mW, uW or nW; stop (0x09) answers
 * 0x10.</li>
 * <li>He-check: while on, the start (0xB6) answers 0x10 and then sends the result (0xB7): count,
 * PON type (0 EPON, 1 GPON) and a 56-byte record per ONU (SN 4 letters and 4 bytes, password 10,
 * LOID 24, LOID password 12, power 2 bytes sign and hundredths of dBm; 0xFF marks an empty field,
 * text is padded with spaces).</li>
 * <li>Qing-check: while on, the start (0xB2) answers 0x10 and then reports the state (0xB8).</li>
 * <li>Barcode: while on, each trigger (0xC6) is answered with the next queued code, or with no text
 * when none is left.</li>
 * </ul>
 * Settings (System properties read when it is made): box.ponPower (dBm, default -15.5),
 * box.ponType (EPON or GPON, default GPON), box.onus (ONUs separated by ';', each
 * "SN,password,LOID,LOID password,power dBm", default one ONU), box.qingState (0..5: on, offline,
 * drop, long light, upstream low light, terminal fault; default 0), box.barcodes (codes queued,
 * separated by ',', default none).
 */
public class BoxTools implements BoxStandIn.Part {
    private static final int FREE = 16;
    private static final Charset TEXT = Charset.forName("ISO-8859-1");

    private final BoxStandIn box;
    private final double ponPower;
    private final int ponType;
    private final String[] onus;
    private final int qingState;
    private final ConcurrentLinkedQueue<String> barcodes = new ConcurrentLinkedQueue<>();
    private final Set<Integer> powered = new HashSet<>();
    private volatile int waveLengthCode = 2;

    public BoxTools(BoxStandIn box) {
        this.box = box;
        ponPower = Double.parseDouble(System.getProperty("box.ponPower", "-15.5"));
        ponType = System.getProperty("box.ponType", "GPON").equalsIgnoreCase("EPON") ? 0 : 1;
        String onuList = System.getProperty("box.onus", "ZTEG1A2B3C4D,1234567890,loid0001,loidpwd01,-18.25");
        onus = onuList.isEmpty() ? new String[0] : onuList.split(";");
        qingState = Integer.getInteger("box.qingState", 0);
        String codes = System.getProperty("box.barcodes", "");
        if (!codes.isEmpty()) {
            barcodes.addAll(Arrays.asList(codes.split(",")));
        }
    }

    @Override
    public synchronized boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        int value = frame[9];
        if (command == code(PowerCommand.StartPonTest)) {
            waveLengthCode = value;
            send(out, command, new byte[]{0, 1});
        } else if (command == code(PowerCommand.RevPonValueOrder)) {
            send(out, command, ponReading());
        } else if (command == code(PowerCommand.PonStopOrder)) {
            send(out, command, new byte[]{0, 0x10});
        } else if (command == code(PowerCommand.HeCheckPowerOn)) {
            power(out, command, value, 22);
        } else if (command == code(PowerCommand.StartHeCheck)) {
            boolean on = powered.contains(code(PowerCommand.HeCheckPowerOn));
            send(out, command, new byte[]{0, (byte) (on ? 0x10 : 0x11)});
            if (on) {
                send(out, code(PowerCommand.ReplyHeCheckSuc), heCheckResult());
            }
        } else if (command == code(PowerCommand.QingCheckPowerOn)) {
            power(out, command, value, 21);
        } else if (command == code(PowerCommand.StartQingCheck)) {
            boolean on = powered.contains(code(PowerCommand.QingCheckPowerOn));
            send(out, command, new byte[]{0, (byte) (on ? 0x10 : 0x11)});
            if (on) {
                send(out, code(PowerCommand.ReplyQingCheckSuc), new byte[]{0, (byte) qingState});
            }
        } else if (command == code(PowerCommand.CableMatchPowerOn)) {
            power(out, command, value, 19);
        } else if (command == code(PowerCommand.LookForPowerOn) || command == code(PowerCommand.RedLightPowerOn)
                || command == code(PowerCommand.BarCodePowerOn)
                || command == (FlashLightCommand.FlashLightPowerOn.toBytes()[7] & 0xFF)) {
            power(out, command, value, FREE);
        } else if (command == code(PowerCommand.BarCodeTrigger)) {
            String code = powered.contains(code(PowerCommand.BarCodePowerOn)) ? barcodes.poll() : null;
            send(out, command, code == null ? new byte[0] : code.getBytes(TEXT));
        } else {
            // the app's acknowledgements of results (0xB7, 0xB8) get no answer
            return command == code(PowerCommand.ReplyHeCheckSuc) || command == code(PowerCommand.ReplyQingCheckSuc);
        }
        return true;
    }

    private void power(OutputStream out, int command, int value, int ownFunction) throws IOException {
        int function = box.getFunction();
        boolean done = value != 0x10 || function == FREE || function == ownFunction;
        if (done && value == 0x10) {
            powered.add(command);
        } else if (done) {
            powered.remove(command);
        }
        send(out, command, new byte[]{0, (byte) (done ? value : value + 1)});
    }

    private byte[] ponReading() {
        double milliwatt = Math.pow(10, ponPower / 10);
        int unit = milliwatt >= 1 ? 0 : milliwatt >= 0.001 ? 2 : 1;
        long power = Math.round(milliwatt * Math.pow(1000, unit == 0 ? 0 : unit == 2 ? 1 : 2) * 100);
        int dbm = (int) Math.round(Math.abs(ponPower) * 100);
        int sign = ponPower < -50 ? 2 : ponPower < 0 ? 1 : 0;
        return new byte[]{0, (byte) waveLengthCode, (byte) sign, (byte) (dbm >> 8), (byte) dbm,
                (byte) (power >> 24), (byte) (power >> 16), (byte) (power >> 8), (byte) power, (byte) unit};
    }

    private byte[] heCheckResult() {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write(onus.length);
        result.write(ponType);
        for (String onu : onus) {
            String[] field = Arrays.copyOf(onu.split(",", -1), 5);
            String sn = field[0] == null ? "" : field[0];
            if (sn.isEmpty()) {
                result.write(filled(8, (byte) 0xFF), 0, 8);
            } else {
                result.write(text(sn.substring(0, 4), 4), 0, 4);
                for (int i = 4; i < 12; i += 2) {
                    result.write(Integer.parseInt(sn.substring(i, i + 2), 16));
                }
            }
            result.write(text(field[1], 10), 0, 10);
            result.write(text(field[2], 24), 0, 24);
            result.write(text(field[3], 12), 0, 12);
            if (field[4] == null || field[4].isEmpty()) {
                result.write(filled(2, (byte) 0xFF), 0, 2);
            } else {
                double dbm = Double.parseDouble(field[4]);
                int hundredths = (int) Math.round(Math.abs(dbm) * 100) | (dbm < 0 ? 0x8000 : 0);
                result.write(hundredths >> 8);
                result.write(hundredths);
            }
        }
        return result.toByteArray();
    }

    /**
     * The text padded with spaces to length bytes; 0xFF bytes for no text.
     */
    private static byte[] text(String text, int length) {
        if (text == null || text.isEmpty()) {
            return filled(length, (byte) 0xFF);
        }
        byte[] field = filled(length, (byte) ' ');
        byte[] bytes = text.getBytes(TEXT);
        System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        return field;
    }

    private static byte[] filled(int length, byte value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, value);
        return bytes;
    }

    private static void send(OutputStream out, int command, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(FrameUtil.buildFrame(command, 0, payload));
            out.flush();
        }
    }

    private static int code(PowerCommand command) {
        return command.toBytes()[7] & 0xFF;
    }
}
