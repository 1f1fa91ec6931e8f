/*
 * Makes one synchronous request and reply with a local service. The request bean is flattened into
 * a Parcel and sent with a length prefix over a new LocalSocket. The reply bytes are rebuilt into
 * a Parcel and turned into the reply type through its CREATOR. Each call opens and closes its own
 * socket, so calls share no state.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Client of the handheld's network-management service (a system service that switches Ethernet,
 * DHCP and PPPoE): one request per connection to the local socket {@link #SOCKET_NAME}; request
 * and reply each go as a 4-byte length and a marshalled Parcel.
 */
public final class LocalSocketClient {
    public static final String SOCKET_NAME = "com.ralvivan.support.netmanage";

    private LocalSocketClient() {
    }

    /**
     * Sends the bean and reads the reply as the given Parcelable type, waiting up to timeoutMs;
     * no service or a timeout throw IOException.
     */
    public static <T extends Parcelable> T request(Parcelable bean, Class<T> replyType, int timeoutMs)
            throws IOException {
        LocalSocket socket = new LocalSocket();
        Parcel parcel = Parcel.obtain();
        try {
            socket.connect(new LocalSocketAddress(SOCKET_NAME));
            // Set after connect, the timeout limits the blocking reads of the reply.
            socket.setSoTimeout(timeoutMs);
            bean.writeToParcel(parcel, 0);
            byte[] data = parcel.marshall();
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            data = new byte[in.readInt()];
            in.readFully(data);
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is reset before the
            // creator reads.
            parcel.setDataPosition(0);
            // Reads the reply class's public static CREATOR by reflection; a type without one
            // throws NoSuchFieldException, which the catch turns into an IOException.
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) replyType.getField("CREATOR").get(null);
            return replyType.cast(creator.createFromParcel(parcel));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        } finally {
            // Runs whether the call succeeds or fails, so the pooled Parcel is returned and the
            // socket is closed.
            parcel.recycle();
            socket.close();
        }
    }
}
