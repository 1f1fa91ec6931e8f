/*
 * Holds one process-wide record of the connected ONU, its PON type, ONU type and two flags, which
 * any thread may set and read through the single instance getInstance returns.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * The state of the session with the connected device (its PON and ONU type, whether it is busy),
 * one for the whole app. The state members come with their users in the ONU code.
 */
public class DeviceSession {

    private static DeviceSession instance;
    /**
     * Volatile on each field makes a value one thread sets visible to other threads without a
     * lock; the fields are set one by one, so a reader may see a new PON type beside an old ONU
     * type.
     */
    private volatile OnuConst.PonType ponType;
    private volatile OnuConst.OnuType onuType;
    private volatile boolean busy;
    private volatile boolean cmccPlatform;

    private DeviceSession() {
    }

    /**
     * Creates the instance on the first call; the lock on the class keeps two racing first calls
     * from making two sessions.
     */
    public static synchronized DeviceSession getInstance() {
        if (instance == null) {
            instance = new DeviceSession();
        }
        return instance;
    }

    /**
     * The PON type the ONU of the session runs, read when the session starts.
     */
    public OnuConst.PonType getPonType() {
        return ponType;
    }

    public void setPonType(OnuConst.PonType ponType) {
        this.ponType = ponType;
    }

    /**
     * The kind of ONU in the box, known once the box has reported its modules.
     */
    public OnuConst.OnuType getOnuType() {
        return onuType;
    }

    public void setOnuType(OnuConst.OnuType onuType) {
        this.onuType = onuType;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Whether the ONU runs the CMCC firmware of 2018-04-02 or later.
     */
    public void setCmccPlatform(boolean cmccPlatform) {
        this.cmccPlatform = cmccPlatform;
    }
}
