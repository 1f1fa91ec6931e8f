/*
 * Builds fixed defaults. Every area gets the same management WAN and an empty ACS account, because
 * the area argument is never read. The GPON and TR-069 identities are cut from one MAC string
 * taken without colons.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.utils.DeviceUtils;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * The management (TR-069) config an area's ONU starts from: its WAN and its ACS account; and the
 * factory identities of the box's ONU, made from a MAC address (12 hex digits; by default the
 * box's own, as the app stores it).
 */
public final class WanFactory {
    /**
     * The VLAN of the management WAN.
     */
    static final int TR069_VLAN = 46;
    /**
     * The vendor id in front of the ONU's GPON serial number.
     */
    static final String GPON_VENDOR = "RALV";
    /**
     * The MAC used when no box is stored.
     */
    private static final String DEFAULT_MAC = "00:1A:06:22:33:44";

    private WanFactory() {
    }

    /**
     * The management WAN: TR-069 over DHCP, tagged.
     */
    public static Wan buildWan(AreaCodeInfo areaCodeInfo) {
        // A new Wan is made on each call, so a caller's changes do not reach other callers.
        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setNetModel(Wan.NetModel.DHCP);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(TR069_VLAN);
        wan.setMulticastVlanID(1);
        return wan;
    }

    /**
     * The ACS account: no area names an ACS, so it is empty, and the ONU keeps the account it
     * has.
     */
    public static Tr069Config buildTr069Config(AreaCodeInfo areaCodeInfo) {
        return new Tr069Config("", "", "", "", "");
    }

    /**
     * GPON SN: the vendor id and the MAC's last 8 digits; password: its last 10.
     */
    public static GponAuthInfo createGponAuthInfo(String mac) {
        // Expects 12 hex digits without separators; the default MAC, as 001A06223344, gives SN
        // RALV06223344 and password 1A06223344.
        return new GponAuthInfo(GPON_VENDOR + mac.substring(4), mac.substring(2));
    }

    /**
     * TR-069 identity: the OUI (the MAC's first 6 digits) and the MAC as serial number.
     */
    public static ItmsAuthInfo createItmsAuthInfo(String mac) {
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        // A string shorter than 6 characters throws StringIndexOutOfBoundsException; the default
        // MAC gives 001A06.
        itmsAuthInfo.manufacturerOUI = mac.substring(0, 6);
        itmsAuthInfo.serialNumber = mac;
        return itmsAuthInfo;
    }

    public static GponAuthInfo defaultGponAuthInfo(Context context) {
        // Colons are stripped first so that the slices in createGponAuthInfo fall on digits.
        return createGponAuthInfo(defaultEponAuthValue(context).replace(":", ""));
    }

    public static ItmsAuthInfo defaultItmsAuthInfo(Context context) {
        return createItmsAuthInfo(defaultEponAuthValue(context).replace(":", ""));
    }

    /**
     * The EPON MAC: the box's address as stored.
     */
    public static String defaultEponAuthValue(Context context) {
        // Falls back to DEFAULT_MAC when nothing is stored under deviceaddress, so the factory
        // identities always have a source.
        return DeviceUtils.getStringPref(context, "deviceaddress", DEFAULT_MAC);
    }
}
