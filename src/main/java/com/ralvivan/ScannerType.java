/*
 * Every scanner model maps to the same pin-triggered implementation. init claims and powers the
 * engine, then opens its serial port. readData polls that port and finishes a code at LF, bumping
 * scanCount and waking awaitResult waiters. uninit closes the port, powers the engine down and
 * also wakes waiters. The status and port fields are volatile because readData runs unsynchronised
 * on a reader thread.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The scan engines a handheld may carry. Each one is powered and triggered through the model's
 * scanner pins and sends the decoded code, ended by LF, on the scanner's serial port.
 */
enum ScannerType {
    CompatibleTrigPin, HoneywellN3680, MotorolaSE655, MotorolaSE955, NewLandEm3070, HoneywellN4313,
    NewLandEm3096, MindeoUe966, ZebraEm1350;

    /**
     * Each call makes a new, uninitialised instance, so the constants share no scanner state.
     */
    ScannerState createScanner() {
        return new PinTriggeredScanner();
    }

    private static final class PinTriggeredScanner implements ScannerState {
        /**
         * Goes Uninited, Initing, Inited on a good init, and Uniniting, Uninited on uninit.
         */
        private volatile ScannerStatus status = ScannerStatus.Uninited;
        /**
         * Set by init before any step that can fail, so uninit can undo what was obtained.
         */
        private DeviceControl.BarcodeScanner scanner;
        /**
         * Null whenever the port is closed; readData checks it on every pass.
         */
        private volatile FileDescriptor fd;
        private volatile FileInputStream input;
        private int errorCode;
        /**
         * Counts complete codes and changes only under the object lock.
         */
        private int scanCount;

        /**
         * The serial error of the last failed init, 0 after a good one.
         */
        @Override
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Waits until a further code has been read; false when the scanner is uninited meanwhile.
         */
        @Override
        public synchronized boolean awaitResult() throws InterruptedException {
            // Snapshot taken under the lock, so a code counted after it ends the wait.
            int count = scanCount;
            // Looping guards against spurious wakeups; a status that leaves Inited, as through
            // uninit, also stops the wait.
            while (scanCount == count && status == ScannerStatus.Inited) {
                wait();
            }
            // With count 3 and scanCount 4 after a read, this gives true; uninit with no new code
            // gives false.
            return scanCount != count;
        }

        /**
         * Claims and powers the scanner and opens its port; false (all undone) when that fails.
         */
        @Override
        public synchronized boolean init() {
            status = ScannerStatus.Initing;
            scanner = DeviceControl.getInstance().getDeviceInfo().getScannerInfo();
            try {
                scanner.obtain();
                scanner.powerOn();
                fd = SerialPort.open(DeviceControl.path(scanner.getDevicePath()), scanner.getBaudRate(), 258);
                input = new FileInputStream(fd);
            } catch (IOException | RuntimeException e) {
                // errno is read right after the failure, before uninit's own calls can change it.
                errorCode = SerialPort.NativeFunctions.errno();
                // Closes the port if it opened and powers the engine down, so a failed init leaves
                // nothing claimed.
                uninit();
                return false;
            }
            errorCode = 0;
            status = ScannerStatus.Inited;
            return true;
        }

        @Override
        public synchronized void uninit() {
            // Leaving Inited first means awaitResult callers woken below return instead of waiting
            // again.
            status = ScannerStatus.Uniniting;
            if (fd != null) {
                SerialPort.close(fd);
                fd = null;
            }
            if (scanner != null) {
                scanner.stopScan();
                scanner.powerOff();
                scanner.release();
            }
            status = ScannerStatus.Uninited;
            // Wakes awaitResult callers so they see the new status and return.
            notifyAll();
        }

        @Override
        public void trigScan() {
            // Needs a prior init, because scanner is only set there.
            scanner.startScan();
        }

        @Override
        public void stopScan() {
            scanner.stopScan();
        }

        @Override
        public synchronized int getScanCount() {
            return scanCount;
        }

        /**
         * Blocks until the engine has sent a whole code (up to LF).
         */
        @Override
        public ByteSource readData() throws InterruptedException {
            // Collects the bytes of the current code across polls until LF arrives.
            ByteArrayOutputStream code = new ByteArrayOutputStream();
            while (true) {
                // Checked on each pass because the select below times out after 50 ms;
                // interrupted() also clears the flag before throwing.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                // Copied once, so a concurrent uninit setting fd to null cannot change it partway
                // through a pass.
                FileDescriptor port = fd;
                if (port == null) {
                    // With no port open, the loop sleeps and polls again rather than failing.
                    Thread.sleep(50);
                } else if (SerialPort.selectForReading(port, 50)) {
                    try {
                        // Reads only what is already buffered; a partial code stays in code for
                        // the next pass.
                        while (input.available() > 0) {
                            int b = input.read();
                            code.write(b);
                            // LF ends the code and is included in the returned bytes; any bytes
                            // after it stay unread in the port.
                            if (b == '\n') {
                                synchronized (this) {
                                    // Counted under the same lock that awaitResult waits on.
                                    scanCount++;
                                    notifyAll();
                                }
                                return ByteSource.ByteSourceFactory.wrap(code.toByteArray());
                            }
                        }
                    } catch (IOException e) {
                        // A read error drops the partial code, and polling goes on.
                        code.reset();
                    }
                }
            }
        }

        @Override
        public ScannerStatus getStatus() {
            return status;
        }

        @Override
        public StBarcodeScanner.BarcodeScannerModel getModel() {
            // Every constant reports this same model.
            return StBarcodeScanner.BarcodeScannerModel.ScannerModelDefault;
        }

        /**
         * A pin-triggered engine takes no image settings: null.
         */
        @Override
        public ScanSettings getSettings() {
            return null;
        }
    }
}
