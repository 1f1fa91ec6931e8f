/*
 * Drives a flashlight over the serial link. init registers a forwarder so that serial
 * notifications reach a CableProtocolHandler. powerOn and powerOff each encode a command and send
 * it with a timeout. init must run before any notification arrives, because the forwarder reads
 * the protocol field.
 */
package com.ralvivan;

import android.util.Log;

import java.io.IOException;

public class FlashLightManager implements FlashLightControl {

    private static String TAG = "FlashLightManager";

    private Protocol protocol = null;

    @Override
    public void init() {
        SerialWriter.setNotifyListener(new NotifyForwarder());
        protocol = new CableProtocolHandler(new NullNotifyHandler());
    }


    @Override
    public boolean powerOff() throws InterruptedException {
        byte[] data = FlashLightCommand.FlashLightPowerOff.toBytes();
        try {
            // An IOException yields false, while an InterruptedException from the send goes to the
            // caller.
            SerialWriter.sendWithTimeout(data, 5);
            Log.e(TAG, "手电断电");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean powerOn() throws InterruptedException {
        byte[] data = FlashLightCommand.FlashLightPowerOn.toBytes();
        try {
            SerialWriter.sendWithTimeout(data, 5);
            Log.e(TAG, "手电上电");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private class NullNotifyHandler extends ProtocolListener
    {

      @Override
      public void onResult(int commandType, int status, int what, Object obj) {
      }

    }

  private class NotifyForwarder implements NotifyListener {

      @Override
      public void onNotify(int commandType, int status, int what, Object obj) {
        // protocol is assigned in init only after the forwarder is registered, so it stays null
        // until init returns.
        protocol.onNotify(commandType, status, what, obj);
      }

    }
}
