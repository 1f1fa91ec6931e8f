/*
 * Holds upstream and downstream rates for the interleaved and fast channels and turns them into
 * rows keyed phy_name, phy_up and phy_down. setParams resets all four rates, reads the Channel
 * entry, copies the parameter rates into one channel and writes "0 Kbps" into the other. The build
 * methods only read these fields, so they reflect the last setParams call, or plain "0" before
 * any.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class ChannelRateInfo {
    String interleavedUpRate;
    String interleavedDownRate;
    String fastUpRate;
    String fastDownRate;
    String interleavedNameValue = "NameVl_InterleavedRate";
    String fastNameValue = "NameVl_FastChannelRate";
    String upKey = "phy_up";
    String downKey = "phy_down";
    String nameKey = "phy_name";
    Map<String, Object> params;

    public void setParams(Map<String, Object> params) {
        this.params = params;
        resetRates();

        // Only "INTR" or "INTERLEAVED" select interleaved; any other value, a null, or a missing
        // key (read as "0") selects fast.
        String channel = (String) getParam("Channel");
        if ("INTR".equals(channel) || "INTERLEAVED".equals(channel)) {
            applyInterleaved();
        } else {
            applyFast();
        }
    }

    protected void applyInterleaved() {
        interleavedUpRate = (String) getParam("Upstream rate");
        interleavedDownRate = (String) getParam("Downstream rate");
        fastUpRate = "0 Kbps";
        fastDownRate = "0 Kbps";
    }

    /**
     * Zero rows always carry "0", independent of current state and unlike the "0 Kbps" setParams
     * writes for the inactive channel.
     */
    public HashMap<String, Object> buildFastZeroMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, fastNameValue);
        map.put(upKey, "0");
        map.put(downKey, "0");
        return map;
    }

    public HashMap<String, Object> buildInterleavedZeroMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, interleavedNameValue);
        map.put(upKey, "0");
        map.put(downKey, "0");
        return map;
    }

    public HashMap<String, Object> buildFastMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, fastNameValue);
        map.put(upKey, fastUpRate);
        map.put(downKey, fastDownRate);
        return map;
    }

    public HashMap<String, Object> buildInterleavedMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, interleavedNameValue);
        map.put(upKey, interleavedUpRate);
        map.put(downKey, interleavedDownRate);
        return map;
    }

    /**
     * setParams calls this first so no rate from an earlier parameter map survives; the apply
     * methods then overwrite all four.
     */
    public void resetRates() {
        interleavedUpRate = "0";
        interleavedDownRate = "0";
        fastUpRate = "0";
        fastDownRate = "0";

    }

    protected void applyFast() {
        fastUpRate = (String) getParam("Upstream rate");
        fastDownRate = (String) getParam("Downstream rate");
        interleavedUpRate = "0 Kbps";
        interleavedDownRate = "0 Kbps";
    }

    /**
     * An unset map or missing key yields "0", but a key present with a null value returns null.
     */
    public Object getParam(String key) {
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return "0";
    }


}
