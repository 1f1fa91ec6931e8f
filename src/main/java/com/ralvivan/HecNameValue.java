/*
 * Fills the inherited name and rate key fields with HEC strings.
 */
package com.ralvivan;

class HecNameValue extends PhyInfoBase{


    public HecNameValue() {

        super();
        this.name = "NameVl_HEC";
        this.upRateKey= "HEC Up";
        this.downRateKey = "HEC Down";
    }

}
