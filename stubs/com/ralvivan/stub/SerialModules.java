// Stand-in for the modules wired to the handheld's serial ports: which module answers on which
// tty of the model, each open of such a tty getting a pseudo-terminal whose far side the module
// serves.
package com.ralvivan.stub;

import com.ralvivan.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link NativeSerial} asks here when the app opens a path: the main serial port of the model
 * (DeviceControl's) carries the meter board ({@link MeterBoardStandIn}: optical power module, cable
 * tester, DMM and xDSL chipset) or, on the ST327V6, the new PON meter ({@link PonAdcStandIn}); the
 * scanner's port carries the scanner ({@link ScannerStandIn}); where the two are one tty (ST327V5),
 * the scanner while its power pin is on. The tty handed to the app is the slave side of a pty that
 * a small python3 helper opens in raw mode and bridges to its own stdin/stdout, where the module
 * reads what the app wrote and writes its answers.
 */
public final class SerialModules {
    private static final String BRIDGE = "import os,pty,select,sys,tty\n"
            + "m,s=pty.openpty()\n"
            + "tty.setraw(s)\n"
            + "print(os.ttyname(s),flush=True)\n"
            + "i,o=sys.stdin.fileno(),sys.stdout.fileno()\n"
            + "while True:\n"
            + "    r=select.select([m,i],[],[])[0]\n"
            + "    if m in r: os.write(o,os.read(m,4096))\n"
            + "    if i in r:\n"
            + "        d=os.read(i,4096)\n"
            + "        if not d: break\n"
            + "        os.write(m,d)\n";

    /**
     * The scanner's power pin on the ST327V5, whose scanner shares the main port: while it is on,
     * the board connects the scan engine to that port.
     */
    private static final String SCANNER_POWER = "/sys/hardware_scan_ctrl/senter_power";

    /**
     * A module on a port: it serves one open of the port until what the app writes ends (the
     * port is closed).
     */
    interface Module {
        void serve(InputStream fromApp, OutputStream toApp) throws IOException;
    }

    /**
     * A module that takes no requests: every 20 ms while the port is open it may send something.
     */
    abstract static class Sender implements Module {
        private volatile boolean open = true;

        abstract void tick(OutputStream toApp) throws IOException;

        @Override
        public final void serve(InputStream fromApp, final OutputStream toApp) throws IOException {
            Thread thread = new Thread(getClass().getSimpleName()) {
                @Override
                public void run() {
                    try {
                        while (open) {
                            tick(toApp);
                            MeterBoardStandIn.pause(20);
                        }
                    } catch (IOException e) {
                        open = false;
                    }
                }
            };
            thread.setDaemon(true);
            thread.start();
            try {
                while (fromApp.read() >= 0) {
                    // what the app writes is not read
                }
            } finally {
                open = false;
            }
        }
    }

    /**
     * One open port: the tty the app opens instead of the port path, and its bridge.
     */
    public static final class Link {
        public final String tty;
        private final Process bridge;

        private Link(String tty, Process bridge) {
            this.tty = tty;
            this.bridge = bridge;
        }

        public void close() {
            bridge.destroy();
        }
    }

    private SerialModules() {
    }

    /**
     * Takes the settings read once per device root: the scanner's queued codes.
     */
    public static void install() {
        ScannerStandIn.queue(System.getProperty("scanner.barcodes", ""));
    }

    /**
     * The link for a module on this path, or null when no module sits there (or a file stands at
     * the path, as the handset's stand-in on the main port does: the file is the port then).
     */
    public static Link open(String path) throws IOException {
        DeviceControl device = DeviceControl.getInstance();
        if (device == null || new File(path).exists()) {
            return null;
        }
        final Module module;
        boolean main = path.equals(device.getSerialPortPath());
        if (path.equals(DeviceControl.path(device.getDeviceInfo().getScannerInfo().getDevicePath()))
                && (!main || ScannerStandIn.isSet(new File(DeviceControl.path(SCANNER_POWER))))) {
            module = new ScannerStandIn();
        } else if (main) {
            module = device.getModel() == DeviceControl.Model.ST327V6
                    ? new PonAdcStandIn() : new MeterBoardStandIn();
        } else {
            return null;
        }
        Process bridge = new ProcessBuilder("python3", "-c", BRIDGE).start();
        final InputStream fromApp = bridge.getInputStream();
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        for (int b = fromApp.read(); b != '\n'; b = fromApp.read()) {
            if (b < 0) {
                throw new IOException("no pty");
            }
            name.write(b);
        }
        final OutputStream toApp = bridge.getOutputStream();
        Thread thread = new Thread("module on " + path) {
            @Override
            public void run() {
                try {
                    module.serve(fromApp, toApp);
                } catch (IOException e) {
                    // the port was closed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return new Link(name.toString("UTF-8"), bridge);
    }

    /**
     * Writes a whole answer at once (a module may answer from two threads).
     */
    static void send(OutputStream toApp, byte[] bytes) throws IOException {
        synchronized (toApp) {
            toApp.write(bytes);
            toApp.flush();
        }
    }
}
