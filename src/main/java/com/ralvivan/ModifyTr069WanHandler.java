/*
 * Same wanchange command as the VLAN handler, issued under the TR-069 command id.
 */
package com.ralvivan;

/**
 * Sets the net model and VLAN of the management (TR-069) WAN.
 */
class ModifyTr069WanHandler extends ModifyVlanWanHandler {
    ModifyTr069WanHandler() {
        super(CommandId.EG_MODIFY_TR069_WAN);
    }
}
