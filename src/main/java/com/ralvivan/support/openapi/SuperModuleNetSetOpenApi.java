/*
 * Static entry points for setting up and querying the module's network connection, with no state
 * of their own. The getParamTo... factories build a BaseNetconfigurate subtype for static IP,
 * DHCP, PPPoE or an AP connection. A caller then passes that object to setNetWork along with a
 * NetResultInfoUiCallback. The query, scan, AP and 5G methods forward directly to
 * SuperModuleNetSetManager, and the void ones return their results only through the callback's
 * reportState.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import com.ralvivan.ApConnectBean;
import com.ralvivan.DhcpNetconfigurate;
import com.ralvivan.NetConfiguration;
import com.ralvivan.StaticNetconfigurate;
import com.ralvivan.SuperModuleNetSetManager;

/**
 * 设置模块网络相关信息
 * 连接相关信息
 */
public class SuperModuleNetSetOpenApi {


    public static boolean isConnectedAssignAp(Context persistenceContext) {

        return SuperModuleNetSetManager.isConnectedAssignAp(persistenceContext);
    }

    /**
     * The parameter order differs from the constructor's: mask and gateWay change places, so
     * StaticNetconfigurate receives (ipv4, gateWay, mask, dns1).
     */
    public static BaseNetconfigurate getParamToStaticIP(String ipv4, String mask, String gateWay, String dns1) throws IllegalStateException {

        return new StaticNetconfigurate(ipv4, gateWay, mask, dns1);
    }

    public static BaseNetconfigurate getParamToDHCP() {

        return new DhcpNetconfigurate();

    }

    public static BaseNetconfigurate getParamToPPPoe(String pppoeName, String pppoePassword) throws IllegalStateException {

        return new NetConfiguration(pppoeName, pppoePassword);

    }

    public static BaseNetconfigurate getParamToAp(String ssid, String passWord, String secretKeys, String ipv4, String mask, String gateWay) {

        return new ApConnectBean(ssid, passWord, secretKeys, null, null, null);

    }

    public static String getModuleApSsid() {

        return SuperModuleNetSetManager.getModuleApSsid();
    }

    /**
     * Returns nothing itself; the caller learns the outcome only through
     * reportStateCallback.reportState, as with the two methods below.
     */
    public static void getConnectedRemoteApDetail(NetResultInfoUiCallback reportStateCallback) {

        SuperModuleNetSetManager.getConnectedRemoteApDetail(reportStateCallback);
    }

    public static void getRemoteApConnectState(NetResultInfoUiCallback reportStateCallback) {

        SuperModuleNetSetManager.getRemoteApConnectState(reportStateCallback);
    }

    public static void scanRemoteApInfo(NetResultInfoUiCallback reportStateCallback) {

        SuperModuleNetSetManager.scanRemoteApInfo(reportStateCallback);
    }

    /**
     * The boolean comes straight from the manager; detailed state codes go to
     * netResultInfoUiCallback.
     */
    public static boolean setNetWork(BaseNetconfigurate baseNetconfigurate, NetResultInfoUiCallback netResultInfoUiCallback) {
        return SuperModuleNetSetManager.setNetWork(baseNetconfigurate, netResultInfoUiCallback);

    }

    /**
     * Declares InterruptedException, so the call can block and be interrupted; closeModuleAp
     * behaves the same way.
     */
    public static boolean openModuleAp() throws InterruptedException {

        return SuperModuleNetSetManager.openModuleAp();
    }

    public static boolean closeModuleAp() throws InterruptedException {

        return SuperModuleNetSetManager.closeModuleAp();
    }

    public static void closeModule5G() {
        SuperModuleNetSetManager.closeModule5G();
    }

    public static boolean connectSuperModuleAp(Context context) {
        return SuperModuleNetSetManager.connectSuperModuleAp(context);
    }

    public static boolean distroySuperModuleAp(Context context) {

        return SuperModuleNetSetManager.destroySuperModuleAp(context);

    }


    /**
     * Callers subclass this to receive a numeric state code and a text message from the network
     * operations above.
     */
    public static abstract class NetResultInfoUiCallback {

        public abstract void reportState(int stateCode, String info);

    }

    /**
     * Has no members; it only gives the factories and setNetWork one shared parameter type, which
     * StaticNetconfigurate, DhcpNetconfigurate, NetConfiguration and ApConnectBean extend.
     */
    public static abstract class BaseNetconfigurate {

    }
}
