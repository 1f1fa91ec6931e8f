/*
 * Sends prolinecmd wanshow and builds a Wan for each line that starts with ifindex=. Each such
 * line is split into comma-separated pairs, whose text, enums and numbers are copied into the Wan
 * and its pppoe and netInfo parts.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the ONU's WANs (prolinecmd wanshow), one a line as KEY=VALUE pairs separated by commas:
 * ifindex, name, servicemode, netmode, vlanmode, vlanid, mvlan, state, bind, user, password, ip,
 * mask, gateway, dns1, dns2.
 */
class WanInfoHandler extends BaseCommandHandler {
    WanInfoHandler() {
        super(CommandId.EG_GET_WAN_INFO);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd wanshow";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // An empty reply throws, but a reply with no WAN lines gives an empty list.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        ArrayList<Wan> wans = new ArrayList<>();
        for (String line : response.split("\r\n")) {
            // All other lines are skipped, and the list keeps the order of the reply.
            if (line.startsWith("ifindex=")) {
                wans.add(toWan(TextHelper.toMap(line, ",")));
            }
        }
        return (V) wans;
    }

    private static Wan toWan(Map<String, String> values) throws ParseException {
        Wan wan = new Wan();
        wan.setIndex(values.get("ifindex"));
        wan.setName(values.get("name"));
        // The name also becomes the interface name, which WanDeleteHandler puts into wan delete.
        wan.setInterfaceName(values.get("name"));
        try {
            // valueOf needs exact constant names and throws NullPointerException for a missing
            // key; either case makes the whole read fail.
            wan.setServiceModel(Wan.ServiceModel.valueOf(values.get("servicemode")));
            wan.setNetModel(Wan.NetModel.valueOf(values.get("netmode")));
            wan.setVlanModel(Wan.VlanModel.valueOf(values.get("vlanmode")));
            wan.setWanState(Wan.WanState.valueOf(values.get("state")));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ParseException("bad WAN: " + values, 0);
        }
        // A missing or non-numeric VLAN throws ParseException through TextHelper.number.
        wan.setVlanID(TextHelper.number(values.get("vlanid")));
        wan.setMulticastVlanID(TextHelper.number(values.get("mvlan")));
        // Only 1 means bound, and the user, password and address fields stay null when missing.
        wan.bind = "1".equals(values.get("bind"));
        wan.pppoe.setUser(values.get("user"));
        wan.pppoe.setPassword(values.get("password"));
        wan.netInfo.setIp(values.get("ip"));
        wan.netInfo.setMask(values.get("mask"));
        wan.netInfo.setGateway(values.get("gateway"));
        wan.netInfo.setDns1(values.get("dns1"));
        wan.netInfo.setDns2(values.get("dns2"));
        return wan;
    }
}
