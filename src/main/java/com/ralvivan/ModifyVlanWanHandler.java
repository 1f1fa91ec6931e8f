/*
 * Builds a wanchange line from a WAN's index followed by whatever vlanSettings returns for it.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Sets the net model and VLAN of a WAN.
 */
class ModifyVlanWanHandler extends WanCommandHandler {
    ModifyVlanWanHandler() {
        this(CommandId.EG_MODIFY_VLAN_WAN);
    }

    /**
     * Lets a subclass build the same command under its own id.
     */
    ModifyVlanWanHandler(CommandId id) {
        super(id);
    }

    @Override
    String buildCommand(Wan wan) {
        return "prolinecmd wanchange ifindex " + wan.getIndex() + " " + vlanSettings(wan);
    }
}
