/*
 * Switches a module's power by sending PowerCommand frames through ReceiveThreadController's
 * static methods. powerOn and powerOff only send and return at once. checkPowerOn and
 * checkPowerOff send the same commands, wait for a reply and read its tenth byte. isPoweredOn and
 * isPoweredOff return those check results.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

public class PowerControl2 implements ModuleHost {
    private static String TAG = "PowerImpl114";
    SuperModuleConst.ProcessEnum processEnum = null;
    private DeviceSession channel;

    public PowerControl2(SuperModuleConst.ProcessEnum processEnum) {
        this.processEnum = processEnum;
        channel = DeviceSession.getInstance();

    }

    /**
     * Returns true even when the send throws IOException; the exception is only printed.
     */
    public static boolean powerOn() {
        byte[] send = PowerCommand.SuperModulPowerOn.toBytes();
        try {
            ReceiveThreadController.send(send);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean powerOff() {
        byte[] send = PowerCommand.SuperModulPowerOff.toBytes();
        try {
            ReceiveThreadController.send(send);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean isPoweredOff() throws InterruptedException {
        boolean b = checkPowerOff();
        return b;
    }

    @Override
    public boolean isPoweredOn() throws InterruptedException {
        boolean b = checkPowerOn();
        return b;
    }

    /**
     * Waits up to 5000 ms. An IOException counts as powered off here, the opposite of
     * checkPowerOn, where it counts as not on.
     */
    public boolean checkPowerOff() throws InterruptedException {
        byte[] send = PowerCommand.SuperModulPowerOff.toBytes();
        byte[] receive = null;
        try {
            receive = ReceiveThreadController.sendAndReceive(send, 5 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        // The reply needs at least ten bytes; index 9 equal to 0x20 gives true, and any other
        // value gives false.
        byte notify = receive[9];
        if (notify == 0x20)
            return true;
        return false;
    }

    /**
     * Waits only 1000 ms; a reply with 0x10 at index 9 means on.
     */
    public boolean checkPowerOn() throws InterruptedException {
        byte[] send = PowerCommand.SuperModulPowerOn.toBytes();
        byte[] receive = null;
        try {
            receive = ReceiveThreadController.sendAndReceive(send, 1 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        byte notify = receive[9];
        if (notify == 0x10)
            return true;
        return false;
    }


}
