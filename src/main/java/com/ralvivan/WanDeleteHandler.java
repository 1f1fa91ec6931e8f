/*
 * Builds wan delete from the WAN's interface name, which WanInfoHandler fills from the name field
 * it reads.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Deletes a WAN by the interface it runs on (wan delete IFNAME).
 */
class WanDeleteHandler extends WanCommandHandler {
    WanDeleteHandler() {
        super(CommandId.EG_DEL_WAN);
    }

    @Override
    String buildCommand(Wan wan) {
        return "wan delete " + wan.getInterfaceName();
    }
}
