/*
 * Holds the MAC address that EPON authentication uses; it is stored as given and can be replaced
 * through setMac.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.ralvivan.BaseDbBean;

/**
 * EPON authentication: the ONU's MAC address.
 */
public final class EponAuthInfo extends BaseDbBean {
    private String mac;

    public EponAuthInfo(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
