/*
 * Holds one registration and authentication state, which subclasses such as EponAuthStatus
 * inherit.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Registration and authentication state of the ONU on the PON, common to EPON and GPON.
 */
public class XPonAuthCommon {
    /**
     * Reads as unregistered and unauthenticated until a setter reports otherwise.
     */
    private RegisterAuthState registerAuthState = RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED;

    public RegisterAuthState getRegisterAuthState() {
        return registerAuthState;
    }

    public void setRegisterAuthState(RegisterAuthState registerAuthState) {
        this.registerAuthState = registerAuthState;
    }

    public enum RegisterAuthState {
        ONU_REGISTERED_AUTHENTICATED,
        ONU_REGISTERED_UNAUTHENTICATED,
        ONU_UNREGISTERED_UNAUTHENTICATED
    }
}
