/*
 * Validates a static IP and applies it to the tester's Ethernet card through the local network
 * service, then keeps the last applied values in the shared ncardInfo. setStaticIp checks each
 * address, powers the card through NetcardControl, sends the setStaticIP request and records the
 * values only when the service accepts them. NetcardControl writes the card's MAC address into
 * ncardInfo and clears the addresses when the card is switched off. The enums hold the result
 * codes callers get back.
 */
package com.ralvivan;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.IpUtils;

import java.io.IOException;

/**
 * The settings of the tester's Ethernet card: a static IP through the network service, and what
 * the app last knows of the card.
 */
public final class NetCardConfig {
    /**
     * pppd's exit codes; the ordinal is the code.
     */
    public enum PppoeExitCode {
        /**
         * Keep this order: exit code n maps to values()[n], so code 19 is EXIT_AUTH_TOPEER_FAILED,
         * and a code above 21 has no constant.
         */
        EXIT_OK, EXIT_FATAL_ERROR, EXIT_OPTION_ERROR, EXIT_NOT_ROOT, EXIT_NO_KERNEL_SUPPORT,
        EXIT_USER_REQUEST, EXIT_LOCK_FAILED, EXIT_OPEN_FAILED, EXIT_CONNECT_FAILED,
        EXIT_PTYCMD_FAILED, EXIT_NEGOTIATION_FAILED, EXIT_PEER_AUTH_FAILED, EXIT_IDLE_TIMEOUT,
        EXIT_CONNECT_TIME, EXIT_CALLBACK, EXIT_PEER_DEAD, EXIT_HANGUP, EXIT_LOOPBACK,
        EXIT_INIT_FAILED, EXIT_AUTH_TOPEER_FAILED, EXIT_TRAFFIC_LIMIT, EXIT_CNID_AUTH_FAILED
    }

    public enum DhcpResult {
        Success, Timeout
    }

    /**
     * setStaticIp stops at the first invalid address, so at most one ParameterCheck value is
     * reported per call.
     */
    public enum StaticIpResult {
        Success, Error_ParameterCheck_InvalidIp, Error_ParameterCheck_InvalidNetmask,
        Error_ParameterCheck_InvalidGateway, Error_ParameterCheck_InvalidDns1,
        Error_ParameterCheck_InvalidDns2, Error_Process_IpCannotSet, Error_Process_GatewayCannotSet,
        Error_Process_Dns1CannotSet, Error_Process_Dns2CannotSet
    }

    /**
     * A link's settings; the version is the card's MAC address.
     */
    public static final class Info extends InnerStNetCfgInfo {
        /**
         * Stays empty until NetcardControl.enable reads eth0's address into it.
         */
        String version = "";

        public String getVersion() {
            return version;
        }
    }

    /**
     * The card's settings as last set or leased (the source of them on the models without the
     * network service's net info).
     */
    public static final Info ncardInfo = new Info();
    /**
     * The PPPoE link of a net card that dials by itself (net card type 1).
     */
    public static final Info configInfo = new Info();

    private NetCardConfig() {
    }

    /**
     * Checks the addresses (the DNS servers may be empty), switches the card on and has the network
     * service set them.
     */
    public static StaticIpResult setStaticIp(String ip, String netmask, String gateway, String dns1, String dns2)
            throws NetCardException {
        // Checks run in the order ip, netmask, gateway, dns1, dns2; for example, a bad netmask
        // together with a bad gateway gives Error_ParameterCheck_InvalidNetmask.
        if (IpUtils.isInvalid(ip)) {
            return StaticIpResult.Error_ParameterCheck_InvalidIp;
        }
        if (IpUtils.isInvalid(netmask)) {
            return StaticIpResult.Error_ParameterCheck_InvalidNetmask;
        }
        if (IpUtils.isInvalid(gateway)) {
            return StaticIpResult.Error_ParameterCheck_InvalidGateway;
        }
        // A null or empty DNS server passes the check and is sent on as given.
        if (dns1 != null && !dns1.isEmpty() && IpUtils.isInvalid(dns1)) {
            return StaticIpResult.Error_ParameterCheck_InvalidDns1;
        }
        if (dns2 != null && !dns2.isEmpty() && IpUtils.isInvalid(dns2)) {
            return StaticIpResult.Error_ParameterCheck_InvalidDns2;
        }
        // The card must be powered before the service can configure it; a card that does not come
        // up throws here, before any request is sent.
        NetcardControl.enable();
        OperateBean request = new OperateBean();
        request.setType(OperateType.setStaticIP);
        request.setInnerStNetCfgInfo(new InnerStNetCfgInfo(ip, netmask, gateway, dns1, dns2));
        OperateResultBean reply;
        try {
            // Waits up to 10000 for the reply; a socket failure becomes NetCardException instead
            // of a result value.
            reply = LocalSocketClient.request(request, OperateResultBean.class, 10000);
        } catch (IOException e) {
            throw new NetCardException("network service: " + e);
        }
        // A refusal always maps to Error_Process_IpCannotSet; this method returns no other Process
        // value.
        if (!reply.isOk()) {
            return StaticIpResult.Error_Process_IpCannotSet;
        }
        // Stored only after the service accepts, so this method never puts refused values into
        // ncardInfo.
        keep(ip, netmask, gateway, dns1, dns2);
        return StaticIpResult.Success;
    }

    /**
     * Overwrites all five addresses; NetcardControl.disable calls it with empty strings to clear
     * them.
     */
    static void keep(String ip, String netmask, String gateway, String dns1, String dns2) {
        ncardInfo.setIP(ip);
        ncardInfo.setNetmask(netmask);
        ncardInfo.setGateway(gateway);
        ncardInfo.setDns1(dns1);
        ncardInfo.setDns2(dns2);
    }
}
