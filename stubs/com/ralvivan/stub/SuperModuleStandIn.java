// Stand-in for the box's super module (the speed-test and network module behind the box link):
// it takes the time the app sends and the network settings, checks them and answers with a result.
package com.ralvivan.stub;

import com.ralvivan.FlashLightCommand;
import com.ralvivan.FrameUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of {@link BoxStandIn}; it answers only while the box has the module powered (the box
 * itself answers the power command and the version and region poll). It keeps the last time sync
 * (0xC1, {"param":{"time":"yyyyMMddHHmmss"}}, no answer) and the last network settings (0xA6, JSON
 * with networkMode 0xC2 DHCP, 0xC3 PPPoE, 0xC1 static IP or 0xC4 AP, bare or under "param"), and
 * answers the settings with a 0xA6 frame whose byte 8 is the result: 1 applied; 0x10 PPPoE name
 * empty, 0x11 PPPoE password empty, 0x13 settings not usable (unknown mode, a static address, mask
 * or gateway that is no IPv4 address, a gateway outside the address's subnet); an AP is joined by
 * the box's {@link RemoteApStandIn}, which gives the result.
 * The settings are printed as they are applied.
 */
public class SuperModuleStandIn implements BoxStandIn.Part {
    private static final int TIME = FlashLightCommand.GetCurrentTimeOrder.toBytes()[7] & 0xFF;
    private static final int NETWORK = FlashLightCommand.SetNetworkParamOrder.toBytes()[7] & 0xFF;

    private final BoxStandIn box;
    private volatile String time;
    private volatile Map<String, String> network = Collections.emptyMap();

    public SuperModuleStandIn(BoxStandIn box) {
        this.box = box;
    }

    /**
     * The time the app set last; null before.
     */
    public String getTime() {
        return time;
    }

    /**
     * The network settings applied last (networkMode, staticIp, pppoeName, ...); empty before.
     */
    public Map<String, String> getNetwork() {
        return network;
    }

    @Override
    public boolean answer(byte[] frame, OutputStream out) throws IOException {
        int command = frame[7] & 0xFF;
        if (!box.isModulePowered() || (command != TIME && command != NETWORK)) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(new String(frame, 8, frame.length - 12, Charset.forName("UTF-8")));
            if (json.has("param")) {
                json = json.getJSONObject("param");
            }
        } catch (JSONException e) {
            json = new JSONObject();
        }
        if (command == TIME) {
            time = json.optString("time", null);
            return true;
        }
        Map<String, String> settings = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            settings.put(key, json.optString(key));
        }
        int result = check(settings);
        if (result == 1) {
            network = Collections.unmodifiableMap(settings);
            System.out.println("super module stand-in: network set " + settings);
        }
        synchronized (out) {
            out.write(FrameUtil.buildFrame(NETWORK, 0, new byte[]{(byte) result}));
            out.flush();
        }
        return true;
    }

    private int check(Map<String, String> settings) {
        String mode = String.valueOf(settings.get("networkMode"));
        switch (mode) {
            case "0xC2":
                return 1;
            case "0xC3":
                if (isEmpty(settings.get("pppoeName"))) {
                    return 0x10;
                }
                return isEmpty(settings.get("pppoePassword")) ? 0x11 : 1;
            case "0xC1":
                long ip = ipv4(settings.get("staticIp"));
                long mask = ipv4(settings.get("staticMask"));
                long gateway = ipv4(settings.get("staticGateway"));
                if (ip < 0 || mask < 0 || gateway < 0 || (ip & mask) != (gateway & mask)) {
                    return 0x13;
                }
                return 1;
            case "0xC4":
                return box.remoteAps.join(settings);
            default:
                return 0x13;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The address as a number, or -1 when the text is no dotted IPv4 address.
     */
    private static long ipv4(String text) {
        if (text == null || !text.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return -1;
        }
        long value = 0;
        for (String part : text.split("\\.")) {
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
