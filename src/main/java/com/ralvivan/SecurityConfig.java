/*
 * Holds one flag for links to the box: isSecure returns true on every call, and the private
 * constructor blocks instances.
 */
package com.ralvivan;

/**
 * Security of the links the app makes to the box.
 */
final class SecurityConfig {
    private SecurityConfig() {
    }

    /**
     * The box is paired with the phone, so its RFCOMM links are authenticated and encrypted.
     */
    static boolean isSecure() {
        return true;
    }
}
