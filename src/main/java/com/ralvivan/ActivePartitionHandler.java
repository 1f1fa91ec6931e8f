/*
 * The PON type argument fills the template's %s in its string form.
 */
package com.ralvivan;

/**
 * Switches the ONU to the firmware partition of a PON type (EPON or GPON).
 */
class ActivePartitionHandler extends ActionHandler {
    ActivePartitionHandler() {
        super(CommandId.EG_ACTIVE_PARTITION, "prolinecmd xponmode set %s");
    }
}
