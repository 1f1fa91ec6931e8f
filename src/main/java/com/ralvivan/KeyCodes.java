/*
 * Maps each shortcut key to an Android KeyEvent code and uses DeviceControl's model to decide
 * whether the current tester has that key.
 */
package com.ralvivan;

import android.view.KeyEvent;

/**
 * The tester's shortcut keys and their codes in the vendor key broadcasts. Every model has the
 * scan key; the ST306B family and the ST327 have all four, the ST327A to ST327V4 scan and RFID.
 */
public enum KeyCodes {
    Scan(KeyEvent.KEYCODE_BUTTON_1),
    Rfid(KeyEvent.KEYCODE_BUTTON_2),
    F1(KeyEvent.KEYCODE_F1),
    F2(KeyEvent.KEYCODE_F2);

    /**
     * The KeyEvent constant; getKeycode hides it on models that lack the key.
     */
    private final int code;

    KeyCodes(int code) {
        this.code = code;
    }

    /**
     * The key's code, or null when the tester has no such key (or the app is not on a tester).
     */
    public Integer getKeycode() {
        DeviceControl device = DeviceControl.getInstance();
        if (device == null) {
            return null;
        }
        // Example: Rfid gives null on an ST327V5 and its code on an ST327A; F1 and F2 exist only
        // on the four models listed first.
        switch (device.getModel()) {
            case ST306B:
            case ST307:
            case ST317:
            case ST327:
                return code;
            case ST327V5:
            case ST327V6:
                return this == Scan ? code : null;
            default:
                return this == Scan || this == Rfid ? code : null;
        }
    }

    /**
     * Also false off a tester, since getKeycode then returns null.
     */
    public boolean isAvailable() {
        return getKeycode() != null;
    }
}
