package com.ralvivan;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The handheld tester's hardware: which model the app runs on, where that model's device nodes
 * are, and which functions of the tester the app holds powered (the ONU module on the main serial
 * port, the serial link to it, ...).
 * <p>
 * The model and the root of the device nodes are settings, read once when the instance is made:
 * <ul>
 * <li>device.model: a {@link Model} name, default ST327V5;</li>
 * <li>device.root: a directory put in front of every /dev and /sys path, default none (the
 * device's own nodes).</li>
 * </ul>
 * The per-model hardware layer (BasePowerControl and its subclasses, which drive the pins of each
 * function) is not joined to this facade yet; until it is, the facade keeps the function state that
 * the layer will be handed.
 */
public class DeviceControl {
    private static final String TAG = "DeviceControl";

    /**
     * The tester models, each with the tty of its main serial port (to the module in the back).
     */
    public enum Model {
        ST306B("/dev/ttyMSM2"),
        ST307("/dev/ttyMSM2"),
        ST317("/dev/ttyMSM2"),
        ST327("/dev/ttyHSL0"),
        ST327A("/dev/ttyHSL0"),
        ST327V2("/dev/ttyHSL0"),
        ST327V3("/dev/ttyHSL0"),
        ST327V4("/dev/ttyHSL0"),
        ST327V5("/dev/ttyMSM0"),
        ST327V6("/dev/ttyMSM0");

        private final String serialPort;

        Model(String serialPort) {
            this.serialPort = serialPort;
        }
    }

    /**
     * The tester functions that are powered one by one; Tdr and DuplexPon exist on ST327V5 only.
     */
    public enum FunctionId {
        Pon, CableTester, RedLight, Lookfor, Xdsl, Onu, Onu2Pin, Barcode, Telephone, Dmm, Fsm, Route,
        Tdr, DuplexPon
    }

    private static DeviceControl instance;

    private final Model model;
    private final String root;
    private final Set<FunctionId> held = EnumSet.noneOf(FunctionId.class);
    private boolean receiving;

    DeviceControl(Model model, String root) {
        this.model = model;
        this.root = root == null ? "" : root;
    }

    /**
     * The instance for the model and device root of the settings; an unknown device.model throws
     * IllegalArgumentException.
     */
    public static synchronized DeviceControl getInstance() {
        if (instance == null) {
            instance = new DeviceControl(Model.valueOf(System.getProperty("device.model", "ST327V5")),
                    System.getProperty("device.root", ""));
        }
        return instance;
    }

    /**
     * Throws a RuntimeException when the app does not run on a known tester model (an unknown
     * device.model).
     */
    public static void checkPlatform() {
        getInstance();
    }

    public Model getModel() {
        return model;
    }

    /**
     * The main serial port's tty under the device root.
     */
    public String getSerialPortPath() {
        return root + model.serialPort;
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
        if (!held.contains(FunctionId.Onu)) {
            throw new IllegalStateException("the module is not powered");
        }
        receiving = true;
        Logger.debug(TAG, "serial link to the module on " + getSerialPortPath());
    }

    /**
     * Powers the ONU module off; the serial link to it ends with it.
     */
    public synchronized void close() {
        receiving = false;
        drop(FunctionId.Onu);
    }

    /**
     * Makes a fresh start for the next user of the hardware: the serial link is routed anew to the
     * functions still held.
     */
    public synchronized void reset() {
        receiving = held.contains(FunctionId.Onu);
        Logger.debug(TAG, "reset, holding " + held);
    }

    /**
     * Gives up the serial link and every function still held.
     */
    public synchronized void release() {
        receiving = false;
        for (FunctionId function : EnumSet.copyOf(held)) {
            drop(function);
        }
    }

    /**
     * The functions held now, for the per-model layer that powers them.
     */
    synchronized Set<FunctionId> getHeldFunctions() {
        return Collections.unmodifiableSet(EnumSet.copyOf(held));
    }

    /**
     * Whether the main serial port is routed to a powered module.
     */
    synchronized boolean isReceiving() {
        return receiving;
    }

    private void hold(FunctionId function) {
        if (held.add(function)) {
            Logger.info(TAG, model + ": " + function + " on");
        }
    }

    private void drop(FunctionId function) {
        if (held.remove(function)) {
            Logger.info(TAG, model + ": " + function + " off");
        }
    }
}
