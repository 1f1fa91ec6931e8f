/*
 * Fills the inherited name and rate key fields with FEC strings.
 */
package com.ralvivan;

class FecNameValue extends PhyInfoBase {

    public FecNameValue() {

        super();

        this.name = "NameVl_FEC";
        this.upRateKey= "FEC Up";
        this.downRateKey = "FEC Down";

    }

}
