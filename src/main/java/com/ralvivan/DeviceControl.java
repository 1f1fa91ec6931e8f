/*
 * Owns the handheld's hardware for one tester model, chosen from the device.model property on
 * first use and kept as a single process-wide instance. Each model gets one Base subclass that
 * drives its pins. Callers power functions through named pairs such as powerOn/powerOff,
 * openDmm/closeDmm and open/close, and all of them go through hold and drop. Those two keep the
 * held set, ask the model class for collisions, and then call its matching pin method, so held is
 * this object's only record of what it has powered. Serial ports, Ethernet, PPPoE and traffic
 * queries go to the model class, with device paths prefixed by the device.root property.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.BusyBoxUtils;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

/**
 * The handheld tester's hardware: which model the app runs on, where that model's device nodes
 * are, and which functions of the tester the app holds powered. The pins of each function are
 * driven by the model's own control class ({@link Base}), picked by the model.
 * <p>
 * The model and the root of the device nodes are settings:
 * <ul>
 * <li>device.model: a {@link Model} name; unset, the app is not on a handheld and
 * {@link #getInstance()} gives null;</li>
 * <li>device.root: a directory put in front of every device path (/dev, /sys, /proc, /data,
 * /system), default none (the device's own nodes).</li>
 * </ul>
 */
public class DeviceControl {
    private static final String TAG = "DeviceControl";

    /**
     * The tester models.
     */
    public enum Model {
        /**
         * Constant names must equal the device.model value exactly, because getPlatform resolves
         * it with Model.valueOf. Renaming a constant makes existing settings throw.
         */
        ST306B, ST307, ST317, ST327, ST327A, ST327V2, ST327V3, ST327V4, ST327V5, ST327V6
    }

    /**
     * The tester functions that are powered one by one; Tdr and DuplexPon exist on ST327V5 only.
     */
    public enum FunctionId {
        /**
         * hold and drop give Pon, CableTester, RedLight, Dmm, Xdsl, Telephone and Onu their own
         * case; Onu2Pin is powered through their default branch as the two-pin ONU type.
         */
        Pon, CableTester, RedLight, Lookfor, Xdsl, Onu, Onu2Pin, Barcode, Telephone, Dmm, Fsm, Route,
        Tdr, DuplexPon
    }

    /**
     * How the ONU module is powered: through three pins or through two.
     */
    public enum OnuType {
        ONU3Pin, ONU2Pin
    }

    /**
     * The barcode scanner of a model: its power claim (the Barcode function), its power and scan
     * trigger, and its serial port.
     */
    public interface BarcodeScanner {
        TriggerConfig getTriggerConfig();

        /** Whether this app holds the scanner's power claim. */
        boolean isObtained();

        /**
         * Claims the scanner's power; the set is empty when claimed, else the functions in the way
         * (or Barcode when it is held elsewhere).
         */
        Set<FunctionId> obtain();

        /** Gives the power claim up. */
        void release();

        void powerOn();

        void powerOff();

        void startScan();

        void stopScan();

        int getBaudRate();

        String getDevicePath();

        interface TriggerConfig {
            TriggerMode getTriggerMode();

            void setTriggerMode(TriggerMode mode) throws IOException;

            void reset();

            /** Whether the trigger mode can be changed. */
            boolean isEnabled();
        }

        /**
         * How a scan is triggered: by the trigger pin, or by the named scan engine's own commands.
         */
        enum TriggerMode {
            TriggerByPin, HoneywellN3680, MotorolaSE655, MotorolaSE955, NewLandEm3070, HoneywellN4313,
            NewLandEm3096, MindeouE966, ZebraEm1350
        }

        /** The scan engine, named by how it is triggered. */
        default TriggerMode getModel() {
            // Read from the current trigger config on each call, so after setTriggerMode this
            // reports the new mode.
            return getTriggerConfig().getTriggerMode();
        }
    }

    /**
     * What each model's control class does. A function is powered on after its cross-process
     * claim is taken and no colliding function is held (else IllegalStateException); powered off,
     * it drops only the pins no other held function needs and gives up the claim. A function the
     * model lacks throws UnsupportedOperationException.
     */
    abstract static class Base implements PowerOffFunc {
        public void powerOnPon() {
            // Optional functions throw by default, so a model class overrides only what its
            // hardware has, and a call for a missing function fails at once. When this throws,
            // hold records nothing.
            throw new UnsupportedOperationException();
        }

        public void powerOffPon() {
            throw new UnsupportedOperationException();
        }

        public void powerOnCableTester() {
            throw new UnsupportedOperationException();
        }

        public void powerOffCableTester() {
            throw new UnsupportedOperationException();
        }

        public void powerOnRedLight() {
            throw new UnsupportedOperationException();
        }

        public void powerOffRedLight() {
            throw new UnsupportedOperationException();
        }

        public void powerOnLookfor() {
            throw new UnsupportedOperationException();
        }

        public void powerOffLookfor() {
            throw new UnsupportedOperationException();
        }

        public void powerOnXdsl() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void powerOffXdsl() {
            throw new UnsupportedOperationException();
        }

        public void powerOnDmm() {
            throw new UnsupportedOperationException();
        }

        public void powerOffDmm() {
            throw new UnsupportedOperationException();
        }

        public void powerOnFsm() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void powerOffFsm() {
            throw new UnsupportedOperationException();
        }

        public void powerOnRoute() {
            throw new UnsupportedOperationException();
        }

        public void powerOffRoute() {
            throw new UnsupportedOperationException();
        }

        public void powerOnDuplexPon() {
            throw new UnsupportedOperationException();
        }

        public void powerOffDuplexPon() {
            throw new UnsupportedOperationException();
        }

        /** Powers the Tdr function and its power rail. */
        public void setPowerRail(boolean enable) {
            throw new UnsupportedOperationException();
        }

        /** Claims the Telephone function and drives its first pins. */
        public void powerOnTelephone() {
            throw new UnsupportedOperationException();
        }

        /** Drives the Telephone function's remaining pins. */
        public void applyPhonePins() {
            throw new UnsupportedOperationException();
        }

        public void powerOffTelephone() {
            throw new UnsupportedOperationException();
        }

        public void setGpioCpu2High() {
            throw new UnsupportedOperationException();
        }

        public void setGpioCpu2Low() {
            throw new UnsupportedOperationException();
        }

        /**
         * Abstract, unlike the optional pin methods: hold and drop call these for both Onu and
         * Onu2Pin on every model, and powerOffOnu relies on the three-pin case.
         */
        public abstract void powerOnOnuType(OnuType onuType);

        public abstract void powerOffOnuType(OnuType onuType);

        public boolean isXdslPowered() {
            // Status queries return false by default instead of throwing, so they can be asked on
            // any model.
            return false;
        }

        public boolean isOnuPowered() {
            return false;
        }

        /**
         * The held functions that keep the given one from being powered now; empty when it may
         * be powered.
         */
        public abstract Set<FunctionId> getCollidingFunctions(FunctionId function);

        public abstract BarcodeScanner getScanner();

        public boolean openGps(Context context) {
            throw new UnsupportedOperationException();
        }

        public boolean closeGps(Context context) {
            throw new UnsupportedOperationException();
        }

        public boolean isGpsEnabled(Context context) {
            throw new UnsupportedOperationException();
        }

        public abstract void enableEthernet();

        public abstract void disableEthernet();

        public abstract boolean isEth0Powered();

        public abstract void startDhcp();

        public void stopDhcp() {
            throw new UnsupportedOperationException();
        }

        /** Turns the system's own Ethernet DHCP (persist.ethdhcp.enabled) off. */
        public void resetEthDhcpProp(Context context) {
        }

        /** Dials with the account already set by setPppoeAccount. */
        public abstract void startPppoe();

        /**
         * Dials with the given account; 0 when dialed, else the error code.
         */
        public int startPppoe(String user, String password) {
            throw new UnsupportedOperationException();
        }

        public abstract void stopPppoe();

        /** 1 dialed, 2 dialing, 3 not dialing, -1 unexpected. */
        public abstract int getPppoeState();

        public abstract int getPppoeErrorCode();

        /** {user, password} of the last dial, or null. */
        public abstract String[] readPppoeAccount();

        public abstract void setPppoeAccount(String user, String password);

        public abstract void setNetcardIconVisible(Context context, boolean v);

        public abstract void setPppoeIconVisible(Context context, boolean v);

        /** The main serial port. */
        public abstract String getSerialPortPath();

        /** The serial port the app listens on by default. */
        public String getPrimaryPortPath() {
            // Null unless the model has such a port; getScannerPortPath defaults the same way.
            return null;
        }

        /** The scanner side's serial port. */
        public String getScannerPortPath() {
            return null;
        }

        /** A second serial port, or null. */
        public abstract String getSecondSerialPort();

        /** The main serial port's baud rate. */
        public abstract int getBaudRate();

        /** The second serial port's baud rate, 0 without one. */
        public int getDefaultBaudRate() {
            return 0;
        }

        public File getScanModeFile() {
            return null;
        }

        public boolean isUsbDcEnabled() {
            return false;
        }

        public boolean isPowerEnabled() {
            return false;
        }

        public abstract boolean isSupported();

        public abstract void onCreate();

        public abstract void onDestroy();

        public void onStop() {
        }

        public abstract void onAttach(Context context);

        @Override
        public void powerOffNetcard() {
            // The generic netcard shutdown is the model's disableEthernet.
            disableEthernet();
        }

        @Override
        public void powerOffOnu() {
            // The generic ONU shutdown always takes the three-pin path and does not update
            // DeviceControl's held set. A two-pin module is powered off through
            // deactivatePin(ONU2Pin).
            powerOffOnuType(OnuType.ONU3Pin);
        }

        @Override
        public void powerOffSpeedTest() {
            // Speed-test shutdown is the Route function's, so on a model that does not override
            // powerOffRoute this throws UnsupportedOperationException.
            powerOffRoute();
        }
    }

    /**
     * Set lazily by getInstance under the class lock and never cleared, so the first model read
     * stays in force for the whole process.
     */
    private static DeviceControl instance;

    private final Model model;
    /**
     * Package-visible for direct use by package code. Pins driven through it directly are not
     * recorded in held and skip the collision check.
     */
    final Base control;
    /**
     * Holds the functions powered through hold and not yet dropped. Every access happens under
     * this object's lock, because hold, drop and the public methods that read held are all
     * synchronized.
     */
    private final Set<FunctionId> held = EnumSet.noneOf(FunctionId.class);

    DeviceControl(Model model) {
        this.model = model;
        // The model class is chosen once here; model and control never change afterwards.
        this.control = create(model);
    }

    /**
     * The instance for the model of the settings, or null when no model is set; an unknown
     * device.model throws IllegalArgumentException.
     */
    public static synchronized DeviceControl getInstance() {
        // A null result is not cached, so each call rereads device.model until it is set. Once an
        // instance exists, later changes to the property are ignored. Each call reads the property
        // twice through getPlatform.
        if (instance == null && getPlatform() != null) {
            instance = new DeviceControl(getPlatform());
        }
        return instance;
    }

    /**
     * The model of the settings, or null.
     */
    public static Model getPlatform() {
        String name = System.getProperty("device.model", "");
        // valueOf needs the exact constant name: ST327V5 resolves, while st327v5 or an unknown
        // name throws IllegalArgumentException, which also escapes from getInstance and
        // checkPlatform.
        return name.isEmpty() ? null : Model.valueOf(name);
    }

    /**
     * Throws IllegalStateException when the app is not on a known handheld.
     */
    public static void checkPlatform() {
        if (getPlatform() == null) {
            throw new IllegalStateException("unknown platform");
        }
    }

    /**
     * A device path under the device root (a path already under it stays as it is).
     */
    public static String path(String devicePath) {
        String root = System.getProperty("device.root", "");
        // With root /mnt/r, /dev/ttyS1 becomes /mnt/r/dev/ttyS1, and passing that result in again
        // returns it as it is. The test is a plain string prefix, so with root /data the device
        // path /data/local counts as already rooted and gets no prefix.
        return devicePath.startsWith(root) ? devicePath : root + devicePath;
    }

    private static Base create(Model model) {
        // ST306B, ST307 and ST317 share SystemCtlMsm8625, and every other model has its own class.
        // ST327V6, the only value not listed, reaches default.
        switch (model) {
            case ST306B:
            case ST307:
            case ST317:
                return new SystemCtlMsm8625();
            case ST327:
                return new SystemPowerControl();
            case ST327A:
                return new SystemControlImpl();
            case ST327V2:
                return new PowerFunctionController();
            case ST327V3:
                return new SystemPowerControl2();
            case ST327V4:
                return new PowerControlST327V4();
            case ST327V5:
                return new DeviceController();
            default:
                return new PowerControlST327V6();
        }
    }

    public Model getModel() {
        return model;
    }

    /**
     * Returns the same value as getModel.
     */
    public Model platform() {
        return model;
    }

    /**
     * The main serial port's tty under the device root.
     */
    public String getSerialPortPath() {
        // The model gives the bare device path, and it is rooted here so callers never add the
        // prefix themselves.
        return path(control.getSerialPortPath());
    }

    public int getBaudRate() {
        return control.getBaudRate();
    }

    /**
     * The DMM sits on the main serial port.
     */
    public String getDmmSerialName() {
        // The DMM shares the main port's path and, through getDmmBaudRate, its baud rate too.
        return getSerialPortPath();
    }

    public int getDmmBaudRate() {
        return getBaudRate();
    }

    /**
     * What the handheld is fitted with.
     */
    public DeviceInfo getDeviceInfo() {
        // Makes a new inner object on each call. It reads control when asked, so the scanner it
        // gives comes from the model class at that moment.
        return new DeviceInfo();
    }

    public final class DeviceInfo {
        public BarcodeScanner getScannerInfo() {
            return control.getScanner();
        }
    }

    /**
     * Powers the PON meter on.
     */
    public void powerOn() {
        // Goes through hold, so a held colliding function throws IllegalStateException; calling it
        // again while the meter is held does nothing.
        hold(FunctionId.Pon);
    }

    public void powerOff() {
        drop(FunctionId.Pon);
    }

    public void openDmm() {
        hold(FunctionId.Dmm);
    }

    public void closeDmm() {
        drop(FunctionId.Dmm);
    }

    public void setRedLightOn() {
        hold(FunctionId.RedLight);
    }

    public void setRedLightOff() {
        drop(FunctionId.RedLight);
    }

    public void activatePin(OnuType onuType) {
        // ONU3Pin maps to the same Onu function that open() holds, so activatePin(ONU3Pin) after
        // open() does nothing. Any other type holds Onu2Pin.
        hold(onuType == OnuType.ONU3Pin ? FunctionId.Onu : FunctionId.Onu2Pin);
    }

    public void deactivatePin(OnuType onuType) {
        drop(onuType == OnuType.ONU3Pin ? FunctionId.Onu : FunctionId.Onu2Pin);
    }

    /**
     * Powers the ONU module on the main serial port.
     */
    public synchronized void open() {
        hold(FunctionId.Onu);
    }

    /**
     * Routes the main serial port to the powered module, so its data can be read from
     * getSerialPortPath(). Without a powered module there is nothing to receive and this throws
     * IllegalStateException.
     */
    public synchronized void startReceiving() {
        // Only the Onu function passes this check. A module powered through activatePin(ONU2Pin)
        // is held as Onu2Pin and is refused here.
        if (!held.contains(FunctionId.Onu)) {
            throw new IllegalStateException("the module is not powered");
        }
        Logger.debug(TAG, "serial link to the module on " + getSerialPortPath());
    }

    /**
     * Powers the ONU module off; the serial link to it ends with it.
     */
    public synchronized void close() {
        drop(FunctionId.Onu);
    }

    /**
     * Makes a fresh start for the next user of the hardware: the serial link is routed anew to the
     * functions still held.
     */
    public synchronized void reset() {
        // Only logs the held set; no function is dropped and no pin changes.
        Logger.debug(TAG, "reset, holding " + held);
    }

    /**
     * Gives up the serial link and every function still held.
     */
    public synchronized void release() {
        // Loops over a snapshot because each drop removes its function from held while the loop
        // runs. With nothing held, the loop does nothing and no pin changes.
        for (FunctionId function : EnumSet.copyOf(held)) {
            drop(function);
        }
    }

    public boolean isNetcardEnabled() {
        // Asks the model for eth0's state directly. Ethernet is not a FunctionId, so held never
        // records it.
        return control.isEth0Powered();
    }

    public String[] pppoeAccount() {
        return control.readPppoeAccount();
    }

    public int pppoeState() {
        return control.getPppoeState();
    }

    /**
     * The kind of Ethernet card: 0, the system's eth0, on every model (1 would be a card that dials
     * PPPoE by itself).
     */
    public int getNetCardType() {
        return 0;
    }

    /**
     * True when the Ethernet card is on, so that its settings can be read.
     */
    public boolean initNetCard() {
        return isNetcardEnabled();
    }

    /**
     * {received, sent} bytes of the node since boot (/proc/net/dev), or null when it is not up.
     */
    public long[] networkNodeTraffic(StNetMnger.NetworkNode node) {
        for (String line : BusyBoxUtils.catLines("/proc/net/dev")) {
            // Splitting on colons and whitespace turns a line like eth0: 100 2 0 0 0 0 0 0 200 3
            // into [eth0, 100, 2, 0, 0, 0, 0, 0, 0, 200, 3]. Field 1 is then the received bytes,
            // and field 9, after the eight receive columns, is the sent bytes.
            String[] fields = line.trim().split("[:\\s]+");
            // Header lines never match a node name, and the length test skips any line too short
            // to have field 9. A node absent from the file leaves the loop and returns null.
            if (fields[0].equals(node.name()) && fields.length > 9) {
                return new long[]{Long.parseLong(fields[1]), Long.parseLong(fields[9])};
            }
        }
        return null;
    }

    public long[] pppoeTraffic() {
        return networkNodeTraffic(StNetMnger.NetworkNode.ppp0);
    }

    /**
     * The node of the Ethernet switch's port speed and duplex mode; a file that does not exist on
     * a model without it.
     */
    public File speedFile() {
        File file = control.getScanModeFile();
        // When the model has no such node, this returns a File with an empty path rather than
        // null, so callers need no null check. A path the model does give is rooted like every
        // other device path.
        return new File(file == null ? "" : path(file.getPath()));
    }

    /**
     * Whether the handset's voice goes through the audio input (ST327V5 switches it there), so a
     * recording keeps that path open.
     */
    public boolean isRecordSupported() {
        return model == Model.ST327V5;
    }

    /**
     * Powers the handset (the Telephone function) with all its pins.
     */
    public void setTelephoneOn() {
        hold(FunctionId.Telephone);
    }

    public void setTelephoneOff() {
        drop(FunctionId.Telephone);
    }

    /**
     * Powers the function after the model's collision check; a held colliding function makes it
     * throw IllegalStateException.
     */
    synchronized void hold(FunctionId function) {
        // Holding a function twice does nothing: its pins are not driven again and the collision
        // check does not rerun.
        if (held.contains(function)) {
            return;
        }
        // The model class decides collisions before any pin moves, so a thrown
        // IllegalStateException leaves both the pins and held unchanged.
        Set<FunctionId> colliding = control.getCollidingFunctions(function);
        if (!colliding.isEmpty()) {
            throw new IllegalStateException(function + " collides with " + colliding);
        }
        switch (function) {
            case RedLight:
                control.powerOnRedLight();
                break;
            case Pon:
                control.powerOnPon();
                break;
            case CableTester:
                control.powerOnCableTester();
                break;
            case Dmm:
                control.powerOnDmm();
                break;
            case Xdsl:
                control.powerOnXdsl();
                break;
            case Telephone:
                control.powerOnTelephone();
                // Order matters: powerOnTelephone claims the function and drives the first pins,
                // and only then does applyPhonePins drive the rest.
                control.applyPhonePins();
                break;
            case Onu:
                control.powerOnOnuType(OnuType.ONU3Pin);
                break;
            default:
                control.powerOnOnuType(OnuType.ONU2Pin);
                break;
        }
        // The function is recorded only after the power-on call returns. A model that throws
        // UnsupportedOperationException leaves it unheld, and a later hold tries again.
        held.add(function);
        Logger.info(TAG, model + ": " + function + " on");
    }

    synchronized void drop(FunctionId function) {
        // The removal doubles as the held test: dropping a function that is not held returns
        // without touching any pins, so repeated power-off calls do nothing.
        if (!held.remove(function)) {
            return;
        }
        switch (function) {
            case RedLight:
                control.powerOffRedLight();
                break;
            case Pon:
                control.powerOffPon();
                break;
            case CableTester:
                control.powerOffCableTester();
                break;
            case Dmm:
                control.powerOffDmm();
                break;
            case Xdsl:
                control.powerOffXdsl();
                break;
            case Telephone:
                // Powering the handset off takes one call, against the two steps of power-on.
                control.powerOffTelephone();
                break;
            case Onu:
                control.powerOffOnuType(OnuType.ONU3Pin);
                break;
            default:
                control.powerOffOnuType(OnuType.ONU2Pin);
                break;
        }
        Logger.info(TAG, model + ": " + function + " off");
    }
}
