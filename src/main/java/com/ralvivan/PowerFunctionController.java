/*
 * Switches power for a set of test functions on one board by writing sysfs GPIO nodes, and
 * forwards Ethernet, DHCP and PPPoE requests to a local socket service. Each public
 * powerOn/powerOff method goes through a PowerFunction constant. On the way on, that constant
 * checks the FunctionConflicts table for locked functions it may not run beside, takes its own
 * FunctionMutex, then drives its pins. On the way off, it lowers only the pins that no other
 * locked function also drives high. Every check and pin change runs inside the shared CheckLocker,
 * which pairs a fair in-process lock with a file lock so check-then-lock steps are serialised
 * across threads and processes.
 */
package com.ralvivan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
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

class PowerFunctionController extends BasePowerControl {

  private final static String logTag = "com.ralvivan.xk0";
  /**
   * 存放对象及状态锁定的实例 可以在静态内部类使用
   */
  private final static CheckLocker checkLocker = new CheckLocker();

  /**
   * Drives scanner power and trigger by writing "on"/"off" to the scanner's sysfs nodes.
   */
  private DeviceControl.BarcodeScanner scanner = new DeviceControl.BarcodeScanner() {

    // True at start and after powerOff or startScan; false after stopScan, and so after powerOn.
    // When true, startScan writes "off" and waits 20 ms before writing "on", so start_scan sees an
    // off before the on.
    private boolean fIsTriggerAvaliable = true;
    // Fixed configuration: mode is always TriggerByPin, setTriggerMode throws
    // UnsupportedOperationException for any mode, reset does nothing and isEnabled reports false.
    TriggerConfig fTriggerConfig = new TriggerConfig() {

      @Override
      public void reset() {

      }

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
    };

    @Override
    public TriggerConfig getTriggerConfig() {
      return fTriggerConfig;
    }

    @Override
    public boolean isObtained() {
      return PowerFunction.Barcode.isObtained();
    }

    // Returns an empty set when the Barcode mutex is taken or already held here. A non-empty set
    // means the obtain failed and names what blocked it.
    @Override
    public Set<DeviceControl.FunctionId> obtain() {
      if (PowerFunction.Barcode.obtain()) {
        return new HashSet<DeviceControl.FunctionId>();
      }
      // Returns the colliding functions, or Barcode itself when its lock is held elsewhere.
      final Set<DeviceControl.FunctionId> collisions =
          new HashSet<>(getCollidingFunctions(DeviceControl.FunctionId.Barcode));
      if (collisions.isEmpty()) {
        collisions.add(DeviceControl.FunctionId.Barcode);
      }
      return collisions;
    }

    // Leaves the Barcode mutex held; release() must be called separately to free it.
    @Override
    public void powerOff() {
      final String identification = "/sys/devices/soc.0/scan_se955.71/power_status";
      BusyBoxUtils.echo("off", identification);
      fIsTriggerAvaliable = true;
    }

    // Writes "off" to start_scan before the power node, so the trigger is off when the module is
    // powered; this also clears fIsTriggerAvaliable.
    @Override
    public void powerOn() {
      stopScan();
      final String identification = "/sys/devices/soc.0/scan_se955.71/power_status";
      BusyBoxUtils.echo("on", identification);
    }

    @Override
    public void release() {
      PowerFunction.Barcode.releaseMutex();
    }

    @Override
    public void stopScan() {
      final String identification = "/sys/devices/soc.0/scan_se955.71/start_scan";
      BusyBoxUtils.echo("off", identification);
      fIsTriggerAvaliable = false;
    }

    // Example: right after powerOn the flag is false, so the first startScan writes "on" at once.
    // A second startScan without stopScan finds the flag true, so it writes "off", sleeps 20 ms,
    // then writes "on".
    @Override
    public void startScan() {
      if (fIsTriggerAvaliable) {
        stopScan();
        SystemClock.sleep(20);
      }
      final String identification = "/sys/devices/soc.0/scan_se955.71/start_scan";
      BusyBoxUtils.echo("on", identification);
      fIsTriggerAvaliable = true;
    }

    // Fixed serial settings for the scanner; getDevicePath matches getScannerPortPath.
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
   * Asks the local socket service to disable Ethernet, waiting up to 10 s. An IOException is
   * printed and reported as false, the same pattern the helpers below follow.
   */
  private boolean disableEthernetService() {

    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.disableEthernet);
      OperateResultBean rep = LocalSocketClient.request(req,
          OperateResultBean.class,
          10000);
      return rep.isOk();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Same request pattern with a 20 s timeout, twice that of the other helpers.
   */
  private boolean enableEthernetService() {

    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.enableEthernet);
      OperateResultBean rep = LocalSocketClient.request(req,
          OperateResultBean.class,
          20000);
      return rep.isOk();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }
  /**
   * Starts DHCP through the local socket service. The log text is the same as in the stop helpers,
   * so log lines alone do not tell these calls apart.
   */
  private boolean startDhcpService() {
    DebugLog.e(logTag,"stopAllDhcpProcess in");

    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.startDHCP);
      OperateResultBean rep = LocalSocketClient.request(req,
          OperateResultBean.class,
          10000);
      return rep.isOk();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Called by stopDhcp and by startDhcp, which stops before starting.
   */
  private boolean stopDhcpService() {
    DebugLog.e(logTag,"stopAllDhcpProcess in");
    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.stopDHCP);
      OperateResultBean rep = LocalSocketClient.request(req,
          OperateResultBean.class,
          10000);
      return rep.isOk();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Stops PPPoE through the local socket service with a 10 s timeout; stopPppoe discards the
   * result.
   */
  private boolean stopPppoeRequest() {
    DebugLog.e(logTag,"stopAllDhcpProcess in");
    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.stopPPPoE);
      OperateResultBean rep = LocalSocketClient.request(req,
          OperateResultBean.class,
          10000);
      return rep.isOk();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 用于控制电源的enum
   */
  private enum PowerFunction {
    /**
     * Each constant gives a FunctionId, one PinState per GPIO in the constructor's parameter order
     * (not GpioPin's declaration order), and the name for its FunctionMutex. When the function is
     * switched on, l writes the pin high and o writes it low.
     */
    Pon(DeviceControl.FunctionId.Pon, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Pon"),
    CableTester(DeviceControl.FunctionId.CableTester, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.l, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "CableTester"),
    RedLight(DeviceControl.FunctionId.RedLight, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "RedLight"),
    Lookfor(DeviceControl.FunctionId.Lookfor, PinControl.PinState.o, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.o, PinControl.PinState.o,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, "Lookfor"),
    Xdsl(DeviceControl.FunctionId.Xdsl, PinControl.PinState.l, PinControl.PinState.o,
        PinControl.PinState.l, PinControl.PinState.o, PinControl.PinState.o,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.o, PinControl.PinState.x, PinControl.PinState.o,
        PinControl.PinState.x, PinControl.PinState.x, "Xdsl"),
    Onu(DeviceControl.FunctionId.Onu, PinControl.PinState.l, PinControl.PinState.x,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Onu"),
    /**
     * Onu2Pin has no row in FunctionConflicts, so its conflict map is empty and getConflicts never
     * blocks it. Only its own mutex decides obtain.
     */
    Onu2Pin(DeviceControl.FunctionId.Onu2Pin, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.o, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Onu2Pin"),
    /**
     * All pins are x, so takeEffectOn and turnOffUnshared write no GPIO for Barcode; the scanner
     * is powered through its own sysfs node instead.
     */
    Barcode(DeviceControl.FunctionId.Barcode, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Barcode"),
    /**
     * TelePhone is the one function whose pins takeEffectOn skips; powerOnTelephone and
     * applyPhonePins drive them instead.
     */
    TelePhone(DeviceControl.FunctionId.Telephone, PinControl.PinState.o, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.o,
        PinControl.PinState.x, PinControl.PinState.x, "Telephone"),
    Dmm(DeviceControl.FunctionId.Dmm, PinControl.PinState.o, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.l, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.o,
        PinControl.PinState.x, PinControl.PinState.x, "Dmm"),
    Fsm(DeviceControl.FunctionId.Fsm, PinControl.PinState.l, PinControl.PinState.x,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Fsm"),
    Route(DeviceControl.FunctionId.Route, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.l, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.l,
        PinControl.PinState.x, PinControl.PinState.x, PinControl.PinState.x,
        PinControl.PinState.x, PinControl.PinState.x, "Route");

    /**
     * Keyed by GpioPin, so lookups do not depend on enum order. Filled once in the constructor and
     * only read afterwards.
     */
    private final Map<GpioPin, PinControl.PinState> pinsStates = new HashMap<>();
    private final DeviceControl.FunctionId statementedFunction;
    /**
     * One mutex per constant, queried through isLockedHere, isLockedElsewhere and isLocked, and
     * taken with tryLock in obtain.
     */
    private final FunctionMutex __protectionMutex;

    PowerFunction(DeviceControl.FunctionId statementedFunction, PinControl.PinState idGpio2,
                  PinControl.PinState adslEn, PinControl.PinState out5vEn, PinControl.PinState trackerEn,
                  PinControl.PinState gpioCpu2, PinControl.PinState gpioRedlight, PinControl.PinState gpioCpu1,
                  PinControl.PinState vbatOutEn, PinControl.PinState dslVbatEn, PinControl.PinState gpioSwitch,
                  PinControl.PinState trackerPowerEn, PinControl.PinState id5vEn, PinControl.PinState idGpio1,
                  String flagName) {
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
      __protectionMutex = new FunctionMutex("FunctionPowerStatementFlag." + flagName);
      // The 13 puts use distinct keys, so the size matches only while GpioPin has exactly these 13
      // constants. Adding a pin without a matching parameter fails when the enum is initialised.
      if (pinsStates.size() != GpioPin.values().length) {
        throw new IllegalArgumentException();
      }
    }

    /**
     * 返回当前已被锁定且与给定功能冲突的功能（冲突表中为false的项）
     */
    public static Set<PowerFunction> getConflicts(PowerFunction function) {
      // If this function is already obtained here, nothing can conflict and an empty set is
      // returned. Otherwise its conflict row is copied, and an entry is kept only when it is false
      // (0 in the table) and the other function's mutex is locked. Example: with Xdsl locked,
      // getConflicts(Onu) reads Onu→Xdsl = false from ROW_ONU's last column and returns {Xdsl}, so
      // Onu.obtain fails.
      final Set<PowerFunction> conflicts = new HashSet<>();
      try {
        checkLocker.acquire();
        if (function.isObtained()) {
          return Collections.unmodifiableSet(new HashSet<PowerFunction>());
        }
        final Map<PowerFunction, Boolean> states = new HashMap<>();
        states.putAll(FunctionConflicts.getConflictInfo().get(function));
        for (PowerFunction other : states.keySet()) {
          final Boolean state = states.get(other);
          // A null or true entry means no conflict. The self entry is skipped only while held
          // here, so a function whose own table entry is 0 is reported against itself when its
          // mutex is locked from elsewhere.
          if (state == null || state || (other == function && other.isObtained()) || !other.isLocked()) {
            continue;
          }
          conflicts.add(other);
        }
      } finally {
        checkLocker.release();
      }
      return Collections.unmodifiableSet(conflicts);
    }

    /**
     * Collects every constant whose mutex reports locked, wherever it is held; turnOffUnshared
     * uses this to find pins still needed.
     */
    private static Set<PowerFunction> getLockedFunctions() {
      final Set<PowerFunction> locked = new HashSet<>();
      for (PowerFunction function : values()) {
        if (function.isLocked()) {
          locked.add(function);
        }
      }
      return Collections.unmodifiableSet(locked);
    }

    // 第5个引脚即 XT_GPIO_CPU2
    private void applyPinAt5() {
      final GpioPin pin = GpioPin.values()[5];
      final PinControl.PinState state = pinsStates.get(pin);
      if (state == PinControl.PinState.l) {
        pin.setEnabled(true);
      } else if (state == PinControl.PinState.o) {
        pin.setEnabled(false);
      }
    }

    /**
     * Drives every pin except index 5 (XT_GPIO_CPU2), so applyPhonePins powers the telephone path
     * without touching CPU2; powerOnTelephone sets that one pin through applyPinAt5. x
     * pins are left as they are.
     */
    private void applyPinsExceptAt5() {
      final int pinCount = GpioPin.values().length;
      for (int i = 0; i < pinCount; i++) {
        if (i != 5) {
          final GpioPin pin = GpioPin.values()[i];
          final PinControl.PinState state = pinsStates.get(pin);
          if (state == PinControl.PinState.l) {
            pin.setEnabled(true);
          } else if (state == PinControl.PinState.o) {
            pin.setEnabled(false);
          }
        }
      }
    }

    /**
     * Unlocks only when the mutex is held here; otherwise it has no effect, so a second call or a
     * call for a function never obtained changes nothing.
     */
    public synchronized void releaseMutex() {
      try {
        checkLocker.acquire();
        if (__protectionMutex.isLockedHere()) {
          __protectionMutex.unlock();
        }
      } finally {
        checkLocker.release();
      }
    }

    /**
     * Order matters: pins are lowered while the mutex is still held, because turnOffUnshared
     * returns early unless isObtained is true. Releasing first would leave the pins as they were.
     * The nested checkLocker acquires in both calls are reentrant.
     */
    public synchronized void takeEffectOff() {
      try {
        checkLocker.acquire();
        DebugLog.i(logTag, "takeEffectOff:" + statementedFunction.name());
        turnOffUnshared();
        releaseMutex();
      } finally {
        checkLocker.release();
      }
    }

    // 关闭只被本功能使用的引脚
    public synchronized void turnOffUnshared() {
      try {
        checkLocker.acquire();
        // Not holding the function here is reported by a printed stack trace rather than thrown,
        // so takeEffectOff still goes on to release the mutex.
        if (!isObtained()) {
          new IllegalStateException("function is not obtained here").printStackTrace();
          return;
        }
        // Example: CableTester lists XT_GPIO_CPU1 and XT_VBAT_OUT_EN as l, and Route lists
        // XT_OUT_5V_EN and XT_VBAT_OUT_EN. Turning CableTester off while Route is locked lowers
        // XT_GPIO_CPU1 only; XT_VBAT_OUT_EN is shared and is left alone.
        final Set<PowerFunction> others = new HashSet<>(getLockedFunctions());
        others.remove(this);
        for (GpioPin pin : GpioPin.values()) {
          // Only pins this function drives high are candidates; pins marked o or x are not written
          // on the way off.
          if (pinsStates.get(pin) == PinControl.PinState.l) {
            boolean shared = false;
            for (PowerFunction other : others) {
              if (other.pinsStates.get(pin) == PinControl.PinState.l) {
                shared = true;
                break;
              }
            }
            if (!shared) {
              pin.setEnabled(false);
            }
          }
        }
      } finally {
        checkLocker.release();
      }
    }

    public synchronized void takeEffectOn() {
      try {
        checkLocker.acquire();
        DebugLog.i(logTag, "takeEffectOn:" + statementedFunction.name());
        // The mutex is taken before any pin write, so a conflict throws IllegalStateException with
        // the GPIOs untouched. Callers such as powerOnDmm let it propagate.
        if (!isObtained() && !obtain()) {
          throw new IllegalStateException();
        }
        if (DeviceControl.FunctionId.Telephone != statementedFunction) {
          for (GpioPin pin : GpioPin.values()) {
            final PinControl.PinState state = pinsStates.get(pin);
            if (state == PinControl.PinState.l) {
              pin.setEnabled(true);
            } else if (state == PinControl.PinState.o) {
              pin.setEnabled(false);
            }
          }
        }
      } finally {
        checkLocker.release();
      }
    }

    /**
     * Delegates to FunctionMutex.isLocked under checkLocker. isOnuPowered and isXdslPowered rely
     * on this, so they report the lock state, not pin levels.
     */
    public boolean isLocked() {
      try {
        checkLocker.acquire();
        return __protectionMutex.isLocked();
      } finally {
        checkLocker.release();
      }
    }

    public synchronized boolean isMutexHeld() {
      try {
        checkLocker.acquire();
        return __protectionMutex.isLockedElsewhere();
      } finally {
        checkLocker.release();
      }
    }

    public boolean isObtained() {
      try {
        checkLocker.acquire();
        return __protectionMutex.isLockedHere();
      } finally {
        checkLocker.release();
      }
    }

    /**
     * Returns false when any locked function conflicts, true when the mutex is already held here,
     * and otherwise the tryLock result. The conflict check and tryLock run within one checkLocker
     * hold, so another caller going through checkLocker cannot lock a conflicting function in
     * between.
     */
    public synchronized boolean obtain() {
      try {
        checkLocker.acquire();
        Set<PowerFunction> conflictedFunctions = getConflicts(this);
        if (conflictedFunctions.size() > 0) {

          StringBuilder sb = new StringBuilder();
          for (PowerFunction fps : conflictedFunctions) {
            sb.append(" ");
            sb.append(fps.name());
          }

          DebugLog.i(logTag, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
          return false;
        }

        if (__protectionMutex.isLockedHere()) {
          DebugLog.i(logTag, "obtain:" + statementedFunction.name() + " is locked here");
          return true;
        } else {
          DebugLog.e(logTag, "obtain:" + statementedFunction.name() + " is not locked here");
          boolean success = __protectionMutex.tryLock();
          DebugLog.i(logTag, "obtain:" + statementedFunction.name() + " reLock success? " + success);
          return success;
        }
      } finally {
        checkLocker.release();
      }
    }

    /**
     * Compatibility table that is read once into info. Each row gives, for its function, one value
     * per column in calFuncId order.
     */
    private enum FunctionConflicts {
      // 此处只说明从上往下较下的几行对较上几行的管理关系
      //   列依次为 Route Fsm Barcode Onu CableTester Pon RedLight Telephone Dmm Lookfor Xdsl
      //   1: 可共存  0: 冲突  8: 未定义
      ROW_XDSL(PowerFunction.Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
      ROW_LOOKFOR(PowerFunction.Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
      ROW_DMM(PowerFunction.Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
      ROW_TELEPHONE(PowerFunction.TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
      ROW_REDLIGHT(PowerFunction.RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
      ROW_PON(PowerFunction.Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
      ROW_CABLE_TESTER(PowerFunction.CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
      /**
       * Example: ROW_ONU's last value 0 stores Onu→Xdsl = false and Xdsl→Onu = false, while its
       * CableTester value 1 marks that pair compatible.
       */
      ROW_ONU(PowerFunction.Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
      ROW_BARCODE(PowerFunction.Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
      ROW_FSM(PowerFunction.Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
      ROW_ROUTE(PowerFunction.Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

      /**
       * Built when FunctionConflicts is first initialised, which happens on the first getConflicts
       * call. The outer map and every inner map are unmodifiable.
       */
      public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info = TableInitialer();

      private final PowerFunction functionPowerStatement;
      private final int[] states;

      /**
       * states keeps the varargs array as given; each row passes eleven values, one per calFuncId
       * entry.
       */
      private FunctionConflicts(PowerFunction functionPowerStatement,
                                int... states) {

        this.functionPowerStatement = functionPowerStatement;
        this.states = states;
      }

      public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getConflictInfo() {

        return info;
      }


      private static Map<PowerFunction, Map<PowerFunction, Boolean>> TableInitialer() {
        final Map<PowerFunction, Map<PowerFunction, Boolean>> tmp = new HashMap<>();
        //产生隐射表
        {
          // Index i of every row is read as calFuncId[i], so this order must match the column
          // comment above the rows. A row with more than eleven values throws
          // ArrayIndexOutOfBoundsException.
          final PowerFunction[] calFuncId = {PowerFunction.Route, PowerFunction.Fsm, PowerFunction.Barcode,
              PowerFunction.Onu, PowerFunction.CableTester, PowerFunction.Pon, PowerFunction.RedLight,
              PowerFunction.TelePhone, PowerFunction.Dmm, PowerFunction.Lookfor, PowerFunction.Xdsl};

          // Every constant gets an empty map first, so a function with no row, such as Onu2Pin,
          // still has a non-null entry that getConflicts can copy.
          for(final PowerFunction statId: PowerFunction.values()){
            tmp.put(statId,new HashMap<PowerFunction,Boolean>());
          }

          for (FunctionConflicts r : values()) {
            final PowerFunction func = r.functionPowerStatement;
            final int[] vals = r.states;
            // A value of 8 leaves the pair absent rather than false, so getConflicts treats it as
            // compatible. Any value other than 0, 1 or 8 aborts initialisation with
            // IllegalArgumentException.
            for (int i = 0; i < vals.length; i++) {
              final Boolean isCompatible;
              if (vals[i] == 1) {
                isCompatible = true;
              } else if (vals[i] == 0) {
                isCompatible = false;
              } else if (vals[i] == 8) {
                continue;
              } else {
                throw new IllegalArgumentException();
              }
              // Both directions are written, so the table is symmetric; a later row that sets the
              // same pair overwrites the earlier value.
              tmp.get(func).put(calFuncId[i], isCompatible);
              tmp.get(calFuncId[i]).put(func, isCompatible);
            }
          }
        }

        // Inner maps are wrapped only after all rows are filled, since the loop above still writes
        // into them.
        for(final PowerFunction statId: PowerFunction.values()){
          tmp.put(statId,Collections.unmodifiableMap(tmp.get(statId)));
        }


        return Collections.unmodifiableMap(tmp);
      }
    }
  }

  //文件锁定机制的实现
  private static final class CheckLocker {

    private final static File lockFile = new File(DeviceControl.path("/data2/sdk/FunctionPowerStatementCheck"));
    //为同一个进程的多个线程准备的 ReentrantLock
    private final static ReentrantLock lock = new ReentrantLock(true);
    /**
     * Stream, channel and lock belong to the single static CheckLocker. They are kept open between
     * calls and only touched by the thread holding lock.
     */
    private FileOutputStream streamFileOp;
    private FileChannel channel;
    private FileLock fileLock;

    CheckLocker() {
      ensureLockFile();
    }

    /**
     * Creates the directory and file with shell commands when missing, and widens permissions when
     * the file is not writable. Command results are not checked; a failure shows up as an
     * IOException in acquire, which calls this method again before retrying.
     */
    private static void ensureLockFile() {

      if (!lockFile.exists()) {
        ShellCommand.exec2("mkdir /data2/sdk/");
        ShellCommand.exec2("touch /data2/sdk/FunctionPowerStatementCheck");
      }
      if (!lockFile.canWrite()) {
        ShellCommand.exec2("chown system:1000 /data2/sdk "
            + "/data2/sdk/FunctionPowerStatementCheck");
        ShellCommand.exec2("chmod 755 /data2/sdk");
        ShellCommand.exec2("chmod -R 777 "
            + "/data2/sdk/FunctionPowerStatementCheck");
      }
    }


    /**
     * Blocks until both locks are held. The fair ReentrantLock serialises threads; only the
     * outermost acquire (hold count 1) takes the file lock, so a nested call such as takeEffectOff
     * → releaseMutex just raises the count.
     */
    public void acquire() {
      DebugLog.e(logTag, "CheckLocker lock:");

      lock.lock();
      if (lock.getHoldCount() == 1) {

        // At hold count 1 no file lock should remain from a previous hold; a non-null one is
        // treated as an inconsistent state and throws.
        if (fileLock != null) {
          throw new IllegalStateException("fileLock!=null");
        }
        // FileChannel.lock is interruptible: an interrupted thread gets ClosedByInterruptException
        // and the channel is closed. Clearing the flag first lets the lock be taken, and the flag
        // is restored after success.
        boolean interrupted = Thread.interrupted();
        // 获取文件锁失败时重试
        while (true) {
          try {

            if (streamFileOp == null) {
              streamFileOp = new FileOutputStream(lockFile);
            }
            if ((channel == null) || !channel.isOpen()) {
              channel = streamFileOp.getChannel();
            }
            // 中断标记已在上面清除，加锁后恢复
            fileLock = channel.lock();
            if (interrupted) {
              Thread.currentThread().interrupt();
            }
            return;

          } catch (IOException e) {
            e.printStackTrace();

          } finally {
            // A failed attempt closes and discards the stream and channel, so the next pass
            // reopens them after ensureLockFile. An interrupt that arrived meanwhile is
            // remembered. The loop has no limit, so acquire retries until the file lock is
            // obtained.
            if (fileLock == null) {
              ensureLockFile();
              if (Thread.interrupted()) {
                interrupted = true;
              }
              try {
                if (channel != null) {
                  channel.close();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              channel = null;
              try {
                if (streamFileOp != null) {
                  streamFileOp.close();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              streamFileOp = null;
            }
          }
        }
      }

    }


    /**
     * Must pair with acquire on the same thread; an unbalanced call throws IllegalStateException
     * before anything is unlocked.
     */
    public void release() {
      DebugLog.e(logTag, "CheckLocker release:");
      if (!lock.isLocked()) {
        throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
      }
      if (!lock.isHeldByCurrentThread()) {
        throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
      }
      // Only the outermost release drops the file lock; inner releases just lower the hold count.
      // The loop repeats release until the lock reports invalid.
      if ((lock.getHoldCount() == 1) && (fileLock != null)) {
        while (fileLock.isValid()) {
          try {
            fileLock.release();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Cleared so the next outermost acquire passes its fileLock != null check; the stream and
        // channel stay open for reuse.
        fileLock = null;
      }
      lock.unlock();

    }
  }

  /**
   * Each constant's sysfs path is the directory plus the node name. setEnabled writes "1" or "0"
   * there, and isEnabled reads the state back.
   */
  private enum GpioPin implements PinControl {
    XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_out_5v_en"),
    XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio2"),
    XT_ADSL_EN("/sys/devices/soc.0/xt_dev.72/", "xt_adsl_en"),
    XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_en"),
    XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_vbat_out_en"),
    XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu2"),
    XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_redlight"),
    XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu1"),
    XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_dsl_vbat_en"),
    XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_switch"),
    XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_power_en"),
    XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_id_5v_en"),
    XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio1");

    //=================================================
    static final List<String> gpioStatusInfo = new ArrayList<String>();
    /**
     * Time of the last refresh, from SystemClock.elapsedRealtime; the initial 0 makes the first
     * read refresh.
     */
    static long gpioStatusInfoUpdateTime = 0l;
    //=================================================
    private final String identificationByName;
    private final String gpioNodeName;

    GpioPin(final String dir, final String gpioNodeName) {
      this.identificationByName = dir + gpioNodeName;
      this.gpioNodeName = gpioNodeName;

    }

    @Override
    public synchronized String getIdentification(){
      return identificationByName;
    }


    /**
     * 读取GPIO状态
     *
     * @param gpioName
     * @return
     */
    boolean readGpioState(final String gpioName) {
        // XT_DSL_VBAT_EN, XT_TRACKER_POWER_EN and XT_TRACKER_EN are read from their own node and
        // count as on only when it reads "1". Every other pin is looked up in the /d/gpio listing.
        // The branch tests this constant's own node name, not gpioName.
        if ((gpioNodeName.equalsIgnoreCase(XT_DSL_VBAT_EN.gpioNodeName))
                || (gpioNodeName.equalsIgnoreCase(XT_TRACKER_POWER_EN.gpioNodeName))
                || (gpioNodeName.equalsIgnoreCase(XT_TRACKER_EN.gpioNodeName))) {
            return matchesSysfsValue("1");
        } else {

            //加入缓存策略
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3 * 1000) {
                // The listing is shared by all pins and reloaded at most once per 3 s. A read 2 s
                // after a refresh uses the cached lines even if a pin was written since.
                refreshGpioStatus();
            }

            // A pin counts as high only if some kept line contains its name and ends with "hi"; no
            // matching line reports low.
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                final String gpioStr = gpioStatusInfo.get(i);
                if (!TextUtils.isEmpty(gpioStr)) {

                    if (gpioStr.contains(gpioName)) {
                        if ((gpioStr.endsWith("hi"))) {
                            DebugLog.v("SDK GPIO", "GPIO [" + gpioName + "] is hi");
                            return true;
                        }
                    }
                }
            }
            DebugLog.v("SDK GPIO", "GPIO [" + gpioName + "] is lo");

            return false;
        }

    }

    @Override
    public synchronized Boolean isEnabled(){
      return readGpioState(gpioNodeName);
    }

    /**
     * 根据此枚举的字段 判定节点值是否已给定的字符串匹配
     * @param aim
     * @return
     */
    public synchronized boolean matchesSysfsValue(String aim) {
      // An empty or null aim throws. The comparison against the node contents from
      // BusyBoxUtils.cat ignores case.
      if (TextUtils.isEmpty(aim)) {
        throw new IllegalArgumentException("aim can't be null or blank");
      }
      return aim.equalsIgnoreCase(BusyBoxUtils.cat(getIdentification()));
    }

    @Override
    public synchronized void setEnabled(final boolean pinState) {
      // A request to drive XT_VBAT_OUT_EN low returns without writing, so this code only ever
      // raises that pin; takeEffectOn with o and turnOffUnshared both pass through here.
      if (this == XT_VBAT_OUT_EN)
        if (!pinState) return;

      BusyBoxUtils.echo(pinState ? "1" : "0", getIdentification());

    }

    /**
     * Rebuilds gpioStatusInfo from /d/gpio, keeping trimmed non-empty lines that mention "(xt_" or
     * "scan" and contain "lo" or "hi", then records the refresh time.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static synchronized void refreshGpioStatus() {
      gpioStatusInfo.clear();
      String str = BusyBoxUtils.cat("/d/gpio");

      // The "\r\n" default applies only when line.separator is unset; since that default is
      // non-null, requireNonNull does not fire.
      final String[] strs = str.split(Objects.requireNonNull(System.getProperty("line.separator","\r\n")));

      for (String test : strs) {

        if (!TextUtils.isEmpty(test)) {
          if (test.contains("(xt_") || test.contains("scan")) {
            if (test.contains("lo") || test.contains("hi")) {
              gpioStatusInfo.add(test.trim());
            }
          }
        }
      }
      gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();

    }

  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onDestroy() {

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

  @Override
  public void powerOffDmm() {
    PowerFunction.Dmm.takeEffectOff();
  }


  @Override
  public void disableEthernet() {
    disableEthernetService();
  }

  @Override
  public void powerOffLookfor() {
    PowerFunction.Lookfor.takeEffectOff();
  }

  /**
   * The ONU type picks the PowerFunction; any other type does nothing.
   */
  @Override
  public void powerOffOnuType(DeviceControl.OnuType onuType) {
    switch (onuType) {
      case ONU3Pin:
        PowerFunction.Onu.takeEffectOff();
        break;
      case ONU2Pin:
        PowerFunction.Onu2Pin.takeEffectOff();
        break;
      default:
        break;
    }

  }

  @Override
  public void powerOffPon() {
    PowerFunction.Pon.takeEffectOff();
  }

  @Override
  public void powerOffRedLight() {
    PowerFunction.RedLight.takeEffectOff();
  }

  @Override
  public void powerOffTelephone() {
    PowerFunction.TelePhone.takeEffectOff();
  }


  @Override
  public void powerOffXdsl() {
    PowerFunction.Xdsl.takeEffectOff();
  }

  @Override
  public void powerOnDmm() {
    PowerFunction.Dmm.takeEffectOn();
  }

  @Override
  public void enableEthernet() {
    enableEthernetService();
  }

  @Override
  public void powerOnLookfor() {
    PowerFunction.Lookfor.takeEffectOn();
  }

  /**
   * The ONU type picks the PowerFunction; any other type does nothing.
   */
  @Override
  public void powerOnOnuType(DeviceControl.OnuType onuType) {
    switch (onuType) {
      case ONU3Pin:
        PowerFunction.Onu.takeEffectOn();
        break;
      case ONU2Pin:
        PowerFunction.Onu2Pin.takeEffectOn();
        break;
      default:
        break;
    }

  }

  @Override
  public void powerOnPon() {
    PowerFunction.Pon.takeEffectOn();
  }

  @Override
  public void powerOnRedLight() {
    PowerFunction.RedLight.takeEffectOn();
  }

  /**
   * Drives the Telephone pins other than XT_GPIO_CPU2 without taking the mutex or checking
   * conflicts.
   */
  @Override
  public void applyPhonePins() {
    PowerFunction.TelePhone.applyPinsExceptAt5();
  }

  @Override
  public void powerOnXdsl() {
    PowerFunction.Xdsl.takeEffectOn();
  }

  @Override
  public DeviceControl.BarcodeScanner getScanner() {
    return scanner;
  }

  @Override
  public void powerOnCableTester() {
    PowerFunction.CableTester.takeEffectOn();
  }

  /**
   * Reports the mutex state of either ONU variant, not the pin levels.
   */
  @Override
  public boolean isOnuPowered() {
    return PowerFunction.Onu2Pin.isLocked() || PowerFunction.Onu.isLocked();
  }


  @Override
  public boolean isXdslPowered() {
    return PowerFunction.Xdsl.isLocked();
  }

  /**
   * Writes the CPU2 node directly, bypassing the mutex and the conflict table.
   */
  @Override
  public void setGpioCpu2Low() {
    BusyBoxUtils.echo("0", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
  }

  @Override
  public void setGpioCpu2High() {
    BusyBoxUtils.echo("1", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
  }


  @Override
  public void powerOffCableTester() {
    PowerFunction.CableTester.takeEffectOff();
  }


  /**
   * For Telephone, takeEffectOn only takes the mutex, so XT_GPIO_CPU2 is the only pin set here;
   * applyPhonePins sets the rest. If obtaining fails, takeEffectOn throws before CPU2 is touched.
   */
  @Override
  public void powerOnTelephone() {
    final PowerFunction power = PowerFunction.TelePhone;
    power.takeEffectOn();
    power.applyPinAt5();
  }

  @Override
  public void onStop() {
  }

  @Override
  public void powerOffFsm() {
    PowerFunction.Fsm.takeEffectOff();
  }

  @Override
  public void powerOnFsm() {
    PowerFunction.Fsm.takeEffectOn();
  }

  @Override
  public void stopDhcp() {
    stopDhcpService();
  }

  /**
   * 判定GPS是否开启
   *
   * @param mContext
   * @return true 表示开启
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public boolean isGpsEnabled(Context mContext) {
      // Asks LocationManager whether the GPS provider is enabled.
      LocationManager lm = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE));
      return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

  }

  /**
   * 关闭GPS
   *
   * @param mContext
   * @return true 表示已关闭
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  @Override
  public boolean closeGps(Context mContext) {
    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped apps.
    // sendBroadcast returns before receivers run, so the result is the GPS state read straight
    // after sending.
    Intent intent = new Intent("senter.system.action.CLOSE_GPS");
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    mContext.sendBroadcast(intent);
    return !isGpsEnabled(mContext);

  }

  /**
   * 打开GPS
   *
   * @param mContext
   * @return true 表示开启
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  @Override
  public boolean openGps(Context mContext) {

    // Same broadcast approach as closeGps, with the result read immediately after sending.
    Intent intent = new Intent("senter.system.action.OPEN_GPS");
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    mContext.sendBroadcast(intent);
    return isGpsEnabled(mContext);

  }

  @Override
  public void powerOffRoute() {
    PowerFunction.Route.takeEffectOff();
  }

  @Override
  public void powerOnRoute() {
    PowerFunction.Route.takeEffectOn();
  }

  /**
   * Stops before starting; the results of both requests are ignored.
   */
  @Override
  public void startDhcp() {
    DebugLog.e(logTag,"startDHCP in");
    stopDhcpService();
    startDhcpService();
  }

  @Override
  public void resetEthDhcpProp(Context context) {
    // The property value is trimmed, so "0 " already counts as 0; only a different value triggers
    // setprop.
    if (!"0".equals(SystemProps.getSysProp("persist.ethdhcp.enabled").trim())) {
      ShellCommand.exec2("setprop persist.ethdhcp.enabled  0");
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public int startPppoe(String name, String key) {
    DebugLog.e(logTag,"startPPPoE in");

    // Stays -239 when the request throws; otherwise it holds the service's message code. The 100 s
    // timeout is the longest of the socket requests here.
    int msgCode = -239;
    try {
      OperateBean req = new OperateBean();
      req.setType(OperateType.startPPPoE);
      req.setPppoeAccount(new InnerPPPoEAccount(name,key));
      OperateResultBean rep = LocalSocketClient.request(req,
              OperateResultBean.class,
              100000);
      msgCode = rep.getMsgCode();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return msgCode;
  }

  @Override
  public void stopPppoe() {
    stopPppoeRequest();
  }

  /**
   * Reads /data/aimInfo through the shell and expects the first meaningful line to be "user <name>
   * password <key>", returning null for anything else.
   */
  @Override
  public String[] readPppoeAccount() {
    String account[] = {"", ""};


    List<String> info = ShellCommand.exec2("cat /data/aimInfo");
    // Leading lines that echo the command are dropped before parsing.
    while (info.size() > 0) {
      if (info.get(0).contains("cat /data/aimInfo")) {
        info.remove(0);
      } else {
        break;
      }
    }

    if (info.size() == 0) {
      return null;
    }
    if (info.get(0) == null) {
      return null;
    }
    final String temp = info.get(0);
    // The line must contain "user" in any case before it is split.
    if (!temp.toUpperCase().contains("user".toUpperCase())) {
      return null;
    }
    // Whitespace runs collapse to one space. Example: "user abc   password 123" splits into
    // ["user","abc","password","123"] and yields {"abc","123"}. A leading space gives an empty
    // first token, so such a line returns null.
    String[] strs = temp.replaceAll("\\s+", " ").split(" ");

    // name
    if (strs.length != 4) return null;
    if (!strs[0].toLowerCase().equals("user".toLowerCase())) return null;
    account[0] = strs[1];
    // password
    if (!strs[2].toLowerCase().equals("password".toLowerCase())) return null;
    account[1] = strs[3];
    return account;
  }

  @Override
  public String getSerialPortPath() {
    return "/dev/ttyHSL0";
  }

  @Override
  public String getPrimaryPortPath() {
    return getSerialPortPath();
  }

  /**
   * Each PowerFunction with the given FunctionId adds its current conflicts, which are mapped back
   * to FunctionIds. An id with no PowerFunction gives an empty set.
   */
  @Override
  public Set<DeviceControl.FunctionId> getCollidingFunctions(DeviceControl.FunctionId functionId) {
    final Set<DeviceControl.FunctionId> functionIds = new HashSet<>();
    for (PowerFunction order : PowerFunction.values()) {
      if (order.statementedFunction == functionId) {
        Set<PowerFunction> fes = PowerFunction.getConflicts(order);
        for (PowerFunction fe : fes) {
          functionIds.add(fe.statementedFunction);
        }
      }
    }

    return Collections.unmodifiableSet(functionIds);
  }

}
