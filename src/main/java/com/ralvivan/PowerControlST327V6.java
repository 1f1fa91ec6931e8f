/*
 * Drives the power and control pins of one device model and runs its network, GPS and serial-port
 * operations. Each hardware function (PON, red light, barcode scanner) is a PowerFunction entry.
 * An entry pairs a table of sysfs pin states with its own mutex, and its on/off calls write those
 * pins through SysfsPin. Before any function is obtained, the collision graph built in
 * FunctionCollision is checked against the other functions' mutexes. Every check and pin change
 * runs under the shared LOCKER, which takes a fair in-process lock and, on first entry, an
 * exclusive lock on a file. Ethernet, DHCP and PPPoE requests go to a local socket service, and
 * GPS is toggled by broadcasts and read back from LocationManager.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.ralvivan.DeviceControl.BarcodeScanner;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.support.util.BusyBoxUtils;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class PowerControlST327V6 extends BasePowerControl {
    /**
     * Barcode scanner bound to the Barcode power function; its power calls combine
     * PowerFunction.Barcode with direct pin writes, and it drives the scan trigger by toggling
     * BACK_GPIO2.
     */
    private BarcodeScanner serialPowerHandler = new BarcodeScanner() {
        // True while BACK_GPIO2 is not being held high by startScan; stopScan reads it to decide
        // whether it must first emit a pulse.
        private boolean gpio2Idle = true;
        // The trigger is fixed to pin mode, so this config only reports that mode: changing it is
        // rejected, it reports itself as not enabled, and reset does nothing.
        TriggerConfig triggerControl = new TriggerConfig() {

            @Override
            public BarcodeScanner.TriggerMode getTriggerMode() {
                return BarcodeScanner.TriggerMode.TriggerByPin;
            }

            @Override
            public void setTriggerMode(BarcodeScanner.TriggerMode power) {
                // The mode is fixed, so any attempt to change it fails at once instead of being
                // silently ignored.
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
            return triggerControl;
        }

        @Override
        public boolean isObtained() {
            // Reflects only whether the Barcode mutex is held here; it does not read any pin.
            return PowerFunction.Barcode.isObtained();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Set<FunctionId> obtain() {
            // An empty set means the scanner was obtained; otherwise the colliding functions are
            // returned, or Barcode itself when it is held elsewhere.
            if (PowerFunction.Barcode.obtain()) {
                return new HashSet<FunctionId>();
            }
            // Copies the set because getCollidingFunctions returns an unmodifiable set and Barcode
            // may need to be added to it. The collision table has no entries for Barcode, so this
            // set is empty in practice.
            Set<FunctionId> colliding = new HashSet<FunctionId>(getCollidingFunctions(FunctionId.Barcode));
            if (colliding.isEmpty()) {
                // An empty result means success to callers, so a failed obtain with no named
                // collision must still report something; Barcode itself stands for "held
                // elsewhere".
                colliding.add(FunctionId.Barcode);
            }
            return colliding;
        }

        @Override
        public void powerOff() {
            // turnOff clears the pins Barcode marks as l (3V3_EN, BACK_GPIO2, SCAN_EN) unless
            // another active function also marks them, then releases the mutex.
            PowerFunction.Barcode.turnOff();
            // These two are cleared again unconditionally, whether or not turnOff skipped them
            // because another active function shares them.
            SysfsPin._3V3_EN.setEnabled(false);
            SysfsPin.BACK_GPIO2.setEnabled(false);
            // OPT_EN is one of Pon's pins in the table; clearing it while Pon's mutex is locked
            // would cut power to PON, so it stays up in that case.
            if (!PowerFunction.Pon.isMutexLocked()) {
                SysfsPin.OPT_EN.setEnabled(false);
            }
            // BACK_GPIO2 was just driven low, so the next stopScan must generate a full pulse.
            gpio2Idle = true;
        }

        @Override
        public void powerOn() {
            // Raises the trigger pin and marks it busy before the function is powered.
            startScan();

            // Obtains the Barcode mutex if it is not already held and throws IllegalStateException
            // when that fails, so powerOn can throw.
            PowerFunction.Barcode.turnOn();

            SysfsPin._3V3_EN.setEnabled(true);
            SysfsPin.BACK_GPIO2.setEnabled(true);
            // OPT_EN is not in Barcode's pin row, so turnOn never sets it; it is raised here by
            // hand, and powerOff lowers it only when Pon is not locked.
            SysfsPin.OPT_EN.setEnabled(true);

        }

        @Override
        public void release() {
            // Releases only the mutex and leaves the pins as they are, unlike powerOff, which also
            // turns them off.
            PowerFunction.Barcode.releaseMutex();
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyMSM2";
        }

        @Override
        public void startScan() {
            // A high level on BACK_GPIO2 acts as the scan trigger; the flag records that the pin
            // is now held.
            SysfsPin.BACK_GPIO2.setEnabled(true);
            gpio2Idle = false;
        };

        @Override
        public void stopScan() {
            // 若管脚尚未拉高，先拉高并保持一小段时间，以保证形成一个完整的脉冲
            if (gpio2Idle) {
                startScan();
                // 20 ms is how long the pin stays high before it is lowered, when no scan was
                // started.
                SystemClock.sleep(20);
            }
            // Lowering the pin ends the pulse; afterwards the pin is idle again.
            SysfsPin.BACK_GPIO2.setEnabled(false);
            gpio2Idle = true;
        };
    };

    /**
     * Log tag used by the power-function and lock code below.
     */
    private static final String TAG = "com.ralvivan.al0";

    /**
     * Asks the local socket service to disable Ethernet. The result is the service's ok flag, and
     * false when the request throws IOException.
     */
    private boolean disableEthernetService() {
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.disableEthernet);
            // Blocks until the service answers or the 10 * 1000 timeout given to
            // LocalSocketClient.request runs out.
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10 * 1000);

            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernetService() {
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.enableEthernet);
            // Enabling gets twice the timeout of the other requests (20 * 1000).
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 20 * 1000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a startDHCP request to the local socket service. It returns the service's ok flag, or
     * false on IOException.
     */
    private boolean startDhcpService() {
        DebugLog.e("SystemCtlST327V6", "stopAllDhcpProcess in");

        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.startDHCP);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10 * 1000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a stopDHCP request under the same 10 * 1000 timeout. The result is false on
     * IOException.
     */
    private boolean stopDhcpService() {
        DebugLog.e("SystemCtlST327V6", "stopAllDhcpProcess in");

        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.stopDHCP);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10 * 1000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a stopPPPoE request under the same 10 * 1000 timeout. The result is false on
     * IOException.
     */
    private boolean stopPppoeService() {
        DebugLog.e("SystemCtlST327V6", "stopAllDhcpProcess in");

        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.stopPPPoE);
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 10 * 1000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void powerOnRedLight() {
        // Obtains the RedLight mutex if needed, which throws IllegalStateException on failure,
        // then raises GPIO_REDLIGHT.
        PowerFunction.RedLight.turnOn();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.turnOff();
    }

    /**
     * 关闭PON功能的供电。
     */
    @Override
    public void powerOffPon() {
        // Lowers OPT_EN and UART4_3V3_EN unless another active function also marks them, then
        // releases the Pon mutex.
        PowerFunction.Pon.turnOff();
    }

    /**
     * 打开PON功能的供电。
     */
    @Override
    public void powerOnPon() {
        // Raises OPT_EN and UART4_3V3_EN after obtaining the Pon mutex. It throws
        // IllegalStateException if Pon's mutex is already locked elsewhere.
        PowerFunction.Pon.turnOn();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean closeGps(Context mCtxForGps) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
        // the stopped state; that flag needs API 12, hence the TargetApi.
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mCtxForGps.sendBroadcast(intent);
        // sendBroadcast returns without waiting for receivers, so this reads the GPS provider
        // state at the moment of the call. True means GPS already reads as off.
        if (isGpsEnabled(mCtxForGps)) {
            return false;
        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean openGps(Context mCtxForGps) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mCtxForGps.sendBroadcast(intent);
        // Same immediate read as in closeGps; true only if the provider already reports enabled.
        if (isGpsEnabled(mCtxForGps)) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGpsEnabled(Context mCtxForGps) {
        boolean result;
        // Assumes the context provides the location service; the cast result is used directly.
        LocationManager manager = (LocationManager) mCtxForGps.getSystemService(Context.LOCATION_SERVICE);
        // Queries the GPS provider; the result is whatever LocationManager reports for it.
        result = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return result;
    }

    @Override
    public String getSecondSerialPort() {

        return null;
    }

    /**
     * 关闭以太网供电。
     */
    @Override
    public void disableEthernet() {
        // The service result is discarded; callers get no indication of failure.
        this.disableEthernetService();
    }

    @Override
    public void powerOffOnuType(OnuType listener) {

    }

    @Override
    public void powerOnOnuType(OnuType listener) {

    }

    @Override
    public int getDefaultBaudRate() {
        return 0;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStop() {


    }

    @Override
    public void enableEthernet() {
        // As with disableEthernet, the boolean from the service call is ignored.
        this.enableEthernetService();
    }

    @Override
    public int startPppoe(String user, String password) {
        DebugLog.e("SystemCtlST327V6", "startPPPoE in");
        try {
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean operateBean = new com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.startPPPoE);
            operateBean.setPppoeAccount(new com.ralvivan.support.netmanage.bean.InnerPPPoEAccount(user, password));
            // The account travels inside the request bean. PPPoE gets by far the longest wait, 100
            // * 1000, because the call blocks until the service replies or times out.
            com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean operateResultBean = com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient.request(operateBean, com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean.class, 100 * 1000);

            // Passes on the service's message code unchanged rather than an ok flag, so callers
            // must interpret the code.
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            // -239 is returned only when the socket request throws IOException.
            return -239;
        }
    }

    @Override
    public void startDhcp() {
        DebugLog.e("SystemCtlST327V6", "startDHCP in");
        // Stopping first makes this a restart when DHCP is already running; neither result is
        // checked.
        this.stopDhcpService();
        this.startDhcpService();
    }

    @Override
    public String[] readPppoeAccount() {
        String[] response = {"", ""};
        // Reads the account file through a shell; the output lines may include an echo of the
        // command itself.
        List<String> responses = ShellCommand.exec2("cat /data/aimInfo");
        // Drops any leading lines that echo the command, so the first remaining line is the file's
        // first line.
        while (responses.size() > 0 && responses.get(0).contains(("cat /data/aimInfo"))) {
            responses.remove(0);
        }
        // Missing or empty output yields null, not the {"", ""} default.
        if (responses.size() == 0 || responses.get(0) == null) {
            return null;
        }
        String firstLine = responses.get(0);
        // Quick filter: the line must mention "user" in any case before it is parsed.
        if (!firstLine.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Collapses whitespace runs, so "USER  abc   Password xyz" becomes four tokens. A leading
        // space still gives an empty first token and five elements, so such a line is rejected;
        // trailing empty tokens are dropped by split.
        firstLine = firstLine.replaceAll("\\s+", " ");
        String[] elements = firstLine.split(" ");
        // Only the exact form "user <name> password <pwd>" is accepted; a name or password
        // containing spaces gives more than four tokens and null.
        if (elements.length != 4) {
            return null;
        }
        if (!elements[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        // Keywords are matched ignoring case, so "USER abc Password xyz" yields {"abc", "xyz"}.
        response[0] = elements[1];
        if (!elements[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        response[1] = elements[3];
        return response;
    }

    @Override
    public void stopPppoe() {
        this.stopPppoeService();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void stopDhcp() {
        this.stopDhcpService();
    }

    /**
     * 查询一个功能开启时势必会关闭的其他功能。<br>
     *
     * @param function 功能ID
     * @return 该功能开启时将会被关闭功能的功能ID集合
     */
    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId function) {
        // Collects, as FunctionId values, the functions that would block the given one right now.
        Set<FunctionId> idCollisions = new HashSet<FunctionId>();
        // Scans every PowerFunction because the enum maps back to FunctionId only through its
        // statementedFunction field.
        for (PowerFunction f : PowerFunction.values()) {
            if (f.statementedFunction == function) {
                // getCollisions applies the current mutex states. For example, Pon locked
                // elsewhere gives {Pon}. RedLight and Barcode always give an empty set, because
                // RedLight's only edge is marked true and Barcode has no edges.
                for (PowerFunction collision : PowerFunction.getCollisions(f)) {
                    idCollisions.add(collision.statementedFunction);
                }
            }
        }
        // An unknown FunctionId matches no entry and yields an empty, unmodifiable set.
        return Collections.unmodifiableSet(idCollisions);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String getSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * 用来统一保护状态声明的“防冲突锁”。
     */
    private final static CheckLocker LOCKER = new CheckLocker();

    @Override
    public BarcodeScanner getScanner() {
        return serialPowerHandler;
    }

    /**
     * sysfs接口类型的管脚设置[rw]。
     */
    private static enum SysfsPin implements PinControl {
        /**
         * Every pin lives under the same sysfs directory; a pin's identification is the directory
         * plus its node name.
         */
        _3V3_EN("/sys/senter_ctrl/", "3v3_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DEMO_OTG_EN("/sys/senter_ctrl/", "demo_otg_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        LAN1_SW("/sys/senter_ctrl/", "lan1_sw"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SCAN_EN("/sys/senter_ctrl/", "scan_en"),
        UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"),
        USW_PD("/sys/senter_ctrl/", "usw_pd"),
        USW_SEL("/sys/senter_ctrl/", "usw_sel"),
        WIFI_PWR_EN("/sys/senter_ctrl/", "wifi_pwr_en");

        private final String identificationByName, gpioNodeName;

        private SysfsPin(String dir, String gpioNodeName) {
            // The full path is built once and used for both reading and writing the node.
            this.identificationByName = dir + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @Override
        synchronized
        public String getIdentification() {
            return identificationByName;
        }

        @Override
        synchronized
        public Boolean isEnabled() {
            // A pin counts as enabled only when the node reads exactly "1" (case-insensitive); any
            // other content, including none, reads as disabled.
            return "1".equalsIgnoreCase(BusyBoxUtils.cat(getIdentification()));
        }

        @Override
        synchronized
        public void setEnabled(boolean isEnabled) {
            // Writes "1" or "0" to the node; synchronized per enum constant, so writes to one pin
            // from this process do not interleave.
            BusyBoxUtils.echo(isEnabled ? "1" : "0", getIdentification());
        }

    }

    /**
     * 描述一个功能盒子中的一个功能与系统各个接口{@link PinControl}的关系，并封装对功能盒子中功能的调用接口。
     */
    private static enum PowerFunction {
        //@formatter:off
        //						3v3_en
        //						|5in1_gpio
        //						||5in_bat_en
        //						|||back_5v_en
        //						||||back_gpio1
        //						|||||back_gpio2
        //						||||||bat_back_en
        //						|||||||demo_otg_en
        //						||||||||gpio_redlight
        //						|||||||||lan1_3v3_en
        //						||||||||||lan1_sw
        //						|||||||||||opt_en
        //						||||||||||||scan_en
        //						|||||||||||||uart4_3v3_en
        //						||||||||||||||usb_sel
        //						|||||||||||||||usb_ss_en
        //						||||||||||||||||usw_pd
        //						|||||||||||||||||usw_sel
        //						||||||||||||||||||wifi_pwr_en
        Pon(FunctionId.Pon,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Pon"),
        /**
         * RedLight drives only GPIO_REDLIGHT.
         */
        RedLight(FunctionId.RedLight,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "RedLight"),
        /**
         * Barcode drives 3V3_EN, BACK_GPIO2 and SCAN_EN; its mutex is named with the tag "Scan".
         */
        Barcode(FunctionId.Barcode,
                PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
                PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Scan");
        //@formatter:on
        /*
         * 功能握手命名
         */
        private final FunctionId statementedFunction;

        /*
         * 在可知的情况下，此功能于各个控制句柄上对应的管脚状态
         */
        private final Map<SysfsPin, PinControl.PinState> pinsStates = new HashMap<SysfsPin, PinControl.PinState>();

        /*
         * 功能互斥锁
         */
        private final FunctionMutex __protectionMutex;

        /**
         * Arguments must follow the SysfsPin declaration order shown in the column header above; a
         * state of l means the pin must be high for this function, o means it must be low, and x
         * leaves it untouched.
         */
        private PowerFunction(FunctionId functionId, PinControl.PinState v3v3En, PinControl.PinState gpio5In1, PinControl.PinState bat5V, PinControl.PinState back5v, PinControl.PinState backgpio1, PinControl.PinState backgpio2, PinControl.PinState batBackEn, //
                              PinControl.PinState demoutg, PinControl.PinState gpioredlight, PinControl.PinState lan1v3En, PinControl.PinState lan1Sw, PinControl.PinState optEn, PinControl.PinState scanEn, PinControl.PinState uart43v3, PinControl.PinState usbsel, PinControl.PinState usbessen, PinControl.PinState uswpd, PinControl.PinState usbSel, PinControl.PinState wifiPwrEn, String tag) {
            this.statementedFunction = functionId;
            //	io控制句柄名称						对应此功能时此句柄的管脚状态
            pinsStates.put(SysfsPin._3V3_EN, v3v3En);
            pinsStates.put(SysfsPin._5IN1_GPIO, gpio5In1);
            pinsStates.put(SysfsPin._5IN_BAT_EN, bat5V);
            pinsStates.put(SysfsPin.BACK_5V_EN, back5v);
            pinsStates.put(SysfsPin.BACK_GPIO1, backgpio1);
            pinsStates.put(SysfsPin.BACK_GPIO2, backgpio2);
            pinsStates.put(SysfsPin.BAT_BACK_EN, batBackEn);
            pinsStates.put(SysfsPin.DEMO_OTG_EN, demoutg);
            pinsStates.put(SysfsPin.GPIO_REDLIGHT, gpioredlight);
            pinsStates.put(SysfsPin.LAN1_3V3_EN, lan1v3En);
            pinsStates.put(SysfsPin.LAN1_SW, lan1Sw);
            pinsStates.put(SysfsPin.OPT_EN, optEn);
            pinsStates.put(SysfsPin.SCAN_EN, scanEn);
            pinsStates.put(SysfsPin.UART4_3V3_EN, uart43v3);
            pinsStates.put(SysfsPin.USB_SEL, usbsel);
            pinsStates.put(SysfsPin.USB_SS_EN, usbessen);
            pinsStates.put(SysfsPin.USW_PD, uswpd);
            pinsStates.put(SysfsPin.USW_SEL, usbSel);
            pinsStates.put(SysfsPin.WIFI_PWR_EN, wifiPwrEn);
            // Each function gets its own named mutex; the name carries the tag passed in, not the
            // enum name.
            this.__protectionMutex = new FunctionMutex("FunctionPowerStatementFlag." + tag);
            // Every SysfsPin is a distinct key, so a row that skips a pin or maps one twice ends
            // with fewer than 19 entries and fails enum initialisation.
            if (pinsStates.size() != SysfsPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * 描述各项电源控制功能间的防冲突信息。
         */
        private enum FunctionCollision {
            //@formatter:off
            //		   		  A 功能						      B 防冲突功能		  必然要求此功能 被开启
            P5(PowerFunction.RedLight,				8 ),
            /**
             * Pon's entries index into the cs array: 0 at index 0 marks a conflict with Pon
             * itself, and 1 at index 1 links Pon with RedLight as compatible. RedLight's lone 8
             * (index 0, Pon) adds nothing.
             */
            P6(PowerFunction.Pon,				0 ,1);
            //@formatter:on
            //依据上述命令，static代码块中会计算出 方向均匀 的 真实碰撞信息

            /*
             * 冲突描述集合
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

			/*
             * 功能A
			 */
            private final PowerFunction functionPowerStatement;

			/**
             * 当{@link #functionPowerStatement}开启时，将会开启或关闭的各电源控制功能
             * <p>
             * 0：关闭
             * <p>
             * 1：开启
             * <p>
             * 8：不关闭此项 但 必不开启
             */
            private final int[] fs;

		/*
         * 将碰撞信息均化，让两个功能之间互有碰撞信息。即碰撞信息是无向图的描述。
		 */
            static {
                // Builds the undirected graph in a mutable map, then freezes it.
                Map<PowerFunction, Map<PowerFunction, Boolean>> map = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();

                //声明的功能共有
                final PowerFunction[] cs = {PowerFunction.Pon, PowerFunction.RedLight,};
                // Every function, including Barcode with no declared edges, gets an inner map, so
                // getCollisionInfo().get(f) is never null.
                final PowerFunction[] powerFunctions = PowerFunction.values();
                //冲突信息集合中各功能都为key，并设其value为新的空Map
                for (PowerFunction p : powerFunctions) {
                    map.put(p, new HashMap<PowerFunction, Boolean>());
                }

                //遍历已知冲突信息
                for (FunctionCollision f : FunctionCollision.values()) {
                    // Index i of fs refers to cs[i]; an fs longer than cs would fail with
                    // ArrayIndexOutOfBoundsException during class initialisation.
                    PowerFunction key = f.functionPowerStatement;
                    int[] values = f.fs;
                    for (int i = 0; i < values.length; i++) {
                        Map<PowerFunction, Boolean> value;
                        // 0 records a conflict in both directions; for P6 this writes Pon->Pon =
                        // false twice, giving the self-edge getCollisions uses.
                        if (values[i] == 0) {
                            value = map.get(key); // 获取其value
                            value.put(cs[i], false);
                            // The mirrored write makes the edge symmetric: looking up either
                            // function finds the other.
                            map.get(cs[i]).put(key, false);
                        } else if (values[i] == 1) {
                            value = map.get(key); // 获取其value

                            value.put(cs[i], true);
                            // For P6 index 1 this yields Pon->RedLight = true and RedLight->Pon =
                            // true, which getCollisions treats as no conflict.
                            map.get(cs[i]).put(key, true);

                        } else if (values[i] == 8) {
                            // 8 is an accepted code that records no edge.
                            continue;
                        } else {
                            // Any code other than 0, 1 or 8 aborts class initialisation.
                            throw new IllegalArgumentException();
                        }

                    }
                }
                // Result for the current table: Pon -> {Pon:false, RedLight:true}, RedLight ->
                // {Pon:true}, Barcode -> {}.
                for (PowerFunction p : PowerFunction.values()) {
                    map.put(p, Collections.unmodifiableMap(map.get(p)));
                }
                // Both levels are unmodifiable, so the graph cannot change after initialisation.
                info = Collections.unmodifiableMap(map);
            }

            /**
             * 初始化一项功能的防冲突信息
             *
             * @param functionPowerStatement A功能
             * @param fs                     B功能集 当{@link #functionPowerStatement}开启时 所造成的影响<br>
             *                               0 将会关闭此功能<br>
             *                               1 将会开启此功能<br>
             *                               8 不关闭此功能，但不会打开
             * @see #fs
             */
            private FunctionCollision(PowerFunction functionPowerStatement, int... fs) {
                // The varargs array is stored as passed, and its length decides how many cs
                // entries it addresses.
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            /*
             * 返回各功能间的冲突信息
			 */
            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getCollisionInfo() {
                // Returns the frozen graph from static initialisation; the method does not rebuild
                // it.
                return info;
            }
        }

        /*
         * ------------------------------------------------×××××××----------------------------------------------------------- 逻辑代码
		 */

        /**
         * 预测若要开启此功能需要首先关闭的其他功能。即返回的功能集合在其运行时会与该功能相冲突。<br>
         *
         * <pre>
         * 此预测会根据当前各功能锁定状态来进行。
         * 若当前未锁定此功能，则会提供 “如若锁定此功能则被迫被关闭的功能” 的集合。
         * 若当前已经锁定此功能，则会提供 返回一个空集合。
         * </pre>
         *
         * @param statementedFunction 功能对象
         *
         * @return 一个集合。若有元素，就表示当前有其他功能的锁定运行将会与该功能冲突，关闭它们是开启该功能的前置条件。
         */

        public static Set<PowerFunction> getCollisions(PowerFunction statementedFunction) {
            // 创建新的Set集合，用于存储统计到的冲突功能
            Set<PowerFunction> won = new HashSet<PowerFunction>();
            try {
                // LOCKER is reentrant, so this nests when called from obtain, which already holds
                // it; only the outermost acquire takes the file lock.
                LOCKER.acquire();
                // 若该功能被锁定，则返回空集合
                if (statementedFunction.__protectionMutex.isLockedHere()) {
                    // A function already held here never reports collisions, so obtain on it
                    // proceeds straight to the "locked here" branch.
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                }

                //获取冲突功能 的 Map 集合
                Map<PowerFunction, Boolean> map = new HashMap<PowerFunction, Boolean>(FunctionCollision.getCollisionInfo().get(statementedFunction));
                //枚举 冲突功能Map 中所有功能 判断其是否有互斥锁 并将其记录在返回的set集合中。
                for (PowerFunction functionPowerStatement : map.keySet()) {
                    // Only edges marked false count as conflicts; true marks compatible functions
                    // and is skipped.
                    Boolean target = map.get(functionPowerStatement);
                    if (target == null) {
                        continue;
                    } else if (target == true) {
                        // Compatible pairs, such as Pon and RedLight, never block each other.
                        continue;
                    } else if (functionPowerStatement == statementedFunction && functionPowerStatement.__protectionMutex.isLockedHere()) {
                        // 该功能虽会冲突，但其已被声明。
                        continue;
                    } else if (functionPowerStatement.__protectionMutex.isLocked()) {
                        // A false edge blocks only while the other function's mutex reports
                        // locked. For Pon the self-edge means "Pon is locked, but not here" and
                        // adds Pon itself.
                        won.add(functionPowerStatement);
                        continue;
                    }
                }
            } finally {
                LOCKER.release();
            }
            // Returned after LOCKER is released; the set is a snapshot and may be stale by the
            // time the caller acts on it.
            return Collections.unmodifiableSet(won);
        }

        /**
         * 返回一个集合对象，该对象中包含你目标主板上目前被成功独占的功能盒子中的功能
         */
        private static Set<PowerFunction> activeFunctions() {
            // Does not take LOCKER itself; its only caller, releasePins, already holds it.
            Set<PowerFunction> wons = new HashSet<PowerFunction>();
            for (PowerFunction f : PowerFunction.values()) {
                // Uses isLocked rather than isLockedHere, so a function locked elsewhere also
                // counts as active.
                if (f.__protectionMutex.isLocked()) {
                    wons.add(f);
                }
            }
            return Collections.unmodifiableSet(wons);
        }

        /**
         * 判断本功能是否被本sdk持有<br>
         * <br>
         * 注意：<br>
         * <strong>本方法的结果只代表“本sdk在程序运行期间独占此功能的共识”</strong>
         *
         * @return 本sdk是否持有本功能
         */
        public synchronized boolean isObtained() {
            try {
                LOCKER.acquire();
                // Identical to isMutexHeld; both test only whether the mutex is locked here.
                return this.__protectionMutex.isLockedHere();
            } finally {
                LOCKER.release();
            }
        }

        /**
         * 锁定此功能的互斥锁。若当前有与此功能冲突的功能被锁定，则失败。
         *
         * @return 是否成功。
         * @see PowerFunction#turnOn()
         */
        @SuppressWarnings("unused")
        public synchronized boolean obtain() {
            try {
                LOCKER.acquire();

                {
                    // Collisions are checked before the lock attempt, so a blocked obtain never
                    // touches the mutex.
                    Set<PowerFunction> collisions = getCollisions(this);
                    if (collisions.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (PowerFunction pf : collisions) {
                            builder.append(" ");
                            builder.append(pf.name());
                        }
                        DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + builder);
                        // Failure is reported only by the return value and a log line; no
                        // exception is thrown.
                        return false;
                    }
                }

                // Obtaining twice is idempotent: a mutex already held here succeeds without
                // locking again.
                if (__protectionMutex.isLockedHere()) {
                    DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    DebugLog.e(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                    // tryLock does not wait; the outcome is returned directly and logged.
                    boolean isSuccess = this.__protectionMutex.tryLock();
                    DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + isSuccess);
                    return isSuccess;
                }
            } finally {
                LOCKER.release();
            }
        }

        /**
         * 释放此功能的互斥锁（若在此处被锁定）。
         *
         * @see PowerFunction#obtain()
         */
        public synchronized void releaseMutex() {
            try {
                LOCKER.acquire();
                // A mutex not held here is left untouched, so releasing an unobtained function
                // does nothing.
                if (this.__protectionMutex.isLockedHere()) {
                    this.__protectionMutex.unlock();
                }
            } finally {
                LOCKER.release();
            }
        }

        /**
         * 关闭该功能，并释放其各个管脚中被独占的管脚。(若有的话)
         * <strong><em>并在之后释放其互斥锁。</em></strong>
         *
         * @see PowerFunction#obtain()
         * @see PowerFunction#isMutexHeld()
         */
        public synchronized void turnOff() {
            try {
                LOCKER.acquire();
                DebugLog.a(TAG, "takeEffectOff:" + statementedFunction.name());
                // Pins must be released first: releasePins returns early once the function is no
                // longer obtained, so releasing the mutex first would leave the pins on.
                this.releasePins();
                this.releaseMutex();
            } finally {
                LOCKER.release();
            }
        }

        /**
         * 释放其相关管脚中被独占的管脚。
         * <p>
         * 注意，此方法不释放互斥锁，仅是不在其功能相关的电源管脚的管理中占有。<br>
         * 你可以在日后重新{@link PowerFunction#turnOn()} 继续使用此功能
         * </p>
         *
         * @see PowerFunction#obtain()
         * @see PowerFunction#isMutexHeld()
         */
        public synchronized void releasePins() {
            try {
                LOCKER.acquire();

                // 逻辑判断，是否可以被释放
                if (!this.isObtained()) {
                    // Calling it on an unobtained function only prints a stack trace and returns;
                    // no pins change.
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // The other functions currently locked decide which shared pins must stay high.
                Set<PowerFunction> currentlyEnabledFunctions = new HashSet<PowerFunction>(PowerFunction.activeFunctions());
                // The function being released must not keep its own pins alive.
                currentlyEnabledFunctions.remove(this);

                for (SysfsPin pathAndIdentification : SysfsPin.values()) {
                    // Only pins marked l are touched; x and o pins keep whatever level they have.
                    if (this.pinsStates.get(pathAndIdentification) == PinControl.PinState.l) {

                        boolean breakByMustEnabled = false;
                        for (PowerFunction wonFunction : currentlyEnabledFunctions) {

                            // Another active function that also needs this pin high keeps it on.
                            // For example, if two active functions both mark a pin l, releasing
                            // one leaves that pin high.
                            if (wonFunction.pinsStates.get(pathAndIdentification) == PinControl.PinState.l) {
                                breakByMustEnabled = true;
                                break;
                            } else {
                                continue;
                            }
                        }
                        if (!breakByMustEnabled) {
                            // Pins are lowered one at a time, so a failure part way leaves the
                            // earlier pins already lowered.
                            pathAndIdentification.setEnabled(false);
                        }
                    } else {
                        continue;
                    }
                }
            } finally {
                LOCKER.release();
            }
            return;
        }

        public synchronized void turnOn() {
            try {
                LOCKER.acquire();

                DebugLog.a(TAG, "takeEffectOn:" + statementedFunction.name());
                // Tries obtain only when the function is not already held here. If obtain fails,
                // for example because of a collision, no pin is written.
                if (this.isObtained() || this.obtain()) {
                    //do nothing
                } else {
                    // Callers such as powerOnPon and the scanner's powerOn see this exception when
                    // the function cannot be obtained.
                    throw new IllegalStateException();
                }
                // Pins are written in SysfsPin declaration order, not in an order chosen per
                // function.
                for (SysfsPin pathAndIdentification : SysfsPin.values()) {
                    PinControl.PinState targetstatement = pinsStates.get(pathAndIdentification);
                    if (targetstatement == PinControl.PinState.l) {
                        // l means the pin must be high while the function runs.
                        pathAndIdentification.setEnabled(true);
                    } else if (targetstatement == PinControl.PinState.o) {
                        // o forces the pin low; no entry in the current table uses it.
                        pathAndIdentification.setEnabled(false);
                    } else {
                        continue;
                    }
                }

            } finally {
                LOCKER.release();
            }

        }

        /**
         * 功能当前是否被锁定<br>
         * <br>
         * <strong>一个功能可能被不仅限于本SDK锁定。</strong>
         *
         * @return 是否锁定
         */
        public synchronized boolean isMutexLocked() {
            try {
                LOCKER.acquire();
                // Unlike isMutexHeld, this is true when the mutex is locked anywhere, which is
                // what the scanner's OPT_EN check relies on.
                return __protectionMutex.isLocked();
            } finally {
                LOCKER.release();
            }
        }

        /**
         * 判断本功能是否被本sdk持有<br>
         * <br>
         * 注意：<br>
         * <strong>本方法的结果只代表“本sdk在程序运行期间独占此功能的共识”</strong>
         *
         * @return 本sdk是否持有本功能
         */
        public synchronized boolean isMutexHeld() {
            try {
                LOCKER.acquire();
                // Same test as isObtained, kept as a separate entry point.
                return __protectionMutex.isLockedHere();
            } finally {
                LOCKER.release();
            }
        }

    }

    private static final class CheckLocker {

        /**
         * Path passed through DeviceControl.path; the file's contents are never read, it exists
         * only to carry a file lock shared across processes.
         */
        private final static File LOCK_FILE = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair lock shared by all CheckLocker instances; it serialises threads of this process
         * before the file lock is tried.
         */
        private final static ReentrantLock lock = new ReentrantLock(true);
        /**
         * Non-null exactly while the outermost holder of lock owns the file lock; acquire throws
         * if it is already set at hold count 1.
         */
        private FileLock fileLock;
        /**
         * Channel and stream are kept open between acquisitions and reopened only after a failure
         * closes them.
         */
        private FileChannel lockChannel;
        private FileOutputStream lockStream;

        CheckLocker() {
            // Runs when LOCKER is created during class initialisation, so the shell commands
            // execute before first use.
            prepareLockFile();
        }

        private static void prepareLockFile() {
            // Creates the directory and file through shell commands when the file is missing.
            if (!LOCK_FILE.exists()) {
                ShellCommand.exec2("mkdir /data2/sdk/");
                ShellCommand.exec2("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            // Ownership and mode are widened whenever the file is not writable, because
            // FileOutputStream and an exclusive lock both need write access.
            if (!LOCK_FILE.canWrite()) {
                ShellCommand.exec2("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellCommand.exec2("chmod 755 /data2/sdk");
                ShellCommand.exec2("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * 获得锁。先获得进程内的可重入锁，首次持有时再等待锁文件上的文件锁，
         * 获取文件锁失败时会重新准备锁文件并重试。本方法是阻塞的方法。
         *
         * @see java.nio.channels.FileChannel#lock()
         */
        public void acquire() {
            DebugLog.e(PowerControlST327V6.TAG, "CheckLocker lock:");
            // Blocks until this thread owns the in-process lock; nested calls only raise the hold
            // count.
            CheckLocker.lock.lock();

            // Only the outermost acquire takes the file lock; nested acquires return here with it
            // already held.
            if (CheckLocker.lock.getHoldCount() == 1) {
                if (this.fileLock != null) {
                    // Guards against a stale file lock left by a holder that never released it.
                    throw new IllegalStateException("fileLock!=null");
                }
                // Clears and remembers the interrupt flag, because a blocking lock on an
                // interruptible FileChannel would fail while the thread is interrupted.
                boolean isInterrupted = Thread.interrupted();
                while (true) {
                    try {
                        if (lockStream == null) {
                            // Opening for write truncates the file; this is harmless because
                            // nothing is stored in it.
                            lockStream = new FileOutputStream(LOCK_FILE);
                        }
                        if (lockChannel == null || !lockChannel.isOpen()) {
                            // Reuses the stream's channel, replacing it only if it has been
                            // closed.
                            lockChannel = lockStream.getChannel();
                        }
                        // Blocks until no other process holds the lock on this file.
                        this.fileLock = lockChannel.lock();
                        if (isInterrupted) {
                            // Restores the interrupt flag cleared above so callers still observe
                            // the interrupt.
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Also runs on the successful return, where fileLock is set and nothing
                        // happens. After a failure it rebuilds the lock file and closes both
                        // handles so the next pass starts fresh; the loop retries with no limit.
                        if (this.fileLock == null) {
                            // 再次尝试连接锁文件
                            prepareLockFile();
                            if (Thread.interrupted()) {
                                isInterrupted = true;
                            }
                            try {
                                if (lockChannel != null)
                                    lockChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Nulling both handles makes the next attempt reopen the file instead
                            // of reusing a broken channel.
                            lockChannel = null;
                            try {
                                if (lockStream != null)
                                    lockStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockStream = null;
                        }
                    }
                }
            }
        }

        public void release() {
            DebugLog.e(PowerControlST327V6.TAG, "CheckLocker release:");
            // Releasing a lock no thread holds is a programming error and throws instead of being
            // ignored.
            if (lock.isLocked()) {

                if (lock.isHeldByCurrentThread()) {

                    // Only the outermost release gives up the file lock, matching acquire, which
                    // took it only at hold count 1.
                    if (lock.getHoldCount() == 1) {
                        if (this.fileLock != null) {

                            // Loops until the lock reports invalid; a release that throws is
                            // retried on the next pass.
                            while (true) {

                                if (this.fileLock.isValid()) {
                                    try {
                                        this.fileLock.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                                break;
                            }

                            // Clearing the reference lets the next outermost acquire pass its
                            // stale-lock check.
                            this.fileLock = null;
                        }

                    }
                    // Unlocks once per call, so every acquire must be matched by exactly one
                    // release, as the try/finally blocks above do.
                    lock.unlock();

                } else {
                    // Raised when a thread releases a lock held by another thread.
                    throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
                }
            } else {
                // Raised when release is called while no thread holds the lock.
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
        }

    }
}
