/*
 * Only declares the AP security enum; the class itself holds no state.
 */
package com.ralvivan.support.util;

/**
 * Holds the security policy of the super module's own AP, as the module reports it with its
 * properties.
 */
public class SecurityPolicyHolder {

    public enum ApSecurityPolicy {
        OPEN, WEP, WPA_PSK, WPA2_PSK, WPA_WPA2_PSK
    }
}
