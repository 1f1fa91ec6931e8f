/*
 * start opens the ONU shell session with an ErrorNO result; getOperations then gives its device
 * API.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * A shell session with the ONU and the device API over it.
 */
public interface OnuSession {
    OnuConst.ErrorNO start();

    void close();

    /**
     * Powers the ONU off.
     */
    void stop();

    OnuSession getDevice();

    OnuApi getOperations();
}
