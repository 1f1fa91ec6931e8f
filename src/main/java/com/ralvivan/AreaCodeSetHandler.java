/*
 * Turns one AreaCodeInfo into the two values the mdm setpv template expects.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

/**
 * Sets the area (its code) and the operator the ONU is set up for (the AreaCodeInfo argument).
 */
class AreaCodeSetHandler extends ActionHandler {
    AreaCodeSetHandler() {
        super(CommandId.EG_SET_AREA_CODE, "mdm setpv " + MdmGetHandler.DEVICE_INFO + "X_AreaCode %s "
                + MdmGetHandler.DEVICE_INFO + "X_Operator %s");
    }

    @Override
    public String buildCommand(Object... args) {
        // Exactly one argument, the AreaCodeInfo, is expected. Its area code as text and its
        // operator fill the template's two %s in that order.
        AreaCodeInfo info = (AreaCodeInfo) TextHelper.checkArgs(1, args)[0];
        return super.buildCommand(info.getAreaCode().toString(), info.getOperator());
    }
}
