/*
 * Sends a fixed command and turns each line of the reply that holds KEY=VALUE pairs into an item
 * through the subclass's toItem.
 */
package com.ralvivan;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a list from a prolinecmd display, one item a line as KEY=VALUE pairs separated by commas.
 */
abstract class ListHandler extends BaseCommandHandler {
    private final String command;

    ListHandler(CommandId id, String command) {
        super(id);
        this.command = command;
    }

    @Override
    public String buildCommand(Object... args) {
        return command;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // A null or empty reply throws a ParseException at offset 0.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        List<Object> items = new ArrayList<>();
        // Lines are split on CRLF only, so a reply that uses bare LF stays a single line.
        for (String line : response.split("\r\n")) {
            // Lines without '=', such as headers or blank lines, are skipped; a reply with only
            // those gives an empty list.
            if (line.contains("=")) {
                items.add(toItem(TextHelper.toMap(line, ",")));
            }
        }
        return (V) items;
    }

    abstract Object toItem(Map<String, String> values) throws ParseException;
}
