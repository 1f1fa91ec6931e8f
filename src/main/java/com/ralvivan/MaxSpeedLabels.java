/*
 * Fills PhyInfoBase labels for upstream and downstream max rate, with a " Kbps" unit.
 */
package com.ralvivan;

class MaxSpeedLabels extends PhyInfoBase {

    public MaxSpeedLabels() {
        name = "NameVl_MaxSpeed";
        upRateKey = "Upstream Max rate";
        downRateKey = "Downstream Max rate";
        unit = " Kbps";

    }
}
