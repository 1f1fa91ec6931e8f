/*
 * Holds temperature, voltage and bias readings as strings, each null until its setter runs.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 其它ONU状态实体
 */
public final class OtherStatistics {
    /**
     * Units and formats are whatever the caller passes in; nothing is parsed or checked.
     */
    private String Temperature;
    private String Voltage;
    private String Bias;

    public String getBias() {
        return Bias;
    }

    public String getTemperature() {
        return Temperature;
    }

    public String getVoltage() {
        return Voltage;
    }

    public void setBias(String bias) {
        this.Bias = bias;
    }

    public void setTemperature(String temperature) {
        Temperature = temperature;
    }

    public void setVoltage(String voltage) {
        Voltage = voltage;
    }
}
