/*
 * Brings the network card up with one fixed static LAN address set and checks whether the card
 * still carries it. start configures the card and calls the base start only after success; either
 * kind of failure disables the card before throwing. stop runs the base stop, disables the card
 * when DeviceControl reports LAN mode, and then calls cleanup. isLanConfigured is true only in LAN
 * mode, and only when the IP, netmask, gateway and both DNS entries equal the values that start
 * writes.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

public final class LanNetworkSetup extends NetworkSetupBase {

    @Override
    public synchronized void stop() {
        super.stop();
        if (DeviceControl.getInstance().isLanMode()) {
            NetCard.disable();
        }
        cleanup();
    }

    @Override
    public boolean isLanConfigured() {
        boolean result = false;
        // Outside LAN mode the card is not read and the result stays false.
        if (DeviceControl.getInstance().isLanMode()) {
            StNetCfgInfo netCfgInfo = StNetMnger.getNCardProp();
            boolean bIp = "192.168.2.2".equals(netCfgInfo.getIP());
            boolean bMask = "255.255.255.0".equals(netCfgInfo.getNetmask());
            boolean bGateway = "192.168.2.1".equals(netCfgInfo.getGateway());
            boolean bDns1 = "192.168.2.1".equals(netCfgInfo.getDNS1());
            boolean bDns2 = "114.114.114.114".equals(netCfgInfo.getDNS2());
            DebugLog.e("mine", "bIp->" + bIp +
                    "\nbMask->" + bMask +
                    "\nbGateway->" + bGateway +
                    "\nbDns1->" + bDns1 +
                    "\nbDns2->" + bDns2);
            if (bIp && bMask && bGateway && bDns1 && bDns2) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void start() throws IOException {
        NetCard.Result result;
        try {
            result = NetCard.configure("192.168.2.2",
                    "255.255.255.0",
                    "192.168.2.1",
                    "192.168.2.1",
                    "114.114.114.114");
        } catch (NetCardException e) {
            NetCard.disable();
            throw new IOException("Lan set up error!");
        }
        // A configuration exception becomes an IOException, but a non-success result becomes an
        // IllegalStateException, so callers see two different failure types.
        if (result != NetCard.Result.Success) {
            NetCard.disable();
            throw new IllegalStateException("网卡开启失败");
        }
        super.start();
    }
}
