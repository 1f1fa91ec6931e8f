/*
 * Plain holder of VoIP settings, built on VoIPCommon, with one field group for SIP and one for
 * H.248. It carries no ORMLite annotations. Getters and setters read and write the fields directly
 * with no checks, so ports are not range-checked and strings may be null. toString lists this
 * class's fields and then appends VoIPCommon's toString after the closing brace.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * VOIP实体
 */
public class VoIP extends VoIPCommon {
    /**
     * Sip使用
     */
    private String VoIPAdvancedSIPDomain;
    /**
     * This field and VoIPAdvancedSIPDomain are the only SIP fields; everything below is for H.248.
     */
    private String VoIPBasicSIPDisplayNumber;

    /**
     * H248使用
     */
    private String VoIPH248DeviceID;
    /**
     * MG端口
     */
    private int VoIPH248MGPort = 2944;
    /**
     * The controller and standby controller addresses have no default and stay null until set,
     * while their ports start at 2944 like VoIPH248MGPort.
     */
    private String VoIPH248MGControler;
    private int VoIPH248MGControlerPort = 2944;
    private String VoIPH248SBMGControler;
    private int VoIPH248SBMGControlerPort = 2944;
    /**
     * Starts as true; VoIPH248EphemeralTermIDNum beside it starts at 0.
     */
    private boolean VoIPH248EphemeralTermIDUniform = true;
    private int VoIPH248EphemeralTermIDNum;
    /**
     * Default physical termination ID, kept as text.
     */
    private String VoIPH248PhysicalTermID = "A0";

    /**
     * Each getter returns the stored value as is. A String getter returns null if its setter never
     * ran, except VoIPH248PhysicalTermID, which starts as A0.
     */
    public String getVoIPAdvancedSIPDomain() {
        return VoIPAdvancedSIPDomain;
    }

    public String getVoIPBasicSIPDisplayNumber() {
        return VoIPBasicSIPDisplayNumber;
    }

    public String getVoIPH248DeviceID() {
        return VoIPH248DeviceID;
    }

    public int getVoIPH248EphemeralTermIDNum() {
        return VoIPH248EphemeralTermIDNum;
    }

    public String getVoIPH248MGControler() {
        return VoIPH248MGControler;
    }

    public int getVoIPH248MGControlerPort() {
        return VoIPH248MGControlerPort;
    }

    public int getVoIPH248MGPort() {
        return VoIPH248MGPort;
    }

    public String getVoIPH248PhysicalTermID() {
        return VoIPH248PhysicalTermID;
    }

    public String getVoIPH248SBMGControler() {
        return VoIPH248SBMGControler;
    }

    public int getVoIPH248SBMGControlerPort() {
        return VoIPH248SBMGControlerPort;
    }

    public boolean isVoIPH248EphemeralTermIDUniform() {
        return VoIPH248EphemeralTermIDUniform;
    }

    public void setVoIPAdvancedSIPDomain(String VoIPAdvancedSIPDomain) {
        this.VoIPAdvancedSIPDomain = VoIPAdvancedSIPDomain;
    }

    public void setVoIPBasicSIPDisplayNumber(String VoIPBasicSIPDisplayNumber) {
        this.VoIPBasicSIPDisplayNumber = VoIPBasicSIPDisplayNumber;
    }

    public void setVoIPH248DeviceID(String VoIPH248DeviceID) {
        this.VoIPH248DeviceID = VoIPH248DeviceID;
    }

    /**
     * Any int is accepted, negatives included.
     */
    public void setVoIPH248EphemeralTermIDNum(int VoIPH248EphemeralTermIDNum) {
        this.VoIPH248EphemeralTermIDNum = VoIPH248EphemeralTermIDNum;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean VoIPH248EphemeralTermIDUniform) {
        this.VoIPH248EphemeralTermIDUniform = VoIPH248EphemeralTermIDUniform;
    }

    public void setVoIPH248MGControler(String VoIPH248MGControler) {
        this.VoIPH248MGControler = VoIPH248MGControler;
    }

    public void setVoIPH248MGControlerPort(int VoIPH248MGControlerPort) {
        this.VoIPH248MGControlerPort = VoIPH248MGControlerPort;
    }

    /**
     * The port setters store any int; nothing limits values to the 0 to 65535 port range.
     */
    public void setVoIPH248MGPort(int VoIPH248MGPort) {
        this.VoIPH248MGPort = VoIPH248MGPort;
    }

    public void setVoIPH248PhysicalTermID(String VoIPH248PhysicalTermID) {
        this.VoIPH248PhysicalTermID = VoIPH248PhysicalTermID;
    }

    public void setVoIPH248SBMGControler(String VoIPH248SBMGControler) {
        this.VoIPH248SBMGControler = VoIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControlerPort(int VoIPH248SBMGControlerPort) {
        this.VoIPH248SBMGControlerPort = VoIPH248SBMGControlerPort;
    }

    @Override
    public String toString() {
        // Example: a new object with nothing set prints VoIPAdvancedSIPDomain='null',
        // VoIPH248MGPort=2944 and VoIPH248PhysicalTermID='A0', then VoIPCommon's text directly
        // after the brace with no separator.
        return "VoIP{" +
                "VoIPAdvancedSIPDomain='" + VoIPAdvancedSIPDomain + '\'' +
                ", VoIPBasicSIPDisplayNumber='" + VoIPBasicSIPDisplayNumber + '\'' +
                ", VoIPH248DeviceID='" + VoIPH248DeviceID + '\'' +
                ", VoIPH248MGPort=" + VoIPH248MGPort +
                ", VoIPH248MGControler='" + VoIPH248MGControler + '\'' +
                ", VoIPH248MGControlerPort=" + VoIPH248MGControlerPort +
                ", VoIPH248SBMGControler='" + VoIPH248SBMGControler + '\'' +
                ", VoIPH248SBMGControlerPort=" + VoIPH248SBMGControlerPort +
                ", VoIPH248EphemeralTermIDUniform=" + VoIPH248EphemeralTermIDUniform +
                ", VoIPH248EphemeralTermIDNum=" + VoIPH248EphemeralTermIDNum +
                ", VoIPH248PhysicalTermID='" + VoIPH248PhysicalTermID + '\'' +
                '}' + super.toString();
    }
}
