/*
 * Bluetooth RFCOMM serial client that exchanges framed binary messages and encoded text commands
 * with a device. Only one client exists at a time. fromSocket and fromMac return the stored
 * instance, and recycleStreams clears it. A client either wraps a socket that is already connected
 * or is built from a MAC address. In the second case, open runs create to make the socket and then
 * connect to connect it and fetch its streams. After connect, a FrameParser over the inherited
 * readQueue serves readFrame, readUntil and readBytes, while writes go straight to the output
 * stream; login and logout send WifiStateHolder-encoded requests and decode the reply.
 */
package com.ralvivan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ralvivan.support.util.ByteUtils;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ProtocolUtils;

import java.io.IOException;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

// 定义的类实现ComChannel接口
public final class BluetoothTelnetClient extends AbstractStreamTransport implements ComChannel {
    // 日志标签
    private static final String TAG = "com.ralvivan.ml0";
    // 蓝牙设备的MAC地址
    private String macAddress;
    // 串口服务的UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // 蓝牙设备的套接字
    private BluetoothSocket socket = null;
    // 是否预先连接
    private boolean preConnected = false;
    // 解析响应的频帧
    private FrameParser responseReader;
    // 单例实例
    private static BluetoothTelnetClient instance = null;
    // 是否登录成功
    private boolean loggedIn = false;

    /**
     * 从蓝牙套接字创建BluetoothTelnetClient实例
     *
     * @param socket 蓝牙套接字
     * @return BluetoothTelnetClient实例
     */
    public static BluetoothTelnetClient fromSocket(BluetoothSocket socket) {
        // If a client already exists, the socket argument is ignored and the existing client is
        // returned; a new one is made only after recycleStreams has cleared instance.
        if (instance == null) {
            instance = new BluetoothTelnetClient();
            instance.socket = socket;
            // The device's address lets create make a new socket once this one is closed.
            instance.macAddress = socket.getRemoteDevice().getAddress();
        }
        return instance;
    }

    /**
     * 从MAC地址创建BluetoothTelnetClient实例
     *
     * @param mac 设备的MAC地址
     * @return BluetoothTelnetClient实例
     */
    public static BluetoothTelnetClient fromMac(String mac) {
        // The mac argument is ignored when a client already exists, even if it names another
        // device.
        if (instance == null) {
            instance = new BluetoothTelnetClient(mac);
        }
        return instance;
    }

    // 私有构造函数，初始化预先连接状态
    private BluetoothTelnetClient() {
        // A client built from a socket counts as already connected, so connect never calls
        // socket.connect on the socket it was given.
        this.preConnected = true;
    }

    // 私有构造函数，验证MAC地址
    private BluetoothTelnetClient(String mac) {
        // The address is normalized before it is checked and stored, but the exception message
        // shows the address as the caller passed it.
        this.macAddress = ProtocolUtils.normalizeMac(mac);
        if (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)) {
            throw new IllegalStateException("Bluetooth device'mac address(" + mac + ") is invalid!!!");
        }
    }

    // 创建蓝牙套接字
    private BluetoothSocket createSocket(BluetoothDevice device) {
        BluetoothSocket retSocket = null;
        try {
            // SecurityConfig chooses between a secure and an insecure RFCOMM socket for the same
            // serial-port UUID.
            if (SecurityConfig.isSecure()) {
                retSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                retSocket = device.createInsecureRfcommSocketToServiceRecord(BluetoothTelnetClient.SPP_UUID);
            }
            DebugLog.i(TAG, "Get a BluetoothSocket for a connection, create Rfcomm");
        } catch (Exception e) {
            // Any failure is logged and yields null, which create turns into an IOException.
            DebugLog.e(TAG, "create() failed", e);
        }
        return retSocket;
    }

    // 根据MAC地址创建蓝牙套接字
    @Override
    public final void create() throws IOException {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The device is looked up from the stored MAC, which for a socket-built client is the
        // address taken from the original socket.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(this.macAddress);
        if (device == null) {
            DebugLog.w(TAG, "Device not found.  Unable to connect.");
            throw new IOException("Bluetooth Device not found,Unable to connect!!!");
        }
        this.socket = createSocket(device);
        if (this.socket == null) {
            throw new IOException("Bluetooth sock create failed !!!");
        }
        // A socket made here is not connected yet, also for a client built from a socket.
        this.preConnected = false;
        notifyCreated();
    }

    // 关闭蓝牙连接
    @Override
    public void disconnect() {
        // Streams and socket are closed first. A socket-built client that was not connected
        // returns here and skips super.disconnect and notifyClosed.
        final boolean wasConnected = this.isConnected();
        recycleStreams();
        if (preConnected && !wasConnected) {
            return;
        }
        super.disconnect();
        notifyClosed();
    }

    // 回收Input/OutputStream
    @Override
    protected final synchronized void recycleStreams() {
        super.recycleStreams();
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            DebugLog.e(TAG, "recycleStream:socket", e);
        } finally {
            socket = null;
            // Clearing the singleton here means any disconnect or failed connect lets the next
            // fromSocket or fromMac call build a fresh client.
            instance = null;
        }
    }

    // 建立连接并打开Input/OutputStream
    @Override
    public void connect() throws IOException {
        // A socket-built client always enters here, even when its socket is already connected, so
        // it still gets its streams; a MAC-built client that is already connected is left as is.
        if (preConnected || !isConnected()) {
            long startTime = System.currentTimeMillis();
            try {
                if (!preConnected) {
                    socket.connect();
                }
                input = socket.getInputStream();
                output = socket.getOutputStream();
                DebugLog.i(TAG, "链接(" + macAddress + ")成功耗时-->" + (System.currentTimeMillis() - startTime));
            } catch (final IOException e) {
                // On failure the exception is reported, recycleStreams closes the socket and
                // clears the singleton, and the same exception is rethrown.
                DebugLog.e(TAG, "链接(" + macAddress + ")异常耗时-->" + (System.currentTimeMillis() - startTime));
                notifyException(e);
                recycleStreams();
                throw e;
            }
            // The parser is built only after the streams are open, so startReading, stopReading
            // and the read methods need a successful connect first.
            responseReader = new FrameParser(readQueue);
            super.connect();
        }
    }

    @Override
    public boolean isOpen() {
        return isConnected();
    }

    /**
     * Makes the socket to the box and connects it.
     */
    @Override
    public void open() throws IOException {
        // create replaces any stored socket with a new unconnected one and clears preConnected, so
        // connect then calls socket.connect.
        create();
        connect();
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    public void reconnect() throws IOException {
        // disconnect closes the socket and clears the singleton, then open makes a new socket from
        // the stored MAC address on this same object.
        disconnect();
        open();
    }

    // 判断蓝牙是否已连接
    @Override
    public final boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    // 开始读取操作
    @Override
    public final void startReading() {
        super.startReading();
        // responseReader exists only after a successful connect, so this must not run earlier.
        responseReader.start();
    }

    // 停止读取操作
    @Override
    public void stopReading() {
        responseReader.stopAsync();
    }

    // 从InputStream读取数据
    @Override
    public final byte[] readFrame(final long timeout) throws IOException, InterruptedException {
        // Reads are refused with an IOException while the inherited broken flag is set.
        if (broken) {
            throw new IOException("read from socket exception!");
        }
        // 从可读数据队列中读取数据
        final byte[] frame = responseReader.readFrame(timeout, FrameFormat.HEAD, FrameFormat.TAIL);
        // Every frame the parser returns is reported to listeners before it is handed back.
        notifyMessageReceived(frame);
        return frame;
    }

    // 从InputStream读取数据以特定的帧头和帧尾为边界
    @Override
    public final void readFrame(final long timeoutMillis, FrameCallback callback) throws IOException {
        if (broken) {
            throw new IOException("read from socket exception!");
        }
        // Frames go to the callback here, and this method sends no message-received notification
        // itself.
        responseReader.parseFrame(timeoutMillis, FrameFormat.HEAD, FrameFormat.TAIL, callback);
    }

    // 向OutputStream写入数据
    @Override
    public void write(byte[] data) throws IOException {
        super.write(data);
        writeOutput(data);
    }

    // 向OutputStream写入数据
    @Override
    public final void writeOutput(final byte[] data) throws IOException {
        // 连接已断开
        if (broken) {
            // While broken, writes are dropped with only a warning: no exception is thrown and no
            // sent notification is made.
            DebugLog.w(TAG, "蓝牙链接已经断开了，所以不能再发送数据了");
            return;
        }
        if (output == null) {
            throw new IOException("outputStream == null");
        }
        try {
            DebugLog.d(TAG, "准备发送数据-->" + ByteUtils.toHexString(data));
            output.write(data);
            DebugLog.v(TAG, "成功发送数据-->" + ByteUtils.toHexString(data));
        } catch (final IOException e) {
            // A failed write is reported to listeners, which also stops the frame parser, and then
            // rethrown; notifyMessageSent runs only after a successful write.
            notifyException(e);
            throw e;
        }
        notifyMessageSent(data);
    }

    /**
     * 登录到ONU
     */
    @Override
    public synchronized void login() throws SocketException, IOException {
        DebugLog.i(TAG, "开始login");
        try {
            // 登录到telnet服务
            send(WifiStateHolder.telnetConnect.encode());
            // readBytes waits up to 4000 ms for a reply that WifiStateHolder accepts and skips any
            // other frames.
            final byte[] bytes = readBytes(4000);
            this.loggedIn = WifiStateHolder.telnetConnect.decode(bytes);
            if (!this.loggedIn) {
                throw new SocketException("login 失败");
            }
        } catch (IOException e) {
            // Every IOException, including the readBytes timeout, surfaces as the same
            // SocketException without its cause.
            throw new SocketException("login 失败");
        }
    }

    // 断开telnet服务
    @Override
    public synchronized void logout() {
        try {
            send(WifiStateHolder.telnetDisconnect.encode());
            // Logout waits up to 10 s for its reply, and failures are only logged, so logout never
            // throws.
            final byte[] bytes = readBytes(10 * 1000L);
            this.loggedIn = WifiStateHolder.telnetDisconnect.decode(bytes);
        } catch (IOException e) {
            DebugLog.e(TAG, "logout onu 异常", e);
        }
    }

    // 发送数据
    @Override
    public void send(byte[] readChar) throws IOException {
        write(readChar);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void setTimeout(TimeUnit unit, long timeout) {
        // Has no effect; each read method takes its own timeout argument.
        return;
    }

    @Override
    public void setVerbose(boolean verbose) {
        return;
    }

    // 发送命令
    @Override
    public void send(String command) throws IOException {
        DebugLog.i(TAG, "发送命令-->" + command);
        // WifiStateHolder.cmd encodes the command string into the bytes that go out through write.
        send(WifiStateHolder.cmd.encode(command));
    }

    // 获取串口下次返回的所有数据
    @Override
    public String readUntil(long timeout, String... defaultResults) throws IOException {
        if (broken) {
            throw new IOException("read from socket exception!");
        }
        String[] end = null;
        // With no end markers given, reading stops at one of three shell prompt strings.
        if (defaultResults == null || defaultResults.length == 0) {
            end = new String[]{"/ #", " > ", "# "};
        } else {
            end = defaultResults;
        }
        String result = responseReader.readUntilEnd(timeout, FrameFormat.HEAD, FrameFormat.TAIL, end);

        DebugLog.i(TAG, "收到命令-->" + result);
        return result;
    }

    @Override
    public byte[] readBytes(long timeoutMillis) throws IOException {
        long startTime = System.currentTimeMillis();
        // The limit is checked only before each read, so with timeoutMillis 4000 a read that
        // starts at 3999 ms may still wait up to 1500 ms more.
        while (System.currentTimeMillis() - startTime <= timeoutMillis) {
            try {
                //尝试获取1.5秒
                byte[] bytes = readFrame(1500);
                //是否成功的返回我们需要的回复
                if (WifiStateHolder.isExpectedResponse(bytes)) {
                    return bytes;
                }
                if (bytes != null) {
                    DebugLog.w(TAG, "收到一个不关心的回复-->" + ByteUtils.toHexString(bytes));
                }
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop carries on until the time limit.
                DebugLog.e(TAG, e);
            }
        }
        // Reached when no accepted reply arrived in time; login turns this into a SocketException.
        throw new IOException("readBytes is timeout");
    }

    @Override
    protected void notifyException(final Exception e) {
        super.notifyException(e);
        // The parser is null until connect has built it, so a failure inside connect's own socket
        // step skips this.
        if (responseReader != null) {
            responseReader.stopParsing();
        }
    }
}
