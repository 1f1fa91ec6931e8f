/*
 * Sorts detailed registration states into the stage they belong to: a RegisterProcess wraps one
 * REGISTER_STATE, and getRegisterProcess maps it to a REGISTER_PROCESS through a switch.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * Progress of the zero-config registration: the LOID at the OLT, the management channel (the
 * TR-069 WAN), the registration at the ACS (ITMS) and the services it issues.
 */
public final class AcsRegStatus {
    private AcsRegStatus() {
    }

    /**
     * The stage a registration state belongs to.
     */
    public enum REGISTER_PROCESS {START, REGISTER_OLT, DOWN_MANAGER_CHANNEL, REGISTER_ACS, DOWN_BUSINESS, SUCCESS}

    /**
     * Only the switch in getRegisterProcess decides which stage each state belongs to; the order
     * of the constants here does not.
     */
    public enum REGISTER_STATE {
        REGISTER_POK,
        REGISTER_OLT,
        REGISTER_OLT_OK,
        REGISTER_OLT_FAIL,
        REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST,
        REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR,
        REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT,
        REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE,
        REGISTER_OLT_TIMEOUT,
        REGISTER_CHANNELING,
        REGISTER_CHANNEL_OK,
        REGISTER_CHANNEL_FAIL,
        REGISTER_OLT_OK_CONNECT_ITMS,
        REGISTER_NOACCOUNT_NOLIMITED,
        REGISTER_NOACCOUNT_LIMITED,
        REGISTER_NOUSER_NOLIMITED,
        REGISTER_NOUSER_LIMITED,
        REGISTER_NOMATCH_NOLIMITED,
        REGISTER_NOMATCH_LIMITED,
        REGISTER_NOAUTH_NORESULT,
        REGISTER_TIMEOUT,
        REGISTER_DOWN_INIT,
        REGISTER_OK_DOWN_BUSINESS,
        REGISTER_DOWN_BUSINESS_NO,
        REGISTER_DOWN_BUSINESS_FAIL,
        REGISTER_DOWN_BUSINESS_TIMEOUT,
        REGISTER_DOWN_TIMEOUT,
        REGISTER_OK,
        REGISTER_REGISTED
    }

    public static class RegisterProcess {
        /**
         * Public and changeable; it must not be null when getRegisterProcess runs, because a
         * switch on a null enum throws NullPointerException.
         */
        public REGISTER_STATE registerState;

        public RegisterProcess(REGISTER_STATE registerState) {
            this.registerState = registerState;
        }

        /**
         * The stage the state belongs to.
         */
        public REGISTER_PROCESS getRegisterProcess() {
            switch (registerState) {
                case REGISTER_POK:
                    return REGISTER_PROCESS.START;
                case REGISTER_OLT:
                case REGISTER_OLT_OK:
                case REGISTER_OLT_FAIL:
                case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                case REGISTER_OLT_TIMEOUT:
                    return REGISTER_PROCESS.REGISTER_OLT;
                case REGISTER_CHANNELING:
                case REGISTER_CHANNEL_OK:
                case REGISTER_CHANNEL_FAIL:
                    return REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                case REGISTER_DOWN_INIT:
                case REGISTER_OK_DOWN_BUSINESS:
                case REGISTER_DOWN_BUSINESS_NO:
                case REGISTER_DOWN_BUSINESS_FAIL:
                case REGISTER_DOWN_BUSINESS_TIMEOUT:
                case REGISTER_DOWN_TIMEOUT:
                // REGISTER_NOAUTH_NORESULT is grouped with the service-download stage, unlike the
                // other REGISTER_NO* states, which fall through to the default.
                case REGISTER_NOAUTH_NORESULT:
                    return REGISTER_PROCESS.DOWN_BUSINESS;
                // Only REGISTER_OK reaches SUCCESS; REGISTER_REGISTED does not.
                case REGISTER_OK:
                    return REGISTER_PROCESS.SUCCESS;
                // Every state not listed above ends up here. For example,
                // REGISTER_OLT_OK_CONNECT_ITMS, REGISTER_NOUSER_LIMITED, REGISTER_TIMEOUT and
                // REGISTER_REGISTED all give REGISTER_ACS. A constant added to REGISTER_STATE
                // later also lands here unless it gets its own case.
                default:
                    return REGISTER_PROCESS.REGISTER_ACS;
            }
        }
    }
}
