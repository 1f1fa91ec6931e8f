/*
 * Sets the display name and the NCD up and down rate keys; all other behaviour comes from
 * PhyInfoBase.
 */
package com.ralvivan;

class NcdItem extends PhyInfoBase {
    public NcdItem() {
        name = "NameVl_NCD";
        upRateKey = "NCD Up";
        downRateKey = "NCD Down";
    }
}
