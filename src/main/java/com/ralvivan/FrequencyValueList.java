/*
 * Turns extracted values keyed "0", "1", "2" and so on into a list of row maps, one per
 * consecutive index, trimming each value to one decimal digit. parse fills rows from extractValues
 * and reports whether any row was produced, and getValue looks up a single extracted value.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FrequencyValueList extends BaseDataList {

    public FrequencyValueList(List<Map<String, Object>> maplist) {
        super(maplist);
        // rows is made non-null here so that parse can clear it.
        if (rows == null) {
            rows = new ArrayList<>();
        }
    }

    /**
     * Returns "" for a missing key, which is what ends the parse loops, and "NULL" when nothing
     * has been extracted.
     */
    public Object getValue(String key) {

        if (values != null) {
            if (values.containsKey(key)) {

                return values.get(key);
            } else return "";
        }
        return "NULL";
    }

    @Override
    public boolean parse(String startKey, List<String> endKeys) {
        values = extractValues(startKey, endKeys);

        //清空列表，
        rows.clear();

        Map<String, Object> domain = new HashMap<>();
        String key = "" + 0;

        boolean bRet = false;
        // With more than 6000 values, rows hold only the trimmed Value; otherwise each row also
        // gets its index as name and Frequnce as the index times 4.3125 to one decimal, so index 3
        // gives "12.9".
        if (values.size() > 6000) {
            // The loop walks indices 0, 1, 2 and so on until one is missing, so a gap stops it and
            // later keys stay in values; each used key is removed.
            for (int w = 0; !"".equals(getValue(key)); ) {
                domain = new HashMap<>();
                String m = "" + w;
                String n = (String) getValue(m);
                // Strings of four or more characters are cut to one digit after the first '.', for
                // example "12.345" becomes "12.3". Without a '.', the string is kept as it is.
                if (n.length() >= 4 && n.indexOf(".") >= 0) {
                    n = String.valueOf(n).substring(0, Math.min(n.length(), String.valueOf(n).indexOf(".") + 2));
                }
                domain.put("Value", n);
                values.remove(m);
                w++;
                key = "" + w;
                rows.add(domain);
            }
        } else {
            for (int w = 0; !"".equals(getValue(key)); ) {
                domain = new HashMap<>();
                String m = "" + w;

                domain.put("name", m);
                domain.put("Frequnce", String.format(Locale.ENGLISH, "%.1f", (w - 0) * 4.3125F));

                String n = (String) getValue(m);
                if (n.length() >= 4 && n.indexOf(".") >= 0) {
                    n = String.valueOf(n).substring(0, Math.min(n.length(), String.valueOf(n).indexOf(".") + 2));
                }
                domain.put("Value", n);
                values.remove(m);
                w++;
                key = "" + w;
                rows.add(domain);
            }
        }

        if (rows.size() > 0) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;

    }
}
