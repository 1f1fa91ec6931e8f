/*
 * Builds the line attenuation row: load reads upstream and downstream attenuation strings from the
 * metrics map under keys derived from the titles, and toMap emits name, up and down under the base
 * class's key names.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.Map;

class LineAttnItem extends LineItemBase {

    String attnUp;
    String attnDown;

    public LineAttnItem() {
        name = "NameVl_LineAttn";
        upTitle = "Attn(dB) Up";
        downTitle = "Attn(dB) Down";
        unit = "dB";
    }

    public void load(Map<String, Object> lineMetricsDatas) {
        this.datas = lineMetricsDatas;
        // This value must be a non-null String, since contains is called on it below.
        String Conn_type = (String) getValue("Conn_Standard");
        attnUp = (String) getValue(toKey(upTitle));
        attnDown = (String) getValue(toKey(downTitle));
        // For any connection standard containing "VDSL", both attenuations are shown as "-"
        // whatever the map held.
        if (Conn_type.contains("VDSL")) {
            attnUp = attnDown = "-";
        }
    }

    public HashMap<String, Object> toMap() {
        prepare();
        HashMap<String, Object> itemMap = new HashMap<>();
        itemMap.put(nameKey, name);
        itemMap.put(upKey, attnUp);
        itemMap.put(downKey, attnDown);
        return itemMap;
    }
}
