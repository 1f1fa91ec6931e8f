package com.ralvivan.speedtest;

import android.net.LocalSocketAddress;

import com.ralvivan.DeviceControl;
import com.ralvivan.stub.DeviceRootStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Puts the app on a handheld (a helper, not a test): the settings device.model and device.root
 * (target/device-root), a fresh DeviceControl and the device root stand-in. Robolectric has no
 * local sockets; {@link ShadowLocalSocketImpl} gives them in the JVM.
 */
public final class DeviceHost {
    public static final File ROOT = new File("target/device-root").getAbsoluteFile();

    private DeviceHost() {
    }

    public static void install(DeviceControl.Model model) throws Exception {
        System.setProperty("device.model", model.name());
        System.setProperty("device.root", ROOT.getPath());
        forget();
        DeviceRootStandIn.install();
    }

    private static void forget() throws Exception {
        Field instance = DeviceControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Leaves the handheld: the functions still held are released and the settings cleared.
     */
    public static void uninstall() throws Exception {
        if (DeviceControl.getInstance() != null) {
            DeviceControl.getInstance().release();
        }
        System.clearProperty("device.model");
        System.clearProperty("device.root");
        forget();
    }

    /**
     * Abstract-namespace local sockets within the JVM: a bound name is taken until closed, and a
     * connection gets a byte pipe each way (SO_TIMEOUT applies to reads).
     */
    @Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
    public static class ShadowLocalSocketImpl {
        private static final Map<String, ShadowLocalSocketImpl> BOUND = new HashMap<>();
        private final BlockingQueue<ShadowLocalSocketImpl> pending = new LinkedBlockingQueue<>();
        private String name;
        private BlockingQueue<Integer> in;
        private BlockingQueue<Integer> out;
        private int timeout;

        @Implementation
        protected void create(int sockType) {
        }

        @Implementation
        protected void bind(LocalSocketAddress endpoint) throws IOException {
            synchronized (BOUND) {
                if (BOUND.containsKey(endpoint.getName())) {
                    throw new IOException("Address already in use");
                }
                BOUND.put(endpoint.getName(), this);
                name = endpoint.getName();
            }
        }

        @Implementation
        protected void listen(int backlog) {
        }

        @Implementation
        protected void accept(@ClassName("android.net.LocalSocketImpl") Object socket) throws IOException {
            ShadowLocalSocketImpl client;
            try {
                client = pending.take();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            if (client == this) {
                throw new IOException("closed");
            }
            ShadowLocalSocketImpl accepted = Shadow.extract(socket);
            accepted.in = client.out;
            accepted.out = client.in;
        }

        @Implementation
        protected void connect(LocalSocketAddress address, int connectTimeout) throws IOException {
            ShadowLocalSocketImpl server;
            synchronized (BOUND) {
                server = BOUND.get(address.getName());
            }
            if (server == null) {
                throw new IOException("Connection refused");
            }
            in = new LinkedBlockingQueue<>();
            out = new LinkedBlockingQueue<>();
            server.pending.add(this);
        }

        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    Integer b;
                    try {
                        b = timeout > 0 ? in.poll(timeout, TimeUnit.MILLISECONDS) : in.take();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    if (b == null) {
                        throw new SocketTimeoutException();
                    }
                    if (b < 0) {
                        in.add(b);
                    }
                    return b;
                }

                @Override
                public int available() {
                    return in.size();
                }
            };
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    out.add(b & 0xFF);
                }
            };
        }

        @Implementation
        protected void close() {
            synchronized (BOUND) {
                if (name != null && BOUND.get(name) == this) {
                    BOUND.remove(name);
                    pending.add(this);
                }
            }
            if (out != null) {
                out.add(-1);
            }
        }

        @Implementation
        protected void setOption(int optID, Object value) {
            if (optID == SocketOptions.SO_TIMEOUT) {
                timeout = (Integer) value;
            }
        }

        @Implementation
        protected Object getOption(int optID) {
            return timeout;
        }

        @Implementation
        protected void finalize() {
        }
    }
}
