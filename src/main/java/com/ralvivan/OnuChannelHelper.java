/*
 * Base class for the platform-specific ONU channels. Subclasses open and close the links and start
 * the ONU session, while this class maps ONUHelper's public calls (init, powerOn, powerOff,
 * isChannelConnected, setNetMirror) one to one onto the abstract methods. The session's operations
 * are reached through sessionManager; getConfigure creates the session on demand by opening the
 * channel and calling initOnu. reset and reboot run through those operations. Link failures reach
 * the registered OnuStateListener tagged with an error code.
 */
package com.ralvivan;

import com.ralvivan.support.newonu.beans.ConnectionInfoBean;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;

/**
 * The way to the ONU for ONUHelper: the links (to the box, to the ONU's shell) and the ONU session
 * over them. Subclasses make the links of one platform.
 */
public abstract class OnuChannelHelper {
    /**
     * The error code for ONUHelper.OnuStateListener when the box link (Bluetooth) fails; 0 stands
     * for the Wi-Fi link of the box's AP.
     */
    static final int ERROR_BOX = 1;

    /**
     * Protected so subclasses can set it when they start the session; while it is null,
     * getConfigure returns null.
     */
    protected OnuManager sessionManager;
    private ONUHelper.OnuStateListener stateListener;
    /**
     * Errors reported through this listener carry ERROR_BOX.
     */
    protected final BaseChannel.ConnectionListener boxListener = new ErrorListener(ERROR_BOX);

    public abstract boolean createChannel();

    public abstract boolean destroyChannel();

    public abstract boolean isChannelReady();

    public abstract boolean setWorkMode(ONUHelper.WorkMode workMode);

    public abstract boolean closeConnection();

    public abstract OnuConst.ErrorNO initOnu(OnuConst.PonType ponType, boolean deleteOldConfiguration);

    public abstract boolean updateConnectionInfo(ConnectionInfoBean connectionInfoBean);

    public abstract void setCallback(ONUHelper.Callback callback);

    public abstract boolean destroy();

    /**
     * isBackupConfigure is passed through unchanged as initOnu's second argument.
     */
    public OnuConst.ErrorNO init(OnuConst.PonType ponType, boolean isBackupConfigure) {
        return initOnu(ponType, isBackupConfigure);
    }

    /**
     * powerOn, powerOff, isChannelConnected and setNetMirror only delegate to the matching
     * abstract method.
     */
    public boolean powerOn(ONUHelper.WorkMode workMode) {
        return setWorkMode(workMode);
    }

    public boolean powerOff() {
        return closeConnection();
    }

    public boolean isChannelConnected() {
        return isChannelReady();
    }

    public boolean setNetMirror(ConnectionInfoBean connectionInfoBean) {
        return updateConnectionInfo(connectionInfoBean);
    }

    public void setOnuStateListener(ONUHelper.OnuStateListener listener) {
        stateListener = listener;
    }

    /**
     * The ONU's device API. The screens ask for it without bringing the ONU up first, so the
     * first ask opens the links and starts the session, keeping the ONU's PON type.
     */
    public IConfigure getConfigure() {
        // createChannel runs only while there is no session, and initOnu is skipped if
        // createChannel fails.
        if (sessionManager == null && createChannel()) {
            // initOnu's ErrorNO result is not checked; success shows only in sessionManager being
            // set.
            initOnu(null, false);
        }
        return sessionManager == null ? null : sessionManager.getOperations();
    }

    /**
     * Restarts the ONU, so that it runs with what was written to it.
     */
    public boolean reset() {
        try {
            // An I/O failure or interrupt returns false, the same as when no configure is
            // available.
            OnuApi onu = (OnuApi) getConfigure();
            return onu != null && onu.reset();
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    public boolean reboot() {
        try {
            OnuApi onu = (OnuApi) getConfigure();
            return onu != null && onu.reboot();
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Tells the state listener when a link fails.
     */
    private final class ErrorListener implements BaseChannel.ConnectionListener {
        private final int code;

        ErrorListener(int code) {
            this.code = code;
        }

        @Override
        public void exceptionCaught(Exception e) {
            // Read once so a concurrent setOnuStateListener cannot clear it between the check and
            // the call.
            ONUHelper.OnuStateListener listener = stateListener;
            if (listener != null) {
                listener.onConnectionError(e, code);
            }
        }

        /**
         * Session events are ignored; only exceptions reach the state listener.
         */
        @Override
        public void sessionCreated() {
        }

        @Override
        public void sessionOpened() {
        }

        @Override
        public void sessionClosed() {
        }

        @Override
        public void sessionIdle() {
        }

        @Override
        public void messageReceived(Object message) {
        }

        @Override
        public void messageSent(Object message) {
        }
    }
}
