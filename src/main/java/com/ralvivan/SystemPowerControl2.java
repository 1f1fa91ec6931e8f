/*
 * Switches device hardware functions on and off by writing GPIO nodes under one sysfs directory,
 * and uses a pairwise conflict table plus one FunctionMutex per function to decide which functions
 * may run together. A public power call goes to a PowerFunction constant, which takes
 * CHECK_LOCKER, checks for colliding functions, obtains its mutex and then writes the pin levels
 * its row declares. Power-off pulls down only the pins that no other active function marks high,
 * then drops the mutex. GpioPin reads levels from a cached gpio debug listing that is refreshed at
 * most every 3 seconds. The remaining methods send network requests through LocalSocketClient,
 * parse a PPPoE account file, broadcast GPS intents and expose a barcode scanner driven by two
 * sysfs nodes.
 */
package com.ralvivan;

import static com.ralvivan.BasePowerControl.PinControl.PinState.l;
import static com.ralvivan.BasePowerControl.PinControl.PinState.o;
import static com.ralvivan.BasePowerControl.PinControl.PinState.x;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.BasePowerControl.PinControl.PinState;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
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
 * Power control backed by GPIO sysfs nodes. Each hardware function holds a FunctionMutex while
 * powered, and a conflict table decides which functions may be held together. Every check and pin
 * change runs under CHECK_LOCKER.
 */
class SystemPowerControl2  extends BasePowerControl {

    /**
     * Log tag for power-function and CheckLocker messages; the network methods log under their own
     * literal tag instead.
     */
    private static final String TAG = "com.ralvivan.wk0";
    /**
     * Single shared instance that every PowerFunction check and pin write locks. Its constructor
     * runs ensureLockFile while this class is being initialized, so the lock file and its
     * directory exist before the first lock.
     */
    private static final FileCheckLocker CHECK_LOCKER = new FileCheckLocker();

    /**
     * Each constant is one writable node; its level is read either from that node or from the
     * shared gpio listing. Declaration order matters because applyCpu2PinState and
     * applyAllPinStates find XT_GPIO_CPU2 by its ordinal, 5.
     */
    private enum GpioPin implements PinControl {

        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        /**
         * Writing 0 to this pin is ignored, see {@link #setEnabled(boolean)}.
         */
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
         * Trimmed lines of the gpio debug listing, shared by all pins; refreshGpioStatus refills
         * it and isHigh scans it.
         */
        final static List<String> gpioStatusInfo = new ArrayList<String>();
        /**
         * elapsedRealtime of the last refresh. It starts at 0, so the first isHigh call made more
         * than 3000 ms after boot refreshes the list.
         */
        static long gpioStatusInfoUpdateTime;

        /**
         * Full node path, used both as the write target of setEnabled and as the read target of
         * matchesAim.
         */
        private final String identificationByName;

        /**
         * Bare node name, matched as a substring of the listing lines in isHigh.
         */
        private final String gpioNodeName;

        private GpioPin(final String path, final String name) {
            this.identificationByName = path + name;
            this.gpioNodeName = name;
        }

        /**
         * Compares the text BusyBoxUtils.cat returns for this pin's own node with aim, ignoring
         * case; a null or empty aim throws before any read.
         */
        private synchronized boolean matchesAim(String aim) {
            if (TextUtils.isEmpty(aim)) throw new IllegalArgumentException("aim can't be null or blank");
            return aim.equalsIgnoreCase(BusyBoxUtils.cat(getIdentification()));
        }

        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        /**
         * Delegates to isHigh with this pin's node name, so the returned Boolean is never null.
         */
        @Override
        public synchronized Boolean isEnabled() {
            return isHigh(gpioNodeName);
        }


        /**
         * Runs refreshGpioStatus first when it has not run within the last 3000 ms of
         * elapsedRealtime. A pin counts as high when any stored line contains its node name and
         * ends with "hi"; a node name that is a substring of another pin's name can match that
         * pin's line too.
         */
        boolean isHigh(String gpioNodeName) {
            // The refresh runs before the branch below, so the three pins read from their own node
            // still trigger a listing refresh when the list is stale.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                refreshGpioStatus();
            }

            // these pins are read from their own node instead of the gpio status table
            if (this == GpioPin.XT_DSL_VBAT_EN
                    || this == GpioPin.XT_TRACKER_POWER_EN
                    || this == GpioPin.XT_TRACKER_EN
                    )
                return this.matchesAim("1");

            // Example: any stored line that contains xt_gpio_switch and ends in hi makes
            // XT_GPIO_SWITCH read high. A line ending in lo, or no matching line at all, reads
            // low.
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                String gpio = gpioStatusInfo.get(i);
                if (!TextUtils.isEmpty(gpio) && gpio.contains(gpioNodeName) && gpio.endsWith("hi")) {
                    DebugLog.f("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
                    return true;
                }
            }

            DebugLog.f("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");

            return false;
        }


        /**
         * Clears the shared list and refills it from /d/gpio. Only lines that mention "(xt_" or
         * "scan" and contain "lo" or "hi" are kept. Lines are split on the line.separator
         * property, or on "\r\n" when that property is unset.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static synchronized void refreshGpioStatus() {
            // updates the gpio status table; isHigh requires it to be at most 3 seconds old

            gpioStatusInfo.clear();
            final String gpiosInfo = BusyBoxUtils.cat("/d/gpio");

            final String[] gpiosInfoLines = gpiosInfo.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));

            for (String gpiosInfoLine : gpiosInfoLines) {
                if (!TextUtils.isEmpty(gpiosInfoLine) && (gpiosInfoLine .contains("(xt_") ||gpiosInfoLine .contains("scan"))&& (gpiosInfoLine.contains("lo")||gpiosInfoLine.contains("hi") ) ){
                    gpioStatusInfo.add(gpiosInfoLine.trim());
                }
            }
            // The timestamp is set only after the rebuild. If the read or the split throws, the
            // list stays cleared and the old timestamp makes the next isHigh retry.
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }


        /**
         * Writes "1" or "0" to the full node path. XT_VBAT_OUT_EN is never written low, so
         * releaseUnusedPins cannot pull it down.
         */
        @Override
        public synchronized void setEnabled(boolean value) {
            if (this == GpioPin.XT_VBAT_OUT_EN && !value)
                return;
            BusyBoxUtils.echo(value ? "1" : "0", getIdentification());
        }
    }


    /**
     * One constant per switchable function. Each row gives the state of all 13 pins in
     * constructor-argument order: l drives the pin high on power-on, o drives it low, and x leaves
     * it untouched. A function counts as active while its mutex reports locked.
     */
    private enum PowerFunction {
        /**
         * Example: Pon marks only XT_GPIO_CPU1 and XT_VBAT_OUT_EN as l, so powering it on writes
         * just those two nodes high.
         */
        Pon(FunctionId.Pon, x, x, x, x, x, x, l, l, x, x, x, x, x, "Pon"),
        CableTester(FunctionId.CableTester, x, x, x, x, x, x, l,
                l, x, x, x, x, x, "CableTester"),
        RedLight(FunctionId.RedLight, x, x, x, x, x,
                l, x, l, x, x, x, x, x, "RedLight"),
        Lookfor(FunctionId.Lookfor, o, l, l, o,
                o, x, x, l, x, x, l, x, x, "Lookfor"),
        Xdsl(FunctionId.Xdsl, l, o, l, o, o, x, x, l,
                o, x, o, x, x, "Xdsl"),
        Onu(FunctionId.Onu, l, x, l, x, x, x, x,
                l, l, x, x, x, x, "Onu"),
        /**
         * Onu2Pin has no row or column in FunctionConflictTable, so its conflict map is empty and
         * collidingFunctions never reports anything for it.
         */
        Onu2Pin(FunctionId.Onu2Pin, x, x, o, x,
                x, x, x, l, l, x, x, x, x, "Onu2Pin"),
        /**
         * All x, so holding Barcode writes no GpioPin nodes; the scanner is powered through its
         * own nodes in hardwareHandler.
         */
        Barcode(FunctionId.Barcode, x, x, x, x,
                x, x, x, x, x, x, x, x, x, "Barcode"),
        /**
         * Telephone is the only row whose pins powerOn skips. applyPhonePins writes all of its
         * pins except XT_GPIO_CPU2, and applyCpu2PinState writes only XT_GPIO_CPU2, which is l
         * here.
         */
        TelePhone(FunctionId.Telephone, o, l, l,
                l, l, x, x, l, x, x, o, x, x, "Telephone"),
        Dmm(FunctionId.Dmm, o, l, l, l,
                l, x, x, l, x, x, o, x, x, "Dmm"),
        Fsm(FunctionId.Fsm, l, x, l, x, l, x, x,
                l, l, x, x, x, x, "Fsm"),
        Route(FunctionId.Route, x, x, l, x, x,
                x, x, l, x, x, x, x, x, "Route");

        /**
         * Functions whose FunctionMutex is locked by anyone, this process or another, which is why
         * the file lock must be held while this runs.
         */
        private static Set<PowerFunction> activeFunctions() {
            Set<PowerFunction> activatedPowerStatementSet = new HashSet<PowerFunction>();
            PowerFunction[] functionPowerStatement = PowerFunction.values();
            for (PowerFunction functionTest : functionPowerStatement) {
                if (functionTest.__protectionMutex.isLocked())
                    activatedPowerStatementSet.add(functionTest);
            }
            return Collections.unmodifiableSet(activatedPowerStatementSet);
        }


        /**
         * Triangular compatibility table: each row lists one value per function in
         * {@code functionPowerStatementSetSxd1} order.
         * 0 -> the two functions collide, 1 -> compatible, 8 -> unspecified.
         */
        private enum FunctionConflictTable {
            /**
             * P1 has a single 0, in its last column, which is Xdsl itself, so an Xdsl locked by
             * another holder blocks this one. Xdsl's other pairs come from the last column of the
             * later rows.
             */
            P1(PowerFunction.Xdsl
                    , 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),

            P2(PowerFunction.Lookfor
                    , 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),

            P3(PowerFunction.Dmm
                    , 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),

            P4(PowerFunction.TelePhone
                    , 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),

            P5(PowerFunction.RedLight
                    , 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),

            P6(PowerFunction.Pon
                    , 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),

            P7(PowerFunction.CableTester
                    , 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),

            P8(PowerFunction.Onu
                    , 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),

            /**
             * Barcode's own column is 8, so Barcode never lists itself as a collision. When its
             * mutex is held elsewhere, obtain fails on tryLock instead.
             */
            P9(PowerFunction.Barcode
                    , 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),

            P10(PowerFunction.Fsm
                    , 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),

            P11(PowerFunction.Route
                    , 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            private final PowerFunction functionPowerStatement;
            /**
             * One value per column of functionPowerStatementSetSxd1, read by index; only 0, 1 and
             * 8 are accepted.
             */
            private final int[] fs;

            private FunctionConflictTable(PowerFunction functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            /**
             * Symmetric lookup: info.get(a).get(b) is false for a collision, true for a compatible
             * pair and null when the pair is unspecified. Every PowerFunction has an inner map,
             * possibly empty, and both levels are read-only.
             */
            public final static Map<PowerFunction, Map<PowerFunction, Boolean>> info;


            static {

                Map<PowerFunction, Map<PowerFunction, Boolean>> preQueryPinsTabel = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                // columns of the table, in reverse row order
                PowerFunction[] functionPowerStatementSetSxd1 = {PowerFunction.Route, PowerFunction.Fsm,
                        PowerFunction.Barcode, PowerFunction.Onu, PowerFunction.CableTester, PowerFunction.Pon,
                        PowerFunction.RedLight, PowerFunction.TelePhone, PowerFunction.Dmm, PowerFunction.Lookfor,
                        PowerFunction.Xdsl};

                // An empty map is created for each function first, so both directions of a pair
                // can be written below without null checks.
                for (PowerFunction functionTest : PowerFunction.values())
                    preQueryPinsTabel.put(functionTest, new HashMap<PowerFunction, Boolean>());

                for (FunctionConflictTable flowPowerStatement : FunctionConflictTable.values()) {
                    PowerFunction functionPowerStatement = flowPowerStatement.functionPowerStatement;

                    int[] conflictWith = flowPowerStatement.fs;

                    // The loop index selects the column function, so a row with fewer than 11
                    // entries leaves the later columns unset.
                    for (int i = 0; i < conflictWith.length; i++) {
                        Boolean compatible;
                        if (conflictWith[i] == 0) {
                            compatible = false;
                        } else if (conflictWith[i] == 1) {

                            compatible = true;
                        } else if (conflictWith[i] == 8) {
                            continue;
                        } else {
                            // Any other value throws during class initialization, so a bad table
                            // entry surfaces on the table's first use.
                            throw new IllegalArgumentException();
                        }


                        // Each entry is written in both directions. When two rows set the same
                        // pair, the row processed later in P1 to P11 order wins.
                        preQueryPinsTabel.get(functionPowerStatement).put(functionPowerStatementSetSxd1[i], compatible);
                        preQueryPinsTabel.get(functionPowerStatementSetSxd1[i]).put(functionPowerStatement, compatible);
                    }

                }

                // Inner maps are wrapped read-only only after all rows are written, because the
                // pair writes above need them mutable.
                for (PowerFunction functionTest : PowerFunction.values())
                    preQueryPinsTabel.put(functionTest, Collections.unmodifiableMap(preQueryPinsTabel.get(functionTest)));
                info = Collections.unmodifiableMap(preQueryPinsTabel);

            }

            public synchronized static Map<PowerFunction, Map<PowerFunction, Boolean>> getStatementInfo() {
                return info;
            }
        }

        /**
         * Filled once by the constructor with all 13 pins; read by powerOn, releaseUnusedPins and
         * the two apply helpers.
         */
        private final Map<GpioPin, PinState> pinsStates = new HashMap<GpioPin, PinState>();
        private final FunctionId statementedFunction;
        /**
         * Whether this mutex is held here, held elsewhere or locked at all drives every check in
         * this enum.
         */
        private final FunctionMutex __protectionMutex;


        /**
         * The argument order differs from the GpioPin declaration order. Each argument is stored
         * under its named pin, and the size check fails construction if two puts targeted the same
         * pin.
         */
        private PowerFunction(FunctionId statementedFunction
                , PinState idGpio2
                , PinState adslEn
                , PinState out5vEn
                , PinState trackerEn
                , PinState gpioCpu2
                , PinState gpioRedlight
                , PinState gpioCpu1
                , PinState vbatOutEn
                , PinState dslVbatEn
                , PinState gpioSwitch
                , PinState trackerPowerEn
                , PinState id5vEn
                , PinState idGpio1
                , String mutexId) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, idGpio2);
            pinsStates.put(GpioPin.XT_ADSL_EN, adslEn);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, out5vEn);
            pinsStates.put(GpioPin.XT_TRACKER_EN, trackerEn);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, gpioCpu2);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, gpioRedlight);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, gpioCpu1);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, vbatOutEn);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, dslVbatEn);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, gpioSwitch);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, trackerPowerEn);
            pinsStates.put(GpioPin.XT_ID_5V_EN, id5vEn);
            pinsStates.put(GpioPin.XT_ID_GPIO1, idGpio1);
            // The mutex id is the fixed prefix plus the last argument, for example
            // "FunctionPowerStatementFlag.Pon".
            __protectionMutex = new FunctionMutex("FunctionPowerStatementFlag." + mutexId);
            if (pinsStates.size() != GpioPin.values().length)
                throw new IllegalArgumentException();
        }


        /**
         * Returns the functions that currently block the given one: those the table marks false
         * against it whose mutex is locked by anyone. It returns an empty set at once when the
         * given function is already held here. Example: with Xdsl locked elsewhere,
         * collidingFunctions(Lookfor) returns {Xdsl}, because P2 marks Lookfor against Xdsl as 0.
         */
        public static Set<PowerFunction> collidingFunctions(PowerFunction functionWillTaskEffect) {
            Set<PowerFunction> conflicted = new HashSet<PowerFunction>();
            try {
                // Reentrant: obtain already holds CHECK_LOCKER when it calls this method, and the
                // nested lock only raises the hold count without touching the file lock.
                CHECK_LOCKER.lock();
                if (functionWillTaskEffect.__protectionMutex.isLockedHere())
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                // Copied so iteration works on a private map. Unspecified pairs are absent from
                // it, so they never count as collisions.
                Map<PowerFunction, Boolean> collideWithHowie = new HashMap<PowerFunction, Boolean>(FunctionConflictTable.getStatementInfo().get(functionWillTaskEffect));
                for (PowerFunction functionDebug : collideWithHowie.keySet()) {

                    // A candidate is added only when the table marks the pair false, it is not
                    // this function held here, and its mutex is locked by someone.
                    if ((collideWithHowie.get(functionDebug)!=null && !collideWithHowie.get(functionDebug) //功能冲突表
                            && !(functionDebug == functionWillTaskEffect && functionDebug.__protectionMutex.isLockedHere())//functionWillTaskEffect未持锁
                            && functionDebug.__protectionMutex.isLocked())//功能已申请
                            )

                        conflicted.add(functionDebug);
                }

            } finally {
                CHECK_LOCKER.unlock();
            }
            return Collections.unmodifiableSet(conflicted);
        }


        /**
         * Applies only the XT_GPIO_CPU2 entry of this row, at ordinal 5: l writes high, o writes
         * low and x leaves the pin alone. Takes neither CHECK_LOCKER nor the mutex.
         */
        private void applyCpu2PinState() {
            GpioPin[] pinsForAct = GpioPin.values();
            for (int pinIndex = 0; pinIndex < pinsForAct.length; pinIndex++) {
                if (pinIndex != 5)//非CPU2引脚
                    continue;
                GpioPin pinAct = GpioPin.values()[pinIndex];
                PinState pinActState = pinsStates.get(pinAct);

                if (pinActState == l) {
                    pinAct.setEnabled(true);
                } else if (pinActState == o) {
                    pinAct.setEnabled(false);
                }
                break;
            }

        }

        /**
         * Applies every pin of this row except ordinal 5, XT_GPIO_CPU2, and takes neither
         * CHECK_LOCKER nor the mutex. applyPhonePins uses it for Telephone, whose powerOn writes
         * no pins.
         */
        private void applyAllPinStates() {
            GpioPin[] pinsForAct = GpioPin.values();
            for (int pinIndex = 0; pinIndex < pinsForAct.length; pinIndex++) {

                if (pinIndex == 5)//跳过cpu2引脚
                    continue;

                GpioPin pinAct = GpioPin.values()[pinIndex];
                PinState pinActState = pinsStates.get(pinAct);//功能引脚定义状态

                if (pinActState == l) {
                    pinAct.setEnabled(true);
                } else if (pinActState == o) {
                    pinAct.setEnabled(false);
                }
            }
        }

        /**
         * Unlocks only when the mutex is held here, so a second call, or a call by a non-holder,
         * does nothing.
         */
        public synchronized void releaseLock() {
            try {
                CHECK_LOCKER.lock();
                if (__protectionMutex.isLockedHere())
                    __protectionMutex.unlock();
            } finally {
                CHECK_LOCKER.unlock();
            }
        }


        /**
         * Order matters: releaseUnusedPins requires the mutex to be held here, so it must run
         * before releaseLock. When the function is not held here, no pins change and releaseLock
         * does nothing.
         */
        public synchronized void powerOff() {

            try {
                CHECK_LOCKER.lock();

                DebugLog.a(TAG, "takeEffectOff:" + statementedFunction.name());
                releaseUnusedPins();
                releaseLock();
            } finally {
                CHECK_LOCKER.unlock();
            }
        }

        /**
         * Pulls down every pin this function drives high unless another active function still drives it high.
         */
        public synchronized void releaseUnusedPins() {



            try {
                CHECK_LOCKER.lock();

                if (!this.isHeldByMe()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Copied because activeFunctions returns a read-only set. This function is removed
                // so its own still-locked mutex does not keep its pins high. Example: Pon off
                // while RedLight is active pulls XT_GPIO_CPU1 low but keeps XT_VBAT_OUT_EN, which
                // both rows mark l.
                final Set<PowerFunction> activeFunctions = new HashSet<PowerFunction>(activeFunctions());
                activeFunctions.remove(this);

                for (GpioPin pinNotUsing : GpioPin.values()) {

                    // Pins that this row marks o or x are left as they are.
                    if (pinsStates.get(pinNotUsing) != l)
                        continue;

                    boolean exclusive = false;
                    //whether exists a function need the pin

                    for (PowerFunction functionANd : activeFunctions) {
                        if (functionANd.pinsStates.get(pinNotUsing) == l) {
                            exclusive = true;
                            break;
                        }
                    }
                    if (!exclusive)
                        pinNotUsing.setEnabled(false);
                }


            } finally {
                CHECK_LOCKER.unlock();
            }
        }

        /**
         * @throws IllegalStateException 当功能无法获取时
         */
        public synchronized void powerOn() {
            try {
                CHECK_LOCKER.lock();


                DebugLog.a(TAG, "takeEffectOn:" + statementedFunction.name());
                // Obtains only when not already held. A collision or a failed tryLock throws
                // IllegalStateException, and the finally block still releases CHECK_LOCKER.
                if (!isHeldByMe() && !obtain()) {
                    throw new IllegalStateException();
                }
                //GPIO上引脚状态的改变
                if(FunctionId.Telephone!=statementedFunction)
                    for (
                            GpioPin pinACt : GpioPin.values()
                            )

                    {

                        // Same l/o/x rule as the apply helpers, but over all 13 pins including
                        // XT_GPIO_CPU2.
                        PinState pinActState = pinsStates.get(pinACt);
                        if (pinActState == l) {
                            pinACt.setEnabled(true);
                        } else if (pinActState == o) {
                            pinACt.setEnabled(false);
                        }
                    }
            } finally {
                CHECK_LOCKER.unlock();
            }
        }

        /**
         * Read under CHECK_LOCKER, so the answer is consistent with obtain and release calls that
         * take the same lock.
         */
        public synchronized boolean isLocked() {
            try {
                CHECK_LOCKER.lock();
                return __protectionMutex.isLocked();
            } finally {
                CHECK_LOCKER.unlock();
            }
        }

        public synchronized boolean isLockedElsewhere() {
            try {
                CHECK_LOCKER.lock();
                return __protectionMutex.isLockedElsewhere();
            } finally {
                CHECK_LOCKER.unlock();
            }
        }

        public synchronized boolean isHeldByMe() {
            try {
                CHECK_LOCKER.lock();
                return __protectionMutex.isLockedHere();
            } finally {
                CHECK_LOCKER.unlock();
            }
        }


        /**
         * Fails when any function collides, logging their names. Otherwise it returns true when
         * the mutex is already held here, or the result of tryLock.
         */
        public synchronized boolean obtain() {
            try {
                CHECK_LOCKER.lock();
                Set<PowerFunction> colliding = collidingFunctions(this);

                if (colliding.size() > 0) {
                    StringBuilder sBuf = new StringBuilder();
                    for (PowerFunction function : colliding) {
                        sBuf.append(" ");
                        sBuf.append(function.name());
                    }
                    DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sBuf);

                    return false;
                } else {
                    // When the mutex is already held here, collidingFunctions returned early, so
                    // this branch is the usual path for a repeated obtain.
                    if (__protectionMutex.isLockedHere()) {
                        DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        DebugLog.e(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                        boolean reLockSuccess = __protectionMutex.tryLock();
                        DebugLog.a(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + reLockSuccess);

                        return reLockSuccess;
                    }
                }
            } finally {
                CHECK_LOCKER.unlock();
            }

        }


    }

    /**
     * Serializes the function checks within this process (reentrant lock) and across processes (file lock).
     */
    private static final class FileCheckLocker {

        /**
         * Every process using this class locks this same file. Opening it with FileOutputStream
         * truncates it; only its lock is used.
         */
        private static final File LOCK_FILE = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads get the lock in arrival order. Reentrancy lets PowerFunction
         * methods nest lock calls.
         */
        private static final ReentrantLock JVM_LOCK = new ReentrantLock(true);

        FileCheckLocker() {
            ensureLockFile();
        }

        /**
         * Creates the directory and file with shell commands when the file is absent, and widens
         * ownership and modes when it is not writable. Command results are not checked; if opening
         * still fails, lock calls this again before retrying.
         */
        private static void ensureLockFile() {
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

        /**
         * Kept open across lock and unlock rounds, and reset only after a failed lock attempt.
         */
        private FileOutputStream outputStream;
        private FileChannel channel;
        private FileLock fileLock;

        /**
         * Only the current thread's outermost lock call takes the file lock; nested calls return
         * once the hold count is raised. It loops until channel.lock succeeds, reopening after
         * every IOException, so it can block indefinitely.
         */
        public void lock() {

            DebugLog.e(TAG, "CheckLocker lock:");
            JVM_LOCK.lock();

            if (JVM_LOCK.getHoldCount() != 1)
                return;
            // A file lock still present at the outermost level means an earlier unlock did not
            // clear it.
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            // the interrupt flag is cleared while locking the file and restored once the lock is held
            boolean interruptedWhenEnter = Thread.interrupted();

            while (true) {
                try {
                    // Created lazily; after a failed round the finally block has nulled it, so it
                    // is reopened here.
                    if (outputStream == null)
                        outputStream = new FileOutputStream(LOCK_FILE);
                    if (channel == null || (!channel.isOpen())) {
                        channel = outputStream.getChannel();
                    }

                    // Blocks until no other process holds the file lock. Within this JVM, JVM_LOCK
                    // lets only one thread reach this call, which avoids
                    // OverlappingFileLockException.
                    fileLock = channel.lock();
                    if (interruptedWhenEnter)
                        Thread.currentThread().interrupt();
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs only on failure: it rebuilds the file if needed, records any interrupt
                    // set meanwhile, then closes and nulls channel and stream so the next pass
                    // reopens them.
                    if (fileLock == null) {
                        ensureLockFile();

                        interruptedWhenEnter = interruptedWhenEnter || Thread.interrupted(); //this step must be after ensureLockfile();
                        try {
                            if (channel != null)
                                channel.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        channel = null;
                        try {
                            if (outputStream != null)
                                outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        outputStream = null;
                    }
                }
            }

        }


        /**
         * Must be called by the thread holding JVM_LOCK, once per lock call. Both checks throw
         * IllegalStateException before any state changes. The file lock is released only when the
         * outermost hold ends, then JVM_LOCK drops one level.
         */
        public void unlock() {
            DebugLog.e(TAG, "CheckLocker release:");
            if (!JVM_LOCK.isLocked())
                throw new IllegalStateException("\u6b64\u9501\u5b9a\u5bf9\u8c61\u672a\u88ab\u9501\u5b9a\uff0c\u5374\u6709\u7ebf\u7a0b\u8981\u5bf9\u5176\u8fdb\u884c\u91ca\u653e");

            if (!JVM_LOCK.isHeldByCurrentThread())
                throw new IllegalStateException("\u5f53\u524d\u7ebf\u7a0b\u672a\u83b7\u53d6\u5230\u6b64\u9501\u5b9a\u5bf9\u8c61\uff0c\u5374\u8981\u5bf9\u5176\u8fdb\u884c\u91ca\u653e");

            if (JVM_LOCK.getHoldCount() == 1) {
                if (fileLock != null) {
                    // Retries until the lock reports invalid, so a release that throws is
                    // attempted again.
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared so the next outermost lock does not find a stale lock and throw.
                    fileLock = null;
                }
                //不close则不消耗文件描述符
            }

            JVM_LOCK.unlock();
        }
    }

    /**
     * Always null.
     */
    @Override
    public String getSecondSerialPort() {
        return null;
    }



    /**
     * Writes Telephone's pin row, except XT_GPIO_CPU2, without checking or taking its mutex.
     */
    @Override
    public void applyPhonePins() {
        PowerFunction.TelePhone.applyAllPinStates();
    }

    @Override
    public void powerOnPon() {
        // Throws IllegalStateException when Pon collides with an active function or its mutex
        // cannot be taken.
        PowerFunction.Pon.powerOn();
    }

    @Override
    public void powerOffPon() {
        // Leaves every pin unchanged when Pon is not held here.
        PowerFunction.Pon.powerOff();
    }

    @Override
    public void powerOnRedLight() {
        PowerFunction.RedLight.powerOn();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.powerOff();
    }

    @Override
    public void powerOffTelephone() {
        PowerFunction.TelePhone.powerOff();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.powerOn();
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.powerOff();
    }

    @Override
    public void powerOffRoute() {
        PowerFunction.Route.powerOff();
    }

    @Override
    public void powerOnRoute() {
        PowerFunction.Route.powerOn();
    }

    @Override
    public void powerOffFsm() {
        PowerFunction.Fsm.powerOff();
    }

    @Override
    public void powerOnFsm() {
        PowerFunction.Fsm.powerOn();
    }

    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.powerOn();
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.powerOff();
    }

    /**
     * Same node as getSerialPortPath, /dev/ttyHSL0.
     */
    @Override
    public String getPrimaryPortPath() {

        return getSerialPortPath();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Maps the id to its PowerFunction and maps that function's collisions back to FunctionId. An
     * id with no PowerFunction, or one already held here, yields an empty set.
     */
    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId functionWillTakEffect) {
        Set<FunctionId> conflicted = new HashSet<FunctionId>();
        for (PowerFunction function : PowerFunction.values()) {
            if (function.statementedFunction == functionWillTakEffect) {
                for (PowerFunction function2 : PowerFunction.collidingFunctions(function)) {
                    conflicted.add(function2.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(conflicted);
    }

    @Override
    public void powerOnOnuType(OnuType onuType) {
        // Only ONU3Pin and ONU2Pin are handled; any other value falls through the switch with no
        // effect.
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

    @Override
    public void powerOnLookfor() {
        PowerFunction.Lookfor.powerOn();
    }

    @Override
    public void powerOffLookfor() {
        PowerFunction.Lookfor.powerOff();
    }

    @Override
    public void powerOnXdsl() {
        PowerFunction.Xdsl.powerOn();
    }

    @Override
    public void powerOffXdsl() {
        PowerFunction.Xdsl.powerOff();
    }

    @Override
    public boolean isXdslPowered() {
        // Reports the Xdsl mutex state rather than any pin level.
        return PowerFunction.Xdsl.isLocked();
    }


    @Override
    public boolean isOnuPowered() {
        // True when either ONU variant's mutex is locked by any holder, whatever the pin levels
        // are.
        return PowerFunction.Onu2Pin.isLocked() || PowerFunction.Onu.isLocked();
    }


    @Override
    public void powerOnTelephone() {
        // powerOn obtains the mutex but writes no pins for Telephone. Only XT_GPIO_CPU2 is then
        // driven, high from its row, and the remaining pins are left to applyPhonePins.
        PowerFunction.TelePhone.powerOn();
        PowerFunction.TelePhone.applyCpu2PinState();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean closeGps(Context context) {
        // sendBroadcast returns before receivers run, so the result is the provider state at the
        // moment of the check, which may not yet reflect the request.
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(32);
        context.sendBroadcast(intent);
        return !isGpsEnabled(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(32);
        context.sendBroadcast(intent);
        return isGpsEnabled(context);

    }

    @Override
    public void setGpioCpu2High() {
        // Writes the pin directly, outside CHECK_LOCKER and without any function holding it.
        GpioPin.XT_GPIO_CPU2.setEnabled(true);
    }

    @Override
    public void setGpioCpu2Low() {
        GpioPin.XT_GPIO_CPU2.setEnabled(false);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns {user, password} from the first output line of cat /data/aimInfo. It returns null
     * when there is no output, the line lacks "user" in any case, or the line is not exactly four
     * tokens in the form user NAME password PASS.
     */
    @Override
    public String[] readPppoeAccount() {
        String[] data = new String[]{"", ""};
        List<String> stringList = ShellCommand.exec2("cat /data/aimInfo");
        // Leading lines that echo the command itself are dropped before parsing.
        while (stringList.size() > 0 && stringList.get(0).contains("cat /data/aimInfo"))
            stringList.remove(0);
        if (stringList.size() == 0) {
            return null;
        }
        if (stringList.get(0) == null) {
            return null;
        }
        String info = stringList.get(0);
        if (!info.toUpperCase().contains("user".toUpperCase()))
            return null;
        // expected line: "user <name> password <password>"
        String[] infoSubStr = info.replaceAll("\\s+", " ").split(" ");
        // Runs of whitespace become one space first, so "user  u1\tpassword p1" gives four tokens
        // and returns {"u1", "p1"}. A leading space gives an empty first token and five tokens, so
        // null.
        if (infoSubStr.length != 4)
            return null;
        if (infoSubStr[0].toLowerCase().equals("user".toLowerCase()) && infoSubStr[2].toLowerCase().equals("password".toLowerCase())) {
            data[0] = infoSubStr[1];
            data[1] = infoSubStr[3];
        } else {
            return null;
        }
        return data;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void enableEthernet() {
        enableEthernetService();
    }

    @Override
    public void disableEthernet() {
        disableEthernetService();
    }

    @Override
    public void resetEthDhcpProp(Context context) {
        // The property is rewritten to 0 only when its trimmed value differs from "0".
        String result = SystemProps.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(result)) {
            ShellCommand.exec2("setprop persist.ethdhcp.enabled  0");
        }
    }


    @Override
    public void stopPppoe() {
        stopPppoeService();
    }

    /**
     * Returns the service's message code, or -239 when the socket request throws IOException. The
     * third request argument here is ten times the one used by the stop requests.
     */
    @Override
    public int startPppoe(String user, String pass) {
        DebugLog.e("SystemCtlMSM8917HisenseSt327V3", "startPPPoE in");
        try {

            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(user, pass));
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 100000).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }

    }

    /**
     * True only when the service reports isOk; an IOException maps to false.
     */
    private boolean stopPppoeService() {
        DebugLog.e("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {

            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.stopPPPoE);
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }

    }

    @Override
    public void startDhcp() {

        DebugLog.e("SystemCtlMSM8917HisenseSt327V3", "startDHCP in");
        // Both results are ignored, so a failed stop does not prevent the start request.
        stopDhcpService();
        startDhcpService();

    }

    @Override
    public void stopDhcp() {
        stopDhcpService();
    }

    private boolean stopDhcpService() {
        DebugLog.e("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {


            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.stopDHCP);
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    private boolean startDhcpService() {
        DebugLog.e("SystemCtlMSM8917HisenseSt327V3", "stopAllDhcpProcess in");
        try {

            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.startDHCP);
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns isOk from the service, or false on IOException.
     */
    private boolean disableEthernetService() {
        try {

            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.disableEthernet);
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 10000).isOk();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as disableEthernetService, with twice its third request argument.
     */
    private boolean enableEthernetService() {
        try {


            OperateBean operateBean = new OperateBean();
            operateBean.setType(com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType.enableEthernet);
            return LocalSocketClient.request(operateBean, OperateResultBean.class, 20000).isOk();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String getSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String getScannerPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public int getBaudRate() {
        return 9600;
    }

    /**
     * Obtaining goes through the Barcode mutex, while power and scan control write the scanner's
     * own sysfs nodes; no GpioPin node is touched.
     */
    private DeviceControl.BarcodeScanner hardwareHandler = new DeviceControl.BarcodeScanner() {

        // true while a scan may be running and has to be stopped before the next one
        private boolean scanActive = true;

        @Override
        public boolean isObtained() {
            // True only for this holder; a Barcode held elsewhere reads false.
            return PowerFunction.Barcode.isHeldByMe();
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
        public Set<DeviceControl.FunctionId> obtain() {
            // An empty set means Barcode was obtained; otherwise the colliding functions are
            // returned, or Barcode itself when its own lock is held elsewhere.
            if (PowerFunction.Barcode.obtain())
                return new HashSet<>();
            // Reached only when obtain failed. The collisions are computed again in a fresh
            // CHECK_LOCKER round, so they can differ from what obtain saw; when the set is empty,
            // Barcode itself is reported.
            Set<DeviceControl.FunctionId> colliding = new HashSet<>(getCollidingFunctions(DeviceControl.FunctionId.Barcode));
            if (colliding.isEmpty())
                colliding.add(DeviceControl.FunctionId.Barcode);
            return colliding;
        }

        @Override
        public void release() {
            // Drops only the mutex and leaves the scanner power node as it is.
            PowerFunction.Barcode.releaseLock();
        }

        @Override
        public void powerOn() {
            // Stops any running scan before powering on, which also clears scanActive.
            stopScan();
            BusyBoxUtils.echo("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        @Override
        public void powerOff() {
            BusyBoxUtils.echo("off", "/sys/devices/soc/soc:scan_se955/power_status");
            // Marks a scan as possibly active, so the next startScan sends a stop first.
            scanActive = true;
        }

        @Override
        public void stopScan() {
            BusyBoxUtils.echo("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanActive = false;
        }

        @Override
        public void startScan() {
            // Example: on the first call scanActive is true from its initializer, so off is
            // written, 20 ms pass, then on. A second call right after also stops first, because
            // the previous start set the flag.
            if (scanActive) {
                stopScan();
                SystemClock.sleep(20);
            }
            BusyBoxUtils.echo("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanActive = true;
        }


        @Override
        public TriggerConfig getTriggerConfig() {
            return triggerConfig;
        }

        // Fixed pin-triggered mode: setTriggerMode always throws UnsupportedOperationException,
        // isEnabled always reports false and reset does nothing.
        TriggerConfig triggerConfig = new TriggerConfig() {
            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }

            @Override
            public void setTriggerMode(TriggerMode mode) {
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
    };

    /**
     * Always the same instance, so scanActive is shared by all callers.
     */
    @Override
    public DeviceControl.BarcodeScanner getScanner() {
        return hardwareHandler;
    }
}
