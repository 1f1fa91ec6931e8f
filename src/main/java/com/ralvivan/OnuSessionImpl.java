/*
 * start logs in on the ComChannel and reads the prompt, then picks the OnuApi family from that
 * prompt. It registers that family's handlers on a CommandExecutor over the same channel and
 * records the PON type before keeping the device. close only logs out and stop only powers the ONU
 * off through the listener; neither clears device.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

/**
 * Logs in to the ONU's shell and builds the device API of the ONU's family over it, with its
 * handlers; the PON type the ONU runs goes to the DeviceSession. The family is told by the
 * prompt the shell answers a bare line with: "/ # " (tcapi and prolinecmd: OnuDeviceImpl),
 * " > " (mdm, laser and psp: OnuController2) or another "# " (flash and diag: DefaultOnuManager).
 */
final class OnuSessionImpl implements OnuSession {
    private static final String TAG = "OnuSessionImpl";
    private final Context context;
    private final ComChannel channel;
    private final OnuConnection.ConnectionListener listener;
    private OnuApi device;

    OnuSessionImpl(Context context, ComChannel channel, OnuConnection.ConnectionListener listener) {
        this.context = context;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public OnuConst.ErrorNO start() {
        try {
            channel.login();
            // The bare carriage return makes the shell print its prompt, which readUntil then
            // collects.
            channel.send("\r");
            String prompt = channel.readUntil(17000);
            // The tests run in order, so " > " wins. A "# " counts for DefaultOnuManager only
            // without "/ #", and anything else, an empty read included, gives OnuDeviceImpl.
            // Example: "/ # " contains "# " but also "/ #", so it gives OnuDeviceImpl.
            OnuApi onu = prompt.contains(" > ") ? new OnuController2(context, listener)
                    : prompt.contains("# ") && !prompt.contains("/ #") ? new DefaultOnuManager(context, listener)
                    : new OnuDeviceImpl(context, listener);
            onu.registerHandlers(new CommandExecutor(channel));
            DeviceSession.getInstance().setPonType(onu.getPonType());
            // device is set only after handler registration and the PON type both succeed.
            // getOperations therefore returns null until a start completes, and it keeps the last
            // device after a failed start.
            device = onu;
            return OnuConst.ErrorNO.SUCCESS;
        } catch (IOException e) {
            DebugLog.error(TAG, "session start failed", e);
            return OnuConst.ErrorNO.FAIL_CHANNEL_ERROR;
        } catch (InterruptedException e) {
            return OnuConst.ErrorNO.FAIL_INTERRUPT;
        }
    }

    @Override
    public void close() {
        channel.logout();
    }

    @Override
    public void stop() {
        listener.close();
    }

    @Override
    public OnuSession getDevice() {
        return this;
    }

    @Override
    public OnuApi getOperations() {
        return device;
    }
}
