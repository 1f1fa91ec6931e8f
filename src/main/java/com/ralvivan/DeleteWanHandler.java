/*
 * Builds the wandelete line from the WAN's index alone; the bean's other fields are ignored.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * Deletes a WAN by its index.
 */
class DeleteWanHandler extends WanCommandHandler {
    DeleteWanHandler() {
        super(CommandId.EG_DEL_WAN_INSTANCE);
    }

    @Override
    String buildCommand(Wan wan) {
        return "prolinecmd wandelete ifindex " + wan.getIndex();
    }
}
