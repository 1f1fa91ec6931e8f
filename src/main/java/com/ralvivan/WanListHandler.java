/*
 * Sends "wan list" and turns each non-blank line of the answer, except the last, into a trimmed
 * WAN name.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Lists the names of the ONU's WANs (wan list), one a line.
 */
class WanListHandler extends BaseCommandHandler {
    WanListHandler() {
        super(CommandId.EG_GET_WAN_INDEX);
    }

    @Override
    public String buildCommand(Object... args) {
        return "wan list";
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        ArrayList<String> names = new ArrayList<>();
        // For example, "wan0\r\n wan1 \r\n# " gives wan0 and wan1: the last piece is dropped and
        // blank lines are skipped. An answer of a single line yields an empty list.
        String[] lines = response.split("\r\n");
        // the last line is the prompt
        for (int i = 0; i < lines.length - 1; i++) {
            if (!lines[i].trim().isEmpty()) {
                names.add(lines[i].trim());
            }
        }
        return (V) names;
    }
}
