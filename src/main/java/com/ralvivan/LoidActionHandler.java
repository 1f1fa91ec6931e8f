/*
 * Builds a shell command from a single LoidAuthInfo argument by passing its LOID and then its
 * password to the parent's format.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

/**
 * A shell command formatted with a LOID and its password (the LoidAuthInfo argument).
 */
class LoidActionHandler extends ActionHandler {
    LoidActionHandler(CommandId id, String format) {
        super(id, format);
    }

    @Override
    public String buildCommand(Object... args) {
        // Any argument that is not a LoidAuthInfo fails this cast with ClassCastException.
        LoidAuthInfo loid = (LoidAuthInfo) TextHelper.checkArgs(1, args)[0];
        return super.buildCommand(loid.getLoid(), loid.getPassword());
    }
}
