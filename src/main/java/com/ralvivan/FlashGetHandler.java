/*
 * Sends a fixed diag or flash query and turns the NAME=VALUE lines of the reply into a result.
 * Subclasses change only toBean, to turn the parsed map into a bean; the base version returns a
 * single value, mapped to a state when states are given.
 */
package com.ralvivan;

import java.text.ParseException;
import java.util.Map;

/**
 * Reads values of the ONU: of its stored settings (flash get NAME...) or of its running state
 * (diag get NAME...), which it prints one NAME=VALUE a line; the value of the one name asked
 * for, or (in a subclass) a bean of several, or (with states) the state a value names.
 */
class FlashGetHandler extends BaseCommandHandler {
    private final String command;
    /**
     * Null means the raw value text is returned; otherwise MdmStateHandler maps the value onto one
     * of these.
     */
    private final Object[] states;

    FlashGetHandler(CommandId id, String command) {
        this(id, command, null);
    }

    FlashGetHandler(CommandId id, String command, Object[] states) {
        super(id);
        this.command = command;
        this.states = states;
    }

    @Override
    public String buildCommand(Object... args) {
        // The command is fixed at construction, so any args are ignored.
        return command;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parseResponse(String response) throws ParseException {
        // The reply is split on CRLF into NAME to VALUE pairs.
        Map<String, String> values = TextHelper.toMap(response, "\r\n");
        // A reply with no pairs, for example an error line alone, becomes a ParseException at
        // offset 0.
        if (values.isEmpty()) {
            throw new ParseException("no value: " + response, 0);
        }
        return (V) toBean(values);
    }

    Object toBean(Map<String, String> values) throws ParseException {
        // Takes whichever value the map yields first, so this default suits a query for just one
        // name.
        String value = values.values().iterator().next();
        // The unchecked cast in parseResponse hands this Object to the caller as whatever type it
        // expects.
        return states == null ? value : MdmStateHandler.state(value, states);
    }
}
