/*
 * Fixed table row whose map always carries its name id, the emptyValue placeholder ("-" by
 * default) and an empty extra field.
 */
package com.ralvivan;

import java.util.HashMap;

class LinkModeRow extends TextParamRow {

    String label;

    public String emptyValue = "-";

    public LinkModeRow() {
        nameId = "NAMEVL_LINKMODE";
        upLabel = "TPS-TC";
        downLabel = "phy_down";
        unit = "";
    }

    // 覆盖父类方法
    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(nameField, nameId);
        item.put(valueField, emptyValue);
        item.put(extraField, "");
        return item;
    }

}
