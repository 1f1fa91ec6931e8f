/*
 * Controls power for a fixed set of device functions by writing GPIO sysfs nodes, and decides
 * which functions may be powered together, across threads and across processes. Each PowerFunction
 * constant holds a per-pin state table and a FunctionMutex. powerOn takes that mutex only when the
 * PinMode conflict table shows no conflicting function is protected, then writes the pins.
 * powerOff writes 0 to pins no other protected function still marks l, then drops the mutex. Every
 * such check runs inside FunctionLockFile, which pairs a reentrant in-process lock with an
 * exclusive lock on a shared file. The outer class maps the public power API onto these constants
 * and adds the barcode scanner, serial paths, DHCP process handling and GPS broadcasts.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.BasePowerControl.PinControl.PinState;
import com.ralvivan.DeviceControl.BarcodeScanner;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerConfig;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerMode;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.support.util.BusyBoxUtils;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;
import com.ralvivan.support.util.SystemProps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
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
 * Every public power operation here delegates to a PowerFunction constant. Apart from the
 * scanner's scanActive flag, the class keeps no power state of its own; the mutexes and the GPIO
 * nodes hold it.
 */
class SystemPowerControl extends BasePowerControl {

    /**
     * Log tag shared by the power-on, power-off and obtain messages and by the DHCP helpers.
     */
    private static final String TAG = "SystemCtlMSM8916";
    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * No second serial port is offered, so callers get null here.
     */
    @Override
    public String getSecondSerialPort() {
        return null;
    }

    /**
     * Returns 0 rather than a rate; the scanner reports its own 9600 through getBaudRate.
     */
    @Override
    public int getDefaultBaudRate() {
        return 0;
    }

    @Override
    public String getSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    /**
     * The primary port is the same node as getSerialPortPath, /dev/ttyHSL0.
     */
    @Override
    public String getPrimaryPortPath() {
        return getSerialPortPath();
    }

    /**
     * getDevicePath in the scanner returns the same string, so the two must change together.
     */
    @Override
    public String getScannerPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public BarcodeScanner getScanner() {
        return scanner;
    }

    /**
     * Drives the SE955 scan engine through two sysfs nodes: power_status switches the module and
     * start_scan toggles the trigger. Access is arbitrated through PowerFunction.Barcode's mutex
     * via obtain and release. The power and scan writes do not consult that mutex themselves.
     */
    BarcodeScanner scanner = new BarcodeScanner() {

        // Records whether start_scan was last left on. It starts true and powerOff sets it true,
        // so the first startScan after construction or after powerOff writes off and sleeps 20 ms
        // before writing on.
        private boolean scanActive = true;

        @Override
        public TriggerConfig getTriggerConfig() {
            return triggerConfig;
        }

        // Fixed trigger configuration: the mode is always TriggerByPin, reset does nothing and
        // isEnabled reports false. setTriggerMode throws the unchecked
        // UnsupportedOperationException, not the IOException its signature declares.
        TriggerConfig triggerConfig = new TriggerConfig() {

            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }

            @Override
            public void reset() {
            }

            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public void setTriggerMode(TriggerMode triggerMode) throws IOException {
                throw new UnsupportedOperationException();
            }


        };

        @Override
        public boolean isObtained() {
            // Same ownership test that PowerFunction.obtain uses to decide it already holds
            // Barcode; it is read under the shared lock file.
            return PowerFunction.Barcode.isLockedHere();
        }

        @Override
        public Set<FunctionId> obtain() {
            // An empty result means success. On failure the collisions are recomputed as
            // FunctionIds; for example, while Pon is protected the result is {Pon}. If obtain
            // failed with no listed collision, because tryLock returned false, Barcode itself is
            // added so the caller still gets a non-empty set.
            if (!PowerFunction.Barcode.obtain()) {
                Set<FunctionId> colliding = new HashSet<FunctionId>(
                        SystemPowerControl.this.getCollidingFunctions(FunctionId.Barcode));
                if (colliding.isEmpty()) {
                    colliding.add(FunctionId.Barcode);
                }
                return colliding;
            }
            return new HashSet<FunctionId>();
        }

        @Override
        public void powerOff() {
            BusyBoxUtils.echo("off", "/sys/devices/soc.0/scan_se955.69/power_status");
            scanActive = true;
        }

        @Override
        public void powerOn() {
            // stopScan runs first, so the trigger node is off and scanActive is false by the time
            // the module gets power.
            stopScan();
            BusyBoxUtils.echo("on", "/sys/devices/soc.0/scan_se955.69/power_status");
        }

        @Override
        public void release() {
            // Drops only the mutex and writes no pins, which matches Barcode's all-x row.
            PowerFunction.Barcode.releaseProtection();
        }

        @Override
        public void stopScan() {
            BusyBoxUtils.echo("off", "/sys/devices/soc.0/scan_se955.69/start_scan");
            scanActive = false;
        }

        @Override
        public void startScan() {
            // A trigger still marked on is first written off, then the calling thread sleeps 20
            // ms, so start_scan sees an off-to-on change on every call.
            if (scanActive) {
                stopScan();
                SystemClock.sleep(20);
            }
            BusyBoxUtils.echo("on", "/sys/devices/soc.0/scan_se955.69/start_scan");
            scanActive = true;
        }

        @Override
        public int getBaudRate() {
            // Fixed rate for the scanner's serial line.
            return 9600;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyHSL1";
        }
    };

    /**
     * Each powerOnX method goes through PowerFunction.powerOn. That call throws
     * IllegalStateException when the function cannot be obtained because a conflicting function is
     * protected.
     */
    @Override
    public void powerOnPon() {
        PowerFunction.Pon.powerOn();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.powerOn();
    }

    @Override
    public void powerOnTelephone() {
        PowerFunction.TelePhone.powerOn();
        // This runs only after powerOn returned without throwing, so XT_GPIO_CPU2 is never written
        // when the mutex could not be obtained; the remaining phone pins wait for applyPhonePins.
        PowerFunction.TelePhone.applyCpu2Pin();
    }

    @Override
    public void powerOnLookfor() {
        PowerFunction.Lookfor.powerOn();
    }

    @Override
    public void powerOnRedLight() {
        PowerFunction.RedLight.powerOn();
    }

    @Override
    public void powerOnXdsl() {
        PowerFunction.Xdsl.powerOn();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.powerOn();
    }

    @Override
    public void powerOnRoute() {
        PowerFunction.Route.powerOn();
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.powerOn();
    }

    /**
     * Each powerOffX method writes 0 to pins the function marks l that no other protected function
     * also marks l, then releases the mutex. If this process does not hold the mutex, only a stack
     * trace is printed and nothing is written.
     */
    @Override
    public void powerOffPon() {
        PowerFunction.Pon.powerOff();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.powerOff();
    }

    @Override
    public void powerOffTelephone() {
        PowerFunction.TelePhone.powerOff();
    }

    @Override
    public void powerOffLookfor() {
        PowerFunction.Lookfor.powerOff();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.powerOff();
    }

    @Override
    public void powerOffXdsl() {
        PowerFunction.Xdsl.powerOff();
    }

    @Override
    public void powerOffOnuType(OnuType onuType) {
        // ONU2Pin maps to the Onu2Pin constant and ONU3Pin to Onu; any other value is ignored.
        switch (onuType) {
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOff();
                break;
            case ONU3Pin:
                PowerFunction.Onu.powerOff();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isOnuPowered() {
        // Uses isProtected, the same test getCollidingFunctions uses to treat a function as
        // active, rather than isLockedHere.
        return PowerFunction.Onu2Pin.isProtected() || PowerFunction.Onu.isProtected();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.powerOff();
    }

    @Override
    public void powerOffRoute() {
        PowerFunction.Route.powerOff();
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.powerOff();
    }

    @Override
    public void setGpioCpu2High() {
        // Writes the XT_GPIO_CPU2 node directly through the shell, without the lock file or any
        // function's pin table, unlike applyCpu2Pin.
        ShellCommand.exec2("echo 1 > " + "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }

    @Override
    public void setGpioCpu2Low() {
        ShellCommand.exec2("echo 0 > " + "/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");
    }

    /**
     * Each constant is one sysfs node under the same device directory. Writes are "echo 1/0 >"
     * shell commands; reads come from a cached /d/gpio listing rather than from the node.
     * Declaration order matters: position 5 is XT_GPIO_CPU2, which applyCpu2Pin and
     * applyAllPinStates select by index.
     */
    private enum GpioPin implements PinControl {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),
        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");

        /**
         * identificationByName is the full path used as the echo target; gpioNodeName is the text
         * searched for in /d/gpio lines.
         */
        private final String identificationByName;
        private final String gpioNodeName;

        /**
         * One cache and one timestamp for all pins: the filtered /d/gpio lines and the
         * elapsedRealtime of their last refresh.
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();
        static long gpioStatusInfoUpdateTime = 0;

        GpioPin(String path, String gpioNodeName) {
            this.identificationByName = path + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static synchronized void refreshGpioInfo() {
            GpioPin.gpioStatusInfo.clear();
            // Keeps only non-empty lines that mention "(xt_" or "scan" and also contain "lo" or
            // "hi". The listing is split on line.separator, which is "\n" on Android.
            for (String tmp : BusyBoxUtils.cat("/d/gpio")
                    .split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")))) {
                if (TextUtils.isEmpty(tmp))
                    continue;
                if (!(tmp.contains("(xt_") || tmp.contains("scan")))
                    continue;
                if (!(tmp.contains("lo") || tmp.contains("hi")))
                    continue;
                gpioStatusInfo.add(tmp.trim());
            }
            // The timestamp is taken after the list is refilled, so the 3000 ms window starts when
            // the data is fresh.
            GpioPin.gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        @Override
        public synchronized Boolean isEnabled() {
            return isGpioHigh(gpioNodeName);
        }

        static boolean isGpioHigh(String gpioNodeName) {
            // Status lines older than 3000 ms are read again first.
            if (SystemClock.elapsedRealtime() - GpioPin.gpioStatusInfoUpdateTime > 3000) {
                // Because the initial timestamp is 0, the first read refreshes as soon as uptime
                // exceeds 3000 ms.
                refreshGpioInfo();
            }
            // A pin reads high only if some cached line contains its node name as a substring and
            // ends with "hi". A name with no matching line reads low.
            for (int i = 0; i < gpioStatusInfo.size(); ++i) {
                String tmp = gpioStatusInfo.get(i);
                if (TextUtils.isEmpty(tmp))
                    continue;
                if (!tmp.contains(gpioNodeName))
                    continue;
                if (tmp.endsWith("hi")) {
                    DebugLog.debug("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
                    return true;
                }
            }
            DebugLog.debug("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
            return false;
        }

        @Override
        public synchronized void setEnabled(boolean enableIt) {
            // XT_VBAT_OUT_EN is never pulled low
            if (this == GpioPin.XT_VBAT_OUT_EN && !enableIt) {
                return;
            }
            // The write goes through ShellCommand.exec2 with the full node path and is not read
            // back. isEnabled can report the old level until the 3000 ms cache expires.
            if (enableIt) {
                ShellCommand.exec2("echo 1 > " + this.getIdentification());
            } else {
                ShellCommand.exec2("echo 0 > " + this.getIdentification());
            }
        }
    }

    /**
     * One process-wide lock object; every PowerFunction check and pin change runs between its
     * acquire and release. Creating it runs ensureLockFile during class initialization.
     */
    private static final FunctionLockFile fileLock = new FunctionLockFile();


    /**
     * 各功能及其所需的引脚状态
     */
    private static enum PowerFunction {
        /**
         * Arguments are the FunctionId, thirteen PinStates and a debug name used in the mutex
         * name. powerOn writes 1 for l and 0 for o, and skips x. The constructor's own put
         * statements decide which GpioPin each positional argument is stored under, so read them
         * before editing a column.
         */
        Pon(FunctionId.Pon,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Pon"),
        CableTester(FunctionId.CableTester,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "CableTester"),
        RedLight(FunctionId.RedLight,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "RedLight"),
        Lookfor(FunctionId.Lookfor,
                PinState.o,
                PinState.l,
                PinState.l,
                PinState.o,
                PinState.o,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                "Lookfor"),
        Xdsl(FunctionId.Xdsl,
                PinState.l,
                PinState.o,
                PinState.l,
                PinState.o,
                PinState.o,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.o,
                PinState.x,
                PinState.o,
                PinState.x,
                PinState.x,
                "Xdsl"),
        Onu(FunctionId.Onu,
                PinState.l,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Onu"),
        Onu2Pin(FunctionId.Onu2Pin,
                PinState.x,
                PinState.x,
                PinState.o,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Onu2Pin"),
        /**
         * Every pin is x, so powering Barcode on or off writes no GPIO; the constant supplies only
         * the mutex and the conflict entries the scanner relies on.
         */
        Barcode(FunctionId.Barcode,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Barcode"),
        /**
         * The row equals Dmm's, but powerOn never writes TelePhone's pins. They are written only
         * through applyCpu2Pin and applyAllPinStates, and releaseUnusedPins still reads this table
         * on power-off.
         */
        TelePhone(FunctionId.Telephone,
                PinState.o,
                PinState.l,
                PinState.l,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.o,
                PinState.x,
                PinState.x,
                "Telephone"),
        Dmm(FunctionId.Dmm,
                PinState.o,
                PinState.l,
                PinState.l,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.o,
                PinState.x,
                PinState.x,
                "Dmm"),
        Fsm(FunctionId.Fsm,
                PinState.l,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Fsm"),
        Route(FunctionId.Route,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.l,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                PinState.x,
                "Route");

        /**
         * Pin requirements of this function. releaseUnusedPins also reads other constants' maps to
         * decide whether a pin is still needed.
         */
        private final Map<GpioPin, PinControl.PinState> pinsStates =
                new HashMap<GpioPin, PinControl.PinState>();
        /**
         * The public FunctionId this constant answers for; the outer
         * getCollidingFunctions(FunctionId) matches on it.
         */
        private final FunctionId statementedFunction;
        /**
         * A function counts as active for collisions and pin release when this mutex reports
         * locked through isProtected.
         */
        private final FunctionMutex protectionMutex;

        PowerFunction(
                FunctionId statementedFunction, PinState xt_out_5v_en, PinState xt_id_gpio2,
                PinState xt_adsl_en, PinState xt_tracker_en, PinState xt_vbat_out_en,
                PinState xt_gpio_cpu2, PinState xt_gpio_redlight, PinState xt_gpio_cpu1,
                PinState xt_dsl_vbat_en, PinState xt_gpio_switch, PinState xt_tracker_power_en,
                PinState xt_id_5v_en, PinState xt_id_gpio1, String debugMarkname) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, xt_out_5v_en);
            pinsStates.put(GpioPin.XT_ADSL_EN, xt_id_gpio2);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, xt_adsl_en);
            pinsStates.put(GpioPin.XT_TRACKER_EN, xt_tracker_en);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, xt_vbat_out_en);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, xt_gpio_cpu2);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, xt_gpio_redlight);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, xt_gpio_cpu1);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, xt_dsl_vbat_en);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, xt_gpio_switch);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, xt_tracker_power_en);
            pinsStates.put(GpioPin.XT_ID_5V_EN, xt_id_5v_en);
            pinsStates.put(GpioPin.XT_ID_GPIO1, xt_id_gpio1);

            // The mutex name comes from the debug name, for example
            // "FunctionPowerStatementFlag.Pon".
            this.protectionMutex = new FunctionMutex("FunctionPowerStatementFlag." + debugMarkname);
            // HashMap keys are the GpioPin constants, so a pin repeated in the puts would leave
            // fewer than 13 entries and fail enum initialization with IllegalArgumentException.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Encodes the pairwise conflict table. Each row names one function, and its values line up
         * with conflictingsInfoSample: 0 means conflict, 1 means the two may run together, and 8
         * adds no entry. A row has non-8 values only in its own column and in the columns of
         * earlier rows' functions, so each pair is written once. Onu2Pin has no row and no column,
         * so nothing ever collides with it.
         */
        private static enum PinMode {
            /**
             * Xdsl's only 0 is in its own (last) column, so Xdsl conflicts with itself.
             * getCollidingFunctions therefore reports Xdsl when it is protected but not held here.
             */
            P1(PowerFunction.Xdsl,
                    8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(PowerFunction.Lookfor,
                    8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(PowerFunction.Dmm,
                    8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(PowerFunction.TelePhone,
                    8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(PowerFunction.RedLight,
                    8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(PowerFunction.Pon,
                    8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            /**
             * The 0 in the Pon column makes Pon and CableTester exclude each other in both
             * directions. The 1 in the RedLight column records that CableTester and RedLight may
             * run together.
             */
            P7(PowerFunction.CableTester,
                    8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(PowerFunction.Onu,
                    8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            /**
             * Barcode's own column is 8, so it has no self-conflict. The 0s give conflicts with
             * CableTester, Pon, TelePhone and Dmm, and the Fsm and Route rows below add Fsm and
             * Route.
             */
            P9(PowerFunction.Barcode,
                    8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(PowerFunction.Fsm,
                    8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(PowerFunction.Route,
                    8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            private final PowerFunction functionPowerStatement;
            private final int pinModes[];

            /**
             * Read-only nested map built once in the static block below; inner maps are read-only
             * too.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            PinMode(PowerFunction functionPowerStatement, int... pinModes) {
                this.functionPowerStatement = functionPowerStatement;
                this.pinModes = pinModes;
            }

            /**
             * Note the inversion: a value of on (0) stores false, meaning conflict, and off (1)
             * stores true, meaning compatible.
             */
            static final int on = 0x00;
            static final int off = 0x01;
            static final int enabled = 0x08;

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> tmpInfo = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();

                // Column order is the reverse of the rows, Route first and Xdsl last. A row longer
                // than this array throws ArrayIndexOutOfBoundsException during class
                // initialization.
                final PowerFunction conflictingsInfoSample[] = {
                        PowerFunction.Route, PowerFunction.Fsm,
                        PowerFunction.Barcode, PowerFunction.Onu,
                        PowerFunction.CableTester, PowerFunction.Pon,
                        PowerFunction.RedLight, PowerFunction.TelePhone,
                        PowerFunction.Dmm, PowerFunction.Lookfor,
                        PowerFunction.Xdsl,
                };

                // initialize the all functions
                for (PowerFunction f : PowerFunction.values()) {
                    // Every function gets a map, so get(pf) never returns null, even for Onu2Pin,
                    // whose map stays empty.
                    tmpInfo.put(f, new HashMap<PowerFunction, Boolean>());
                }

                // construct conflicts map
                for (PinMode modeStatement : PinMode.values()) {
                    PowerFunction statementedFunction = modeStatement.functionPowerStatement;
                    int[] pinModes = modeStatement.pinModes;
                    for (int i = 0; i < pinModes.length; ++i) {
                        Boolean conflictingState = null;
                        if (pinModes[i] == on) {
                            conflictingState = false; // false==conflicted
                        } else if (pinModes[i] == off) {
                            conflictingState = true;
                        } else if (pinModes[i] == enabled) {
                        } else {
                            // Any value other than 0, 1 or 8 fails class initialization.
                            throw new IllegalArgumentException();
                        }
                        if (conflictingState != null) {
                            // The entry is written in both directions, so lookups from either
                            // function agree.
                            tmpInfo.get(statementedFunction).put(conflictingsInfoSample[i],
                                    conflictingState);
                            tmpInfo.get(conflictingsInfoSample[i]).put(
                                    statementedFunction, conflictingState);
                        }
                    }
                }

                // no more modification
                for (PowerFunction f : PowerFunction.values()) {
                    // Inner maps are wrapped before the outer map is frozen, so no caller can
                    // alter the table.
                    tmpInfo.put(f,
                            Collections.unmodifiableMap(tmpInfo.get(f)));
                }
                info = Collections.unmodifiableMap(tmpInfo);
            }

            /**
             * 获得模式冲突表 \n
             * Map<PowerFunction,Map<PowerFunction,Boolean>> \n
             * map.get(A).get(B)!=false (null or true):模式A与模式B不冲突 \n
             * map.get(A).get(B)==false :模式A与模式B冲突 \n
             */
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getConflictMap() {
                return PinMode.info;
            }
        }

        /**
         * 给定功能是否必需和可行
         *
         * @param pf 功能
         * @return 空集合:表示功能可行; 非空:功能不可行, 集合为与之冲突的功能
         */
        public static Set<PowerFunction> getCollidingFunctions(PowerFunction pf) {
            Set<PowerFunction> collidingPowerFunctionCollection = new HashSet<PowerFunction>();
            try {
                fileLock.acquire();
                // A function already held by this process reports no collisions, which lets obtain
                // and powerOn be called again for it.
                if (pf.isLockedHere()) {
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                }
                Map<PowerFunction, Boolean> m = new HashMap<PowerFunction, Boolean>();
                m.putAll(PinMode.getConflictMap().get(pf));
                for (PowerFunction obj2Conflict : m.keySet()) {
                    // Only false entries count, and only when that function is protected. For
                    // example, obtaining CableTester while Pon is protected yields {Pon}, while a
                    // protected RedLight is skipped because its entry is true.
                    if (m.get(obj2Conflict) == null)
                        continue;
                    if (m.get(obj2Conflict) == true)
                        continue;
                    if (obj2Conflict == pf && obj2Conflict.isLockedHere())
                        continue;
                    if (!obj2Conflict.isProtected())
                        continue;
                    collidingPowerFunctionCollection.add(obj2Conflict);
                }
            } finally {
                fileLock.release();
            }
            return Collections.unmodifiableSet(collidingPowerFunctionCollection);
        }

        /**
         * 返回当前活动(=处于保护状态)的功能们(= 处于保护状态的子功能们)
         */
        private static final Set<PowerFunction> getActiveFunctions() {
            // Collects every constant whose mutex reports locked, in this process or another.
            Set<PowerFunction> activePowerFunctionSet = new HashSet<PowerFunction>();
            for (PowerFunction pf : values()) {
                if (!pf.isProtected())
                    continue;
                activePowerFunctionSet.add(pf);
            }
            return Collections.unmodifiableSet(activePowerFunctionSet);
        }

        /**
         * 只对XT_GPIO_CPU2引脚使用{@link PinState#l},{@link PinState#o}模式
         */
        private void applyCpu2Pin() {
            // Position 5 in GpioPin order is XT_GPIO_CPU2, and the loop stops after it; an x state
            // leaves the pin untouched. This runs without the lock file.
            for (int i = 0, endi = GpioPin.values().length; i < endi; ++i) {
                if (i != 5)
                    continue;
                GpioPin pin = GpioPin.values()[i];
                PinControl.PinState pinState = pinsStates.get(pin);
                if (pinState == PinState.l) {
                    pin.setEnabled(true);
                } else if (pinState == PinState.o) {
                    pin.setEnabled(false);
                }
                break;
            }
        }

        /**
         * 对XT_GPIO_CPU2以外的引脚使用{@link PinState#l},{@link PinState#o}模式
         */
        private void applyAllPinStates() {
            // Writes every pin except position 5 (XT_GPIO_CPU2); x leaves a pin untouched. There
            // is no lock file and no check that this function is held.
            for (int i = 0, endi = GpioPin.values().length; i < endi; ++i) {
                if (i == 5) continue;
                GpioPin pin = GpioPin.values()[i];
                PinControl.PinState pinState = pinsStates.get(pin);
                if (pinState == PinState.l) {
                    pin.setEnabled(true);
                } else if (pinState == PinState.o) {
                    pin.setEnabled(false);
                }
            }
        }

        /**
         * 移除保护
         */
        public synchronized void releaseProtection() {
            // Unlocks only when this process holds the mutex, so calling it again does nothing.
            try {
                fileLock.acquire();
                if (protectionMutex.isLockedHere()) {
                    protectionMutex.unlock();
                }
            } finally {
                fileLock.release();
            }
        }

        /**
         * 移除功能
         */
        public synchronized void powerOff() {
            try {
                fileLock.acquire();
                DebugLog.info(TAG, "takeEffectOff:" + statementedFunction.name());
                // Pins are released before the mutex because releaseUnusedPins requires the
                // function to still be held here; in the reverse order it would return early and
                // leave every pin set.
                releaseUnusedPins();
                releaseProtection();
            } finally {
                fileLock.release();
            }
        }

        /**
         * 调用此函数, 功能将自动释放哪些没被其它功能使用的引脚
         */
        public synchronized void releaseUnusedPins() {
            try {
                fileLock.acquire();
                // Precondition: this process holds the function. Otherwise only a stack trace is
                // printed.
                if (!this.isLockedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Other protected functions, this one removed, whose l pins must stay at 1.
                Set<PowerFunction> shouldNotBeDeletedPowerFunctionSet = new HashSet<PowerFunction>(getActiveFunctions());
                shouldNotBeDeletedPowerFunctionSet.remove(this);
                for (GpioPin pin : GpioPin.values()) {
                    // Only pins this function marks l are considered, and pins it set to o stay at
                    // 0. Example: RedLight and Pon may run together and both mark one pin l. When
                    // RedLight powers off while Pon is protected, that shared pin stays at 1, and
                    // the pin only RedLight marks l is written 0.
                    if (pinsStates.get(pin) == PinState.l) {
                        boolean notBeLow = false;
                        for (PowerFunction function : shouldNotBeDeletedPowerFunctionSet) {
                            if (function.pinsStates.get(pin) == PinState.l) {
                                notBeLow = true;
                                break;
                            }
                        }
                        if (!notBeLow)
                            pin.setEnabled(false);
                    } else {
                        continue;
                    }
                }
            } finally {
                fileLock.release();
            }
        }

        /**
         * 加载当前功能
         */
        public synchronized void powerOn() {
            try {
                fileLock.acquire();
                DebugLog.info(TAG, "takeEffectOn:" + statementedFunction.name());
                // Obtains on demand. On failure the IllegalStateException leaves powerOn after the
                // finally block has released the lock file.
                if (!this.isLockedHere() && !this.obtain()) {
                    throw new IllegalStateException();
                }
                // TelePhone is the only function whose pins are not set here. powerOnTelephone()
                // follows with applyCpu2Pin() only, and applyPhonePins() applies the remaining
                // pins separately.
                if (FunctionId.Telephone != this.statementedFunction) {
                    // Pins are written in GpioPin declaration order, with 1 for l, 0 for o and
                    // nothing for x.
                    for (GpioPin pin : GpioPin.values()) {
                        PinControl.PinState pinState = pinsStates.get(pin);
                        if (pinState == PinState.l) {
                            pin.setEnabled(true);
                        } else if (pinState == PinState.o) {
                            pin.setEnabled(false);
                        }
                    }
                }
            } finally {
                fileLock.release();
            }
        }

        /**
         * Not synchronized on the constant, but the lock file still serializes the read.
         */
        public boolean isProtected() {
            try {
                fileLock.acquire();
                return protectionMutex.isLocked();
            } finally {
                fileLock.release();
            }
        }

        public synchronized boolean isHeldByOthers() {
            try {
                fileLock.acquire();
                return protectionMutex.isLockedElsewhere();
            } finally {
                fileLock.release();
            }
        }

        public boolean isLockedHere() {
            try {
                fileLock.acquire();
                return protectionMutex.isLockedHere();
            } finally {
                fileLock.release();
            }
        }

        public synchronized boolean obtain() {
            try {
                // The collision check and tryLock happen inside one lock-file hold, so no other
                // thread or process can protect a conflicting function between them.
                fileLock.acquire();
                Set<PowerFunction> collidingPowerFunctionSet;
                collidingPowerFunctionSet = getCollidingFunctions(this);
                if (collidingPowerFunctionSet.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction pf : collidingPowerFunctionSet) {
                        sb.append(" " + pf.name());
                    }
                    DebugLog.info(TAG, "obtain:"
                            + statementedFunction.name()
                            + " failed with collision :"
                            + sb);
                    return false;
                }
                /**
                 * obtain方法只是尝试锁定一个功能，如果同时发现此功能已经被本进程锁定了，应该直接返回true，不应该抛出异常
                 */
                if (protectionMutex.isLockedHere()) {
                    DebugLog.info(TAG, "obtain:"
                            + statementedFunction.name()
                            + " is locked here");
                    return true;
                }
                return protectionMutex.tryLock();
            } finally {
                fileLock.release();
            }
        }
    }

    /**
     * Two-level lock. A fair static ReentrantLock serializes threads in this process and counts
     * nesting; an exclusive FileChannel lock on LOCK_FILE, taken only at the outermost level,
     * serializes processes. Nesting is routine: powerOn calls obtain, which calls
     * getCollidingFunctions, which calls isLockedHere.
     */
    private final static class FunctionLockFile {

        /**
         * Set between an outermost acquire and its release. The stream and channel stay open after
         * release and are reused by the next acquire.
         */
        private FileLock fileLockHandle;
        private FileOutputStream fileStream;
        private FileChannel fileChannel;

        private final static File LOCK_FILE = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        private static final ReentrantLock mutex = new ReentrantLock(true);

        /**
         * Creates the directory and file through the shell when missing, and changes owner and
         * mode when the file is not writable. Command results are not checked; acquire calls this
         * again after every failed attempt.
         */
        private static final void ensureLockFile() {
            if (!LOCK_FILE.exists()) {
                ShellCommand.exec2("mkdir /data2/sdk/");
                ShellCommand.exec2("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!LOCK_FILE.canWrite()) {
                ShellCommand.exec2("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                ShellCommand.exec2("chmod 755 /data2/sdk");
                ShellCommand.exec2("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        FunctionLockFile() {
            ensureLockFile();
        }

        public void acquire() {
            FunctionLockFile.mutex.lock();
            // only the outermost acquisition of this thread takes the file lock
            if (FunctionLockFile.mutex.getHoldCount() == 1) {
                // An outermost acquire expects no handle left from an earlier hold; otherwise it
                // throws IllegalStateException.
                if (fileLockHandle != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                boolean interrupted = false;
                // The interrupt flag is cleared because an interrupted thread would make
                // FileChannel.lock fail and close the channel; the flag is restored once the lock
                // is held.
                interrupted = Thread.interrupted();
                // Retries with no attempt limit. Each failure logs the exception, reruns
                // ensureLockFile, closes and discards the stream and channel, and keeps any new
                // interrupt to restore later.
                while (true) {
                    try {
                        if (fileStream == null) {
                            fileStream = new FileOutputStream(LOCK_FILE);
                        }
                        if (fileChannel == null) {
                            fileChannel = fileStream.getChannel();
                        } else {
                            if (!fileChannel.isOpen()) {
                                fileChannel = fileStream.getChannel();
                            }
                        }
                        // Blocks until no other process holds the file lock.
                        fileLockHandle = fileChannel.lock();
                        if (interrupted)
                            Thread.currentThread().interrupt();
                        return;
                    } catch (FileLockInterruptionException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // This block also runs on the successful return, but the handle is set
                        // then, so the stream and channel are kept.
                        if (fileLockHandle == null) {
                            ensureLockFile();
                            if (Thread.interrupted())
                                interrupted = true;
                            try {
                                if (fileChannel != null)
                                    fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            fileChannel = null;
                            try {
                                if (fileStream != null)
                                    fileStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileStream = null;
                        }
                    }
                }
            }
        }

        public void release() {
            // Throws IllegalStateException if no thread, or a different thread, holds the mutex.
            if (!FunctionLockFile.mutex.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!FunctionLockFile.mutex.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            // Only the outermost release drops the file lock, retrying until the handle is
            // invalid. The mutex is unlocked last, so no other thread can start an acquire while
            // the file lock is still held.
            if (FunctionLockFile.mutex.getHoldCount() == 1) {
                if (fileLockHandle != null) {
                    while (fileLockHandle.isValid()) {
                        try {
                            fileLockHandle.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileLockHandle = null;
                }
            }
            FunctionLockFile.mutex.unlock();
        }

    }

    @Override
    public void applyPhonePins() {
        // Writes TelePhone's pin states except XT_GPIO_CPU2, without the lock file or a check that
        // TelePhone was obtained.
        PowerFunction.TelePhone.applyAllPinStates();
    }

    @Override
    public boolean isXdslPowered() {
        // True when Xdsl's mutex reports locked, whichever process powered it.
        return PowerFunction.Xdsl.isProtected();
    }

    @Override
    public void disableEthernet() {
        // Runs the init service closelan through the shell "start" command; enableEthernet runs
        // openlan.
        ShellCommand.exec2("start closelan");
    }

    @Override
    public void enableEthernet() {
        ShellCommand.exec2("start openlan");
    }

    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId functionId) {
        // Collects collisions of every constant carrying this FunctionId, mapped back to
        // FunctionIds. An id with no matching constant gives an empty set.
        Set<FunctionId> conflictings = new HashSet<FunctionId>();
        for (PowerFunction pf : PowerFunction.values()) {
            if (pf.statementedFunction != functionId) {
                continue;
            }
            Set<PowerFunction> collidingPowerFunctionCollection = PowerFunction.getCollidingFunctions(pf);
            for (PowerFunction tmp : collidingPowerFunctionCollection)
                conflictings.add(tmp.statementedFunction);
        }
        return Collections.unmodifiableSet(conflictings);
    }

    @Override
    public void startDhcp() {
        DebugLog.e(TAG, "startDHCP in");
        // Existing dhcpcd processes are killed first, then a new dhcpcd is started for eth0.
        killDhcpProcesses();
        ShellCommand.exec2("dhcpcd -L eth0");
    }

    @Override
    public void stopDhcp() {
        killDhcpProcesses();
    }

    private static void killDhcpProcesses() {
        DebugLog.e(TAG, "removeAllDhcpProcess in");
        // Each listed id is sent a plain kill through the shell; an empty list sends nothing.
        String[] removeProcessIDs = listDhcpProcessIds();
        for (String removeProcessId : removeProcessIDs) {
            DebugLog.e(TAG, "removeAllDhcpProcess kill " + removeProcessId);
            ShellCommand.exec2("kill " + removeProcessId);
        }
    }

    private static String[] listDhcpProcessIds() {
        DebugLog.e(TAG, "getAllDhcpProcess in");
        // Parses ps output filtered by grep. A line is used only if it splits into exactly 9
        // whitespace-separated fields and the ninth is exactly "dhcpcd". For example, "root 1234 1
        // 2000 500 ffffffff 00000000 S dhcpcd" yields "1234" from the second field.
        List<String> sl = ShellCommand.exec2("ps |grep dhcp");
        if (sl.size() == 0) {
            DebugLog.e(TAG, "ps |grep dhcp没有结果");
            return new String[0];
        }

        List<String> processIDs = new ArrayList<String>();
        for (int i = 0; i < sl.size(); ++i) {
            String tmp = sl.get(i);
            DebugLog.e(TAG, "ps |grep dhcp结果:" + i + " " + tmp);

            if (tmp == null) continue;
            tmp = tmp.trim();
            if (tmp.isEmpty()) continue;
            String sp[] = tmp.split("\\s+");
            if (sp.length != 9) {
                DebugLog.e(TAG, "ps |grep dhcp结果:" + i + " " + tmp + " " + "sp.length!=9");
                continue;
            }
            if (!"dhcpcd".equals(sp[8])) {
                continue;
            }
            DebugLog.e(TAG, "ps |grep dhcp结果:" + i + " " + tmp + " " + "add:" + sp[1]);
            processIDs.add(sp[1]);
        }
        return processIDs.toArray(new String[0]);
    }


    @Override
    public void powerOnOnuType(OnuType onuType) {
        switch (onuType) {
            case ONU2Pin:
                PowerFunction.Onu2Pin.powerOn();
                break;
            case ONU3Pin:
                PowerFunction.Onu.powerOn();
                break;
            default:
                break;
        }
    }

    @Override
    public void resetEthDhcpProp(Context context) {
        // Sets persist.ethdhcp.enabled to 0 unless it already reads "0"; the context is not used.
        String property = SystemProps.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(property)) {
            ShellCommand.exec2("setprop persist.ethdhcp.enabled  0");
        }
    }


    /**
     * Broadcast actions for switching GPS; receivers are outside this class.
     */
    private final String openGpsAction = "senter.system.action.OPEN_GPS";
    private final String closeGpsAction = "senter.system.action.CLOSE_GPS";

    @Override
    public boolean isGpsEnabled(Context context) {
        // Reports the platform GPS provider state from LocationManager.
        LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    @Override
    public boolean closeGps(Context context) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the intent.
        // sendBroadcast returns without waiting for them, so the result is the provider state at
        // the moment of the check. The same holds in openGps.
        Intent intent = new Intent(closeGpsAction);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return   !isGpsEnabled(context);
    }

    @Override
    public boolean openGps(Context context) {
        Intent intent = new Intent(openGpsAction);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return   isGpsEnabled(context);
    }


}
