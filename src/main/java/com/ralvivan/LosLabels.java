/*
 * Fills the PhyInfoBase name and the up and down rate keys for LOS.
 */
package com.ralvivan;

class LosLabels extends PhyInfoBase {

    public LosLabels() {
        name = "NameVl_LOS";
        upRateKey = "LOS Up";
        downRateKey = "LOS Down";
    }
}
