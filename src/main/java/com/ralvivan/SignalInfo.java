package com.ralvivan;

public class SignalInfo {


    @JsonKey("waveLength")
    private int waveLength;
    @JsonKey("dbm")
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
