/*
 * Holds one LOID authentication result.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Result of the LOID authentication at the OLT.
 */
public final class LoidAuthStatus {
    /**
     * Starts at FAIL_AUTH_INIT, so a status that was never set reads as a failure, not as SUCCESS.
     */
    private AuthStatus authStatus = AuthStatus.FAIL_AUTH_INIT;

    public AuthStatus getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(AuthStatus authStatus) {
        this.authStatus = authStatus;
    }

    public enum AuthStatus {
        FAIL_AUTH_INIT,
        SUCCESS,
        FAIL,
        FAIL_AUTH_LOID_NOT_EXIST,
        FAIL_AUTH_PASSWORD_ERROR,
        FAIL_AUTH_LOID_CONFLICT,
        FAIL_AUTH_REGISTER_COMPLETE
    }
}
