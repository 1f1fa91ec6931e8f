package com.ralvivan;

class SnrMarginRow extends NumericParamRow {
    /**
     * Fixed name key, labels and unit for upstream and downstream SNR margin, both in dB.
     */
    public SnrMarginRow() {
        // 名称
        this.nameId = "NameVl_SnrMargin";
        // 上行
        this.upLabel = "SNR (dB) Up";
        // 下行
        this.downLabel = "SNR (dB) Down";
        // 单位
        this.unit = "dB";
    }
}
