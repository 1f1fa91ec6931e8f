/*
 * QoS row whose toMap shows placeholder under phy_up and "-" under phy_down, and whose getQosLevel
 * grades getSecondaryValue into level keys.
 */
package com.ralvivan;

import java.util.HashMap;

class QosPhyInfo extends QosInfoBase {

    public String placeholder = "-";

    public QosPhyInfo() {
        name = "NameVl_YWZL";
        upKey = "phy_up";
        downKey = "phy_down";
        statusKey = "";
    }

    @Override
    public HashMap<String,Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, name);
        map.put(upStatusKey, placeholder);
        map.put(downStatusKey, "-");
        return map;
    }

    /**
     * Traced: a null getPrimaryValue or a non-upstream row gives "-". Upstream with primary below
     * 6.0 gives Bad; otherwise secondary 30 gives Perfect, 40 Good, 50 Normal, 70 Bad, and a null
     * secondary gives "-".
     */
    @Override
    public Object getQosLevel() {
        Float attenuation = getPrimaryValue();
        String level = "-";

        if (attenuation == null) {
            return "-";
        }
        if (isUpStream()) {
            // The negated comparison also sends a NaN primary on to the secondary check.
            if (!(attenuation < 6.0f)) {
                Float snr = getSecondaryValue();
                if (snr == null) {
                    return "-";
                }

                double value = snr.floatValue();
                if (value < 35.5) {
                    return "keyUpStream_Qos_Perfect";
                }

                if (value < 48.5) {
                    return "keyUpStream_Qos_Good";
                }

                if (value < 62.5) {
                    return "keyUpStream_Qos_Normal";
                }
            }
            level = "keyUpStream_Qos_Bad";
        }

        return level;
    }

    @Override
    public Object getDefaultValue() {
        return "-";
    }

}
