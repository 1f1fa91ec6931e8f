/*
 * Builds the prolinecmd wanchange line that changes a WAN's PPPoE credentials, addressing the WAN
 * by its index.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Sets the PPPoE account of a WAN.
 */
class ModifyPppoeWanHandler extends WanCommandHandler {
    ModifyPppoeWanHandler() {
        super(CommandId.EG_MODIFY_PPPOE_WAN);
    }

    @Override
    String buildCommand(Wan wan) {
        // User and password go through shellQuote; the index is appended unquoted.
        return "prolinecmd wanchange ifindex " + wan.getIndex() + " user " + SetLoidCommand.shellQuote(wan.getPppoe().getUser())
                + " password " + SetLoidCommand.shellQuote(wan.getPppoe().getPassword());
    }
}
