/*
 * Performs network card setup for the SDK: PPPoE dialing, DHCP and static IP setup each run on a
 * new thread and send their outcome to an optional IHandlerLikeNotify callback, with 162, 163 or
 * 164 as the first argument, 0 or -1 as the second and an error code as the third. The boolean
 * these methods return is fixed before the thread finishes and does not carry its result.
 * fetchNetCfg and getNetCfg read the current settings either from NetCardConfig's stored data or
 * through a local socket request.
 */
package com.ralvivan;

import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.IpUtils;

import java.io.IOException;

/**
 * 网络配置工具,如PPPoE拨号等。
 */
public class NetCfgUtil {

    /**
     * With net card type 1 or 2 it returns true at once without dialing or notifying; otherwise it
     * starts the dial thread and returns false, and the outcome only reaches the callback.
     */
    public static boolean pppoeDial(final String account, final String pass, final IHandlerLikeNotify callback) {
        if (DeviceControl.getInstance().getNetCardType() == 2
                || DeviceControl.getInstance().getNetCardType() == 1) {
            return true;
        }
        class PppoeDialThread extends Thread {
            @Override
            public void run() {
                try {
                    // Blocks this thread until the dialer returns; on failure the third callback
                    // argument is the ordinal of the exit code.
                    NetCardConfig.PppoeExitCode result = PppoeDialer.dial(account, pass);
                    if (callback == null) {
                        return;
                    }
                    if (result == NetCardConfig.PppoeExitCode.EXIT_OK) {
                        callback.onNotify(162, 0, 0, null);
                    } else {
                        DebugLog.error("NCOperUtil", "PPPoE拨号失败发出通知" + result.ordinal());
                        callback.onNotify(162, -1, result.ordinal(), null);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NetCardException e2) {
                    e2.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(162, -1, 512, null);
                    }

                }

            }
        }

        new PppoeDialThread().start();

        return false;
    }

    /**
     * Returns true after asking PppoeDialer to stop, without checking the outcome.
     */
    public static boolean stopPppoe() {
        PppoeDialer.stop();
        return true;
    }

    /**
     * Returns true as soon as the thread is started; a result other than Success is reported as
     * code 272 with a timeout message, and a NetCardException as 512 with a card-open message.
     */
    public static boolean dhcp(final IHandlerLikeNotify callback) {
        class DhcpThread extends Thread {
            @Override
            public void run() {
                try {
                    NetCardConfig.DhcpResult result = DhcpClient.request();
                    if (callback == null) {
                        return;
                    }

                    if (result == NetCardConfig.DhcpResult.Success) {
                        callback.onNotify(163, 0, 0, null);
                    } else {
                        callback.onNotify(163, -1, 272, "DHCP 超时");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (NetCardException e2) {
                    e2.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(163, -1, 512, "网卡打开失败");
                    }

                }

            }
        }
        new DhcpThread().start();
        return true;
    }

    /**
     * Checks and applies the settings on a new thread and returns false at once; the result only
     * reaches the callback.
     */
    public static boolean setStaticIp(final StNetCfgInfo info, final IHandlerLikeNotify callback) {
        class StaticIpThread extends Thread {
            @Override
            public void run() {
                String ip = info.getIP();
                String mask = info.getNetmask();
                String gw = info.getGateway();
                String dns1 = info.getDNS1();
                String dns2 = info.getDNS2();

                // A missing or empty IP is reported as code 256 before any card operation.
                if (ip == null || ip.isEmpty()) {
                    if (callback != null) {
                        callback.onNotify(164, -1, 256, null);
                    }
                    return;
                }
                if (mask != null && mask.isEmpty()) {
                    mask = "255.255.255.0";
                }
                try {
                    NetCardConfig.StaticIpResult result = NetCardConfig.setStaticIp(ip, mask, gw, dns1, dns2);
                    if (callback == null) {
                        return;
                    }
                    if (result == NetCardConfig.StaticIpResult.Success) {
                        callback.onNotify(164, 0, 0, null);
                    } else {
                        // Each failure maps to a code: netmask 257, gateway 258, DNS1 259, DNS2
                        // 260, with the check error and the set error of one setting sharing a
                        // code; any other failure keeps 256.
                        int rcCode = 256;
                        switch (result) {
                            case Error_ParameterCheck_InvalidNetmask: {
                                rcCode = 257;
                                break;
                            }
                            case Error_ParameterCheck_InvalidGateway: {
                                rcCode = 258;
                                break;
                            }
                            case Error_Process_GatewayCannotSet: {
                                rcCode = 258;
                                break;
                            }
                            case Error_ParameterCheck_InvalidDns1: {
                                rcCode = 259;
                                break;
                            }
                            case Error_Process_Dns1CannotSet: {
                                rcCode = 259;
                                break;
                            }
                            case Error_ParameterCheck_InvalidDns2: {
                                rcCode = 260;
                                break;
                            }
                            case Error_Process_Dns2CannotSet: {
                                rcCode = 260;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        callback.onNotify(164, -1, rcCode, null);
                    }
                } catch (NetCardException e2) {
                    e2.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(164, -1, 512, null);
                    }
                }
            }
        }
        new StaticIpThread().start();
        return false;
    }

    /**
     * Clears every field first, so on a false return the caller's object holds only nulls.
     */
    public static boolean fetchNetCfg(StNetCfgInfo ib) {
        ib.setIP(null);
        ib.setNetmask(null);
        ib.setGateway(null);
        ib.setDNS1(null);
        ib.setDNS2(null);

        // 初始化网卡
        if (!DeviceControl.getInstance().initNetCard()) {
            return false;
        }

        DeviceControl.Model model = DeviceControl.getInstance().getModel();
        // On these four models the values come from NetCardConfig.ncardInfo; every other model
        // asks over the local socket.
        if (model == DeviceControl.Model.ST306B
                || model == DeviceControl.Model.ST307
                || model == DeviceControl.Model.ST317
                || model == DeviceControl.Model.ST327) {
            ib.setIP(NetCardConfig.ncardInfo.getIP());
            ib.setNetmask(NetCardConfig.ncardInfo.getNetmask());
            ib.setGateway(NetCardConfig.ncardInfo.getGateway());
            ib.setDNS1(NetCardConfig.ncardInfo.getDns1());
            ib.setDNS2(NetCardConfig.ncardInfo.getDns2());
            return true;
        }

        StNetCfgInfo info = readNetInfo();
        if (info == null) {
            return false;
        }
        ib.setIP(info.getIP());
        ib.setNetmask(info.getNetmask());
        ib.setGateway(info.getGateway());
        ib.setDNS1(info.getDNS1());
        ib.setDNS2(info.getDNS2());

        return true;
    }

    /**
     * Sends a getNetInfo request over the local socket with 10000 as the wait argument; an
     * IOException, a null reply or any exception while copying the fields gives null.
     */
    private static StNetCfgInfo readNetInfo() {
        OperateBean op;
        try {
            OperateBean opr = new OperateBean();
            opr.setType(OperateType.getNetInfo);
            op = LocalSocketClient.request(opr, OperateBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (op == null) {
            return null;
        }
        StNetCfgInfo info;
        try {
            info = new StNetCfgInfo(op.getInnerStNetCfgInfo().getIP(),
                    op.getInnerStNetCfgInfo().getNetmask(), op.getInnerStNetCfgInfo().getGateway(),
                    op.getInnerStNetCfgInfo().getDns1(),
                    op.getInnerStNetCfgInfo().getDns2());
        } catch (Exception e1) {
            return null;
        }
        return info;
    }

    public static String getDeviceVersion() {
        return NetCardConfig.ncardInfo.getVersion();
    }

    public static StNetCfgInfo getNetCfg() {
        StNetCfgInfo info = new StNetCfgInfo();
        if (DeviceControl.getInstance().getNetCardType() == 1) {
            info.setIP(NetCardConfig.configInfo.getIP());
            info.setGateway(NetCardConfig.configInfo.getGateway());
            info.setDNS1(NetCardConfig.configInfo.getDns1());
            info.setDNS2(NetCardConfig.configInfo.getDns2());
            info.setNetmask("255.255.255.0");
        }
        return info;
    }

    /**
     * Applies a fixed default static address when the card was off or its IP is invalid. If that
     * fails or throws and the card was off before, the card is disabled again so it ends in the
     * state it started in.
     */
    private static void ensureDefaultIp() {
        boolean isNcardOpenedBeforeOperate = StNetMnger.getNCardState();
        String ip = StNetMnger.getNCardProp().getIP();
        try {
            if (!isNcardOpenedBeforeOperate || IpUtils.isInvalid(ip)) {
                NetCardConfig.StaticIpResult result = NetCardConfig.setStaticIp("192.168.0.2", "255.255.255.0", "192.168.0.1", "114.114.114.114", "8.8.8.8");
                if (result == null || result != NetCardConfig.StaticIpResult.Success) {
                    if (!isNcardOpenedBeforeOperate) {
                        StNetMnger.disableNcard();
                    }
                }
            }
        } catch (NetCardException e) {
            e.printStackTrace();
            if (!isNcardOpenedBeforeOperate) {
                StNetMnger.disableNcard();
            }
        }
    }
}
