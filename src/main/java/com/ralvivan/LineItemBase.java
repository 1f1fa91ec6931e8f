/*
 * Holds a line row's titles, its unit, its chipset keys and the chipset rows its values are read
 * from.
 */
package com.ralvivan;

import java.util.Map;

/**
 * A line row built from the xDSL chipset's rows (name and value), shown under its name with an
 * up and a down value in a unit.
 */
abstract class LineItemBase {
    String name;
    String upTitle;
    String downTitle;
    String unit;
    /**
     * Default chipset keys for the row's name, up value and down value.
     */
    String nameKey = "phy_name";
    String upKey = "phy_up";
    String downKey = "phy_down";
    Map<String, Object> datas;

    /**
     * The chipset's value of the row, "0" when it has no such row.
     */
    Object getValue(String key) {
        // A null datas or a missing key gives "0"; a key that is present with a null value returns
        // null.
        return datas != null && datas.containsKey(key) ? datas.get(key) : "0";
    }

    /**
     * The chipset row a title names.
     */
    String toKey(String title) {
        return title;
    }

    /**
     * Called before the row is built; a row loaded from the chipset needs nothing more.
     */
    void prepare() {
    }
}
