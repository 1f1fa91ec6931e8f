// Stand-in for the network tools on the super module (ping, ifconfig, route, traceroute): they
// run on this machine's network for the addresses asked, over the module's interfaces as the app
// has set them up.
package com.ralvivan.stub;

import com.ralvivan.FileOperationBase;
import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of {@link BoxStandIn}, answering while the module is powered. A test (0xCB,
 * {"param":{"cmd","ipaddr","count","size","timeout","ifconfigparam","routeparam"}}) streams its
 * output in 0xCB frames {"param":{"cmd","code","status","e","ip"}}, one line each, code 1 on the
 * last; 0xCC {"param":{"cmd"}} stops a running ping or tracert, which then sends its summary.
 * Ping and tracert probe the address asked (InetAddress.isReachable, every 300 ms); tracert goes
 * through the module's gateway first. The interfaces: lo, and from the network settings the
 * module holds, eth0 (a static address, or the DHCP lease 192.168.1.100/24 via 192.168.1.1),
 * ppp0 (10.64.0.2 via 10.64.0.1) or wlan0 (the joined AP's address).
 */
public class NetLayerStandIn implements BoxStandIn.Part {
    private static final int START = FlashLightCommand.StartNetLayerTest.toBytes()[7] & 0xFF;
    private static final int STOP = FlashLightCommand.StopNetLayerTest.toBytes()[7] & 0xFF;

    private final BoxStandIn box;
    private volatile String stopping = "";
    /**
     * Runs the tests and writes their output: a thread that stays, since the app's end of the
     * link (a pipe) fails once the thread that wrote to it last has ended.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "module-net-tools");
            thread.setDaemon(true);
            return thread;
        }
    });

    public NetLayerStandIn(BoxStandIn box) {
        this.box = box;
    }

    @Override
    public boolean answer(byte[] frame, final OutputStream out) {
        int command = frame[7] & 0xFF;
        if (!box.isModulePowered() || (command != START && command != STOP)) {
            return false;
        }
        final JSONObject param = FileOperationBase.paramOf(frame);
        if (command == STOP) {
            stopping = param.optString("cmd");
            return true;
        }
        stopping = "";
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetLayerStandIn.this.run(param, out);
                } catch (IOException | JSONException e) {
                    // the link is gone
                }
            }
        });
        return true;
    }

    private void run(JSONObject param, OutputStream out) throws IOException, JSONException {
        String cmd = param.optString("cmd");
        String target = param.optString("ipaddr").trim();
        if ("ifconfig".equals(cmd)) {
            String name = param.optString("ifconfigparam").trim();
            StringBuilder text = new StringBuilder();
            for (String[] nic : interfaces()) {
                if (name.isEmpty() || name.equals(nic[0])) {
                    // Only the name, link type, address and mask are printed; the real ifconfig
                    // also shows the hardware address, broadcast address, flags, MTU and packet
                    // counters.
                    text.append(String.format(Locale.ROOT, "%-10sLink encap:%s\n          inet addr:%s  Mask:%s\n\n",
                            nic[0], "lo".equals(nic[0]) ? "Local Loopback" : "Ethernet", nic[1], nic[2]));
                }
            }
            boolean found = text.length() > 0;
            send(out, cmd, 1, found ? text.toString() : "ifconfig: " + name + ": error fetching interface information: Device not found", found ? "0" : "1", "");
        } else if ("route".equals(cmd)) {
            String option = param.optString("routeparam").trim();
            if (!option.isEmpty() && !option.equals("-n")) {
                send(out, cmd, 1, "route: invalid option " + option, "1", "");
                return;
            }
            // The table lacks the Metric, Ref and Use columns of net-tools route, and plain route
            // prints the same numeric table as route -n, where the real one resolves addresses to
            // names such as default.
            StringBuilder text = new StringBuilder("Kernel IP routing table\nDestination     Gateway         Genmask         Flags Iface\n");
            for (String[] nic : interfaces()) {
                if (!nic[3].isEmpty()) {
                    text.append(String.format(Locale.ROOT, "%-15s %-15s %-15s %-5s %s\n", "0.0.0.0", nic[3], "0.0.0.0", "UG", nic[0]));
                }
                text.append(String.format(Locale.ROOT, "%-15s %-15s %-15s %-5s %s\n", network(nic[1], nic[2]), "0.0.0.0", nic[2], "U", nic[0]));
            }
            send(out, cmd, 1, text.toString(), "0", "");
        } else {
            InetAddress address;
            try {
                if (target.isEmpty()) {
                    // getByName("") is the loopback address; the module's ping of "" finds no host
                    throw new UnknownHostException(target);
                }
                address = InetAddress.getByName(target);
            } catch (UnknownHostException e) {
                send(out, cmd, 1, cmd + ": unknown host " + target, "2", "");
                return;
            }
            int timeout = number(param.optString("timeout"), 1) * 1000;
            String ip = address.getHostAddress();
            if ("ping".equals(cmd)) {
                ping(out, address, number(param.optString("count"), 4), param.optInt("size", 56), timeout);
            } else {
                send(out, cmd, 0, "traceroute to " + target + " (" + ip + "), 30 hops max", "0", ip);
                // Only the gateway and the target are listed, at most two hops, each probed once,
                // where traceroute sends three probes to every router on the path.
                List<String> hops = new ArrayList<>();
                String gateway = gateway();
                if (!address.isLoopbackAddress() && gateway != null) {
                    hops.add(gateway);
                }
                hops.add(ip);
                for (int hop = 0; hop < hops.size() && !"tracert".equals(stopping); hop++) {
                    long start = System.nanoTime();
                    boolean reached = InetAddress.getByName(hops.get(hop)).isReachable(timeout);
                    send(out, cmd, 0, String.format(Locale.ROOT, "%2d  %s", hop + 1, reached
                            ? hops.get(hop) + "  " + millis(start) + " ms" : "* * *"), "0", ip);
                }
                send(out, cmd, 1, "", "0", ip);
            }
        }
    }

    private void ping(OutputStream out, InetAddress address, int count, int size, int timeout) throws IOException, JSONException {
        String ip = address.getHostAddress();
        send(out, "ping", 0, "PING " + ip + " (" + ip + ") " + size + "(" + (size + 28) + ") bytes of data.", "0", ip);
        int sent = 0;
        int received = 0;
        while (sent < count && !"ping".equals(stopping)) {
            sent++;
            long start = System.nanoTime();
            // isReachable sends an ICMP echo only when the JVM has the privilege and otherwise
            // tries a TCP connection to port 7, so a host that answers ping may show as a timeout
            // here.
            if (address.isReachable(timeout)) {
                received++;
                // The ttl is always 64, not the value read from the reply as ping prints it.
                send(out, "ping", 0, (size + 8) + " bytes from " + ip + ": icmp_seq=" + sent + " ttl=64 time=" + millis(start) + " ms", "0", ip);
            } else {
                send(out, "ping", 0, "Request timeout for icmp_seq " + sent, "0", ip);
            }
            try {
                // Probes follow each other 300 ms apart plus each probe's own time, not at ping's
                // default interval of one second.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
        send(out, "ping", 1, "--- " + ip + " ping statistics ---\n" + sent + " packets transmitted, " + received
                + " received, " + (sent == 0 ? 0 : 100 * (sent - received) / sent) + "% packet loss", "0", ip);
    }

    /**
     * The module's interfaces: name, address, mask, gateway ("" for none).
     */
    private List<String[]> interfaces() {
        List<String[]> nics = new ArrayList<>();
        nics.add(new String[]{"lo", "127.0.0.1", "255.0.0.0", ""});
        Map<String, String> network = box.superModule.getNetwork();
        String mode = String.valueOf(network.get("networkMode"));
        if ("0xC1".equals(mode)) {
            nics.add(new String[]{"eth0", network.get("staticIp"), network.get("staticMask"), network.get("staticGateway")});
        } else if ("0xC2".equals(mode)) {
            nics.add(new String[]{"eth0", "192.168.1.100", "255.255.255.0", "192.168.1.1"});
        } else if ("0xC3".equals(mode)) {
            nics.add(new String[]{"ppp0", "10.64.0.2", "255.255.255.255", "10.64.0.1"});
        } else if ("0xC4".equals(mode) && box.remoteAps.address() != null) {
            String[] address = box.remoteAps.address();
            nics.add(new String[]{"wlan0", address[0], address[1], address[2]});
        }
        return nics;
    }

    private String gateway() {
        List<String[]> nics = interfaces();
        String gateway = nics.get(nics.size() - 1)[3];
        return gateway.isEmpty() ? null : gateway;
    }

    private static String network(String address, String mask) {
        String[] a = address.split("\\.");
        String[] m = mask.split("\\.");
        StringBuilder net = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            net.append(i == 0 ? "" : ".").append(Integer.parseInt(a[i]) & Integer.parseInt(m[i]));
        }
        return net.toString();
    }

    private static String millis(long startNanos) {
        return String.format(Locale.ROOT, "%.2f", (System.nanoTime() - startNanos) / 1e6);
    }

    private static int number(String text, int otherwise) {
        return text != null && text.trim().matches("\\d{1,4}") && Integer.parseInt(text.trim()) > 0 ? Integer.parseInt(text.trim()) : otherwise;
    }

    private static void send(OutputStream out, String cmd, int code, String status, String e, String ip) throws IOException, JSONException {
        String text = new JSONObject().put("param", new JSONObject().put("cmd", cmd).put("code", code)
                .put("status", status).put("e", e).put("ip", ip)).toString();
        synchronized (out) {
            out.write(FrameUtil.buildFrame(START, 0, text.getBytes(Charset.forName("UTF-8"))));
            out.flush();
        }
    }
}
