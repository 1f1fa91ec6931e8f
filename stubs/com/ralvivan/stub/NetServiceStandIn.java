// Stand-in for the handheld's network-management system service behind LocalSocketClient: it
// switches Ethernet, DHCP and PPPoE in its own state and shows them in the device root.
package com.ralvivan.stub;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemProperties;

import com.ralvivan.DeviceControl;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Serves LocalSocketClient's requests on its socket, one per connection. Ethernet on adds eth0 to
 * /proc/net/dev (and its MAC address to /sys/class/net/eth0/address); DHCP, a static IP and PPPoE
 * need it. DHCP leases 192.168.1.100/24 (gateway and DNS 192.168.1.1); a static IP is taken as
 * given; the net info answers the card's settings. A PPPoE dial with the account of the settings
 * pppoe.user and pppoe.password (any user name when pppoe.user is unset) brings ppp0 up
 * (/sys/class/net/ppp0/operstate "unknown", init.svc.pppd_aim_pppoe running) and keeps the account
 * in /data/aimInfo; the reply's code is pppd's exit code (0 dialed, 8 no link, 19 authentication
 * failed), also left in net.gprs.ppp-exit.
 */
public final class NetServiceStandIn implements Runnable {
    private final LocalServerSocket server;
    private boolean ethernet;
    private boolean pppoe;
    private InnerStNetCfgInfo config = new InnerStNetCfgInfo();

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
        Parcelable reply = request.getType() == OperateType.getNetInfo ? netInfo() : answer(request);
        parcel = Parcel.obtain();
        reply.writeToParcel(parcel, 0);
        data = parcel.marshall();
        parcel.recycle();
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    private synchronized OperateBean netInfo() {
        OperateBean info = new OperateBean();
        info.setType(OperateType.getNetInfo);
        info.setInnerStNetCfgInfo(config);
        return info;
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
                config = new InnerStNetCfgInfo();
                break;
            case startDHCP:
                code = ethernet ? 0 : 8;
                if (ethernet) {
                    config = new InnerStNetCfgInfo("192.168.1.100", "255.255.255.0", "192.168.1.1", "192.168.1.1", "");
                }
                break;
            case setStaticIP:
                code = ethernet ? 0 : 8;
                if (ethernet) {
                    config = request.getInnerStNetCfgInfo();
                }
                break;
            case stopDHCP:
                break;
            case startPPPoE:
                InnerPPPoEAccount account = request.getPppoeAccount();
                code = !ethernet ? 8 : account == null || account.getUser().isEmpty() || !accepted(account) ? 19 : 0;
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

    private static boolean accepted(InnerPPPoEAccount account) {
        String user = System.getProperty("pppoe.user", "");
        return user.isEmpty() || user.equals(account.getUser()) && System.getProperty("pppoe.password", "").equals(account.getPassword());
    }

    /**
     * Writes the state where the system keeps it.
     */
    private void show() throws IOException {
        // Every counter stays 0, unlike the kernel's /proc/net/dev, where they count the bytes and
        // packets each interface has moved.
        String counters = ": 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n";
        DeviceRootStandIn.write("/proc/net/dev", "Inter-|   Receive |  Transmit\n face |bytes packets errs drop fifo frame compressed multicast"
                + "|bytes packets errs drop fifo colls carrier compressed\n    lo" + counters
                + (ethernet ? "  eth0" + counters : "") + (pppoe ? "  ppp0" + counters : ""));
        DeviceRootStandIn.write("/sys/class/net/eth0/address", "00:0c:43:00:00:01\n");
        File operstate = new File(DeviceControl.path("/sys/class/net/ppp0/operstate"));
        if (pppoe) {
            DeviceRootStandIn.write("/sys/class/net/ppp0/operstate", "unknown\n");
        } else {
            operstate.delete();
        }
        SystemProperties.set("init.svc.pppd_aim_pppoe", pppoe ? "running" : "stopped");
    }
}
