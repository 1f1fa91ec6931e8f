/*
 * Maps named device functions (PON, xDSL, telephone, barcode and others) to on/off patterns of
 * sysfs power pins, and decides which functions may hold power at the same time. Each
 * PowerFunction owns a mutex and a pin table. obtain checks a symmetric coexistence table and
 * refuses while a conflicting function's mutex is held. takeEffectOn then drives the pins, and
 * takeEffectOff turns off only the pins no other held function still needs before dropping the
 * mutex. These checks and changes run inside CheckLocker, which pairs a fair in-process reentrant
 * lock with an exclusive lock on a shared file; the outer class wraps them as power calls and adds
 * GPS broadcasts, local-socket network requests, serial-port settings and a scanner handle.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.ralvivan.BasePowerControl.PinControl.PinState;
import com.ralvivan.DeviceControl.BarcodeScanner;
import com.ralvivan.DeviceControl.FunctionId;
import com.ralvivan.DeviceControl.OnuType;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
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

import static com.ralvivan.BasePowerControl.PinControl.PinState.l;
import static com.ralvivan.BasePowerControl.PinControl.PinState.o;
import static com.ralvivan.BasePowerControl.PinControl.PinState.x;

/**
 * 设备硬件控制句柄
 */
class DeviceController extends BasePowerControl {
    private static final String LOG_TAG = "com.ralvivan.zk0";

    /**
     * 功能电源声明检查所用的跨进程锁
     */
    private static final CheckLocker locker = new CheckLocker();

    /**
     * 设备可控电源的别名定义
     */
    private enum GpioPin implements BasePowerControl.PinControl {
        /**
         * Each constant reads and writes the sysfs node formed by joining its directory and node
         * name, and gpioNodeName keeps the bare node name.
         */
        _5IN1_EN("/sys/senter_ctrl/", "5in1_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        ADSL_5V_EN("/sys/senter_ctrl/", "adsl_5v_en"),
        ADSL_CL_EN("/sys/senter_ctrl/", "adsl_cl_en"),
        ADSL_EN("/sys/senter_ctrl/", "adsl_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DSL_VBAT_EN("/sys/senter_ctrl/", "dsl_vbat_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        ONU_BAT_EN("/sys/senter_ctrl/", "onu_bat_en"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SENTER_ADSL_AUDIO_SEL("/sys/senter_ctrl/", "senter_adsl_audio_sel"),
        SENTER_GPS_EN("/sys/senter_ctrl/", "senter_gps_en"),
        TRACKER_EN("/sys/senter_ctrl/", "tracker_en"),
        TRACKER_PWR_EN("/sys/senter_ctrl/", "tracker_pwr_en"),
        UART_IC_PWR_EN("/sys/senter_ctrl/", "uart_ic_pwr_en"),
        UART_SEL1("/sys/senter_ctrl/", "uart_sel1"),
        UART_SEL2("/sys/senter_ctrl/", "uart_sel2"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"),

        SENTER_POWER("/sys/hardware_scan_ctrl/", "senter_power"),
        SENTER_START_SCAN("/sys/hardware_scan_ctrl/", "senter_start_scan");

        /**
         * 此电源对应的硬件节点的命名路径
         */
        private final String identificationByName;

        /**
         * 硬件的节点名称
         */
        private final String gpioNodeName;

        /**
         * identificationByName is the full node path, e.g. "/sys/senter_ctrl/" + "opt_en" gives
         * "/sys/senter_ctrl/opt_en".
         */
        GpioPin(String dir, String gpioNodeName) {
            this.identificationByName = dir + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        /**
         * 返回此电源引脚的识别命名路径
         *
         * @return 此电源引脚的识别命名路径
         */
        @Override
        public synchronized String getIdentification() {
            return identificationByName;
        }

        /**
         * 探测并返回此电源引脚是否已经有效?
         *
         * @return 此电源引脚是否已经有效?
         */
        @Override
        public synchronized Boolean isEnabled() {
            // Reads the node text with cat and reports true only for "1"; "0", any other text or a
            // null read all count as off.
            return "1".equalsIgnoreCase(BusyBoxUtils.cat(getIdentification()));
        }

        /**
         * 设置此电源引脚是否有效
         *
         * @param enabled <code>true</code>则有效<br><code>false</code>则无效
         */
        @Override
        public synchronized void setEnabled(boolean enabled) {
            // Writes "1" or "0" into the node; the methods synchronize on the constant, so writes
            // to one pin from this process are serialized while different pins proceed
            // independently.
            BusyBoxUtils.echo(enabled ? "1" : "0", getIdentification());
        }
    }

    /**
     * 功能电源状态声明
     */
    private enum PowerFunction {
        /**
         * Each row lists one PinState per GpioPin, in the constructor's parameter order, then the
         * name that keys this function's mutex. takeEffectOn enables pins marked l, disables pins
         * marked o and leaves x pins untouched, and releasePins only ever turns off l pins. For
         * example, RedLight marks only GPIO_REDLIGHT with l.
         */
        Pon(FunctionId.Pon,
                x, x, x, x, x, x, x, x, x, x,
                x, x, x, x, l, x, x, x, x, l,
                l, o, x, x, x, x, "Pon"),
        CableTester(FunctionId.CableTester,
                x, x, x, l, o, l, x, x, x, x,
                x, x, x, x, l, x, x, l, x, l,
                l, o, x, x, x, x, "CableTester"),
        RedLight(FunctionId.RedLight,
                x, x, x, x, x, x, x, x, x, x,
                x, l, x, x, x, x, x, x, x, x,
                x, x, x, x, x, x, "RedLight"),
        Lookfor(FunctionId.Lookfor,
                x, x, x, l, x, l, x, x, x, x,
                x, x, x, x, x, x, x, o, l, x,
                x, x, x, x, x, x, "Lookfor"),
        /**
         * takeEffectOn ignores this row and calls enableXdslPins instead; the row matters on
         * release, where the l pins ADSL_5V_EN, DSL_VBAT_EN and UART_IC_PWR_EN are switched off
         * and ADSL_EN, marked o, is left as it is.
         */
        Xdsl(FunctionId.Xdsl,
                x, x, x, l, x, o, x, x, x, x,
                l, x, x, x, x, x, x, x, x, l,
                x, x, x, x, x, x, "Xdsl"),
        /**
         * The mutex for this constant is keyed with "Onu3Pin", not the constant name, so changing
         * the string changes which lock other holders see.
         */
        Onu(FunctionId.Onu,
                x, x, x, l, x, x, x, x, x, x,
                l, x, x, l, x, x, x, x, x, x,
                x, x, x, x, x, x, "Onu3Pin"),
        Onu2Pin(FunctionId.Onu2Pin,
                x, x, x, x, x, x, x, x, x, x,
                o, x, x, l, x, x, x, x, x, x,
                x, x, x, x, x, x, "Onu2Pin"),
        /**
         * takeEffectOn skips the Telephone and Tdr rows; their l pins are driven by
         * enableLinePins, enable5in1Pin and setPowerRail, and the table is used only to switch
         * them off.
         */
        Telephone(FunctionId.Telephone,
                l, l, l, l, l, l, x, x, x, x,
                x, x, x, x, x, l, x, l, x, x,
                x, x, x, x, x, x, "Telephone"),
        Dmm(FunctionId.Dmm,
                l, l, l, l, l, l, x, x, x, x,
                x, x, x, x, x, x, x, l, x, x,
                x, x, x, x, x, x, "Dmm"),
        Tdr(FunctionId.Tdr,
                l, l, l, l, l, l, x, x, x, x,
                x, x, x, x, x, x, x, l, x, x,
                x, x, x, x, x, x, "TDR"),
        /**
         * For Barcode, takeEffectOn enables UART_IC_PWR_EN, SENTER_POWER and SENTER_START_SCAN and
         * disables UART_SEL1 and UART_SEL2.
         */
        Barcode(FunctionId.Barcode,
                x, x, x, x, x, x, x, x, x, x,
                x, x, x, x, x, x, x, x, x, l,
                o, o, x, x, l, l, "Barcode"),
        DuplexPon(FunctionId.DuplexPon,
                l, x, l, x, x, x, x, x, x, x,
                x, x, x, x, x, x, x, x, x, x,
                x, x, x, x, x, x, "DuplexPon");
        /**
         * Full pin table of this function, filled once by the constructor and only read
         * afterwards.
         */
        private final Map<GpioPin, PinControl.PinState> pinsStates = new HashMap<GpioPin, PinControl.PinState>();
        /**
         * The public function id this constant stands for; getCollidingFunctions maps ids to
         * constants through it.
         */
        private final FunctionId statementedFunction;
        /**
         * Ownership marker for this function's power; whether it is held here or elsewhere decides
         * the results of obtain, release and the collision checks.
         */
        private final FunctionMutex __protectionMutex;

        PowerFunction(FunctionId funcitonId, PinControl.PinState _5in1En, PinControl.PinState _5in1Gpio,
                      PinControl.PinState _5inBatEn, PinControl.PinState adsl5vEn, PinControl.PinState adslClEn,
                      PinControl.PinState adslEn, PinControl.PinState back5vEn, PinControl.PinState backGpio1,
                      PinControl.PinState backGpio2, PinControl.PinState batBackEn, PinControl.PinState dslVbatEn,
                      PinControl.PinState gpioRedlight, PinControl.PinState lan13v3En, PinControl.PinState onuBatEn,
                      PinControl.PinState optEn, PinControl.PinState senterAdslAudioSel,
                      PinControl.PinState senterGpsEn, PinControl.PinState trackerEn,
                      PinControl.PinState trackerPwrEn, PinControl.PinState uartIcPwrEn,
                      PinControl.PinState uartSel1, PinControl.PinState uartSel2, PinControl.PinState usbSel,
                      PinControl.PinState usbSsEn, PinControl.PinState senterPower,
                      PinControl.PinState senterStartScan, String functionStatementFlagName) {

            this.statementedFunction = funcitonId;

            pinsStates.put(GpioPin._5IN1_EN, _5in1En);
            pinsStates.put(GpioPin._5IN1_GPIO, _5in1Gpio);
            pinsStates.put(GpioPin._5IN_BAT_EN, _5inBatEn);
            pinsStates.put(GpioPin.ADSL_5V_EN, adsl5vEn);
            pinsStates.put(GpioPin.ADSL_CL_EN, adslClEn);
            pinsStates.put(GpioPin.ADSL_EN, adslEn);
            pinsStates.put(GpioPin.BACK_5V_EN, back5vEn);
            pinsStates.put(GpioPin.BACK_GPIO1, backGpio1);
            pinsStates.put(GpioPin.BACK_GPIO2, backGpio2);
            pinsStates.put(GpioPin.BAT_BACK_EN, batBackEn);
            pinsStates.put(GpioPin.DSL_VBAT_EN, dslVbatEn);
            pinsStates.put(GpioPin.GPIO_REDLIGHT, gpioRedlight);
            pinsStates.put(GpioPin.LAN1_3V3_EN, lan13v3En);
            pinsStates.put(GpioPin.ONU_BAT_EN, onuBatEn);
            pinsStates.put(GpioPin.OPT_EN, optEn);
            pinsStates.put(GpioPin.SENTER_ADSL_AUDIO_SEL, senterAdslAudioSel);
            pinsStates.put(GpioPin.SENTER_GPS_EN, senterGpsEn);
            pinsStates.put(GpioPin.TRACKER_EN, trackerEn);
            pinsStates.put(GpioPin.TRACKER_PWR_EN, trackerPwrEn);
            pinsStates.put(GpioPin.UART_IC_PWR_EN, uartIcPwrEn);
            pinsStates.put(GpioPin.UART_SEL1, uartSel1);
            pinsStates.put(GpioPin.UART_SEL2, uartSel2);
            pinsStates.put(GpioPin.USB_SEL, usbSel);
            pinsStates.put(GpioPin.USB_SS_EN, usbSsEn);
            pinsStates.put(GpioPin.SENTER_POWER, senterPower);
            pinsStates.put(GpioPin.SENTER_START_SCAN, senterStartScan);

            __protectionMutex = new FunctionMutex("FunctionPowerStatementFlag." + functionStatementFlagName);

            // Guard that every GpioPin has a state: if a pin is added to GpioPin without a
            // matching parameter and put, the counts differ (26 puts against 27 constants) and
            // enum initialisation fails.
            if (pinsStates.size() != GpioPin.values().length)
                throw new IllegalArgumentException();
        }

        /**
         * 返回与此功能电源声明指定的功能电源申请时存在冲突的功能电源申请的声明列表
         *
         * @param functionPowerStatement 功能点电源声明
         * @return 与此功能电源声明指定的功能电源申请时存在冲突的功能电源申请的声明列表
         */
        public static Set<PowerFunction> getCollidingStatements(PowerFunction functionPowerStatement) {
            // Collects every function that conflicts with the given one and whose mutex is held
            // anywhere; the caller's own hold is not reported.
            Set<PowerFunction> collidingFunctions = new HashSet<PowerFunction>();
            try {
                locker.lock();
                // When this function is already held here nothing can block it, so an empty set is
                // returned at once.
                if (functionPowerStatement.__protectionMutex.isLockedHere()) {
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                }
                // Copy of the function's row; the table registers every pair, so the row has an
                // entry for all twelve functions, itself included.
                Map<PowerFunction, Boolean> collidingFunctionStatements = new HashMap<PowerFunction, Boolean>(CollisionTable.getInfo().get(functionPowerStatement));
                for (PowerFunction candidate : collidingFunctionStatements.keySet()) {
                    Boolean isCollided = collidingFunctionStatements.get(candidate);
                    // Only false (conflict) entries matter; true and unregistered entries are
                    // skipped.
                    if (isCollided == null || true == isCollided) {
                        continue;
                    }
                    if (candidate == functionPowerStatement) {
                        if (candidate.__protectionMutex.isLockedHere()) {
                            continue;
                        }
                    }
                    // A conflicting function counts only while its mutex is held. Every function
                    // conflicts with itself, so a function held elsewhere reports itself. Example:
                    // asking for Barcode while Pon is held yields {Pon}, because the Pon row marks
                    // Barcode with 0.
                    if (!candidate.__protectionMutex.isLocked())
                        continue;
                    collidingFunctions.add(candidate);
                }
            } finally {
                locker.unlock();
            }
            return Collections.unmodifiableSet(collidingFunctions);
        }

        /**
         * 返回当前已经获取电源申请的功能电源申请的声明列表
         *
         * @return 当前已经获取电源申请的功能电源申请的声明列表
         */
        private static Set<PowerFunction> getEnabledFunctions() {
            // Includes functions held here and elsewhere, so pins needed by another holder are
            // seen as in use.
            Set<PowerFunction> enabledFunctions = new HashSet<PowerFunction>();
            for (PowerFunction functionPowerStatement : PowerFunction.values()) {
                if (functionPowerStatement.__protectionMutex.isLocked())
                    enabledFunctions.add(functionPowerStatement);
            }
            return Collections.unmodifiableSet(enabledFunctions);
        }

        /**
         * 硬件上特殊处理
         */
        private void enableLinePins() {
            // Drives the telephone line pins that takeEffectOn skips for Telephone; _5IN1_EN is
            // not among them and is set separately through enable5in1Pin.
            GpioPin._5IN_BAT_EN.setEnabled(true);
            GpioPin._5IN1_GPIO.setEnabled(true);

            GpioPin.ADSL_5V_EN.setEnabled(true);
            GpioPin.ADSL_EN.setEnabled(true);
            GpioPin.TRACKER_EN.setEnabled(true);
            GpioPin.ADSL_CL_EN.setEnabled(true);
            GpioPin.SENTER_ADSL_AUDIO_SEL.setEnabled(true);
        }


        /**
         * 硬件上特殊处理
         */
        private void enable5in1Pin() {
            GpioPin._5IN1_EN.setEnabled(true);
        }

        /**
         * 硬件上特殊处理
         */
        private void enableXdslPins() {
            // Xdsl bring-up used instead of its table: UART_IC_PWR_EN, ADSL_5V_EN and DSL_VBAT_EN
            // on, ADSL_EN off.
            GpioPin.UART_IC_PWR_EN.setEnabled(true);
            GpioPin.ADSL_5V_EN.setEnabled(true);
            GpioPin.DSL_VBAT_EN.setEnabled(true);
            GpioPin.ADSL_EN.setEnabled(false);
        }

        /**
         * 释放此功能点电源声明中锁的所有权<br>
         * <b>注意：</b><br>
         * 此方法无法释放掉当前所持有的电源申请状态<br>
         * 此方法只释放电源锁的所有权<br>
         * 并且重点是: 此方法不会调用 {@link PowerFunction#releasePins()} 方法
         */
        public synchronized void releaseLock() {
            // Unlocks only a hold owned here, so calling this without ownership does nothing; pins
            // keep whatever state they have.
            try {
                locker.lock();
                if (__protectionMutex.isLockedHere()) {
                    __protectionMutex.unlock();
                }
            } finally {
                locker.unlock();
            }
        }

        /**
         * 释放此功能所使用的电源，并且释放锁
         */
        public synchronized void takeEffectOff() {
            // Both steps run under one outer check lock, so no other caller can obtain or release
            // a function between the pins going off and the mutex being dropped. The nested
            // locker.lock calls inside releasePins and releaseLock only raise the reentrant hold
            // count.
            try {
                locker.lock();
                DebugLog.debug(LOG_TAG, "takeEffectOff:" + statementedFunction.name());
                releasePins();
                releaseLock();
            } finally {
                locker.unlock();
            }
        }

        /**
         * 释放本功能使用到的电源<br>
         * <b>注意:</b><br>
         * 此方法只关闭此功能所使用且未被其它已申请功能使用的引脚<br>
         * 此方法不会释放掉电源申请锁的所有权
         */
        public synchronized void releasePins() {
            try {
                locker.lock();
                // Without ownership here the pins are left alone; the exception is only printed,
                // not thrown, so callers such as powerOffPon return normally.
                if (!isObtained()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }

                // Copied because the helper returns an unmodifiable set and this function must be
                // removed from it.
                Set<PowerFunction> enabledFunctions = new HashSet<PowerFunction>(getEnabledFunctions());
                enabledFunctions.remove(this);
                // Each pin this function marks l is turned off only if no other held function also
                // marks it l. Example: releasing Onu while Dmm is held keeps ADSL_5V_EN on,
                // because both mark it l, but turns off DSL_VBAT_EN and ONU_BAT_EN.
                for (GpioPin pinFlag : GpioPin.values()) {
                    if (pinsStates.get(pinFlag) != l) {
                        continue;//如果不涉及到此引脚，则无此引脚无需操作
                    }

                    boolean isOthersUsed = false;
                    for (PowerFunction othersFunction : enabledFunctions) {
                        if (othersFunction.pinsStates.get(pinFlag) == l) {
                            isOthersUsed = true;
                            break;
                        }
                    }

                    if (isOthersUsed)
                        continue;//如果此功能有其它功能依赖，则无此引脚无需操作
                    pinFlag.setEnabled(false);//释放掉此引脚状态
                }
            } finally {
                locker.unlock();
            }
        }

        /**
         * 接管电源的控制并使用到的电源生效,无用的电源失效
         */
        public synchronized void takeEffectOn() {
            // Obtains the function if needed, then applies its pins; all of it runs under the
            // check lock, so the collision test and the pin writes cannot interleave with another
            // caller's.
            try {
                locker.lock();
                DebugLog.debug(LOG_TAG, "takeEffectOn:" + statementedFunction.name());
                // A failed obtain (a held conflicting function, or a refused tryLock) reaches
                // power-on callers as IllegalStateException.
                if (!isObtained() && !obtain()) {
                    throw new IllegalStateException();
                }

                // Xdsl uses its fixed sequence; Telephone and Tdr only take ownership here and
                // leave the pin writes to powerOnTelephone and setPowerRail.
                if (statementedFunction == FunctionId.Xdsl) {
                    enableXdslPins();
                } else if (statementedFunction != FunctionId.Telephone && statementedFunction != FunctionId.Tdr) {
                    // Pins are written in GpioPin declaration order; x pins are neither read nor
                    // written.
                    for (GpioPin pinFlag : GpioPin.values()) {
                        PinState state = pinsStates.get(pinFlag);
                        if (state == l) {
                            pinFlag.setEnabled(true);
                        } else if (state == o) {
                            pinFlag.setEnabled(false);
                        }
                    }
                }

            } finally {
                locker.unlock();
            }
        }

        /**
         * 探测此功能点电源声明是否受保护?
         *
         * @return 此功能点电源声明是否受保护?
         */
        public synchronized boolean isProtected() {
            // True when the mutex is held by anyone, here or elsewhere; isXdslPowered and
            // isOnuPowered report this value.
            try {
                locker.lock();
                return __protectionMutex.isLocked();
            } finally {
                locker.unlock();
            }
        }

        /**
         * 探测此功能点电源声明是否被(其它进程)加锁了
         *
         * @return 此功能点电源声明是否被(其它进程)加锁了
         */
        public synchronized boolean isLockedElsewhere() {
            try {
                locker.lock();
                return __protectionMutex.isLockedElsewhere();
            } finally {
                locker.unlock();
            }
        }

        /**
         * 指示此功能点电源声明电源锁状态，并非电源状态<br>
         * 注意：不能作为功能电源状态的测试使用<br>
         * 请使用{@link PowerFunction#isProtected()}
         *
         * @return 此功能点电源声明是否已经加锁?
         */
        public synchronized boolean isObtained() {
            // True only for a hold owned here, so a function powered by another holder returns
            // false.
            try {
                locker.lock();
                return __protectionMutex.isLockedHere();
            } finally {
                locker.unlock();
            }
        }

        /**
         * 锁定此功能电源声明
         */
        public synchronized boolean obtain() {
            // Returns true when this function is held here after the call, and false on a
            // collision or when tryLock fails.
            try {
                locker.lock();

                // The collision check comes first but returns empty when the function is already
                // held here, so a repeated obtain reaches the next check and returns true.
                Set<PowerFunction> colliding = getCollidingStatements(this);
                if (colliding.size() > 0) {
                    StringBuilder collideInfo = new StringBuilder();
                    for (PowerFunction c : colliding) {
                        collideInfo.append(" ");
                        collideInfo.append(c.name());
                    }
                    DebugLog.debug(LOG_TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + collideInfo);
                    return false;
                }
                if (__protectionMutex.isLockedHere()) {
                    DebugLog.debug(LOG_TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                }

                DebugLog.error(LOG_TAG, "obtain:" + statementedFunction.name() + " is not locked here");


                // tryLock does not wait; if another holder took the mutex after the check, the
                // result is false.
                boolean result = __protectionMutex.tryLock();
                DebugLog.debug(LOG_TAG, "obtain:" + statementedFunction.name() + " reLock success? " + result);
                return result;
            } finally {
                locker.unlock();
            }

        }

        /**
         * 协同电源清单<br>
         * 各列依次对应: Onu, CableTester, Pon, RedLight, Telephone, Dmm, Lookfor, Xdsl, Onu2Pin, Tdr, Barcode, DuplexPon<br>
         * 0: 冲突, 1: 可共存, 8: 未设置
         */
        private enum CollisionTable {
            /**
             * Rows are registered in declaration order. Each row fills its own function's column
             * and the columns to its right, so every pair of the twelve functions is set exactly
             * once and the remaining cells stay 8. Example: P8 marks Onu against Lookfor, Xdsl and
             * Onu2Pin with 0, so Onu conflicts with those three and with itself.
             */
            P12(DuplexPon, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P11(Barcode, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P10(Tdr, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P9(Onu2Pin, 8, 8, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1),
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 1, 1),
            P2(Lookfor, 8, 8, 8, 8, 8, 8, 0, 0, 1, 0, 1, 1),
            P3(Dmm, 8, 8, 8, 8, 8, 0, 0, 0, 1, 0, 0, 0),
            P4(Telephone, 8, 8, 8, 8, 0, 0, 0, 0, 1, 0, 0, 0),
            P5(RedLight, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 1),
            P6(Pon, 8, 8, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1),
            P7(CableTester, 8, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 1),
            P8(Onu, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 1, 1);


            /**
             * Built once by the static initializer; the outer map and every inner map are
             * unmodifiable.
             */
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;
            private final PowerFunction functionPowerStatement;
            /**
             * One code per column of the table comment, in the same order as the fs array in the
             * static block.
             */
            private final int[] fs;

            CollisionTable(PowerFunction functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> info_temp = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                // Column order of the codes. It must match the documented order and the length of
                // every row: a longer row throws ArrayIndexOutOfBoundsException here, and a
                // mismatched order shifts the pairs.
                PowerFunction[] fs = {Onu, CableTester, Pon, RedLight, Telephone, Dmm, Lookfor, Xdsl, Onu2Pin, PowerFunction.Tdr, PowerFunction.Barcode, PowerFunction.DuplexPon};
                //初始化各功能的共存表
                for (PowerFunction key : PowerFunction.values()) {
                    info_temp.put(key, new HashMap<PowerFunction, Boolean>());
                }
                //对各共存项进行登记
                for (CollisionTable k : CollisionTable.values()) {
                    PowerFunction kf = k.functionPowerStatement;
                    int[] kfs = k.fs;
                    for (int q = 0; q < kfs.length; q++) {
                        Boolean r;
                        // Any code other than 0, 1 or 8 aborts class initialisation with
                        // IllegalArgumentException.
                        if (kfs[q] == 0) r = false;
                        else if (kfs[q] == 1) r = true;
                        else if (kfs[q] == 8) continue;//not set!
                        else throw new IllegalArgumentException();

                        // Registered in both directions, so a pair set in one row is found from
                        // either function; a later row writing the same pair would overwrite it.
                        info_temp.get(kf).put(fs[q], r);
                        info_temp.get(fs[q]).put(kf, r);
                    }
                }

                // Inner maps are wrapped only after all rows are registered, because registration
                // writes into both functions' maps.
                for (PowerFunction key : PowerFunction.values()) {
                    info_temp.put(key, Collections.unmodifiableMap(info_temp.get(key)));
                }
                info = Collections.unmodifiableMap(info_temp);
            }

            /**
             * 获取各功能点独占电源协同信息清单<br>
             * <li> Boolean为true时表示可共存，false时表示冲突，未登记则无值</li>
             *
             * @return 电源协同清单
             */
            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
                // info is final and complete once the static block ends, so this getter always
                // returns the same map.
                return info;
            }

        }
    }

    /**
     * Serialises power checks in two layers: a static fair ReentrantLock among threads here, and
     * an exclusive FileLock on the check file among processes. Only the outermost lock/unlock pair
     * touches the file lock; nested calls from PowerFunction methods just change the hold count.
     */
    private static final class CheckLocker {
        /**
         * 跨进程检查锁所用的文件
         */
        private final static File LOCK_FILE = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Fair, so waiting threads acquire the lock in arrival order.
         */
        private static final ReentrantLock LOCK = new ReentrantLock(true);
        /**
         * Stream and channel are reused across acquisitions and reset to null only after a failed
         * attempt.
         */
        private FileOutputStream lockStream;
        private FileChannel lockChannel;
        private FileLock fileLock;

        CheckLocker() {
            ensurePermissions();
        }

        /**
         * Creates the directory and file through shell commands when the file is missing, and
         * widens ownership and modes when it is not writable; this runs at construction and after
         * each failed acquisition.
         */
        private static void ensurePermissions() {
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

        public void lock() {
            DebugLog.error(LOG_TAG, "CheckLocker lock:");
            LOCK.lock();
            // Reentrant entry: the outer holder already owns the file lock, so only the first hold
            // acquires it.
            if (LOCK.getHoldCount() != 1)
                return;
            // A leftover file lock at hold count one means the state is inconsistent, so it throws
            // instead of locking twice.
            if (fileLock != null)
                throw new IllegalStateException("fileLock!=null");
            // FileChannel is interruptible: an interrupt during lock() closes the channel and
            // throws. The flag is cleared here and set again after success, so an interrupted
            // thread still gets the lock and keeps its interrupt status.
            boolean interrupted = Thread.interrupted();
            // Retries without limit; lock() blocks until the file lock is free, so a round repeats
            // only after an IOException.
            for (; ; ) {
                try {

                    if (lockStream == null)
                        lockStream = new FileOutputStream(LOCK_FILE);
                    // After a failed round both fields are null, so the next round reopens the
                    // file.
                    if (lockChannel == null || !lockChannel.isOpen())
                        lockChannel = lockStream.getChannel();
                    fileLock = lockChannel.lock();
                    if (interrupted)
                        Thread.currentThread().interrupt();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Failure cleanup: permissions are re-ensured and the stream and channel are
                    // closed and nulled, so the next round starts with a fresh open.
                    if (fileLock == null) {
                        ensurePermissions();
                        if (Thread.interrupted())
                            interrupted = true;
                        try {
                            if (lockChannel != null) lockChannel.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lockChannel = null;
                        try {
                            if (lockStream != null) lockStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lockStream = null;
                    }
                }
            }
        }

        /**
         * Both checks throw IllegalStateException before any state changes when the caller does
         * not own the in-process lock.
         */
        public void unlock() {
            DebugLog.error(LOG_TAG, "CheckLocker release:");
            if (!LOCK.isLocked())
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            if (!LOCK.isHeldByCurrentThread())
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");

            // Only the outermost unlock releases the file lock, matching the rule in lock();
            // stream and channel stay open for the next acquisition.
            if (LOCK.getHoldCount() == 1) {
                if (fileLock != null) {
                    // Release is retried until the lock reports invalid, so this method does not
                    // return while the file lock is still valid.
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileLock = null;
                }
            }
            // Done last, so another thread cannot enter lock() while this one still holds the file
            // lock.
            LOCK.unlock();
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * The intent also reaches receivers in stopped packages. sendBroadcast returns without waiting
     * for receivers, so the result is the GPS provider state at the moment of the check.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean closeGps(Context context) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

        return !isGpsEnabled(context);
    }

    @Override
    public void powerOffCableTester() {
        PowerFunction.CableTester.takeEffectOff();
    }

    @Override
    public void enableEthernet() {
        enableEthernetService();
    }

    /**
     * 停止PPPoE
     */
    @Override
    public void stopPppoe() {
        stopPppoeService();
    }

    /**
     * Asks the system location service whether the GPS provider is enabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Same asynchronous pattern as closeGps; the result is the state when the check runs.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean openGps(Context context) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);

        return isGpsEnabled(context);
    }

    @Override
    public void disableEthernet() {
        disableEthernetService();
    }

    /**
     * Sends a startPPPoE request carrying the account over the local socket and returns the
     * service's message code; an IOException yields -239 instead.
     */
    @Override
    public int startPppoe(String account, String password) {
        DebugLog.error("SystemCtlST327V5", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startPPPoE);
            operateBean.setPppoeAccount(new InnerPPPoEAccount(account, password));
            // This request passes a timeout of 100000, ten times the value used by the other
            // requests here.
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 100000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    /**
     * On: takes Tdr ownership, which throws on a collision and writes no pins for Tdr, then powers
     * the rail in stages. Off: releases through the Tdr table, whose seven l pins are exactly the
     * ones written here, each switched off unless another held function marks it l.
     */
    @Override
    public void setPowerRail(boolean enable) {
        if (enable) {
            PowerFunction.Tdr.takeEffectOn();

            GpioPin._5IN1_EN.setEnabled(true);

            GpioPin.ADSL_5V_EN.setEnabled(true);
            GpioPin.ADSL_EN.setEnabled(true);
            GpioPin.TRACKER_EN.setEnabled(true);
            GpioPin.ADSL_CL_EN.setEnabled(true);

            // The 20 ms pause lets the first group of enables settle before _5IN1_GPIO and
            // _5IN_BAT_EN; the 120 ms pause follows those before the method returns.
            SystemClock.sleep(20);
            GpioPin._5IN1_GPIO.setEnabled(true);
            GpioPin._5IN_BAT_EN.setEnabled(true);
            SystemClock.sleep(120);
        } else {
            PowerFunction.Tdr.takeEffectOff();
        }
    }

    /**
     * 读取 /data/aimInfo 中的账号与密码
     *
     * @return {账号, 密码}, 格式不符时返回null
     */
    @Override
    public String[] readPppoeAccount() {
        // Expects the first content line as four tokens, "user <account> password <password>",
        // with the keywords in any case. Example: "USER acct   Password pw" collapses to single
        // spaces and yields {"acct", "pw"}.
        String[] result = {"", ""};
        List<String> qq = ShellCommand.exec2("cat /data/aimInfo");
        // Drops leading output lines that echo the command itself before reading the content line.
        while (qq.size() > 0 && qq.get(0).contains("cat /data/aimInfo")) {
            qq.remove(0);
        }
        if (qq.size() == 0 || qq.get(0) == null)
            return null;
        String q = qq.get(0);
        if (!q.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Runs of whitespace become one space but leading whitespace stays, so a line that starts
        // with a space splits into five tokens, the first one empty, and is rejected.
        q = q.replaceAll("\\s+", " ");

        String as[] = q.split(" ");
        // Any other token count, a first token other than "user" or a third token other than
        // "password" gives null.
        if (as.length != 4) {
            return null;
        }
        if (!as[0].toLowerCase().equals("user".toLowerCase()))
            return null;
        result[0] = as[1];
        if (!as[2].toLowerCase().equals("password".toLowerCase()))
            return null;
        result[1] = as[3];
        return result;
    }

    @Override
    public File getScanModeFile() {
        return new File("/sys/senter_ctrl/9897_mode");
    }

    @Override
    public String getSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public int getBaudRate() {
        return 115200;
    }

    @Override
    public int getDefaultBaudRate() {
        return 9600;
    }

    /**
     * Sets only _5IN1_EN, the one Telephone l pin that enableLinePins leaves out; it takes no
     * ownership.
     */
    @Override
    public void applyPhonePins() {
        PowerFunction.Telephone.enable5in1Pin();
    }

    /**
     * Writes only GPIO_REDLIGHT high; RedLight coexists with every function except itself.
     */
    @Override
    public void powerOnRedLight() {
        PowerFunction.RedLight.takeEffectOn();
    }

    /**
     * Stops any DHCP first, then starts it; both results are ignored.
     */
    @Override
    public void startDhcp() {
        DebugLog.error("SystemCtlST327V5", "startDHCP in");
        stopDhcpService();
        startDhcpService();
    }

    @Override
    public void powerOffXdsl() {
        PowerFunction.Xdsl.takeEffectOff();
    }

    /**
     * Only the two listed types are handled; the switch does nothing for any other value.
     */
    @Override
    public void powerOffOnuType(OnuType onuType) {
        switch (onuType) {
            case ONU3Pin: {
                PowerFunction.Onu.takeEffectOff();
                break;
            }
            case ONU2Pin: {
                PowerFunction.Onu2Pin.takeEffectOff();
                break;
            }
        }
    }

    /**
     * Ownership comes first, so if it fails the IllegalStateException stops the line pins from
     * being written.
     */
    @Override
    public void powerOnTelephone() {
        PowerFunction.Telephone.takeEffectOn();
        PowerFunction.Telephone.enableLinePins();
    }

    /**
     * Translates ids to PowerFunction constants through statementedFunction. Each id appears once
     * in PowerFunction, so one constant is checked, and an id with no constant gives an empty set.
     */
    @Override
    public Set<FunctionId> getCollidingFunctions(FunctionId function) {
        Set<FunctionId> collidingFunctions = new HashSet<FunctionId>();
        for (PowerFunction p : PowerFunction.values()) {
            if (p.statementedFunction != function)
                continue;
            for (PowerFunction q : PowerFunction.getCollidingStatements(p)) {
                collidingFunctions.add(q.statementedFunction);
            }
        }
        return Collections.unmodifiableSet(collidingFunctions);
    }

    @Override
    public boolean isXdslPowered() {
        return PowerFunction.Xdsl.isProtected();
    }

    @Override
    public void powerOffPon() {
        PowerFunction.Pon.takeEffectOff();
    }

    @Override
    public void stopDhcp() {
        stopDhcpService();
    }

    @Override
    public void powerOnDmm() {
        PowerFunction.Dmm.takeEffectOn();
    }

    /**
     * Enables _5IN1_EN and _5IN_BAT_EN from its table; DuplexPon conflicts with Barcode, Tdr, Dmm,
     * Telephone and itself.
     */
    @Override
    public void powerOnDuplexPon() {
        PowerFunction.DuplexPon.takeEffectOn();

    }

    @Override
    public void powerOffDuplexPon() {
        PowerFunction.DuplexPon.takeEffectOff();

    }

    /**
     * Enables OPT_EN, UART_IC_PWR_EN and UART_SEL1 and disables UART_SEL2; it throws if Pon,
     * CableTester or Barcode is held.
     */
    @Override
    public void powerOnPon() {
        PowerFunction.Pon.takeEffectOn();
    }

    @Override
    public void powerOffLookfor() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public void powerOffRedLight() {
        PowerFunction.RedLight.takeEffectOff();
    }

    /**
     * True while either ONU variant is held by anyone.
     */
    @Override
    public boolean isOnuPowered() {
        return PowerFunction.Onu2Pin.isProtected() || PowerFunction.Onu.isProtected();
    }

    @Override
    public void powerOffDmm() {
        PowerFunction.Dmm.takeEffectOff();
    }

    /**
     * Enables ADSL_5V_EN, ADSL_EN and TRACKER_PWR_EN and disables TRACKER_EN.
     */
    @Override
    public void powerOnLookfor() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    @Override
    public void powerOffTelephone() {
        PowerFunction.Telephone.takeEffectOff();
    }

    @Override
    public void powerOnOnuType(OnuType onuType) {
        switch (onuType) {
            case ONU3Pin: {
                PowerFunction.Onu.takeEffectOn();
                break;
            }
            case ONU2Pin: {
                PowerFunction.Onu2Pin.takeEffectOn();
                break;
            }
        }
    }

    /**
     * 获取一个字串命名的可供监听和控制的串口默认名称, 此串口默认用于条码扫描枪
     *
     * @return 可供监听和控制的串口默认名称, 此串口默认用于条码扫描枪
     */
    @Override
    public String getPrimaryPortPath() {
        // Same path as getSerialPortPath and as the scanner handle's device path.
        return getSerialPortPath();
    }

    @Override
    public String getSecondSerialPort() {
        return "/dev/ttyMSM2";
    }

    /**
     * 本方法获取一个可供监听和控制的串口默认名称
     *
     * @return 串口默认名称
     */
    @Override
    public String getScannerPortPath() {
        return "/dev/ttyMSM2";
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Constant false, whatever the pin states.
     */
    @Override
    public boolean isPowerEnabled() {
        return false;
    }


    /**
     * Scanner handle whose power goes through the Barcode function and whose scan trigger is the
     * SENTER_START_SCAN pin; idle stays true until startScan drives the trigger high.
     */
    private DeviceControl.BarcodeScanner scanHandler = new DeviceControl.BarcodeScanner() {
        private boolean idle = true;
        /** 扫码器的触发配置 **/
        TriggerConfig triggerConfig = new TriggerConfig() {

            // Fixed configuration: trigger by pin, reported as disabled; reset does nothing and
            // setTriggerMode throws UnsupportedOperationException.
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }

            @Override
            public void reset() {
                return;
            }

            @Override
            public void setTriggerMode(TriggerMode mode) {
                throw new UnsupportedOperationException();
            }
        };

        @Override
        public TriggerConfig getTriggerConfig() {
            return triggerConfig;
        }

        @Override
        public void startScan() {
            GpioPin.SENTER_START_SCAN.setEnabled(true);
            idle = false;

        }

        // When no scan is active the trigger is first driven high for 20 ms, so every stop
        // produces a high-to-low change on the pin.
        @Override
        public void stopScan() {
            if (idle) {
                startScan();
                SystemClock.sleep(20);
            }
            GpioPin.SENTER_START_SCAN.setEnabled(false);
            idle = true;
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getDevicePath() {
            return "/dev/ttyMSM0";
        }

        // Reports ownership here only, so a scanner powered by another holder returns false.
        @Override
        public boolean isObtained() {
            return PowerFunction.Barcode.isObtained();
        }

        @Override
        public Set<FunctionId> obtain() {
            // An empty set means the scanner was obtained; otherwise the colliding functions are
            // returned, or Barcode itself when it is held elsewhere.
            if (PowerFunction.Barcode.obtain()) {
                return new HashSet<FunctionId>();
            }
            // Example: with Pon held, Barcode.obtain fails and this returns {Pon}.
            Set<FunctionId> colliding = new HashSet<FunctionId>(getCollidingFunctions(FunctionId.Barcode));
            if (colliding.isEmpty()) {
                colliding.add(FunctionId.Barcode);
            }
            return colliding;
        }

        // Barcode's l pins are switched off only where no other held function marks them l; idle
        // is reset because SENTER_START_SCAN is one of those pins.
        @Override
        public void powerOff() {
            PowerFunction.Barcode.takeEffectOff();
            idle = true;
        }

        // startScan writes SENTER_START_SCAN high and clears idle before ownership is taken;
        // takeEffectOn then writes the Barcode pins, including that pin again, or throws
        // IllegalStateException on a collision.
        @Override
        public void powerOn() {
            startScan();
            PowerFunction.Barcode.takeEffectOn();
        }

        // Gives up ownership only; the pins keep their current state.
        @Override
        public void release() {
            PowerFunction.Barcode.releaseLock();
        }
    };

    /**
     * Returns the single handle, so its idle state is shared by all callers.
     */
    @Override
    public BarcodeScanner getScanner() {
        return scanHandler;
    }

    /**
     * 启动DHCP
     *
     * @return true:成功 false:失败
     */
    private boolean startDhcpService() {
        // Sends startDHCP and returns the service's ok flag; an IOException counts as failure.
        DebugLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止DHCP
     *
     * @return true:成功 false:失败
     */
    private boolean stopDhcpService() {
        // Same request pattern as startDhcpService, with stopDHCP.
        DebugLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 停止PPPoE
     *
     * @return true:成功 false:失败
     */
    private boolean stopPppoeService() {
        // Sends stopPPPoE; stopPppoe ignores the returned flag.
        DebugLog.error("SystemCtlST327V5", "stopAllDhcpProcess in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopPPPoE);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 禁用有线网络
     *
     * @return true:成功 false:失败
     */
    private boolean disableEthernetService() {
        // Sends disableEthernet with a timeout of 10000; an IOException counts as failure.
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.disableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启用有线网络
     */
    private boolean enableEthernetService() {
        // Uses a timeout of 15000, longer than the 10000 used for disabling.
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.enableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 15000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动XDSL
     */
    @Override
    public void powerOnXdsl() {
        PowerFunction.Xdsl.takeEffectOn();
    }

    /**
     * Enables ADSL_5V_EN, ADSL_EN, OPT_EN, TRACKER_EN, UART_IC_PWR_EN and UART_SEL1, and disables
     * ADSL_CL_EN and UART_SEL2.
     */
    @Override
    public void powerOnCableTester() {
        PowerFunction.CableTester.takeEffectOn();
    }

}
