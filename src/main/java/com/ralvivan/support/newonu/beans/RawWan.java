/*
 * Pairs a raw ONU WAN name with its service model; both fields are public and can be changed, so
 * getName just returns the field.
 */
package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * A WAN as the ONU names it (e.g. 2_OTHER_B_VID_43), with its service model.
 */
public final class RawWan {
    public String name;
    public Wan.ServiceModel serviceModel;

    public RawWan(String name, Wan.ServiceModel serviceModel) {
        this.name = name;
        this.serviceModel = serviceModel;
    }

    public String getName() {
        return name;
    }
}
