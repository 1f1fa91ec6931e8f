/*
 * Groups the parameters under the WAN connection object by their first path part, the connection
 * instance, and returns one Wan per instance in print order.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the names of the ONU's WAN connections with the interfaces they run on, one WAN for each
 * connection instance (its Name and X_IfName).
 */
class MdmWanNameHandler extends MdmObjectHandler {
    MdmWanNameHandler() {
        super(CommandId.EG_GET_WAN_NAME, MdmGetHandler.WAN);
    }

    @Override
    Object toBean(Map<String, String> values) {
        Map<String, Wan> wans = new LinkedHashMap<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            // For a key such as "1.WANIPConnection.1.Name", path[0] is "1" and the last part picks
            // the field. Any other parameter only creates the Wan, and a later Name for the same
            // instance overwrites an earlier one.
            String[] path = value.getKey().split("\\.");
            Wan wan = wans.get(path[0]);
            if (wan == null) {
                wan = new Wan();
                wan.setIndex(path[0]);
                wans.put(path[0], wan);
            }
            if (path[path.length - 1].equals("Name")) {
                wan.setName(value.getValue());
            } else if (path[path.length - 1].equals("X_IfName")) {
                wan.setInterfaceName(value.getValue());
            }
        }
        return new ArrayList<>(wans.values());
    }
}
