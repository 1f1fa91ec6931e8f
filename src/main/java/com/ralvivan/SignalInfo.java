/*
 * Carries a waveLength and dbm value that Gson maps by the serialized names.
 */
package com.ralvivan;

import com.google.gson.annotations.SerializedName;

public class SignalInfo {


    @SerializedName("waveLength")
    private int waveLength;
    /**
     * Boxed, so it stays null when the JSON lacks it.
     */
    @SerializedName("dbm")
    private Double dbm;

    public void setWaveLength(int waveLength) {
        this.waveLength = waveLength;
    }

    public int getWaveLength() {
        return waveLength;
    }

    public Double getDbm() {
        return dbm;
    }

    public void setDbm(Double dbm) {
        this.dbm = dbm;
    }
}
