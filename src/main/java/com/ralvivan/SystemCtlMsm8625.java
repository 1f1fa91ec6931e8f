/*
 * Controls power for the board's measurement functions and peripherals by echoing on or off into
 * /proc and sysfs files through ShellCommand. Each FunctionId is tied to a PowerGroup that drives
 * a fixed pattern over seven GpioPins. Most power-on methods first switch VBAT_EN on through
 * readPppoeExitCode, and power-off methods drive only the group's l pins off. Ethernet off and on
 * share a static close timestamp, so a reopen waits until 2000 ms have passed.
 * getCollidingFunctions combines live pin readings with the PowerRule pair table, and getScanner
 * exposes a barcode scanner for three models.
 */
package com.ralvivan;

import android.content.Context;
import android.os.SystemClock;

import com.ralvivan.DeviceControl.BarcodeScanner;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerConfig;
import com.ralvivan.DeviceControl.BarcodeScanner.TriggerMode;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.BasePowerControl.PinControl.PinState;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.ShellCommand;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SystemCtlMsm8625 extends BasePowerControl {
    private static final String TAG = "SystemCtlMSM8625";
    private static final long MIN_OPEN_INTERVAL_MS = 2000L;
    /**
     * This is static, so it is shared by all instances. 0 means no close has been recorded, and
     * then enableEthernet never waits.
     */
    private static long lastCloseTime = 0;
    /**
     * The scanning flag is only tracked here. obtain always returns an empty set.
     */
    private BarcodeScanner powerCallbacks = new BarcodeScanner() {
        private boolean        scanning  = false;
        // Fixed trigger settings: the trigger is pin-based and reported as not enabled, mode
        // changes are rejected with UnsupportedOperationException, and reset does nothing.
        TriggerConfig pinTrigger = new TriggerConfig() {
            @Override
            public void reset() {
                //                NoOp
            }

            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }

            @Override
            public void setTriggerMode(TriggerMode triggerByPin) throws IOException {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };

        @Override
        public TriggerConfig getTriggerConfig() {
            return pinTrigger;
        }

        @Override
        public boolean isObtained() {
            return scanning;
        }

        @Override
        public Set<FunctionId> obtain() {
            scanning = true;
            return new HashSet<>();
        }

        @Override
        public void powerOff() {
            // Scanner power goes through the scan_se955 power_status file, separate from the
            // serial port and baud rate the scanner reports.
            ShellCommand.exec2("echo off > /sys/devices/platform/scan_se955/power_status");
        }

        @Override
        public void powerOn() {
            ShellCommand.exec2("echo on > /sys/devices/platform/scan_se955/power_status");
        }

        @Override
        public void release() {
            scanning = false;
        }

        @Override
        public void stopScan() {
            ShellCommand.exec2("echo off >/sys/devices/platform/scan_se955/start_scan");
        }

        @Override
        public void startScan() {
            ShellCommand.exec2("echo on > /sys/devices/platform/scan_se955/start_scan");

        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyHS1";
        }
    };

    protected SystemCtlMsm8625() {
    }

    @Override
    public final void powerOnLookfor() {
        // VBAT_EN is switched on before the group's pins are applied, the same order used by the
        // other power-on methods that call readPppoeExitCode.
        readPppoeExitCode();
        PowerGroup.Lookfor.applyPinStates();
    }

    @Override
    public String getSerialPortPath() {
        return TtyPort.ttyMSM2.getPath();
    }

    @Override
    public final void powerOnRedLight() {
        readPppoeExitCode();
        PowerGroup.RedLight.applyPinStates();
    }

    @Override
    public boolean isUsbDcEnabled() {
        // Reads the usb_dc_en proc file; isPowerEnabled reports this same value.
        return GpioPin.PinUsbDcEn.isEnabled();
    }

    @Override
    public void powerOffFsm() {
        // The GPIO80 switch goes off before the Fsm pins are cleared, the reverse of powerOnFsm,
        // which raises it before applying them.
        SysfsSwitch.GPIO80_CTL.setEnabled(false);
        PowerGroup.Fsm.clearActivePins();
    }

    @Override
    public void powerOffXdsl() {
        PowerGroup.Xdsl.clearActivePins();
    }

    /** Switches VBAT_EN on. */
    protected void readPppoeExitCode() {
        SysfsSwitch.VBAT_EN.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        readPppoeExitCode();
    }

    @Override
    public void powerOnOnuType(OnuType onuType) {
        readPppoeExitCode();
        // The onuType argument does not change the pins; every ONU type drives the same Onu group.
        PowerGroup.Onu.applyPinStates();
    }

    @Override
    public final void powerOnDmm() {
        PowerGroup.Dmm.applyPinStates();
    }

    @Override
    public void powerOnFsm() {
        SysfsSwitch.GPIO80_CTL.setEnabled(true);
        PowerGroup.Fsm.applyPinStates();
    }

    @Override
    public void powerOffPon() {
        PowerGroup.Pon.clearActivePins();
    }

    @Override
    public void powerOnXdsl() {
        readPppoeExitCode();
        PowerGroup.Xdsl.applyPinStates();
    }

    @Override
    public void disableEthernet() {
        // Pin129 is dropped before the closelan service starts. The close time is taken after
        // that, and enableEthernet waits from it.
        GpioPin.Pin129.setEnabled(false);
        ShellCommand.exec2("start closelan");
        lastCloseTime = System.currentTimeMillis();
        if (DebugLog.isDebug()) DebugLog.log(TAG, "当前关闭网卡关闭时间ms--》" + lastCloseTime);
    }

    @Override
    public boolean isPowerEnabled() {
        return isUsbDcEnabled();
    }

    @Override
    public final void powerOffLookfor() {
        PowerGroup.Lookfor.clearActivePins();
    }

    @Override
    public void powerOnPon() {
        readPppoeExitCode();
        PowerGroup.Pon.applyPinStates();
    }

    @Override
    public final void powerOffDmm() {
        PowerGroup.Dmm.clearActivePins();
    }

    @Override
    public BarcodeScanner getScanner() {
        // Only the ST306B, ST307 and ST317 models get the scanner; any other model throws
        // IllegalStateException.
        switch (DeviceControl.getInstance().getModel()) {
        case ST306B:
        case ST307:
        case ST317:
            return powerCallbacks;
        default:
            throw new IllegalStateException();
        }
    }

    @Override
    public final void powerOffRedLight() {
        PowerGroup.RedLight.clearActivePins();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void enableEthernet() {
        // 网卡关闭后到下次打开，等待一段时间
        long now = System.currentTimeMillis();
        long lastClose = lastCloseTime;
        // For example, if disableEthernet ran 500 ms ago, this sleeps 2000 - 500 = 1500 ms. After 2000 ms
        // or more it does not sleep.
        long sleepTimeMs = MIN_OPEN_INTERVAL_MS - (now - lastClose);
        if (sleepTimeMs > 0) {
            if (DebugLog.isDebug()) DebugLog.log(TAG, "现在打开网卡需要休眠ms-->" + sleepTimeMs);
            SystemClock.sleep(sleepTimeMs);
        }
        // After the wait, Pin129 goes on and VBAT_EN is switched on before the openlan service
        // starts, the steps of disableEthernet in reverse.
        GpioPin.Pin129.setEnabled(true);
        readPppoeExitCode();
        ShellCommand.exec2("start openlan");
    }

    @Override
    public void powerOffOnuType(OnuType onuType) {
        PowerGroup.Onu.clearActivePins();
    }

    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId functionId) {
        // Any PowerGroup constant gives the same result: getGroupsFor reads only values(), live
        // pin states and the rule table, not the constant it is called on.
        return PowerGroup.values()[0].getGroupsFor(functionId);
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
    public void onDestroy() {

    }

    private enum PowerGroup {
        /**
         * Each constant lists seven PinStates in constructor order s1..s7, which the constructor
         * maps to Pin7, Pin127, Pin130, Pin76, PinUsbDcEn, Pin129 and Pin77. Example: Fsm's
         * l,o,o,x,l,x,x gives Pin7 l, Pin127 o, Pin130 o, Pin76 x, PinUsbDcEn l, Pin129 x and
         * Pin77 x, so applying Fsm raises Pin7 and usb_dc_en and drops Pin127 and Pin130.
         */
        Fsm(FunctionId.Fsm, PinState.l, PinState.o, PinState.o, PinState.x, PinState.l, PinState.x, PinState.x), Dmm(
                FunctionId.Dmm, PinState.o, PinState.l, PinState.o, PinState.l, PinState.o, PinState.x, PinState.x), Pon(FunctionId.Pon, PinState.o, PinState.o, PinState.l, PinState.x, PinState.x, PinState.x, PinState.x), Lookfor(
                FunctionId.Lookfor, PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x, PinState.x), RedLight(FunctionId.RedLight, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l), Xdsl(
                        FunctionId.Xdsl, PinState.x, PinState.o, PinState.x, PinState.o, PinState.l, PinState.x, PinState.x), Onu(FunctionId.Onu, PinState.x, PinState.x, PinState.x, PinState.x, PinState.l, PinState.x, PinState.x);

        private final Map<GpioPin, PinState> pinsStates = new HashMap<>();
        private final FunctionId              powerType;

        PowerGroup(FunctionId powerType, PinState s1, PinState s2, PinState s3, PinState s4, PinState s5, PinState s6, PinState s7) {
            this.powerType = powerType;
            this.pinsStates.put(GpioPin.Pin7, s1);
            this.pinsStates.put(GpioPin.Pin76, s4);
            this.pinsStates.put(GpioPin.Pin77, s7);
            this.pinsStates.put(GpioPin.Pin127, s2);
            this.pinsStates.put(GpioPin.Pin129, s6);
            this.pinsStates.put(GpioPin.Pin130, s3);
            this.pinsStates.put(GpioPin.PinUsbDcEn, s5);
            // Every GpioPin must have an entry; adding a pin without mapping it here makes enum
            // initialization throw IllegalArgumentException.
            if (this.pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Reads the rule for the pair of functions: an absent entry gives false, and otherwise the
         * stored value is negated. Example: Pon with Dmm is stored false, so this returns true,
         * while Dmm with Fsm is stored true, so it returns false.
         */
        private boolean isCompatible(PowerGroup other) {
            Boolean result = PowerRule.buildInfo().get(this.powerType).get(other.powerType);
            if (result == null) return false;
            return !result;
        }

        /**
         * The parameters follow the pin order Pin7, Pin76, Pin77, Pin127, Pin129, Pin130,
         * PinUsbDcEn, not the constructor's order. getActiveGroups passes its readings in this
         * same order, and each pin's PinState decides through apply whether a reading matches.
         */
        private boolean matchesPinStates(boolean s1, boolean s2, boolean s3, boolean s4, boolean s5, boolean s6, boolean s7) {
            return this.pinsStates.get(GpioPin.Pin7).apply(s1) && this.pinsStates.get(GpioPin.Pin76).apply(s2) && this.pinsStates.get(GpioPin.Pin77)
                    .apply(s3) && this.pinsStates.get(GpioPin.Pin127)
                    .apply(s4) && this.pinsStates.get(GpioPin.Pin129).apply(s5) && this.pinsStates.get(GpioPin.Pin130)
                    .apply(s6) && this.pinsStates.get(GpioPin.PinUsbDcEn).apply(s7);
        }

        /**
         * Reads every pin at call time, so the result reflects the current hardware state rather
         * than anything remembered.
         */
        private final Set<PowerGroup> getActiveGroups() {
            return Collections.unmodifiableSet(
                    getGroupsMatching(GpioPin.Pin7.isEnabled(), GpioPin.Pin76.isEnabled(), GpioPin.Pin77.isEnabled(), GpioPin.Pin127.isEnabled(), GpioPin.Pin129.isEnabled(), GpioPin.Pin130
                            .isEnabled(), GpioPin.PinUsbDcEn.isEnabled()));
        }

        /**
         * @param type 功能id
         * @return power types of the currently active groups whose rule entry with {@code type} is false
         */
        public Set<FunctionId> getGroupsFor(FunctionId type) {
            // Each FunctionId is used by one constant only, so ofType holds at most one group, and
            // a type that no group uses yields an empty result.
            Set<PowerGroup> ofType = new HashSet<>();
            for (PowerGroup group : values())
                if (group.powerType == type) ofType.add(group);

            Set<FunctionId> matches = new HashSet<>();
            // Every active group whose rule with the requested function is false adds its own
            // power type. For example, if the Pon group is active and the type is Dmm, Pon–Dmm is
            // false, so Pon is returned. No rule pairs a function with itself, so a group never
            // matches its own type.
            for (PowerGroup a : new HashSet<>(getActiveGroups())) {
                for (PowerGroup b : ofType) {
                    if (a.isCompatible(b)) matches.add(a.powerType);
                }
            }
            // When both Dmm and Lookfor are reported, only Dmm is kept, as getGroupsMatching also
            // does; both groups mark Pin76 l.
            if (matches.contains(FunctionId.Dmm) && matches.contains(FunctionId.Lookfor)) {
                matches.remove(FunctionId.Lookfor);
            }

            return Collections.unmodifiableSet(matches);
        }

        /**
         * l pins are driven on and o pins off. Pins with any other state are left as they
         * are.
         */
        public void applyPinStates() {
            for (GpioPin c : GpioPin.values()) {
                PinState s = this.pinsStates.get(c);
                if (s == PinState.l) {
                    c.setEnabled(true);
                    continue;
                }
                if (s == PinState.o) {
                    c.setEnabled(false);
                    continue;
                }
            }
        }

        private final Set<PowerGroup> getGroupsMatching(boolean ps1, boolean ps2, boolean ps3, boolean ps4, boolean ps5, boolean ps6, boolean ps7) {
            Set<PowerGroup> result = new HashSet<>();
            for (PowerGroup group : values()) {
                if (!group.matchesPinStates(ps1, ps2, ps3, ps4, ps5, ps6, ps7)) continue;
                result.add(group);
            }
            if (result.contains(Dmm) && result.contains(Lookfor)) {
                result.remove(Lookfor);
            }
            return Collections.unmodifiableSet(result);
        }

        /**
         * Only l pins are driven off. o pins are not restored.
         */
        public void clearActivePins() {
            // Example: Xdsl's only l pin is PinUsbDcEn, so powerOffXdsl drives just usb_dc_en off,
            // a pin that Fsm and Onu also mark l.
            for (GpioPin pin : GpioPin.values())
                if (this.pinsStates.get(pin) == PinState.l) pin.setEnabled(false);
        }

        /**
         * Each rule row gives flags for one function against the columns Onu, Xdsl, RedLight,
         * Lookfor, Pon, Dmm and Fsm, in that order.
         */
        private enum PowerRule {
            P1(FunctionId.Fsm, 8, 8, 8, 8, 8, 8, -1), P2(FunctionId.Dmm, 8, 8, 8, 8, 8, -1, 1), P3(FunctionId.Pon, 8, 8, 8, 8, -1, 0, 1), P4(FunctionId.Lookfor, 8, 8, 8, -1, 1, 0, 1), P5(FunctionId.RedLight, 8, 8, -1, 1, 1, 1, 1), P6(
                    FunctionId.Xdsl, 8, -1, 1, 0, 1, 0, 0), P7(FunctionId.Onu, -1, -1, 1, 1, 1, 1, 0);

            public static final HashMap<FunctionId, HashMap<FunctionId, Boolean>> info = new HashMap<>();
            private final FunctionId              function;
            private final int[]                         fs;

            PowerRule(FunctionId function, int... fs) {
                this.function = function;
                this.fs = fs;
            }

            public static final synchronized HashMap<FunctionId, HashMap<FunctionId, Boolean>> buildInfo() {
                // The table counts as built once Onu has a map; synchronized keeps two first
                // callers from filling it at the same time.
                if (info.get(FunctionId.Onu) == null) {
                    FunctionId[] functionTypes = new FunctionId[] {FunctionId.Onu, FunctionId.Xdsl, FunctionId.RedLight, FunctionId.Lookfor, FunctionId.Pon, FunctionId.Dmm, FunctionId.Fsm};
                    for (FunctionId type : FunctionId.values()) {
                        info.put(type, new HashMap<>());
                    }
                    for (PowerRule rule : values()) {
                        FunctionId function = rule.function;
                        int[] flags = rule.fs;
                        // Flag 0 stores false and flag 1 stores true for the pair with
                        // functionTypes[index]; any other value, such as 8 or -1, stores nothing
                        // and leaves the pair absent. Example: P3 (Pon) has 0 at index 5 and 1 at
                        // index 6, giving Pon–Dmm false and Pon–Fsm true.
                        for (int index = 0; index < flags.length; ++index) {
                            Boolean value = null;
                            if (flags[index] == 0) value = false;
                            else if (flags[index] != 1) continue;
                            else value = true;
                            if (value == null) continue;
                            // Stored in both directions so a lookup works whichever function comes
                            // first.
                            PowerRule.info.get(function).put(functionTypes[index], value);
                            PowerRule.info.get(functionTypes[index]).put(function, value);
                        }
                    }
                }

                return info;
            }
        }
    }

    /**
     * Switches that sit outside the pin groups: reads go through readConfigFlag on the proc path,
     * and writes echo on or off into it.
     */
    private enum SysfsSwitch implements PinControl {
        VBAT_EN("/proc/vbat_en"),
        UART3_3V3_EN("/proc/uart3_3v3_en"),
        GPIO80_CTL("/proc/gpio80_ctl");

        private final String identificationByName;

        SysfsSwitch(String id) {
            this.identificationByName = id;
        }

        @Override
        public String getIdentification() {
            return identificationByName;
        }

        @Override
        public Boolean isEnabled() {
            return readConfigFlag(getIdentification());
        }

        @Override
        public void setEnabled(boolean enable) {
            if (enable) ShellCommand.exec2("echo on > " + getIdentification());
            else ShellCommand.exec2("echo off > " + getIdentification());
        }
    }

    /**
     * The seven pins that every PowerGroup maps; values() order sets the order in which
     * applyPinStates and clearActivePins write them.
     */
    private enum GpioPin implements PinControl {
        Pin7("/proc/gpio7_ctl"), // GPIO7
        Pin76("/proc/gpio76_ctl"), // GPIO76
        Pin77("/proc/gpio77_ctl"), // GPIO77
        Pin127("/proc/gpio127_ctl"), // GPIO127
        Pin129("/proc/gpio129_ctl"), // GPIO129
        Pin130("/proc/gpio130_ctl"), // GPIO130
        PinUsbDcEn("/proc/usb_dc_en");

        private final String identificationByName;

        GpioPin(String identificationByName) {
            this.identificationByName = identificationByName;
        }

        @Override
        public String getIdentification() {
            return identificationByName;
        }

        @Override
        public Boolean isEnabled() {
            return readConfigFlag(getIdentification());
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (enabled) ShellCommand.exec2("echo on > " + getIdentification());
            else ShellCommand.exec2("echo off > " + getIdentification());
        }
    }

    /**
     * Serial device paths; getSerialPortPath returns the ttyMSM2 path.
     */
    private enum TtyPort {
        ttyMSM0("/dev/ttyMSM0"),
        ttyMSM2("/dev/ttyMSM2");

        private final String path;

        TtyPort(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
