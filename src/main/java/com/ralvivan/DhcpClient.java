/*
 * Turns the tester's Ethernet card on, starts its DHCP client and polls the card's settings until
 * it reports a usable IP or the wait runs out.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.IpUtils;

/**
 * DHCP on the tester's Ethernet card.
 */
public final class DhcpClient {
    private DhcpClient() {
    }

    /**
     * Switches the card on, starts DHCP and waits up to 10 s for the card to have an address.
     */
    public static NetCardConfig.DhcpResult request() throws InterruptedException, NetCardException {
        // The card is enabled first because DHCP is started on it right after.
        NetcardControl.enable();
        NetcardControl.control().startDhcp();
        StNetCfgInfo lease = new StNetCfgInfo();
        // 100 rounds of 100 ms sleep give the 10 s limit; a fetch that fails or yields an invalid
        // IP only costs one round.
        for (int i = 0; i < 100; i++) {
            if (NetCfgUtil.fetchNetCfg(lease) && !IpUtils.isInvalid(lease.getIP())) {
                return NetCardConfig.DhcpResult.Success;
            }
            Thread.sleep(100);
        }
        return NetCardConfig.DhcpResult.Timeout;
    }
}
