// Stand-in for the handheld's network-management system service behind LocalSocketClient: it
// switches Ethernet, DHCP and PPPoE in its own state and shows them in the device root.
package com.ralvivan.stub;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcel;
import android.os.SystemProperties;

import com.ralvivan.DeviceControl;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Serves LocalSocketClient's requests on its socket, one per connection. Ethernet on adds eth0 to
 * /proc/net/dev; DHCP and PPPoE need it. A PPPoE dial with a user name brings ppp0 up
 * (/sys/class/net/ppp0/operstate "unknown", init.svc.pppd_aim_pppoe running) and keeps the account
 * in /data/aimInfo; the reply's code is pppd's exit code (0 dialed, 8 no link, 19 no user), also
 * left in net.gprs.ppp-exit.
 */
public final class NetServiceStandIn implements Runnable {
    private final LocalServerSocket server;
    private boolean ethernet;
    private boolean pppoe;

    private NetServiceStandIn() throws IOException {
        server = new LocalServerSocket(LocalSocketClient.SOCKET_NAME);
    }

    /**
     * Starts a service with everything off, on a thread of its own; close() ends it.
     */
    public static NetServiceStandIn start() throws IOException {
        NetServiceStandIn service = new NetServiceStandIn();
        service.show();
        Thread thread = new Thread(service, "NetServiceStandIn");
        thread.setDaemon(true);
        thread.start();
        return service;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (true) {
            try {
                LocalSocket socket = server.accept();
                try {
                    serve(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(LocalSocket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        OperateBean request = OperateBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        OperateResultBean reply = answer(request);
        parcel = Parcel.obtain();
        reply.writeToParcel(parcel, 0);
        data = parcel.marshall();
        parcel.recycle();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private synchronized OperateResultBean answer(OperateBean request) throws IOException {
        OperateResultBean reply = new OperateResultBean();
        reply.setType(request.getType());
        int code = 0;
        switch (request.getType()) {
            case enableEthernet:
                ethernet = true;
                break;
            case disableEthernet:
                ethernet = pppoe = false;
                break;
            case startDHCP:
                code = ethernet ? 0 : 8;
                break;
            case stopDHCP:
                break;
            case startPPPoE:
                InnerPPPoEAccount account = request.getPppoeAccount();
                code = !ethernet ? 8 : account == null || account.getUser().isEmpty() ? 19 : 0;
                pppoe = code == 0;
                if (pppoe) {
                    DeviceRootStandIn.write("/data/aimInfo", "user " + account.getUser() + " password " + account.getPassword() + "\n");
                }
                SystemProperties.set("net.gprs.ppp-exit", String.valueOf(code));
                break;
            case stopPPPoE:
                pppoe = false;
                break;
            default:
                code = -1;
                break;
        }
        show();
        reply.setOk(code == 0);
        reply.setMsgCode(code);
        reply.setMessage(ethernet ? "eth0 up" : "eth0 down");
        return reply;
    }

    /**
     * Writes the state where the system keeps it.
     */
    private void show() throws IOException {
        DeviceRootStandIn.write("/proc/net/dev", "Inter-|   Receive |  Transmit\n face |bytes packets|bytes packets\n    lo: 0 0 0 0\n"
                + (ethernet ? "  eth0: 0 0 0 0\n" : "") + (pppoe ? "  ppp0: 0 0 0 0\n" : ""));
        File operstate = new File(DeviceControl.path("/sys/class/net/ppp0/operstate"));
        if (pppoe) {
            DeviceRootStandIn.write("/sys/class/net/ppp0/operstate", "unknown\n");
        } else {
            operstate.delete();
        }
        SystemProperties.set("init.svc.pppd_aim_pppoe", pppoe ? "running" : "stopped");
    }
}
