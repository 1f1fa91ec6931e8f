/*
 * Runs PPPoE through NetcardControl. dial switches the card on, asks the network service to start
 * pppd and maps the numeric result onto PppoeExitCode; stop ends the link.
 */
package com.ralvivan;

import com.ralvivan.support.util.DebugLog;

/**
 * PPPoE over the tester's Ethernet card, dialed by the network service.
 */
public final class PppoeDialer {
    private PppoeDialer() {
    }

    /**
     * Switches the card on and dials with the account; the result is pppd's exit code.
     */
    public static NetCardConfig.PppoeExitCode dial(String user, String password)
            throws InterruptedException, NetCardException {
        NetcardControl.enable();
        int code = NetcardControl.control().startPppoe(user, password);
        // A negative result is a service error, not a pppd exit code, so it is thrown.
        if (code < 0) {
            throw new NetCardException("network service: " + code);
        }
        NetCardConfig.PppoeExitCode[] codes = NetCardConfig.PppoeExitCode.values();
        // Exit codes index the enum by ordinal, so 0 gives its first constant; any code at or
        // beyond values().length falls back to EXIT_FATAL_ERROR.
        return code < codes.length ? codes[code] : NetCardConfig.PppoeExitCode.EXIT_FATAL_ERROR;
    }

    /**
     * Hangs the PPPoE link up.
     */
    public static void stop() {
        try {
            NetcardControl.control().stopPppoe();
        } catch (NetCardException e) {
            // A failure to hang up is only logged, so callers of stop never see it.
            DebugLog.w("PppoeDialer", e.getMessage());
        }
    }
}
