/*
 * Turns a parameter's text into one of the given states: first by an exact match with a state's
 * toString, then through TextHelper.state.
 */
package com.ralvivan;

import java.text.ParseException;

/**
 * Reads a parameter of the ONU's data model that holds one of some states, by the state's name or
 * by its number.
 */
class MdmStateHandler extends MdmGetHandler {
    private final Object[] states;

    MdmStateHandler(CommandId id, String path, Object[] states) {
        super(id, path);
        this.states = states;
    }

    @Override
    Object value(String text) throws ParseException {
        return state(text, states);
    }

    /**
     * The state of the given name, else the one the text's number names.
     */
    static Object state(String text, Object[] states) throws ParseException {
        // Names are checked first, so text equal to a state's toString returns that state before
        // any number lookup is tried.
        for (Object state : states) {
            if (state.toString().equals(text)) {
                return state;
            }
        }
        return TextHelper.state(text, states);
    }
}
