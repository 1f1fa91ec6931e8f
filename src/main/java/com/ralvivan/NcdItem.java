package com.ralvivan;

class NcdItem extends TableItemBase {
    /**
     * Sets labels only; everything else comes from TableItemBase.
     */
    public NcdItem() {
        name = "NameVl_NCD";
        upTitle = "NCD Up";
        downTitle = "NCD Down";
    }
}
