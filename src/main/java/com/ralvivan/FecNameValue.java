package com.ralvivan;

class FecNameValue extends TableItemBase {

    public FecNameValue() {

        super();

        this.name = "NameVl_FEC";
        this.upLabel= "FEC Up";
        this.downLabel = "FEC Down";

    }

}
