package com.ralvivan;

import android.content.Context;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

/**
 * Logs in to the ONU's shell and builds the device API (OnuDeviceImpl with its handlers) over it;
 * the PON type the ONU runs goes to the DeviceSession.
 */
final class OnuSessionImpl implements OnuSession {
    private static final String TAG = "OnuSessionImpl";
    private final Context context;
    private final ComChannel channel;
    private final OnuConnection.ConnectionListener listener;
    private OnuDeviceImpl device;

    OnuSessionImpl(Context context, ComChannel channel, OnuConnection.ConnectionListener listener) {
        this.context = context;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public OnuConst.ErrorNO start() {
        try {
            channel.login();
            OnuDeviceImpl onu = new OnuDeviceImpl(context, listener);
            onu.registerHandlers(new CommandExecutor(channel));
            DeviceSession.getInstance().setPonType(onu.getPonType());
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
