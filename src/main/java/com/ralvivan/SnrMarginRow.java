/*
 * Row for the SNR margin in dB, read from separate upstream and downstream keys.
 */
package com.ralvivan;

class SnrMarginRow extends PhyInfoBase {
    public SnrMarginRow() {
        // 名称
        this.name = "NameVl_SnrMargin";
        // 上行
        this.upRateKey = "SNR (dB) Up";
        // 下行
        this.downRateKey = "SNR (dB) Down";
        // 单位
        this.unit = "dB";
    }
}
