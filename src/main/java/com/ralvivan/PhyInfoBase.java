/*
 * Abstract base for one physical-line row, a map from phy_name to the row name and from phy_up and
 * phy_down to values. buildMap stores the given parameters and then looks the values up through
 * upRateKey and downRateKey, which this class leaves unset. buildDefaultMap ignores the parameters
 * and writes defaultValue to both columns.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

abstract class PhyInfoBase {
    String name;
    Map<String, Object> params;
    String nameKey = "phy_name";
    String upRateKey;
    String downRateKey;
    String upStatusKey = "phy_up";
    String downStatusKey = "phy_down";
    String upRateSource;
    String downRateSource;
    String statusKey;
    public String defaultValue = "0";
    /** The unit the row's values are shown in. */
    String unit;

    /**
     * params2 is kept on the object, so later getParam calls read this same map.
     */
    public HashMap<String, Object> buildMap(Map<String, Object> params2) {
        params = params2;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, name);
        map.put(upStatusKey, getUpValue());
        map.put(downStatusKey, getDownValue());
        return map;
    }

    public Object getDownValue() {
        return getParam(downRateKey);
    }

    public Object getUpValue() {
        return getParam(upRateKey);
    }

    public HashMap<String, Object> buildDefaultMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(nameKey, name);
        map.put(upStatusKey, defaultValue);
        map.put(downStatusKey, defaultValue);
        return map;
    }

    /**
     * A missing map or key returns "0" regardless of defaultValue; a key present with a null value
     * returns null.
     */
    public Object getParam(String key) {
        if (params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return "0";
    }
}
