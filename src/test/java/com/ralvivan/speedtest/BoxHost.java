package com.ralvivan.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.BluetoothControl;
import com.ralvivan.stub.BoxStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Puts the box on Robolectric's Bluetooth (a helper, not a test): a bonded device named
 * {@link #NAME} at {@link #ADDRESS}, found by discovery, whose RFCOMM socket talks to a
 * {@link BoxStandIn}. Bluetooth is switched on. After the app closes the link, the next socket is
 * wired to the same stand-in, so the app can connect again.
 */
public final class BoxHost {
    public static final String NAME = "ST710-BOX";
    public static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Used for every createRfcommSocketToServiceRecord call, so install's reuse check and wire ask
     * Robolectric for the same socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BoxStandIn box;
    private static BluetoothDevice device;
    /**
     * The socket wired to the stand-in; Robolectric hands this one to every RFCOMM connect until it
     * is reset.
     */
    private static BluetoothSocket wired;

    private BoxHost() {
    }

    /**
     * Installs the box once per Robolectric environment and returns its stand-in.
     */
    public static synchronized BoxStandIn install() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice remote = adapter.getRemoteDevice(ADDRESS);
        // Reuse needs all three conditions: the statics are set, the adapter returns the same
        // device object, and the socket Robolectric hands out is still the wired one. Any mismatch
        // falls through to a full install.
        if (box != null && remote == device && remote.createRfcommSocketToServiceRecord(SPP_UUID) == wired) {
            return box;
        }
        // A link left open by an earlier test still goes to that test's stand-in: close it.
        BluetoothControl.destroySocketStream();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothDevice shadowDevice = shadowOf(remote);
        shadowDevice.setName(NAME);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(remote)));
        device = remote;
        box = new BoxStandIn();
        wire();
        return box;
    }

    /**
     * Wires Robolectric's RFCOMM socket to the stand-in on a thread of its own.
     */
    private static void wire() throws IOException {
        // Resets the shadow device state so the next createRfcommSocketToServiceRecord yields a
        // new socket instead of the one just closed.
        ShadowBluetoothDevice.reset();
        final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        final AppOutput fromApp = new AppOutput();
        // the box takes the next link as soon as the app has closed this one
        fromApp.onClose = () -> rewire(socket);
        shadowSocket.setOutputStream(fromApp);
        final PipedOutputStream toApp = shadowSocket.getInputStreamFeeder();
        final BoxStandIn served = box;
        // Set before the thread starts. The socket's close and its thread's end both call rewire
        // with this socket; the first of them wires a new socket, and the second finds wired
        // changed and does nothing.
        wired = socket;
        Thread thread = new Thread("box-stand-in") {
            @Override
            public void run() {
                try {
                    served.serve(fromApp.input, toApp);
                } catch (IOException e) {
                    // the app closed its end
                }
                rewire(socket);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static synchronized void rewire(BluetoothSocket closed) {
        if (wired == closed) {
            try {
                wire();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The app's socket output. Robolectric's socket writes into a pipe, and a pipe's reader fails
     * once the thread that wrote last has ended; the app writes from threads that end, so this
     * stream hands the bytes over through a queue instead.
     */
    private static final class AppOutput extends PipedOutputStream {
        /**
         * Zero-length marker compared by identity. An empty write adds a different empty array,
         * which the reader skips instead of ending.
         */
        private static final byte[] END = new byte[0];
        private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        final InputStream input = new InputStream() {
            private byte[] chunk = new byte[0];
            private int position;

            @Override
            public int read() throws IOException {
                // Loops so that empty chunks are skipped. Once END is the current chunk, position
                // 0 equals its length 0, so every later read returns -1.
                while (position == chunk.length) {
                    if (chunk == END) {
                        return -1;
                    }
                    try {
                        chunk = chunks.take();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    position = 0;
                }
                // Masked so bytes 0x80 to 0xFF come out as 128 to 255 and never as the -1 end
                // value.
                return chunk[position++] & 0xFF;
            }
        };

        @Override
        public void write(int b) {
            // Each write becomes its own chunk; the queue is unbounded, so add never blocks the
            // writing thread.
            chunks.add(new byte[]{(byte) b});
        }

        @Override
        public void write(byte[] b, int off, int len) {
            chunks.add(Arrays.copyOfRange(b, off, off + len));
        }

        @Override
        public void flush() {
        }

        Runnable onClose;

        @Override
        public void close() {
            chunks.add(END);
            onClose.run();
        }
    }

    /**
     * Discovery that finds the installed box: startDiscovery broadcasts discovery started, the
     * box as found, and discovery finished. Named in src/test/resources/robolectric.properties.
     */
    @Implements(BluetoothAdapter.class)
    public static class DiscoveringAdapter extends ShadowBluetoothAdapter {

        @Implementation
        @Override
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            Context context = RuntimeEnvironment.getApplication();
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            BluetoothDevice found = device;
            // Before install, or after a reset, discovery reports only started and finished.
            if (found != null) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                        .putExtra(BluetoothDevice.EXTRA_NAME, NAME)
                        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -52));
            }
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return started;
        }

        @Resetter
        public static void reset() {
            ShadowBluetoothAdapter.reset();
            // Cleared under the same BoxHost lock that install and rewire hold, so a reset never
            // interleaves with wiring.
            synchronized (BoxHost.class) {
                box = null;
                device = null;
                wired = null;
            }
        }
    }
}
