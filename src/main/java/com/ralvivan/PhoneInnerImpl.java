/*
 * open powers the telephone function, opens the serial port and starts a daemon reader thread.
 * send writes each code as two bytes, and the reader turns every two bytes received into a state
 * for the ring listener. open, close and send synchronize on this object, so a send cannot run
 * while close is clearing out. The listener field is volatile because the reader thread reads it
 * while other threads set it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StPhone;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The handset on the tester's main serial port: each command goes to its chip as a 2-byte code,
 * high byte first (0 reset, StPhone's key codes, KEY_OFF_HOOK/KEY_ON_HOOK for the hook), and each
 * 2-byte code the chip sends is a line state for the ring listener.
 */
public final class PhoneInnerImpl implements IPhoneInner {
    private static final int RESET = 0;
    private FileDescriptor port;
    private FileOutputStream out;
    private Thread reader;
    private volatile StPhone.RingListener ringListener;

    /**
     * Powers the handset (the Telephone function) and opens its port.
     */
    @Override
    public synchronized void open() throws IOException {
        final DeviceControl device = DeviceControl.getInstance();
        // Fails before powering anything when there is no DeviceControl.
        if (device == null) {
            throw new IOException("not on a handheld");
        }
        device.setTelephoneOn();
        final FileDescriptor fd = SerialPort.open(device.getSerialPortPath(), device.getBaudRate(), 258);
        final FileInputStream in = new FileInputStream(fd);
        port = fd;
        out = new FileOutputStream(fd);
        reader = new Thread("PhoneLineState") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // Waiting in steps of 200 means the loop rechecks its interrupt flag after
                        // each wait, even when no data arrives.
                        if (SerialPort.selectForReading(fd, 200)) {
                            // High byte first: receiving 0x01 then 0x2C gives state 0x012C = 300.
                            int state = in.read() << 8 | in.read();
                            if (ringListener != null) {
                                ringListener.onStateChange(state);
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.debug("PhoneInnerImpl", "line states end: " + e);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void reset() throws IOException {
        send(RESET);
    }

    @Override
    public boolean setOffHook(boolean offHook) throws IOException {
        send(offHook ? StPhone.KEY_OFF_HOOK : StPhone.KEY_ON_HOOK);
        return true;
    }

    @Override
    public boolean dial(int key) throws IOException {
        send(key);
        return true;
    }

    @Override
    public void setRingListener(StPhone.RingListener listener) {
        ringListener = listener;
    }

    /**
     * Closes the port and powers the handset off.
     */
    @Override
    public synchronized void close() {
        if (port != null) {
            // The reader is interrupted before the port closes, so it leaves at its next check; if
            // it fails on the closed port instead, the IOException is logged and the thread ends.
            reader.interrupt();
            SerialPort.close(port);
            port = null;
            out = null;
        }
        // Power is switched off even when the port was never opened.
        if (DeviceControl.getInstance() != null) {
            DeviceControl.getInstance().setTelephoneOff();
        }
    }

    private synchronized void send(int code) throws IOException {
        if (out == null) {
            throw new IOException("the handset is not open");
        }
        // Only the low 16 bits of code go out. Example: 0x0123 is sent as 0x01 then 0x23, and
        // reset's 0 goes out as two zero bytes.
        out.write(new byte[]{(byte) (code >> 8), (byte) code});
        out.flush();
    }
}
