/*
 * Switches power for a set of hardware functions by writing levels to sysfs GPIO nodes, and
 * forwards Ethernet, DHCP and PPPoE operations as typed OperateBean requests through
 * LocalSocketClient. Each PowerFunction constant carries a target level per GpioPin and a named
 * FunctionMutex. powerOn checks the CollisionTable for incompatible functions that are currently
 * obtained, takes the mutex and drives the pins; powerOff lowers only pins no other obtained
 * function needs and then drops the mutex. Every such step runs under FileLocker, which couples a
 * fair in-process ReentrantLock with an exclusive FileLock on a shared status file, so reading
 * mutex states and the pin writes that follow form one step for all callers that use it. Most
 * public methods delegate to one PowerFunction constant, and the barcode scanner pairs the Barcode
 * constant with its own sysfs nodes for power and scan start.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.BasePowerControl.PinControl;
import com.ralvivan.BasePowerControl.PinControl.PinState;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.BarcodeScanner;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerConfig;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerMode;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class SystemControlImpl extends BasePowerControl {
    private static final String TAG = "com.ralvivan.vk0";
    /**
     * Single instance shared by every PowerFunction method; creating it runs prepareStatusFile
     * once when this class initializes, before any power call can take the lock.
     */
    private static final FileLocker fileLocker = new FileLocker();
    /**
     * Scanner bound to the Barcode power function; power and scan start are controlled by writing
     * on or off to two sysfs nodes of the scanner device.
     */
    private BarcodeScanner scanner = new BarcodeScanner() {
        // Starts true, so the very first startScan writes off and pauses before writing on, as it
        // does after powerOff.
        private boolean scanning = true;
        // Fixed configuration: the trigger is always reported as pin-driven and disabled,
        // setTriggerMode throws UnsupportedOperationException, and reset does nothing.
        TriggerConfig triggerConfig = new TriggerConfig() {
            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }

            @Override
            public void setTriggerMode(TriggerMode mode) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public void reset() {

            }

        };

        @Override
        public TriggerConfig getTriggerConfig() {
            return triggerConfig;
        }

        @Override
        public boolean isObtained() {
            return PowerFunction.Barcode.isObtainedHere();
        }

        @Override
        public Set<FunctionId> obtain() {

            if (!PowerFunction.Barcode.obtain()) {
                // The set from getCollidingFunctions is unmodifiable, so it is copied before
                // Barcode may be added to it.
                Set<FunctionId> r = new HashSet<FunctionId>(
                        SystemControlImpl.this.getCollidingFunctions(FunctionId.Barcode));
                // No colliding function was found but obtain still failed, which means tryLock on
                // the Barcode mutex returned false; Barcode itself is returned so a failure never
                // yields an empty set.
                if (r.isEmpty()) {
                    r.add(FunctionId.Barcode);
                }
                return r;
            }
            return new HashSet<FunctionId>();

        }

        @Override
        public void powerOff() {
            com.ralvivan.support.util.BusyBoxUtils.echo("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            scanning = true;
        }

        @Override
        public void powerOn() {
            stopScan();
            com.ralvivan.support.util.BusyBoxUtils.echo("on", "/sys/devices/soc.0/scan_se955.71/power_status");
        }

        @Override
        public void release() {

            // Drops the Barcode mutex only; no sysfs node is written, so the scanner's power stays
            // as last set.
            PowerFunction.Barcode.release();

        }

        @Override
        public void stopScan() {
            com.ralvivan.support.util.BusyBoxUtils.echo("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
            scanning = false;
        }

        @Override
        public void startScan() {
            // While a scan may still be active, start_scan is first written off with a 20 ms
            // pause, so every on write follows an off write.
            if (scanning) {
                stopScan();
                SystemClock.sleep(20);
            }
            com.ralvivan.support.util.BusyBoxUtils.echo("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
            scanning = true;
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyHSL1";
        }
    };

    /**
     * Asks the local socket service to disable Ethernet and waits up to 10 000 ms; returns the
     * service's isOk flag, or false when the request throws IOException.
     */
    private boolean disableEthernetSync() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.disableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 10);
            if (operateResultBean.isOk()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same request pattern as disableEthernetSync, with the enableEthernet type and a wait of up
     * to 20 000 ms.
     */
    private boolean enableEthernetSync() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.enableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 20);
            if (operateResultBean.isOk()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends startDHCP with a 10 000 ms wait; true only when the service reports isOk, false on
     * IOException.
     */
    private boolean startDhcpService() {
        DebugLog.print("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 10);
            if (operateResultBean.isOk()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends stopDHCP with a 10 000 ms wait; true only when the service reports isOk, false on
     * IOException.
     */
    private boolean stopDhcpService() {
        DebugLog.print("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 10);
            if (operateResultBean.isOk()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends stopPPPoE with the same timeout and result rule as the DHCP helpers.
     */
    private boolean stopPppoeService() {
        DebugLog.print("SystemCtlMSM8916HisenseSt327A", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopPPPoE);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 10);
            if (operateResultBean.isOk()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setGpioCpu2High() {
        // Writes 1 straight to the xt_gpio_cpu2 node, the same node as GpioPin.XT_GPIO_CPU2,
        // without taking FileLocker or any function mutex.
        com.ralvivan.support.util.BusyBoxUtils.echo("1", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }

    @Override
    public void applyPhonePins() {
        PowerFunction.TelePhone.applyOtherPinStates();
    }

    @Override
    public void powerOffRoute() {
        PowerFunction.Route.powerOff();
    }

    @Override
    public void startDhcp() {
        DebugLog.print("SystemCtlMSM8916HisenseSt327A", "startDHCP in");

        stopDhcpService();

        startDhcpService();
    }

    @Override
    public String[] readPppoeAccount() {
        String aimSAVE_FILEPATH = "/data/aimInfo";
        String[] userAndPASSWORD = {"", ""};
        // 读取数据
        String cmd = "cat " + aimSAVE_FILEPATH;
        List<String> result = com.ralvivan.support.util.ShellCommand.exec2(cmd);
        // Leading lines that contain the cat command text itself are dropped, so the first
        // remaining line is taken as the file's content.
        while (result.size() > 0) {
            if (result.get(0).contains("cat " + aimSAVE_FILEPATH)) {
                result.remove(0);
            } else
                break;
        }

        // Nothing left after the command lines are removed, or a null first line, gives null.
        if (result.size() == 0 || result.get(0) == null) {
            return null;
        }

        // 内容格式: user <账号> password <密码>
        if (result.get(0).toUpperCase().contains("user".toUpperCase())) {

            // Runs of whitespace become one space before splitting; for example "user  acct01
            // password pw01" splits into user, acct01, password, pw01 and yields {acct01, pw01}. A
            // line that still has leading whitespace here gives an empty first token and five
            // parts, so it returns null.
            String[] userPassword = result.get(0).replaceAll("\\s+", " ").split(" ");

            if (userPassword.length != 4) {
                return null;
            }
            // The keywords are compared case-insensitively and must sit at positions 0 and 2.
            if (userPassword[0].toLowerCase().equals("user".toLowerCase())) {
                userAndPASSWORD[0] = userPassword[1];

                if (userPassword[2].toLowerCase().equals("password".toLowerCase()))
                    userAndPASSWORD[1] = userPassword[3];
                else
                    return null;
            } else {
                return null;
            }

        } else {
            return null;
        }

        return userAndPASSWORD;
    }

    @Override
    public void powerOnRoute() {
        PowerFunction.Route.powerOn();
    }

    @Override
    public void powerOnLookfor() {
        PowerFunction.Lookfor.powerOn();
    }

    @Override
    public String getPrimaryPortPath() {
        return getSerialPortPath();
    }

    @Override
    public void powerOffTelephone() {
        PowerFunction.TelePhone.powerOff();

    }

    @Override
    public void powerOnRedLight() {
        PowerFunction.RedLight.powerOn();
    }

    @Override
    public boolean isXdslPowered() {
        return PowerFunction.Xdsl.isObtained();
    }

    @Override
    public void stopDhcp() {
        stopDhcpService();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.powerOff();
    }

    @Override
    public void powerOffXdsl() {
        PowerFunction.Xdsl.powerOff();
    }

    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId function) {

        Set<FunctionId> r = new HashSet<FunctionId>();
        for (PowerFunction f : PowerFunction.values()) {
            if (f.statementedFunction == function) {
                for (PowerFunction cf : PowerFunction.collidingWith(f)) {
                    r.add(cf.statementedFunction);
                }
            }
        }

        return Collections.unmodifiableSet(r);
    }

    @Override
    public void powerOffOnuType(OnuType onuType) {
        switch (onuType) {
            case ONU3Pin:
                PowerFunction.Onu.powerOff();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOff();
                break;

        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean closeGps(Context context) {
        final Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !isGpsEnabled(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean openGps(Context context) {
        final Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return isGpsEnabled(context);
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.powerOn();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.powerOn();
    }

    @Override
    public void powerOffPon() {
        PowerFunction.Pon.powerOff();

    }

    @Override
    public void powerOnXdsl() {
        PowerFunction.Xdsl.powerOn();
    }

    @Override
    public void disableEthernet() {
        disableEthernetSync();
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.powerOn();
    }

    @Override
    public void setGpioCpu2Low() {
        // Writes 0 straight to the xt_gpio_cpu2 node, bypassing FileLocker and the function
        // mutexes like setGpioCpu2High.
        com.ralvivan.support.util.BusyBoxUtils.echo("0", "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.powerOff();
    }


    @Override
    public boolean isOnuPowered() {
        return PowerFunction.Onu2Pin.isObtained() || PowerFunction.Onu.isObtained();
    }

    @Override
    public void powerOffLookfor() {
        PowerFunction.Lookfor.powerOff();
    }

    @Override
    public void powerOnTelephone() {
        PowerFunction.TelePhone.powerOn();
        PowerFunction.TelePhone.applyCpu2State();
    }

    @Override
    public void powerOnPon() {
        PowerFunction.Pon.powerOn();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.powerOff();
    }

    @Override
    public BarcodeScanner getScanner() {
        return scanner;
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.powerOff();

    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void enableEthernet() {
        enableEthernetSync();

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCreate() {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is queried.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public int startPppoe(String accountId, String accountPassword) {
        DebugLog.print("SystemCtlMSM8916HisenseSt327A", "startPPPoE in");

        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(accountId, accountPassword));
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean,
                    OperateResultBean.class, 1000 * 100);
            if (operateResultBean.isOk()) {
                return operateResultBean.getMsgCode();
            } else {
                return operateResultBean.getMsgCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    @Override
    public void powerOnOnuType(OnuType onuType) {
        switch (onuType) {
            case ONU3Pin:
                PowerFunction.Onu.powerOn();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOn();
                break;
        }
    }

    @Override
    public void resetEthDhcpProp(Context context) {
        if (!"0".equals(com.ralvivan.support.util.SystemProps.getSysProp("persist.ethdhcp.enabled").trim())) {
            com.ralvivan.support.util.ShellCommand.exec2("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public void stopPppoe() {
        stopPppoeService();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String getSecondSerialPort() {
        return null;
    }

    @Override
    public int getDefaultBaudRate() {
        return 0;
    }

    @Override
    public String getScannerPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Each constant lists its FunctionId, then one PinState per GPIO pin in the constructor's
     * parameter order, then the label that names its mutex. In powerOn an l pin is written 1, an o
     * pin is written 0 and an x pin is left as it is; releaseUnsharedPins only lowers l pins.
     */
    private enum PowerFunction {
        /**
         * Read through the parameter order, Pon marks only XT_GPIO_CPU1 and XT_VBAT_OUT_EN as l
         * and every other pin x.
         */
        Pon(FunctionId.Pon, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.l, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Pon"),
        CableTester(FunctionId.CableTester, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.l, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, "CableTester"),
        RedLight(FunctionId.RedLight, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "RedLight"),
        /**
         * Barcode has x for every pin, so its powerOn and powerOff only take and drop the mutex
         * while the scanner powers itself through its own nodes. Telephone's l and o entries are
         * written by applyCpu2State and applyOtherPinStates rather than by powerOn.
         */
        Lookfor(FunctionId.Lookfor, PinState.o, PinState.l, PinState.l,
                PinState.o, PinState.o, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.x,
                "Lookfor"), Xdsl(FunctionId.Xdsl, PinState.l, PinState.o,
                PinState.l, PinState.o, PinState.o, PinState.x, PinState.x,
                PinState.l, PinState.o, PinState.x, PinState.o, PinState.x,
                PinState.x, "Xdsl"), Onu(FunctionId.Onu, PinState.l,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.l, PinState.l, PinState.x, PinState.x,
                PinState.x, PinState.x, "Onu"), Onu2Pin(FunctionId.Onu2Pin,
                PinState.x, PinState.x, PinState.o, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.x, PinState.x, "Onu2Pin"), Barcode(
                FunctionId.Barcode, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Barcode"), TelePhone(FunctionId.Telephone, PinState.o,
                PinState.l, PinState.l, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.l, PinState.x, PinState.x, PinState.o,
                PinState.x, PinState.x, "Telephone"), Dmm(FunctionId.Dmm,
                PinState.o, PinState.l, PinState.l, PinState.l, PinState.l,
                PinState.x, PinState.x, PinState.l, PinState.x, PinState.x,
                PinState.o, PinState.x, PinState.x, "Dmm"), Fsm(FunctionId.Fsm,
                PinState.l, PinState.x, PinState.l, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.l, PinState.l, PinState.x,
                PinState.x, PinState.x, PinState.x, "Fsm"), Route(
                FunctionId.Route, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.l,
                PinState.x, PinState.x, PinState.x, PinState.x, PinState.x,
                "Route");
        /**
         * Target level per pin, filled by the constructor and not changed afterwards.
         */
        private final Map<GpioPin, PinState> pinsStates = new HashMap<GpioPin, PinState>();
        /**
         * FunctionId this constant stands for; getCollidingFunctions matches on it and the log
         * lines print its name.
         */
        private final FunctionId statementedFunction;
        /**
         * Mutex named FunctionPowerStatementFlag plus the label; holding it marks the function as
         * powered, and its Here and Elsewhere queries tell the current holder apart from others.
         */
        private final FunctionMutex protectionMutex;

        /**
         * Parameters follow a fixed pin order that differs from GpioPin's declaration order; each
         * is stored under its named pin, so reordering the GpioPin constants does not change this
         * table.
         */
        private PowerFunction(FunctionId statementedFunction,
                              PinState iD_GPIO2_l, PinState iA_ADSL_EN_l,
                              PinState out_5v_en_L, PinState tracker_en_l,
                              PinState gpio_cpu2_l, PinState gpio_redlight_l,
                              PinState gpio_cpu1_l, PinState vbat_out_en_l,
                              PinState dsl_vbat_en_l, PinState gpio_switch_l,
                              PinState tracker_power_en_l, PinState iD_5v_en_l,
                              PinState iD_GPIO1_l, String takeEffectLabel) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, iD_GPIO2_l);
            pinsStates.put(GpioPin.XT_ADSL_EN, iA_ADSL_EN_l);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, out_5v_en_L);
            pinsStates.put(GpioPin.XT_TRACKER_EN, tracker_en_l);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, gpio_cpu2_l);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, gpio_redlight_l);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, gpio_cpu1_l);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, vbat_out_en_l);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, dsl_vbat_en_l);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, gpio_switch_l);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, tracker_power_en_l);
            pinsStates.put(GpioPin.XT_ID_5V_EN, iD_5v_en_l);
            pinsStates.put(GpioPin.XT_ID_GPIO1, iD_GPIO1_l);
            this.protectionMutex = new FunctionMutex(
                    "FunctionPowerStatementFlag." + takeEffectLabel);
            // Thirteen distinct pins are stored; the check throws, failing enum initialization, if
            // a GpioPin constant is added without a matching parameter.
            if (pinsStates.size() != GpioPin.values().length)
                throw new IllegalArgumentException();
        }

        /**
         * Returns the functions, obtained by any holder, that the CollisionTable marks as
         * exclusive with this one; a function already obtained here reports none. A false self
         * entry, as Xdsl has, makes a function collide with itself when its mutex is held
         * elsewhere, so a second holder is refused.
         */
        public static Set<PowerFunction> collidingWith(PowerFunction function) {
            HashSet<PowerFunction> r = new HashSet<PowerFunction>();
            try {
                fileLocker.acquire();
                if (function.isObtainedHere()) {
                    return Collections
                            .unmodifiableSet(new HashSet<PowerFunction>());
                }
                Map<PowerFunction, Boolean> take = new HashMap<PowerFunction, Boolean>();
                // Copy of this function's row; pairs marked 8 are absent and so never collide.
                // Onu2Pin appears in no row or column, so its row is empty.
                take.putAll(CollisionTable.getCollisions().get(function));
                for (PowerFunction key : take.keySet()) {
                    // Only false entries block; true entries are ignored.
                    if (take.get(key) != null && !take.get(key)) {
                        if (key != function || !key.isObtainedHere()) {
                            if (key.isObtained()) {
                                r.add(key);
                            }
                        }
                    }
                }
            } finally {
                fileLocker.release();
            }
            return Collections.unmodifiableSet(r);
        }

        /**
         * Every constant whose mutex is held by anyone, the caller's own function included.
         */
        private static Set<PowerFunction> activeFunctions() {
            HashSet<PowerFunction> active = new HashSet<PowerFunction>();
            for (PowerFunction function : values()) {
                if (function.isObtained()) {
                    active.add(function);
                }
            }
            return Collections.unmodifiableSet(active);
        }

        /**
         * Writes only the pin at index 5 of GpioPin.values(), which is XT_GPIO_CPU2 in the current
         * declaration order; reordering the GpioPin constants moves this to another pin. It takes
         * neither FileLocker nor the mutex and does not check that the function is obtained.
         */
        private void applyCpu2State() {
            GpioPin[] pins = GpioPin.values();
            for (int index = 0, length = pins.length; index < length; index++) {
                if (index != 5) {
                    continue;
                }
                GpioPin pin = pins[index];
                PinState state = pinsStates.get(pin);
                if (state == PinState.l) {
                    pin.setEnabled(true);
                } else if (state == PinState.o) {
                    pin.setEnabled(false);
                }
                break;
            }
        }

        /**
         * Complement of applyCpu2State: every pin except index 5, with the same l/o/x rule, and
         * likewise without FileLocker.
         */
        private void applyOtherPinStates() {
            GpioPin[] pins = GpioPin.values();
            for (int index = 0, length = pins.length; index < length; index++) {
                if (index == 5) {
                    continue;
                }
                GpioPin pin = pins[index];
                PinState state = pinsStates.get(pin);
                if (state == PinState.l) {
                    pin.setEnabled(true);
                } else if (state == PinState.o) {
                    pin.setEnabled(false);
                }
            }
        }

        /**
         * Unlocks the mutex only when this holder owns it, so calling it when not obtained, or
         * twice, changes nothing.
         */
        public synchronized void release() {
            try {
                fileLocker.acquire();
                if (protectionMutex.isLockedHere()) {
                    protectionMutex.unlock();
                }
            } finally {
                fileLocker.release();
            }
        }

        /**
         * Pins are lowered before the mutex is dropped because releaseUnsharedPins returns early
         * unless the function is obtained here; in the reverse order no pin would change.
         */
        public synchronized void powerOff() {
            try {
                fileLocker.acquire();
                DebugLog.log(TAG, "takeEffectOff:"
                        + statementedFunction.name());
                releaseUnsharedPins();
                release();
            } finally {
                fileLocker.release();
            }
        }

        /**
         * For each pin this function marks l, the pin is lowered unless another obtained function
         * also marks it l. Example: powering off Lookfor while Route is obtained lowers XT_ADSL_EN
         * and XT_TRACKER_POWER_EN but keeps XT_OUT_5V_EN and XT_VBAT_OUT_EN, which Route also
         * marks l. Pins marked o are not restored.
         */
        public synchronized void releaseUnsharedPins() {
            try {
                fileLocker.acquire();
                // Not obtained here: a stack trace is printed and the method returns with every
                // pin left as it is.
                if (!isObtainedHere()) {
                    new IllegalStateException("function is not obtained here")
                            .printStackTrace();
                    return;
                }
                Set<PowerFunction> otherActives = new HashSet<PowerFunction>(
                        activeFunctions());
                otherActives.remove(this);
                for (GpioPin pin : GpioPin.values()) {
                    if (pinsStates.get(pin) != PinState.l)
                        continue;
                    boolean needToKeep = false;
                    for (PowerFunction other : otherActives) {
                        if (other.pinsStates.get(pin) == PinState.l) {
                            needToKeep = true;
                            break;
                        }
                    }
                    if (!needToKeep) {
                        pin.setEnabled(false);
                    }
                }
            } finally {
                fileLocker.release();
            }
        }

        /**
         * Takes the mutex if this holder lacks it, throwing IllegalStateException when a collision
         * or a failed tryLock refuses it, then writes every l pin 1 and every o pin 0. Calling it
         * again while obtained here rewrites the same levels.
         */
        public synchronized void powerOn() {
            try {
                fileLocker.acquire();
                DebugLog.log(TAG, "takeEffectOn:"
                        + statementedFunction.name());
                if (!isObtainedHere() && !obtain()) {
                    throw new IllegalStateException();
                }

                // Telephone's pins are applied by applyCpu2State and applyOtherPinStates, so for
                // Telephone this call only takes the mutex.
                if (FunctionId.Telephone != statementedFunction) {
                    GpioPin[] allPins = GpioPin.values();
                    for (GpioPin pin : allPins) {
                        PinState state = pinsStates.get(pin);
                        if (state == PinState.l) {
                            pin.setEnabled(true);
                        } else if (state == PinState.o) {
                            pin.setEnabled(false);
                        }
                    }
                }
            } finally {
                fileLocker.release();
            }

        }

        /**
         * True when the mutex is held by anyone; isObtainedHere narrows this to the current
         * holder.
         */
        public boolean isObtained() {
            try {
                fileLocker.acquire();
                return protectionMutex.isLocked();
            } finally {
                fileLocker.release();
            }
        }

        public synchronized boolean isHeldByOther() {
            try {
                fileLocker.acquire();
                return protectionMutex.isLockedElsewhere();
            } finally {
                fileLocker.release();
            }
        }

        public boolean isObtainedHere() {
            try {
                fileLocker.acquire();
                return protectionMutex.isLockedHere();
            } finally {
                fileLocker.release();
            }
        }

        /**
         * A blocking function fails first, then an existing hold here succeeds without relocking,
         * and only then does tryLock decide. collidingWith returns nothing for a function held
         * here, which is how that case reaches the second branch.
         */
        public synchronized boolean obtain() {
            try {
                fileLocker.acquire();
                Set<PowerFunction> collidingFunctions = collidingWith(this);
                if (collidingFunctions.size() > 0) {
                    StringBuilder collidingNames = new StringBuilder();
                    for (PowerFunction collidingF : collidingFunctions) {
                        collidingNames.append(" ").append(collidingF.name());
                    }
                    DebugLog.log(
                            TAG,
                            "obtain:" + statementedFunction.name()
                                    + " failed with collision :"
                                    + collidingNames);
                    return false;
                } else if (protectionMutex.isLockedHere()) {
                    DebugLog.log(TAG, "obtain:" + statementedFunction.name()
                            + " is locked here");
                    return true;
                } else {
                    DebugLog.print(TAG, "obtain:" + statementedFunction.name()
                            + " is not locked here");
                    boolean r = protectionMutex.tryLock();
                    DebugLog.log(TAG, "obtain:" + statementedFunction.name()
                            + " reLock success? " + r);
                    return r;
                }
            } finally {
                fileLocker.release();
            }
        }

        /**
         * Column i of every row refers to with1[i], so the eleven numbers read Route, Fsm,
         * Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl. For example P9
         * gives Barcode a 0 against CableTester, Pon, TelePhone and Dmm and a 1 against Onu,
         * RedLight, Lookfor and Xdsl.
         */
        private enum CollisionTable {
            // 0 表示互斥、不可同时打开，1 表示可同时打开，8 表示不在此处记录
            P1(PowerFunction.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0), P2(
                    PowerFunction.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0), P3(
                    PowerFunction.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0), P4(
                    PowerFunction.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0), P5(
                    PowerFunction.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1), P6(
                    PowerFunction.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1), P7(
                    PowerFunction.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1), P8(
                    PowerFunction.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0), P9(
                    PowerFunction.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1), P10(
                    PowerFunction.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0), P11(
                    PowerFunction.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);
            private final PowerFunction functionPowerStatement;
            private final int[] states;
            /**
             * Maps each PowerFunction to its partners and whether they may be on together; built
             * once by the static block and unmodifiable at both levels.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {

                Map<PowerFunction, Map<PowerFunction, Boolean>> pf = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                // Column order of the table; a row longer than this array makes class
                // initialization fail.
                PowerFunction[] with1 = {
                        PowerFunction.Route,
                        PowerFunction.Fsm, PowerFunction.Barcode,
                        PowerFunction.Onu, PowerFunction.CableTester,
                        PowerFunction.Pon, PowerFunction.RedLight,
                        PowerFunction.TelePhone,
                        PowerFunction.Dmm,
                        PowerFunction.Lookfor, PowerFunction.Xdsl};
                PowerFunction[] key1 = PowerFunction.values();
                // Every PowerFunction gets a map, even an empty one, so the row lookup in
                // collidingWith never returns null.
                for (PowerFunction k : key1) {
                    pf.put(k, new HashMap<PowerFunction, Boolean>());
                }
                for (CollisionTable tab : CollisionTable.values()) {
                    PowerFunction key = tab.functionPowerStatement;
                    int[] ss = tab.states;
                    Boolean v;
                    for (int i = 0; i < ss.length; i++) {
                        if (ss[i] == 0) {
                            v = false;
                        } else if (ss[i] == 1) {
                            v = true;
                        } else if (ss[i] != 8) {
                            // Any value other than 0, 1 or 8 fails class initialization.
                            throw new IllegalArgumentException();
                        } else {
                            continue;
                        }
                        // Each entry is stored in both directions, and later rows overwrite
                        // earlier ones for the same pair; P10 and P11, for instance, set Fsm and
                        // Route to false against Barcode in both maps.
                        pf.get(key).put(with1[i], v);
                        pf.get(with1[i]).put(key, v);
                    }

                }
                PowerFunction[] keys = PowerFunction.values();
                for (PowerFunction k : keys) {
                    pf.put(k, Collections.unmodifiableMap(pf.get(k)));
                }
                info = Collections.unmodifiableMap(pf);
            }

            private CollisionTable(PowerFunction functionPowerStatement,
                                   int... states) {
                this.functionPowerStatement = functionPowerStatement;
                this.states = states;
            }

            /**
             * Returns the same unmodifiable map on every call.
             */
            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getCollisions() {
                return info;
            }
        }
    }

    /**
     * Serializes power-state steps between threads through a fair ReentrantLock, and between users
     * of the status file through an exclusive FileLock taken only by the outermost acquire. Nested
     * pairs, such as powerOn calling obtain calling collidingWith calling isObtainedHere, hold the
     * file lock once and drop it at the final release.
     */
    private static final class FileLocker {
        FileLocker() {
            prepareStatusFile();
        }

        /**
         * Creates /data2/sdk and the check file through shell commands when the file is missing,
         * and changes ownership and mode when it is not writable; it runs at construction and
         * after every failed lock attempt.
         */
        private static void prepareStatusFile() {
            if (!statusFile.exists()) {
                com.ralvivan.support.util.ShellCommand.exec2("mkdir /data2/sdk/");
                com.ralvivan.support.util.ShellCommand
                        .exec2("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!statusFile.canWrite()) {
                com.ralvivan.support.util.ShellCommand.exec2("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                com.ralvivan.support.util.ShellCommand.exec2("chmod 755 /data2/sdk");
                com.ralvivan.support.util.ShellCommand.exec2("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * Lock target only: opening a FileOutputStream on it truncates it, and nothing here reads
         * its contents.
         */
        private static final File statusFile = new File(
                DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads get the lock in arrival order; reentrant, so nested
         * PowerFunction calls on one thread do not deadlock.
         */
        private static final ReentrantLock threadLock = new ReentrantLock(true);
        /**
         * Stream and channel stay open after release and are reused by the next outermost acquire;
         * lock is non-null only while the file lock is held.
         */
        private FileOutputStream stream;
        private FileChannel channel;
        private FileLock lock;

        public void acquire() {
            DebugLog.print(TAG, "CheckLocker lock:");
            threadLock.lock();
            // Only the first hold on this thread takes the file lock; a lock still set at that
            // point would mean an unreleased earlier hold, so it throws.
            if (threadLock.getHoldCount() == 1) {
                if (lock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // FileChannel is an interruptible channel: a blocking lock call on an interrupted
                // thread closes the channel and throws ClosedByInterruptException. The flag is
                // cleared before locking and set again after success so the caller still sees the
                // interrupt.
                boolean interruptedThread = Thread.interrupted();
                // retry until the file lock is obtained
                while (true) {
                    try {
                        if (stream == null) {
                            stream = new FileOutputStream(statusFile);
                        }

                        if (channel == null || !channel.isOpen()) {
                            channel = stream.getChannel();
                        }
                        // Blocks until no other holder keeps a lock on the file.
                        lock = channel.lock();
                        if (interruptedThread)
                            Thread.currentThread().interrupt();
                        return;

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // A failed attempt recreates the file if needed, remembers any new
                        // interrupt, and closes and discards both stream and channel so the next
                        // pass reopens them.
                        if (lock == null) {
                            prepareStatusFile();
                            if (Thread.interrupted()) {
                                interruptedThread = true;
                            }
                            if (channel != null) {
                                try {
                                    channel.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                channel = null;
                            }
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                stream = null;
                            }

                        }
                    }
                }
            }
        }

        /**
         * Must be called by the thread that acquired; otherwise IllegalStateException is thrown
         * before anything changes.
         */
        public void release() {
            DebugLog.print(TAG, "CheckLocker release:");
            if (!threadLock.isLocked()) {
                throw new IllegalStateException(
                        "此锁定对象未被锁定，却有线程要对其进行释放");
            } else if (!threadLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // Only the outermost release frees the file lock, repeating release until the lock
            // reports invalid; inner releases only lower the hold count.
            if (threadLock.getHoldCount() == 1 && lock != null) {
                while (lock.isValid())
                    try {
                        lock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                lock = null;
            }
            threadLock.unlock();
        }
    }

    /**
     * Each constant is one sysfs node under the same device directory; writes go to that node,
     * while reads parse a shared, time-cached dump of /d/gpio.
     */
    private enum GpioPin implements PinControl {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"), XT_ID_GPIO2(
                "/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"), XT_ADSL_EN(
                "/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"), XT_TRACKER_EN(
                "/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"), XT_GPIO_CPU2(
                "/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"), XT_GPIO_REDLIGHT(
                "/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"), XT_GPIO_CPU1(
                "/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"), XT_DSL_VBAT_EN(
                "/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"), XT_GPIO_SWITCH(
                "/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"), XT_ID_5V_EN(
                "/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"), XT_ID_GPIO1(
                "/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");

        private final String identificationByName;
        private final String gpioNodeName;

        private GpioPin(String pathPrefix,
                        String gpioNodeName) {
            // Full node path, used both as the identification and as the write target.
            this.identificationByName = pathPrefix + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        /**
         * This is the time of the last refreshStatus in elapsedRealtime milliseconds. At 0,
         * isGpioHigh refreshes before it reads.
         */
        static long gpioStatusInfoUpdateTime = 0;
        /**
         * Trimmed /d/gpio lines that mention an xt_ or scan entry with a lo or hi level; replaced
         * as a whole by each refresh.
         */
        final static List<String> gpioStatusInfo = new ArrayList<String>();

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private synchronized static void refreshStatus() {
            // Rebuilds the cache from scratch and stamps the time, so reads within the next 3000
            // ms all use the same snapshot.
            gpioStatusInfo.clear();
            // Splits on the platform line separator, falling back to \r\n only when that property
            // is unset.
            String[] lines = com.ralvivan.support.util.BusyBoxUtils.cat("/d/gpio").split(
                    Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)
                        && (line.contains("(xt_") || line.contains("scan"))
                        && (line.contains("lo") || line.contains("hi"))) {
                    gpioStatusInfo.add(line.trim());
                }

            }

            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Reads the cached dump rather than the node, and setEnabled does not reset the cache
            // time, so a level just written can be reported as the old one for up to 3000 ms.
            return isGpioHigh(gpioNodeName);
        }

        /**
         * The cached lines are refreshed first when they are over 3000 ms old. A pin counts as high
         * only if a cached line contains its node name and ends in "hi". Every other case,
         * including no matching line, reports low.
         */
        static boolean isGpioHigh(String gpioNodeName) {

            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                refreshStatus();
            }

            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                String line = gpioStatusInfo.get(i);
                if (!TextUtils.isEmpty(line) && line.contains(gpioNodeName)) {
                    if (line.endsWith("hi")) {
                        DebugLog.trace("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
                        return true;
                    }
                }

            }


            DebugLog.trace("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
            return false;
        }

        @Override
        public synchronized void setEnabled(boolean level) {
            // XT_VBAT_OUT_EN accepts only a request to go high; a false request returns without
            // writing, so no method here lowers it.
            if (this == GpioPin.XT_VBAT_OUT_EN) {
                if (!level)
                    return;
            }
            // Writes 1 for true and 0 for false to the full node path.
            com.ralvivan.support.util.BusyBoxUtils.echo(level ? "1" : "0", getIdentification());
        }
    }
}
