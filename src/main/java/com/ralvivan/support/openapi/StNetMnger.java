/*
 * Static facade over the device's wired interface, PPPoE and an extra MIMO WLAN module.
 * Addressing, DHCP, static IP and PPPoE dialing go through NetCfgUtil. Counters, state and the
 * platform model come from a shared DeviceControl, and low-level switches use sysfs files or
 * system properties. Asynchronous operations report back through an IHandlerLikeNotify supplied by
 * the caller. Depending on the method, a failed query comes back as an empty string, empty
 * StNetCfgInfo fields or a null result object.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import com.ralvivan.DeviceControl;
import com.ralvivan.NetCfgUtil;
import com.ralvivan.NetcardControl;
import com.ralvivan.NetCardException;
import com.ralvivan.support.util.BusyBoxUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class StNetMnger {
    /**
     * Shared DeviceControl used by most queries, fetched once when the class loads.
     */
    private static DeviceControl oper = DeviceControl.getInstance();

    private StNetMnger() {
    }

    /**
     * 禁用网口
     */
    public static void disableNcard() {
        NetcardControl.disable();
    }

    /**
     * 启用网口(静默)
     */
    public static void enableNcard() {
        // NetCardException is only printed, so callers get no failure signal from enableNcard.
        try {
            NetcardControl.enable();
        } catch (NetCardException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 返回IP,子网掩码,网关, 首选DNS服务器, 备选DNS服务器
     * <p>
     * 如果字段为空, 代表查询不到值
     */
    public static StNetCfgInfo getNCardProp() {
        StNetCfgInfo lcfgInfoBuilder = new StNetCfgInfo();
        // fetchNetCfg fills the object in place; on failure every field is reset to "", so a
        // failed fetch never returns partly written values.
        if (!NetCfgUtil.fetchNetCfg(lcfgInfoBuilder)) {
            lcfgInfoBuilder.setIP("");
            lcfgInfoBuilder.setNetmask("");
            lcfgInfoBuilder.setGateway("");
            lcfgInfoBuilder.setDNS1("");
            lcfgInfoBuilder.setDNS2("");
        }
        return lcfgInfoBuilder;
    }

    /**
     * @return true:网口为启动状态
     */
    public static boolean getNCardState() {
        return oper.isNetcardEnabled();
    }

    /**
     * @return GBE网卡的MAC地址; 空字符串返回: 查询失败;
     */
    public static String getNetcardMAC() {
        // The value comes from NetCfgUtil.getDeviceVersion, and a null result is turned into "".
        String anRet = NetCfgUtil.getDeviceVersion();
        if (anRet == null)
            return "";
        else
            return anRet;
    }

    /**
     * @param rCustomizedNode 指定节点
     * @return 指定节点从开机至今上行下行总流量(返回空(null)代表查询失败)
     */
    public static NetworkNodeTraffic getNetworkNodeCurrentTraffic(final NetworkNode rCustomizedNode) {
        final long[] rawTraffic = oper.networkNodeTraffic(rCustomizedNode);
        // Index 0 of the raw array becomes the received byte count and index 1 the transmitted
        // count; a null array from DeviceControl gives a null result.
        return null == rawTraffic ? null : new NetworkNodeTraffic(rawTraffic[0], rawTraffic[1]);
    }

    /**
     * @see #getNetworkNodeCurrentTraffic(NetworkNode)
     */
    @Deprecated
    public static PPPoETraffic getPPPoECurrentTraffic() {
        final long[] rawTraffic = oper.pppoeTraffic();
        return null == rawTraffic ? null : new PPPoETraffic(rawTraffic[0], rawTraffic[1]);
    }

    /**
     * @return 返回最新拨号成功后pppoe的帐号密码
     */
    public static PPPoEAccount getPPPoELatestAccount() {
        String[] rawAccount = oper.pppoeAccount();
        // Index 0 becomes the user name and index 1 the password; a null array gives null.
        return null == rawAccount ? null : new PPPoEAccount(rawAccount[0], rawAccount[1]);
    }

    /**
     * @return 返回PPPoE的IP,子网掩码,网关,首选DNS服务器, 备选DNS服务器
     */
    public static StNetCfgInfo getPPPoEProp() {
        return NetCfgUtil.getNetCfg();
    }

    public static int getPPPoEState() {
        // DeviceControl's raw int code is returned unchanged.
        return oper.pppoeState();
    }

    /**
     * 获取MIMO Wlan 模块是否通电
     */
    public static boolean isMimoPowered(Context context) {
        // The module counts as powered only when the sysfs node reads exactly "1"; any other text
        // or a null read counts as unpowered.
        return "1".equals(BusyBoxUtils.cat("/sys/senter_ctrl/wifi_pwr_en"));
    }

    /**
     * 获取MIMO WLAN开关状态
     */
    public static boolean isMimoWlan(Context context) {
        // Read from the persist.wifi.extra system property, which defaults to false when unset.
        boolean status = SystemProperties.getBoolean("persist.wifi.extra", false);
        return status;
    }

    private static void sendWifiExtraBroadcast(Context context) {
        // Broadcast sent after the property changes; receivers must register for this action
        // string.
        Intent intent = new Intent("android.wifi.extra.changed");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * 设置 MIMO WLAN
     */
    public static void setMimoWlan(Context context, final boolean enabled) {
        final DeviceControl.Model platform = oper.getModel();
        if (platform != null) {
            // Only ST327V5 and ST327V6 act on the request; other models, and a null model, leave
            // the setting untouched.
            switch (platform) {
                case ST327V5:
                case ST327V6:
                    // Comparing against the current property skips both the write and the
                    // broadcast when nothing would change, for example when enabling while
                    // persist.wifi.extra is already true.
                    final boolean needChange = enabled != isMimoWlan(context);
                    if (needChange) {
                        SystemProperties.set("persist.wifi.extra", String.valueOf(enabled));
                        sendWifiExtraBroadcast(context);
                    }
                    break;
            }
        }
    }

    /**
     * Source-only marker for setSpeed's argument; it declares no values itself, and the SPEED_
     * constants at the end of the class are the values meant for it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanSpeed {
    }

    /**
     * @param speed 有效值参见根注解
     */
    public static void setSpeed(@LanSpeed int speed) {
        final DeviceControl oper2 = oper;
        // A missing DeviceControl is only logged, and nothing is written.
        if (oper == null) {
            Log.w("StNetManager", "setSpeed: 不能识别的平台");
        } else {
            File speedFile;
            // The speed is written as decimal text into the platform's speed file through
            // BusyBoxUtils.echo, so SPEED_100_FULL_DUPLEX writes "3"; when the file is absent the
            // request is logged and dropped.
            if ((speedFile = oper2.speedFile()).exists()) {
                BusyBoxUtils.echo(String.valueOf(speed), speedFile.getAbsolutePath());
            } else {
                Log.w("StNetManager", "setSpeed: 当前系统<" + oper.platform().name() + ">不支持配置");
            }
        }
    }

    /**
     * @param rCfgInfo    需要设置的配置
     * @param mHandlerOld 需要被通知设置结果的Handler
     */
    public static void setStaticIP(StNetCfgInfo rCfgInfo, IHandlerLikeNotify mHandlerOld) {
        // No checks are made here; the configuration and notifier go straight to NetCfgUtil.
        NetCfgUtil.setStaticIp(rCfgInfo, mHandlerOld);
    }

    /**
     * @param rCustomizedNotify 需要被通知结果的Handler
     * @return 操作失败时返回false, true为异步回调
     */
    public static boolean startDHCP(IHandlerLikeNotify rCustomizedNotify) {
        return NetCfgUtil.dhcp(rCustomizedNotify);
    }

    /**
     * @param user      用户名
     * @param pass      密码
     * @param rNotifier 指定的操作结果通知处理
     */
    public static void startPPPoEDial(String user, String pass, IHandlerLikeNotify rNotifier) {
        NetCfgUtil.pppoeDial(user, pass, rNotifier);
    }

    /**
     * @return false, 操作失败
     */
    public static boolean stopPPPoEDial() {
        return NetCfgUtil.stopPppoe();
    }

    /**
     * Immutable pair, built only inside this class from DeviceControl's account array.
     */
    public static final class PPPoEAccount {
        private final String userName;
        private final String password;

        public String getPassWord() {
            return password;
        }

        public String getUserName() {
            return userName;
        }

        private PPPoEAccount(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    /**
     * PPPoE流量, 不是pppoe封包流量
     */
    @Deprecated
    public static final class PPPoETraffic {
        private final long rx;
        private final long tx;

        public long getRxByByte() {
            return rx;
        }

        public long getTxByByte() {
            return tx;
        }

        private PPPoETraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }
    }

    /**
     * Interface names passed to DeviceControl when reading traffic.
     */
    public enum NetworkNode {
        eth0, ppp0
    }

    /**
     * Immutable byte counters since boot for one interface, created only by
     * getNetworkNodeCurrentTraffic.
     */
    public static final class NetworkNodeTraffic {
        private final long rx;
        private final long tx;

        public long getRxByByte() {
            return rx;
        }

        public long getTxByByte() {
            return tx;
        }

        @Override
        public String toString() {
            return "NetworkNodeTraffic{" +
                    "rx=" + rx +
                    ", tx=" + tx +
                    '}';
        }

        private NetworkNodeTraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }
    }

    /**
     * 网口速率与双工模式
     */
    public static final int
            SPEED_1000_FULL_DUPLEX = 1
            ,
            SPEED_1000_HALF_DUPLEX = 2
            ,
            SPEED_100_FULL_DUPLEX = 3
            ,
            SPEED_100_HALF_DUPLEX = 4
            ,
            SPEED_10_FULL_DUPLEX = 5
            ,
            SPEED_10_HALF_DUPLEX = 6
    ;

}
