/*
 * Holds transmit and receive optical power as text in dBm. Both start as NA and keep it until a
 * setter replaces it, so callers can tell an unread value from a measured one.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 光能量实体
 */
public final class OpticalPower {
    /**
     * 光能量默认值
     */
    public static final String powerDefaultValue = "NA";


    /**
     * 发射光强，单位dBm
     */
    private String txPower = powerDefaultValue;

    /**
     * 接收光强，单位dBm
     */
    private String rxPower = powerDefaultValue;

    public String getRxPower() {
        return rxPower;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setRxPower(String rxPower) {
        this.rxPower = rxPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }

}
