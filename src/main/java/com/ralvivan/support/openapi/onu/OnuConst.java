/*
 * Groups the enums the ONU API shares; the class cannot be instantiated.
 */
package com.ralvivan.support.openapi.onu;

/**
 * Constants of the ONU API.
 */
public final class OnuConst {
    private OnuConst() {
    }

    public enum PonType {EPON, GPON}

    /**
     * The kind of ONU the box carries: TypeC has the phone (VoIP) ports, TypeB has none.
     */
    public enum OnuType {TypeB, TypeC}

    /**
     * The LAN side of the ONU: which WAN the LAN ports are bound to.
     */
    public enum SimulationMode {UNKNOWN, NONE, INTERNET, IPTV}

    /**
     * Results of bringing the ONU up.
     */
    public enum ErrorNO {
        /**
         * Ordinal 0 and the only non-failure result, so a success check compares against this
         * constant alone.
         */
        SUCCESS,
        FAIL,
        FAIL_POWER_ON_ERROR,
        FAIL_CHANNEL_ERROR,
        FAIL_SET_PON_TYPE,
        FAIL_RESTORE_CONFIG,
        FAIL_INIT_TIMEOUT,
        FAIL_INTERRUPT,
        FAIL_BOX_BOOT_ERROR1,
        FAIL_BOX_BOOT_ERROR2,
        FAIL_BOX_BOOT_ERROR3
    }
}
