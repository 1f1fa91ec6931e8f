package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * The management (TR-069) config an area's ONU starts from: its WAN and its ACS account.
 */
public final class WanFactory {
    /**
     * The VLAN of the management WAN.
     */
    static final int TR069_VLAN = 46;

    private WanFactory() {
    }

    /**
     * The management WAN: TR-069 over DHCP, tagged.
     */
    public static Wan buildWan(AreaCodeInfo areaCodeInfo) {
        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setNetModel(Wan.NetModel.DHCP);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(TR069_VLAN);
        wan.setMulticastVlanID(1);
        return wan;
    }

    /**
     * The ACS account: the first commit names no ACS for any area, so it is empty, and the ONU
     * keeps the account it has.
     */
    public static Tr069Config buildTr069Config(AreaCodeInfo areaCodeInfo) {
        return new Tr069Config("", "", "", "", "");
    }
}
