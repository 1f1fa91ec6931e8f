package com.ralvivan;

/**
 * The state of the session with the connected device (its PON and ONU type, whether it is busy),
 * one for the whole app. The state members come with their users in the ONU code.
 */
public class DeviceSession {

    private static DeviceSession instance;

    private DeviceSession() {
    }

    public static synchronized DeviceSession getInstance() {
        if (instance == null) {
            instance = new DeviceSession();
        }
        return instance;
    }
}
