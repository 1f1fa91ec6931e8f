// Stand-in for the handheld's meter board on the main serial port: the optical power module and
// the cable tester (AA..BB requests, 55..0D answers), the DMM (FF..~id requests) and the xDSL
// chipset (text queries), each answering its own requests from the settings.
package com.ralvivan.stub;

import com.ralvivan.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The optical power module takes AA, command, 9 bytes, BB:
 * <ul>
 * <li>DD select function: DE (PON) answers 55 DD DE BB 0D (BB: the module measures 1270 nm too);
 * DC (cable tester) answers 55 DD DC 00 0D, then, 50 ms apart, DC n w 0D for each wire n (1..8)
 * whose far end w lights (setting cable.wires: the far-end wire of wires 1..8, 0 = open, default
 * 1,2,3,4,5,6,7,8);</li>
 * <li>AA set wavelength to id 0..7 (850, 1300, 1310, 1490, 1550, 1625, 1577, 1270 nm): 55 AA
 * (0x80 | id &lt;&lt; 3) 00 0D (0x80: range down to -70 dBm), another id 55 55 00 00 0D;</li>
 * <li>BA reading state: 55 BA 00 00 0D, then every 200 ms a reading 55 BB f f f f 00 00 0D (one byte
 * shorter on the ST306B, ST307 and ST317) with the power as a little-endian float: the light
 * level meter.light (dBm at the port, default -70, read at each reading), not below -70;</li>
 * <li>BC stop reading: 55 BC 00 00 0D.</li>
 * </ul>
 * The DMM is {@link DmmStandIn}, the xDSL chipset {@link XdslChipStandIn}.
 */
class MeterBoardStandIn implements SerialModules.Module {
    private volatile boolean reading;

    @Override
    public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        DataInputStream in = new DataInputStream(fromApp);
        try {
            while (true) {
                int first = in.read();
                if (first < 0) {
                    return;
                } else if (first == 0xAA) {
                    byte[] request = new byte[12];
                    request[0] = (byte) first;
                    in.readFully(request, 1, 11);
                    answer(request, toApp);
                } else if (first == 0xFF) {
                    byte[] request = new byte[8];
                    request[0] = (byte) first;
                    in.readFully(request, 1, 7);
                    SerialModules.send(toApp, DmmStandIn.answer(request));
                } else {
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    for (int b = first; b != '\n'; b = in.read()) {
                        if (b < 0) {
                            return;
                        }
                        line.write(b);
                    }
                    SerialModules.send(toApp, XdslChipStandIn.answer(line.toString("UTF-8").trim()));
                }
            }
        } finally {
            reading = false;
        }
    }

    private void answer(byte[] request, final OutputStream toApp) throws IOException {
        int command = request[1] & 0xFF;
        int value = request[2] & 0xFF;
        if (command == 0xDD && value == 0xDE) {
            SerialModules.send(toApp, frame(0xDD, 0xDE, 0xBB));
        } else if (command == 0xDD && value == 0xDC) {
            SerialModules.send(toApp, frame(0xDD, 0xDC, 0));
            String[] wires = System.getProperty("cable.wires", "1,2,3,4,5,6,7,8").split(",");
            for (int wire = 1; wire <= wires.length; wire++) {
                int far = Integer.parseInt(wires[wire - 1].trim());
                if (far > 0) {
                    pause(50);
                    SerialModules.send(toApp, new byte[]{(byte) 0xDC, (byte) wire, (byte) far, 0x0D});
                }
            }
        } else if (command == 0xAA) {
            SerialModules.send(toApp, value < 8 ? frame(0xAA, 0x80 | value << 3, 0) : frame(0x55, 0, 0));
        } else if (command == 0xBA) {
            SerialModules.send(toApp, frame(0xBA, 0, 0));
            if (!reading) {
                reading = true;
                stream(toApp);
            }
        } else if (command == 0xBC) {
            reading = false;
            SerialModules.send(toApp, frame(0xBC, 0, 0));
        }
    }

    private void stream(final OutputStream toApp) {
        final boolean shortFrame = DeviceControl.getPlatform() == DeviceControl.Model.ST306B
                || DeviceControl.getPlatform() == DeviceControl.Model.ST307
                || DeviceControl.getPlatform() == DeviceControl.Model.ST317;
        Thread thread = new Thread("optical power readings") {
            @Override
            public void run() {
                try {
                    while (reading) {
                        float power = (float) Math.max(-70, Double.parseDouble(System.getProperty("meter.light", "-70")));
                        ByteBuffer frame = ByteBuffer.allocate(shortFrame ? 8 : 9).order(ByteOrder.LITTLE_ENDIAN);
                        frame.put((byte) 0x55).put((byte) 0xBB).putFloat(power);
                        frame.put(frame.capacity() - 1, (byte) 0x0D);
                        SerialModules.send(toApp, frame.array());
                        pause(200);
                    }
                } catch (IOException e) {
                    reading = false;
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] frame(int type, int first, int second) {
        return new byte[]{0x55, (byte) type, (byte) first, (byte) second, 0x0D};
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
