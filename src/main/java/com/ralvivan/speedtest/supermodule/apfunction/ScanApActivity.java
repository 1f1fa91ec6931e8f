package com.ralvivan.speedtest.supermodule.apfunction;

/**
 * The module's Wi-Fi setup screen (scan for APs, join one). So far only its flag that the other
 * super-module screens share: whether the module is on a remote AP.
 */
public class ScanApActivity {
    public static boolean isApConnected = false;
}
