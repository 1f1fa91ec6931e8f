/*
 * Power and system control for this board. Each hardware function is a FunctionPower constant that
 * lists the state it needs on each sysfs GPIO node and owns a named FunctionMutex. Powering on
 * first obtains that mutex, which fails when the PowerMatrix marks the function as conflicting
 * with one currently held, and then writes the pins. Powering off drives low only the pins no
 * other held function still needs, then drops the mutex. Every check and change runs inside
 * CheckLocker, a thread lock plus a file lock, so threads and processes see one set of holders.
 * Network setup goes to a privileged service over a local socket, GPS goes to broadcasts, and the
 * PPPoE account and GPIO levels are read through the shell and sysfs.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.BusyBoxUtils;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;
import com.ralvivan.support.util.SystemProps;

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

/**
 * Most public methods forward in one line to a FunctionPower constant. The power state lives in
 * the static enums and the shared lock file, not in this instance, so several instances see the
 * same holders.
 */
class PowerControlST327V4 extends BasePowerControl {
    /**
     * Log tag shared by the FunctionPower and CheckLocker messages; the service helpers log under
     * their own literal tag.
     */
    private static final String TAG = "com.ralvivan.yk0";
    /**
     * One CheckLocker serves all FunctionPower constants. Building it while this class initialises
     * runs ensureFilesExist, so the lock file is prepared before any power call.
     */
    private static final CheckLocker LOCKER = new CheckLocker();


    /**
     * Each of these service helpers asks the privileged local-socket service to act and returns
     * its ok flag. Any IOException, including a timeout, yields false.
     */
    private boolean disableEthernetService() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.disableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean enableEthernetService() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.enableEthernet);
            // Enabling gets 20000 ms to answer, twice the 10000 ms the other service requests get.
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 20000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startDhcpService() {
        DebugLog.debug("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopDhcpService() {
        DebugLog.debug("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    private boolean stopPppoeService() {
        DebugLog.debug("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopPPPoE);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes the pin directly, outside LOCKER and without any FunctionPower mutex, so no ownership
     * changes. A later releaseExclusivePins of a function that marks XT_GPIO_CPU2 l, such as Fsm,
     * can still drive it low.
     */
    @Override
    public void setGpioCpu2High() {
        GpioPin.XT_GPIO_CPU2.setEnabled(true);
    }

    /**
     * Second step of the telephone power-on: sets every TelePhone pin except XT_GPIO_CPU2, which
     * powerOnTelephone already set. TelePhone's row drives ADSL_EN, OUT_5V_EN, TRACKER_EN and
     * VBAT_OUT_EN high and ID_GPIO2 and TRACKER_POWER_EN low. It takes neither LOCKER nor the
     * mutex.
     */
    @Override
    public void applyPhonePins() {
        FunctionPower.TelePhone.applyAllPins();
    }

    @Override
    public void powerOffRoute() {
        // Like every powerOff here, this changes nothing unless Route is held by this side,
        // because releaseExclusivePins only logs when the mutex is not held here.
        FunctionPower.Route.powerOff();
    }

    /**
     * Stop then start. The result of stopping is ignored, so start is attempted even if the stop
     * request failed.
     */
    @Override
    public void startDhcp() {
        DebugLog.debug("SystemCtlMSM8937HisenseSt327V4", "startDHCP in");
        stopDhcpService();
        startDhcpService();
    }

    /**
     * Reads /data/aimInfo through the shell, expecting a single line of the form "user NAME
     * password PASS" (keywords in any case). Leading lines that echo the command are dropped. It
     * returns null on an empty file, an unexpected token count or a wrong keyword, and returns
     * {user, password} otherwise.
     */
    @Override
    public String[] readPppoeAccount() {
        String[] aimInfo = {"", ""};
        final List<String> infoListPPPOEC = ShellCommand.exec2("cat /data/aimInfo");
        // Example: the lines ["cat /data/aimInfo", "User u1", a tab, "password  p1"] lose the echo
        // and collapse to "User u1 password p1", which gives {"u1", "p1"}. Only the first
        // remaining line is read.
        while (infoListPPPOEC.size() > 0) {
            if (!infoListPPPOEC.get(0).contains("cat /data/aimInfo")) break;
            infoListPPPOEC.remove(0);
        }
        if (infoListPPPOEC.size() == 0 || infoListPPPOEC.get(0) == null) {
            return null;
        }
        String infos = infoListPPPOEC.get(0);
        // A line that merely contains user somewhere, such as "username x password y", passes this
        // test but then fails the exact check on info[0].
        if (!infos.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Whitespace runs are collapsed so that tabs or double spaces still split into exactly
        // four tokens. Because of this, a password containing spaces is rejected.
        infos = infos.replaceAll("\\s+", " ");
        String[] info = null;
        info = infos.split(" ");
        if (info.length != 4) {
            return null;
        }
        if (!info[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        // aimInfo[0] is filled before the password keyword is checked, but a bad keyword returns
        // null, so a half-filled array is never returned.
        aimInfo[0] = info[1];
        if (!info[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        aimInfo[1] = info[3];
        return aimInfo;
    }

    @Override
    public void powerOnRoute() {
        // Throws IllegalStateException when Route cannot be obtained, for example while Fsm, Onu
        // or Xdsl is held; every powerOn here behaves the same way.
        FunctionPower.Route.powerOn();

    }

    @Override
    public void powerOnLookfor() {
        // Lookfor drives ADSL_EN, OUT_5V_EN, VBAT_OUT_EN and TRACKER_POWER_EN high and ID_GPIO2,
        // TRACKER_EN and XT_GPIO_CPU2 low. Its only 0 entries are Xdsl and its own diagonal, so
        // only a held Xdsl, or Lookfor held in another process, blocks it.
        FunctionPower.Lookfor.powerOn();

    }

    @Override
    public String getPrimaryPortPath() {
        // The primary port is the same /dev/ttyHSL0 as getSerialPortPath, and getSecondSerialPort
        // returns null, so there is no other port.
        return getSerialPortPath();
    }


    @Override
    public void powerOffTelephone() {
        // TelePhone's powerOn writes no pins, but its powerOff does: every pin in its row marked
        // l, XT_GPIO_CPU2 included, is driven low unless another held function also needs it.
        FunctionPower.TelePhone.powerOff();
    }

    @Override
    public void powerOnRedLight() {
        // RedLight raises only XT_GPIO_REDLIGHT and XT_VBAT_OUT_EN. Its only 0 is its own
        // diagonal, so only RedLight held in another process can block it.
        FunctionPower.RedLight.powerOn();
    }

    @Override
    public boolean isXdslPowered() {
        // True when Xdsl's mutex is held by anyone, in this process or another, whatever its pins
        // read.
        return FunctionPower.Xdsl.isObtained();
    }

    @Override
    public void stopDhcp() {
        // The service's ok flag is not passed on; stopPppoe, enableEthernet and disableEthernet
        // drop theirs the same way.
        stopDhcpService();
    }


    @Override
    public void powerOffFsm() {
        FunctionPower.Fsm.powerOff();
    }

    @Override
    public void powerOffXdsl() {
        // Only Xdsl's l pins (ID_GPIO2, OUT_5V_EN and VBAT_OUT_EN) are considered on powerOff; the
        // pins its powerOn drove low stay low.
        FunctionPower.Xdsl.powerOff();
    }


    /**
     * Collects conflicts for every FunctionPower that declares functionId. This can be more than
     * one enum value, so the results are merged.
     */
    @Override
    public Set<DeviceControl.FunctionId> getCollidingFunctions(DeviceControl.FunctionId functionId) {
        // Example: asking for Onu while Xdsl is held and Onu is not held here gives {Xdsl},
        // because Onu's row has 0 for Xdsl. Asking for Onu2Pin always gives an empty set, since
        // Onu2Pin has no PowerMatrix entries.
        HashSet<DeviceControl.FunctionId> conflictingSet = new HashSet<DeviceControl.FunctionId>();
        for (FunctionPower functionPowerStatement : FunctionPower.values()) {
            if (functionPowerStatement.statementedFunction == functionId) {
                for (FunctionPower conflictingFunctionPowerStatement : FunctionPower.collectCollisions(functionPowerStatement)) {
                    conflictingSet.add(conflictingFunctionPowerStatement.statementedFunction);
                }
            }
        }
        // The set is unmodifiable, so a caller that wants to add to it copies it first, as
        // gpioHandler.obtain does.
        return Collections.unmodifiableSet(conflictingSet);
    }

    @Override
    public void powerOffOnuType(DeviceControl.OnuType onuType) {
        // ONU3Pin maps to Onu and ONU2Pin maps to Onu2Pin; any other OnuType falls to default and
        // changes nothing.
        switch (onuType) {
            case ONU3Pin:
                FunctionPower.Onu.powerOff();
                break;
            case ONU2Pin:
                FunctionPower.Onu2Pin.powerOff();
                break;
            default:

        }
    }


    /**
     * The result reflects the location state right after the broadcast is sent, which the receiver
     * may not have handled yet. 0x20 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES.
     */
    @TargetApi(12)
    @Override
    public boolean closeGps(Context context) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(0x00000020);
        context.sendBroadcast(intent);
        return !isGpsEnabled(context);
    }

    @TargetApi(12)
    @Override
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(0x00000020);
        context.sendBroadcast(intent);
        // As in closeGps, the state is read straight after sendBroadcast returns, so the result
        // may predate the receiver's change.
        return isGpsEnabled(context);
    }


    @Override
    public void powerOnDmm() {
        // Dmm has the same pin row as TelePhone, but Dmm is not Telephone, so its powerOn writes
        // the whole row in one step.
        FunctionPower.Dmm.powerOn();
    }

    @Override
    public void powerOnFsm() {
        // Fsm raises ID_GPIO2, OUT_5V_EN, XT_GPIO_CPU2, VBAT_OUT_EN and DSL_VBAT_EN. Its diagonal
        // is 8, so Fsm never counts as conflicting with itself.
        FunctionPower.Fsm.powerOn();

    }

    @Override
    public void powerOffPon() {
        FunctionPower.Pon.powerOff();
    }

    @Override
    public void powerOnXdsl() {
        FunctionPower.Xdsl.powerOn();
    }

    @Override
    public void disableEthernet() {
        disableEthernetService();
    }


    @Override
    public void powerOnCableTester() {
        // CableTester has the same pins as Pon but its own mutex, and the matrix marks the two as
        // conflicting, so powering on one while the other is held fails.
        FunctionPower.CableTester.powerOn();
    }

    @Override
    public void setGpioCpu2Low() {
        // Same direct write as setGpioCpu2High, with no check of which held functions want the pin
        // high.
        GpioPin.XT_GPIO_CPU2.setEnabled(false);
    }


    @Override
    public void powerOffCableTester() {
        FunctionPower.CableTester.powerOff();
    }

    /**
     * True if either ONU variant is held by anyone.
     */
    @Override
    public boolean isOnuPowered() {
        return FunctionPower.Onu2Pin.isObtained() || FunctionPower.Onu.isObtained();
    }

    @Override
    public void powerOffLookfor() {
        FunctionPower.Lookfor.powerOff();
    }

    @Override
    public void powerOnTelephone() {
        // powerOn takes the mutex but writes no pins for Telephone, and then applyFirstPin raises
        // XT_GPIO_CPU2 alone; the other pins wait for applyPhonePins. If powerOn throws,
        // applyFirstPin is not reached, so a refused Telephone changes no pin.
        FunctionPower.TelePhone.powerOn();
        FunctionPower.TelePhone.applyFirstPin();
    }

    @Override
    public void powerOnPon() {
        // Pon raises XT_GPIO_CPU1 and XT_VBAT_OUT_EN. Its row's 0 entries are only CableTester,
        // Barcode and its own diagonal, so those, or Pon held in another process, block it.
        FunctionPower.Pon.powerOn();
    }

    @Override
    public void powerOffDmm() {
        FunctionPower.Dmm.powerOff();
    }

    /**
     * The lifecycle callbacks do nothing on this board; the power state is kept in the static
     * enums and mutexes, not in this instance.
     */
    @Override
    public void onStop() {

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
    public DeviceControl.BarcodeScanner getScanner() {
        // Returns the same scanner object on every call; its scanEnabled flag belongs to this
        // instance.
        return gpioHandler;
    }


    @Override
    public void powerOffRedLight() {
        FunctionPower.RedLight.powerOff();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String getScannerPortPath() {
        // Same node as gpioHandler.getDevicePath.
        return "/dev/ttyHSL1";
    }

    @Override
    public int getDefaultBaudRate() {
        return 0;
    }

    @Override
    public void enableEthernet() {
        enableEthernetService();

    }

    @TargetApi(19)
    @Override
    public boolean isGpsEnabled(Context context) {
        // Asks LocationManager whether the GPS provider is enabled in settings; this says nothing
        // about a current fix.
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns the service's message code. -239 is returned when the local socket request fails
     * with an IOException. The 100-second timeout allows for a slow PPPoE dial.
     */
    @Override
    public int startPppoe(String user, String pwd) {
        DebugLog.debug("SystemCtlMSM8937HisenseSt327V4", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startPPPoE);
            // The account goes to the service inside the request bean, and the message code comes
            // back unchanged, so its meaning is the service's.
            operateBean.setPppoeAccount(new InnerPPPoEAccount(user, pwd));
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 100000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -239;
    }

    @Override
    public void powerOnOnuType(DeviceControl.OnuType onuType) {
        // Same mapping as powerOffOnuType. Onu2Pin has no PowerMatrix entries, so only its tryLock
        // can refuse it. Onu is refused while Xdsl, Fsm or Route is held, or while Onu is held in
        // another process.
        switch (onuType) {
            case ONU3Pin:
                FunctionPower.Onu.powerOn();
                break;
            case ONU2Pin:
                FunctionPower.Onu2Pin.powerOn();
                break;
            default:
        }
    }

    @Override
    public void resetEthDhcpProp(Context context) {
        // Resets the property to 0 only when it differs, to avoid a needless shell call. trim()
        // assumes getSysProp never returns null.
        String value = SystemProps.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(value)) {
            ShellCommand.exec2("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public void stopPppoe() {
        stopPppoeService();
    }

    /**
     * Scanner control for this board. Power and trigger go to two sysfs nodes of the scanner
     * device, and the Barcode FunctionPower only supplies the mutex, since its pin row is all x.
     */
    private DeviceControl.BarcodeScanner gpioHandler = new DeviceControl.BarcodeScanner() {
        // Whether start_scan may be on. It is true at start and after powerOff, when the line's
        // state is not known, and false after stopScan. startScan reads it to decide whether to
        // pulse the line off first.
        private boolean scanEnabled = true;
        // Fixed configuration: triggering is always by pin, setTriggerMode throws
        // UnsupportedOperationException, reset does nothing and isEnabled is always false.
        DeviceControl.BarcodeScanner.TriggerConfig triggerConfig = new DeviceControl.BarcodeScanner.TriggerConfig() {
            @Override
            public DeviceControl.BarcodeScanner.TriggerMode getTriggerMode() {
                return DeviceControl.BarcodeScanner.TriggerMode.TriggerByPin;
            }

            @Override
            public void reset() {

            }

            @Override
            public void setTriggerMode(DeviceControl.BarcodeScanner.TriggerMode which) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };

        @Override
        public DeviceControl.BarcodeScanner.TriggerConfig getTriggerConfig() {
            return triggerConfig;
        }

        @Override
        public boolean isObtained() {
            // Counts a hold by this side only; unlike FunctionPower.isObtained, a Barcode mutex
            // held by another process reads false here.
            return FunctionPower.Barcode.isMutexLocked();
        }

        // An empty set means the scanner was obtained. On failure the conflicting functions are
        // returned, or Barcode itself when it is held elsewhere.
        @Override
        public Set<DeviceControl.FunctionId> obtain() {
            // Example: with TelePhone held, Barcode's row has 0 for TelePhone, so obtain fails and
            // the returned set holds Telephone.
            if (FunctionPower.Barcode.obtain()) {
                return new HashSet<DeviceControl.FunctionId>();
            }
            Set<DeviceControl.FunctionId> conflicting = new HashSet<DeviceControl.FunctionId>(getCollidingFunctions(DeviceControl.FunctionId.Barcode));
            if (conflicting.isEmpty()) {
                conflicting.add(DeviceControl.FunctionId.Barcode);
            }
            return conflicting;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyHSL1";
        }


        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public void powerOff() {
            // Powers down through the sysfs node without touching the mutex; release is the
            // separate call that gives Barcode up.
            BusyBoxUtils.echo("off", "/sys/devices/soc/soc:scan_se955/power_status");
            scanEnabled = true;
        }

        // The scan line is driven off before power is applied, so the module does not start
        // scanning as soon as it powers up.
        @Override
        public void powerOn() {
            stopScan();
            BusyBoxUtils.echo("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void release() {
            // Only drops a mutex held here; power and the scan line stay as they are.
            FunctionPower.Barcode.releaseMutex();
        }

        @Override
        public void stopScan() {
            BusyBoxUtils.echo("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanEnabled = false;
        }

        // If a scan may already be active, the line is pulsed off for 20 ms first, so that writing
        // "on" gives a fresh trigger edge.
        @Override
        public void startScan() {
            if (scanEnabled) {
                stopScan();
                SystemClock.sleep(20);
            }
            BusyBoxUtils.echo("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanEnabled = true;
        }
    };

    /**
     * Each constant is one sysfs node under xt_dev. setEnabled writes 1 or 0 to it. isEnabled
     * reads the level from a cached, filtered dump of /d/gpio shared by all pins, refreshed once
     * it is over 3 s old.
     */
    private enum GpioPin implements PinControl {
        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en"),
        XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1"),
        XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en");
        /**
         * Filtered lines of /d/gpio, static and shared by every pin; gpioStatusInfoUpdateTime
         * holds the elapsedRealtime of their last refresh.
         */
        final static List<String> gpioStatusInfo = new ArrayList<String>();
        static long gpioStatusInfoUpdateTime = 0;
        private final String identificationByName;
        private final String gpioNodeName;

        GpioPin(String parent, String child) {
            // identificationByName is the node's full path; for example, XT_ADSL_EN gives
            // /sys/devices/soc/soc:xt_dev/xt_adsl_en. gpioNodeName is the bare name matched
            // against the dump.
            identificationByName = parent + child;
            gpioNodeName = child;
        }

        private synchronized boolean matchesAim(String aim) {
            // An empty aim throws IllegalArgumentException. Otherwise the node's whole content is
            // compared with aim, ignoring case, so content "1" matches aim "1".
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            return aim.equalsIgnoreCase(BusyBoxUtils.cat(getIdentification()));
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Returns a boxed Boolean, but isLevelHigh always yields true or false, never null.
            return isLevelHigh(gpioNodeName);
        }


        /**
         * Pins are read from the gpioStatusInfo snapshot, refreshed first when it is over 3 seconds
         * old (elapsedRealtime). The three tracker/DSL battery pins bypass the snapshot and read
         * their sysfs node directly.
         */
        boolean isLevelHigh(String name) {

            // The timestamp starts at 0, so the first call refreshes unless less than 3 s have
            // passed since boot. The refresh runs before the branch, even for the three pins read
            // directly.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3 * 1000) {
                refreshGpioStatus();
            }
            if (this == XT_DSL_VBAT_EN
                    || this == XT_TRACKER_POWER_EN
                    || this == XT_TRACKER_EN
                    ) {
                //如果是这3个引脚，只读真实值
                return matchesAim("1");
            } else {
                for (int j = 0; j < gpioStatusInfo.size(); j++) {
                    String readName = gpioStatusInfo.get(j);
                    if (TextUtils.isEmpty(readName)) {
                        continue;
                    }
                    // This is a substring match on the node name. A name that sits inside another
                    // line, such as xt_tracker_en inside xt_tracker_power_en, can match the wrong
                    // line; the first line that matches and ends in "hi" decides the result.
                    if (!readName.contains(name)) {
                        continue;
                    }
                    // Example: a kept line that contains xt_adsl_en and ends in hi makes
                    // XT_ADSL_EN read high. A line ending in lo is skipped, and if no line
                    // matches, the pin reads low.
                    if (!readName.endsWith("hi")) {
                        continue;
                    }
                    DebugLog.verbose("SDK GPIO", "GPIO [" + name + "] is hi");
                    return true;
                }
                DebugLog.verbose("SDK GPIO", "GPIO [" + name + "] is lo");
                return false;
            }

        }

        /**
         * Static and synchronized, so refreshes started from different pins run one at a time on
         * GpioPin.class.
         */
        @TargetApi(19)
        private synchronized static void refreshGpioStatus() {
            gpioStatusInfo.clear();
            String wholeText = BusyBoxUtils.cat("/d/gpio");
            // The separator is the platform's line.separator, used as a regex by split, with
            // "\r\n" when the property is unset.
            String split = System.getProperty("line.separator", "\r\n");
            for (String string : wholeText.split(Objects.requireNonNull(split))) {
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                // Keeps only lines for this board's xt_ pins or the scanner that report a lo or hi
                // level. The whole list is cleared first, so a failed read leaves it empty and
                // every pin then reads low.
                if (!(string.contains("(xt_") || string.contains("scan"))) {
                    continue;
                }
                if (!(string.contains("lo") || string.contains("hi"))) {
                    continue;
                }
                // Lines are trimmed before storing, so trailing spaces cannot defeat the
                // endsWith("hi") test in isLevelHigh.
                gpioStatusInfo.add(string.trim());
            }

            // The timestamp is set even when nothing was kept, so a failed read is not retried
            // until 3 s have passed.
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized void setEnabled(boolean enabled) {
            // XT_VBAT_OUT_EN is never driven low here; requests to clear it are ignored, so it
            // stays on once set.
            if (this == XT_VBAT_OUT_EN) {
                if (!enabled) {
                    return;
                }
            }
            BusyBoxUtils.echo(enabled ? "1" : "0", getIdentification());
        }
    }

    /**
     * Each hardware function declares, for every GpioPin, the state it needs: l drives the pin
     * high when powered on, o drives it low, and x leaves it alone. Its constructor parameter
     * order differs from the GpioPin declaration order, so entries must be written in the
     * constructor's order. Ownership is tracked with a FunctionMutex named after
     * protectionResource.
     */
    private enum FunctionPower {
        /**
         * Example rows: Onu raises XT_ID_GPIO2, XT_OUT_5V_EN, XT_VBAT_OUT_EN and XT_DSL_VBAT_EN
         * and leaves every other pin alone. Barcode is all x, so its powerOn only takes the mutex.
         */
        Pon(DeviceControl.FunctionId.Pon
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Pon"),
        CableTester(DeviceControl.FunctionId.CableTester
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "CableTester"),
        RedLight(DeviceControl.FunctionId.RedLight
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "RedLight"),
        Lookfor(DeviceControl.FunctionId.Lookfor
                , PinControl.PinState.o, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.o, PinControl.PinState.o, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x, "Lookfor"),
        Xdsl(DeviceControl.FunctionId.Xdsl
                , PinControl.PinState.l, PinControl.PinState.o, PinControl.PinState.l
                , PinControl.PinState.o, PinControl.PinState.o, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.o
                , PinControl.PinState.x, PinControl.PinState.o, PinControl.PinState.x, PinControl.PinState.x, "Xdsl"),
        Onu(DeviceControl.FunctionId.Onu
                , PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Onu"),
        Onu2Pin(DeviceControl.FunctionId.Onu2Pin
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.o
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Onu2Pin"),
        Barcode(DeviceControl.FunctionId.Barcode
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Barcode"),
        /**
         * 此描述与自定义的Pin逻辑相冲突，需要特殊处理
         */
        TelePhone(DeviceControl.FunctionId.Telephone
                , PinControl.PinState.o, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.o, PinControl.PinState.x, PinControl.PinState.x, "Telephone"),
        Dmm(DeviceControl.FunctionId.Dmm
                , PinControl.PinState.o, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.o, PinControl.PinState.x, PinControl.PinState.x, "Dmm"),
        Fsm(DeviceControl.FunctionId.Fsm
                , PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Fsm"),
        Route(DeviceControl.FunctionId.Route
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.x
                , PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x, "Route");
        /**
         * The FunctionId this constant stands for; getCollidingFunctions maps FunctionPower
         * results back to ids through it.
         */
        private final DeviceControl.FunctionId statementedFunction;
        /**
         * Filled once by the constructor with one state per GpioPin and not changed afterwards.
         */
        private final Map<GpioPin, PinControl.PinState> pinsStates = new HashMap<GpioPin, PinControl.PinState>();
        /**
         * Named FunctionPowerStatementFlag. plus the resource, for example
         * FunctionPowerStatementFlag.Onu. isObtained, isMutexLocked and isMutexHeldElsewhere all
         * read it under LOCKER.
         */
        private final FunctionMutex protectionLock;

        FunctionPower(DeviceControl.FunctionId statementedFunction
                , PinControl.PinState pinStateXT_ID_GPIO2
                , PinControl.PinState pinStateXT_ADSL_EN
                , PinControl.PinState pinStateXT_OUT_5V_EN
                , PinControl.PinState pinStateXT_TRACKER_EN
                , PinControl.PinState pinStateXT_GPIO_CPU2
                , PinControl.PinState pinStateXT_GPIO_REDLIGHT
                , PinControl.PinState pinStateXT_GPIO_CPU1
                , PinControl.PinState pinStateXT_VBAT_OUT_EN
                , PinControl.PinState pinStateXT_DSL_VBAT_EN
                , PinControl.PinState pinStateXT_GPIO_SWITCH
                , PinControl.PinState pinStateXT_TRACKER_POWER_EN
                , PinControl.PinState pinStateXT_ID_5V_EN
                , PinControl.PinState pinStateXT_ID_GPIO1
                , String protectionResource
        ) {
            this.statementedFunction = statementedFunction;
            // The map is keyed by pin, so the parameter order only matters for matching each
            // argument to the parameter that names its pin.
            pinsStates.put(GpioPin.XT_ID_GPIO2, pinStateXT_ID_GPIO2);
            pinsStates.put(GpioPin.XT_ADSL_EN, pinStateXT_ADSL_EN);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, pinStateXT_OUT_5V_EN);
            pinsStates.put(GpioPin.XT_TRACKER_EN, pinStateXT_TRACKER_EN);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, pinStateXT_GPIO_CPU2);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, pinStateXT_GPIO_REDLIGHT);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, pinStateXT_GPIO_CPU1);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, pinStateXT_VBAT_OUT_EN);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, pinStateXT_DSL_VBAT_EN);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, pinStateXT_GPIO_SWITCH);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, pinStateXT_TRACKER_POWER_EN);
            pinsStates.put(GpioPin.XT_ID_5V_EN, pinStateXT_ID_5V_EN);
            pinsStates.put(GpioPin.XT_ID_GPIO1, pinStateXT_ID_GPIO1);
            protectionLock = new FunctionMutex("FunctionPowerStatementFlag." + protectionResource);

            // Guards against a pin having no entry in the map. Every GpioPin must get a state,
            // otherwise the enum fails to initialise.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Returns the functions that block functionPowerStatement: those the matrix marks as
         * conflicting (false) that are currently obtained by anyone. The result is empty when this
         * side already holds the function.
         */
        public static Set<FunctionPower> collectCollisions(FunctionPower functionPowerStatement) {
            // Example: Pon is not held here and CableTester is held. Pon's map has CableTester as
            // false and CableTester.isObtained() is true, so the result is {CableTester}. A held
            // RedLight adds nothing, because it maps to true.
            HashSet<FunctionPower> conflictingSet = new HashSet<FunctionPower>();
            try {
                LOCKER.lock();

                if (functionPowerStatement.isMutexLocked()) {//如果队列中已经存在此功能占位，则直接返回
                    // Because of this return, obtain called by the holder goes straight to its
                    // isLockedHere branch, whatever has been obtained since.
                    return Collections.unmodifiableSet(new HashSet<FunctionPower>());
                }
                // The copy is needed because the matrix maps are unmodifiable. A function that has
                // no PowerMatrix row still gets an empty map here, so it never conflicts.
                Map<FunctionPower, Boolean> m = new HashMap<FunctionPower, Boolean>(PowerMatrix.getMatrix().get(functionPowerStatement));

                for (FunctionPower f : m.keySet()) {
                    Boolean canConflict = m.get(f);
                    if (canConflict == null) {
                        continue;
                    }
                    // true means the pair can coexist, and null means the pair is unrelated. Only
                    // false counts as a conflict.
                    if (canConflict) {
                        continue;
                    }
                    // This test is reached only when the function is not held here. A
                    // self-conflicting function (0 on its diagonal) therefore counts against
                    // itself only when isObtained is true, that is, when it is held in another
                    // process.
                    if (f == functionPowerStatement) {//查看此功能是否已经被占位（包括自锁），如果是则不算在冲突列表中
                        if (f.isMutexLocked()) {
                            continue;
                        }
                    }
                    // Here isObtained means locked by any holder, including other processes, so a
                    // function held elsewhere counts as a conflict.
                    if (!f.isObtained()) {//如果其他功能没占位，则不影响其工作，不算入冲突列表中
                        continue;
                    }
                    conflictingSet.add(f);
                }
            } finally {
                LOCKER.unlock();
            }

            return Collections.unmodifiableSet(conflictingSet);
        }

        /**
         * Snapshot of the constants whose mutex is held by anyone, in this process or another;
         * releaseExclusivePins reads it under LOCKER.
         */
        private static Set<FunctionPower> getObtainedFunctions() {
            HashSet<FunctionPower> rst = new HashSet<FunctionPower>();
            for (FunctionPower functionPowerStatement : FunctionPower.values()) {
                if (functionPowerStatement.isObtained()) {
                    rst.add(functionPowerStatement);
                }
            }
            return Collections.unmodifiableSet(rst);
        }

        /**
         * Sets only the pin at declaration index 5 of GpioPin, which is XT_GPIO_CPU2. applyAllPins
         * covers the other pins, so together the two methods split one powerOn into two steps;
         * powerOnTelephone uses this for TelePhone, whose powerOn skips pin writes.
         */
        private void applyFirstPin() {
            // Index 5 is found by counting through GpioPin.values(), so reordering the GpioPin
            // constants changes which pin this method and applyAllPins split off.
            int i = 0;
            for (GpioPin pin : GpioPin.values()) {
                if (i++ != 5)
                    continue;

                PinControl.PinState pinState = pinsStates.get(pin);
                if (pinState == PinControl.PinState.l) {
                    pin.setEnabled(true);
                } else if (pinState == PinControl.PinState.o) {
                    pin.setEnabled(false);
                }
                break;
            }
            return;
        }

        private void applyAllPins() {
            int i = 0;
            for (GpioPin pin : GpioPin.values()) {
                // Mirror of applyFirstPin's test: every pin except index 5 is handled, with l
                // raising, o lowering and x skipped.
                if (i++ == 5)
                    continue;

                PinControl.PinState pinState = pinsStates.get(pin);
                if (pinState == PinControl.PinState.l) {
                    pin.setEnabled(true);
                } else if (pinState == PinControl.PinState.o) {
                    pin.setEnabled(false);
                }
            }
            return;
        }

        /**
         * Unlocks only a mutex held here, so calling it without holding the function, or calling
         * it twice, does nothing.
         */
        public synchronized void releaseMutex() {
            try {
                LOCKER.lock();

                if (protectionLock.isLockedHere()) {
                    protectionLock.unlock();
                }
            } finally {
                LOCKER.unlock();
            }

        }

        /**
         * LOCKER stays held across both steps, so no obtain can run between the pins dropping and
         * the mutex going and see the function as still held.
         */
        public synchronized void powerOff() {
            try {
                LOCKER.lock();
                DebugLog.info(TAG, "takeEffectOff:" + statementedFunction.name());
                releaseExclusivePins();
                releaseMutex();
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * Drives low each pin this function set high, unless another obtained function also needs
         * that pin high. Pins marked o or x are left as they are. It must run before releaseMutex,
         * while this function still counts as held here.
         */
        public synchronized void releaseExclusivePins() {
            try {
                LOCKER.lock();

                // Calling it without holding the function only logs a stack trace and returns; it
                // does not throw.
                if (!isMutexLocked()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // The copy drops this function so that its own l entries do not keep its pins up;
                // it still includes functions held by other processes.
                Set<FunctionPower> effectS = new HashSet<FunctionPower>(FunctionPower.getObtainedFunctions());
                effectS.remove(this);
                for (GpioPin pin : GpioPin.values()) { //遍历每个cpu管脚，将其置于合适的状态
                    //如果这个管脚为需要赋值的状态，看该效果的功能还有没有队列中还有其他功能存在，有则不关掉，没有则关闭
                    if (pinsStates.get(pin) == PinControl.PinState.l) {
                        boolean me = false;
                        for (FunctionPower effect : effectS) {
                            // Example: Route powers off while Pon is held. XT_OUT_5V_EN (Route l,
                            // Pon x) goes low, while XT_VBAT_OUT_EN stays up because Pon also
                            // marks it l.
                            if (effect.pinsStates.get(pin) == PinControl.PinState.l) {
                                me = true;
                                break;
                            }
                        }
                        if (!me) {
                            pin.setEnabled(false);
                        }
                    }
                }
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * Takes the function lock first and throws IllegalStateException if a conflicting function
         * is obtained. It then applies the pin pattern, except for Telephone, whose pins are set
         * through applyFirstPin and applyAllPins.
         */
        public synchronized void powerOn() {
            try {
                LOCKER.lock();
                DebugLog.info(TAG, "takeEffectOn:" + statementedFunction.name());
                // When the mutex is already held here, obtain is skipped, so functions obtained
                // since are not checked again and the pins are simply rewritten.
                if (!isMutexLocked()) { //本功能还没有加锁
                    if (!obtain()) {    //进行自锁
                        throw new IllegalStateException();
                    }
                }
                // Telephone's pins are left to applyFirstPin and applyAllPins. For the others, the
                // loop writes l as 1 and o as 0 and skips x.
                if (DeviceControl.FunctionId.Telephone != statementedFunction) {
                    //按格式生效
                    for (GpioPin pin : GpioPin.values()) { //遍历每个cpu管脚，将其置于合适的状态
                        PinControl.PinState pinState = pinsStates.get(pin);
                        if (pinState == PinControl.PinState.l) {
                            pin.setEnabled(true);
                        } else if (pinState == PinControl.PinState.o) {
                            pin.setEnabled(false);
                        }
                    }
                }
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * isObtained and isMutexLocked take only LOCKER, not the constant's monitor.
         * collectCollisions and getObtainedFunctions call them on other constants while holding
         * LOCKER.
         */
        public boolean isObtained() {
            try {
                LOCKER.lock();
                return protectionLock.isLocked();
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * True when another holder, not this side, has the mutex.
         */
        public synchronized boolean isMutexHeldElsewhere() {
            try {
                LOCKER.lock();
                return protectionLock.isLockedElsewhere();
            } finally {
                LOCKER.unlock();
            }
        }

        public boolean isMutexLocked() {
            try {
                LOCKER.lock();
                return protectionLock.isLockedHere();
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * Returns false when any conflicting function is obtained. It returns true at once if this
         * side already holds the lock; otherwise it uses tryLock, which may fail if another holder
         * has it.
         */
        public synchronized boolean obtain() {
            // Example: Xdsl is held in another process and this side asks for Xdsl. Xdsl's
            // diagonal is 0, so collectCollisions returns {Xdsl} and obtain fails before trying
            // the lock.
            try {
                LOCKER.lock();
                Set<FunctionPower> conflictingS = FunctionPower.collectCollisions(this);
                if (conflictingS.size() > 0) {
                    StringBuilder msg = new StringBuilder();
                    for (FunctionPower conflictingFunctionPowerS : conflictingS) {
                        msg.append(" ").append(conflictingFunctionPowerS.name());
                    }
                    DebugLog.info(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + msg);
                    return false;
                } else {
                    if (protectionLock.isLockedHere()) {//如果当前持有锁，则不用担心冲突，直接返回成功
                        DebugLog.info(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {//如果还没有持有锁，则加锁
                        DebugLog.debug(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                        // With no conflicts found, tryLock can still fail when the mutex is held
                        // elsewhere by a function whose diagonal is 8 or that has no entries: Fsm,
                        // Route, Barcode or Onu2Pin.
                        boolean flag = protectionLock.tryLock();
                        DebugLog.info(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + flag);
                        return flag;
                    }
                }
            } finally {
                LOCKER.unlock();
            }
        }

        /**
         * Upper-triangular conflict table. Each row's numbers line up with the functionPowers
         * array in the static block, by index, and each entry is written both ways. For example P1
         * Xdsl has 0 at index 10, so Xdsl conflicts with itself: a second holder of Xdsl is
         * rejected. P5 RedLight has 1 at index 7, so RedLight and TelePhone can run together.
         */
        private enum PowerMatrix {
            //每行对应下面 functionPowers 数组的各列：0 冲突  1 不冲突  8 无关
            P1(FunctionPower.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(FunctionPower.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(FunctionPower.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(FunctionPower.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(FunctionPower.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(FunctionPower.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(FunctionPower.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(FunctionPower.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            P9(FunctionPower.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(FunctionPower.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(FunctionPower.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);
            /**
             * Outer and inner maps are unmodifiable once the static block finishes, so the table
             * is fixed for the life of the process.
             */
            public final static Map<FunctionPower, Map<FunctionPower, Boolean>> info;
            /**
             * One entry per functionPowers index, 11 in all. Entries before a row's own function
             * are 8, so in this table each unordered pair is set by exactly one row.
             */
            private final int fs[];
            private final FunctionPower functionPowerStatement;


            PowerMatrix(FunctionPower af, int... fs) {
                functionPowerStatement = af;
                this.fs = fs;
            }

            public synchronized static Map<FunctionPower, Map<FunctionPower, Boolean>> getMatrix() {
                return info;
            }

            static {
                Map<FunctionPower, Map<FunctionPower, Boolean>> t = new HashMap<FunctionPower, Map<FunctionPower, Boolean>>();
                // Column order of every PowerMatrix row, so changing this order changes the
                // meaning of every row. Onu2Pin is absent, so it gets no entries at all.
                FunctionPower[] functionPowers = {
                        FunctionPower.Route
                        , FunctionPower.Fsm
                        , FunctionPower.Barcode
                        , FunctionPower.Onu
                        , FunctionPower.CableTester
                        , FunctionPower.Pon
                        , FunctionPower.RedLight
                        , FunctionPower.TelePhone
                        , FunctionPower.Dmm
                        , FunctionPower.Lookfor
                        , FunctionPower.Xdsl
                };
                // Every function, Onu2Pin included, gets a map first, so getMatrix().get never
                // returns null for a constant.
                for (FunctionPower af : FunctionPower.values()) {
                    t.put(af, new HashMap<FunctionPower, Boolean>());
                }
                // A later row overwrites an earlier entry for the same pair, because each value is
                // written in both directions. Any value other than 0, 1 or 8 fails class
                // initialisation.
                for (PowerMatrix pm : PowerMatrix.values()) {
                    FunctionPower af = pm.functionPowerStatement;
                    int fs[] = pm.fs;
                    Boolean compared = null;
                    for (int i = 0; i < fs.length; i++) {
                        // Example: P8 Onu has 0 at index 10, so Onu's map and Xdsl's map each get
                        // the other as false.
                        if (fs[i] == 0) {
                            compared = false;
                        } else if (fs[i] == 1) {
                            compared = true;
                        } else if (fs[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        t.get(af).put(functionPowers[i], compared);
                        t.get(functionPowers[i]).put(af, compared);
                    }
                }
                // The maps are wrapped as unmodifiable after filling, so getMatrix callers cannot
                // change the shared table.
                for (FunctionPower af : FunctionPower.values()) {
                    t.put(af, Collections.unmodifiableMap(t.get(af)));
                }
                t = Collections.unmodifiableMap(t);
                info = t;
            }
        }
    }

    /**
     * Serialises power-state checks across threads and processes: a fair in-process ReentrantLock
     * plus an exclusive file lock on a shared file. Only the outermost lock() takes the file lock
     * and only the outermost unlock() drops it, so nested calls from FunctionPower methods reenter
     * freely.
     */
    private static final class CheckLocker {
        private static final File LOCK_FILE = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads get it in arrival order. It is taken before the file lock so
         * that only one thread of this process asks FileChannel for the lock, since a second
         * overlapping lock in the same JVM throws OverlappingFileLockException.
         */
        private static final ReentrantLock LOCK = new ReentrantLock(true);

        private FileOutputStream lockStream;
        private FileChannel lockChannel;
        private FileLock fileLock;

        CheckLocker() {
            ensureFilesExist();
        }

        /**
         * Creates the directory and lock file, and opens up ownership and permissions, through
         * shell commands when Java file access fails. It runs from the constructor and again after
         * every failed lock attempt.
         */
        private static void ensureFilesExist() {
            if (!LOCK_FILE.exists()) {
                // Creates the directory and the empty file through the shell; without the
                // directory, new FileOutputStream in lock() throws FileNotFoundException.
                ShellCommand.exec2("mkdir /data2/sdk/");
                ShellCommand.exec2("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!LOCK_FILE.canWrite()) {
                ShellCommand.exec2("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellCommand.exec2("chmod 755 /data2/sdk");
                ShellCommand.exec2("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * Blocks until both the thread lock and the file lock are held. The file lock is taken
         * only when the hold count first reaches 1; a nested call just raises the count.
         */
        public void lock() {
            DebugLog.debug(TAG, "CheckLocker lock:");
            LOCK.lock();
            if (LOCK.getHoldCount() == 1) {
                // A leftover fileLock at the outermost level means an earlier unlock did not clear
                // it, so the state is inconsistent and it fails at once.
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // The interrupt flag is cleared before looping, because an interrupted thread
                // would make the channel lock fail over and over. The flag is set again once the
                // lock is held.
                boolean interrupted = Thread.interrupted();
                //获取文件锁失败时重试，直到成功
                while (true) {
                    try {
                        if (lockStream == null) {
                            // Opening the stream creates or truncates the file; the lock is taken
                            // on the channel, and the file's contents play no part.
                            lockStream = new FileOutputStream(LOCK_FILE);
                        }
                        if (lockChannel == null || !lockChannel.isOpen()) {
                            lockChannel = lockStream.getChannel();
                        }
                        // FileChannel.lock() blocks until no other process holds the lock. An
                        // interrupt makes it throw an IOException subclass, which sends the loop
                        // round again after the finally block resets the handles.
                        fileLock = lockChannel.lock();
                        if (interrupted) {
                            Thread.currentThread().interrupt();//被打断了，该回复了
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // fileLock is still null only when this pass failed. After a success it is
                        // set and the handles are kept open for later passes.
                        if (fileLock == null) {
                            ensureFilesExist();
                            // An interrupt that arrives during a failed pass is remembered and its
                            // flag cleared, so the next pass starts uninterrupted and the flag is
                            // restored once the lock is held.
                            if (Thread.interrupted()) {//尝试恢复，并不保证成功
                                interrupted = true;
                            }
                            try {
                                if (lockChannel != null) {
                                    // Closing and nulling both handles makes the next pass open a
                                    // fresh stream and channel, since a channel closed by an
                                    // interrupt cannot be used again.
                                    lockChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockChannel = null;
                            try {
                                if (lockStream != null) {
                                    lockStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockStream = null;
                        }
                    }
                }
            }
        }

        /**
         * Must be called by the thread that holds the lock, once for each lock(). Otherwise it
         * throws before touching the file lock.
         */
        public void unlock() {
            DebugLog.debug(TAG, "CheckLocker release:");
            if (!LOCK.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            } else {
                if (!LOCK.isHeldByCurrentThread()) {
                    throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
                }
            }

            // Only the outermost unlock releases the file lock; inner unlocks just drop the
            // reentrant count.
            if (LOCK.getHoldCount() == 1) {
                if (fileLock != null) {
                    // Keeps calling release() until the lock is reported invalid, so a failing
                    // release is retried instead of leaving the file locked.
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // fileLock is cleared before LOCK is released, so the next thread's outermost
                    // lock() finds it null and does not throw.
                    fileLock = null;
                }
            }
            LOCK.unlock();
        }
    }
}
