/*
 * Command handler that changes a WAN interface's static IP settings. buildCommand reads the Wan
 * bean's index and NetInfo and checks every address with IpUtils. It then formats a prolinecmd
 * wanchange line. parseResponse maps ResponseParser's boolean result to Wan.ErrorNO.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.IpUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;

class WanChangeCommand implements CommandHandler {

    /**
     * 提交命令
     */
    @Override
    public void register(CommandExecutor commandExecutor) {
        // A null executor is ignored silently and nothing is registered.
        if (commandExecutor != null) {
            final OnuCommand onuCommand = new OnuCommand();
            onuCommand.id = CommandId.EG_MODIFY_NET_INFO_WAN.ordinal();
            onuCommand.name = CommandId.EG_MODIFY_NET_INFO_WAN.toString();
            onuCommand.flags = 196608;
            onuCommand.timeout = 17000;
            onuCommand.handler = this;
            commandExecutor.addCommand(onuCommand);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        final Wan wan = (Wan) TextHelper.checkArgs(1, args)[0];
        if (wan == null)
            throw new IllegalStateException();

        wan.getIndex();
        // NetInfo is dereferenced without a check, so a Wan without NetInfo fails with
        // NullPointerException.
        final Wan.NetInfo netInfo = wan.getNetInfo();
        String ip = netInfo.getIp();
        String subnetMask = netInfo.getMask();
        String gateway = netInfo.gateway;
        String primaryDNS = netInfo.getDns1();
        String secondaryDNS = netInfo.getDns2();

        // "0.0.0.0" is the DNS1 that the WAN screen stores when it is left empty.
        if (IpUtils.isInvalid(ip) || IpUtils.isInvalid(subnetMask) || IpUtils.isInvalid(gateway)
                || (!"0.0.0.0".equals(primaryDNS) && IpUtils.isInvalid(primaryDNS)))
            throw new InvalidParameterException("ip config is invalided");

        final String command = String.format("prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s %s ", wan.getIndex(), ip, subnetMask, gateway, primaryDNS, TextUtils.isEmpty(secondaryDNS) ? "" : "secondarydns " + secondaryDNS);


        return command;
    }

    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // Expects ResponseParser to yield a Boolean here; true maps to SUCCESS and false to FAIL.
        return (V) (((Boolean) ResponseParser.parse(response)) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }
}
