/*
 * Holds the voice-line settings for one account: the signalling protocol, the registrar, proxy and
 * outbound proxy addresses with their ports, the SIP credentials, a display name and an enable
 * flag. It is a plain mutable bean whose getters and setters store and return values exactly as
 * given, with no checks. Two nested enums list the protocol choices and the possible line states.
 * toString dumps every field for logging.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoIPCommon {

    /**
     * Signalling protocol for the line; it has no default, so it stays null until
     * setVoIPSIPProtocol is called, and toString then prints "null".
     */
    private SIPProtocol VoIPSIPProtocol;
    private String VoIPBasicRegistrarServer;//  Sip 注册服务器地址
    /**
     * Starts at 5060, the well-known SIP port; the setter takes any int without a range check, so
     * values outside 1 to 65535 are stored unchanged.
     */
    private int VoIPBasicRegistrarServerPort = 5060; //sip 注册端口
    private String VoIPBasicSIPProxyAddr;   //sip 代理服务器地址
    private int VoIPBasicSIPProxyPort = 5060;   //Sip 代理服务器端口

    /**
     * The registrar and proxy addresses start as null, but this address starts as an empty string,
     * so code that tests for "not configured" has to accept both forms across these fields.
     */
    private String VoIPBasicSIPOutboundProxyAddr = "";  //出口sip 代理服务器地址
    private int VoIPBasicSIPOutboundProxyPort = 5060;   //出口sip 代理服务器端口


    private String VoIPBasicSIPPrePrxServer;  // 前缀代理服务器
    private String VoIPBasicSIPAuthenticationName;      // 用户账户名
    private String VoIPBasicSIPPassword;        //sip 密码
    private String VoIPBasicSIPDisplayName;
    /**
     * A new object has the port enabled, so it counts as active unless a caller explicitly
     * switches it off.
     */
    private boolean VoIPBasicPortEnable = true;

    /**
     * Values for VoIPSIPProtocol; only the field and its accessor use this enum here.
     */
    public enum SIPProtocol {
        SIP,
        IMSSIP,
        H248
    }

    /**
     * Possible line states; no field or method in this class refers to it, so callers that report
     * status use it on their own.
     */
    public enum VoipStatus {
        up,
        initializing,
        registering,
        unregistering,
        error,
        disabled
    }


    public String getVoIPBasicRegistrarServer() {
        return VoIPBasicRegistrarServer;
    }

    public int getVoIPBasicRegistrarServerPort() {
        return VoIPBasicRegistrarServerPort;
    }

    public String getVoIPBasicSIPAuthenticationName() {
        return VoIPBasicSIPAuthenticationName;
    }

    public String getVoIPBasicSIPDisplayName() {
        return VoIPBasicSIPDisplayName;
    }

    public String getVoIPBasicSIPOutboundProxyAddr() {
        return VoIPBasicSIPOutboundProxyAddr;
    }

    public int getVoIPBasicSIPOutboundProxyPort() {
        return VoIPBasicSIPOutboundProxyPort;
    }

    public String getVoIPBasicSIPPassword() {
        return VoIPBasicSIPPassword;
    }

    public String getVoIPBasicSIPPrePrxServer() {
        return VoIPBasicSIPPrePrxServer;
    }

    public String getVoIPBasicSIPProxyAddr() {
        return VoIPBasicSIPProxyAddr;
    }

    public int getVoIPBasicSIPProxyPort() {
        return VoIPBasicSIPProxyPort;
    }

    public SIPProtocol getVoIPSIPProtocol() {
        return VoIPSIPProtocol;
    }


    public boolean isVoIPBasicPortEnable() {
        return VoIPBasicPortEnable;
    }


    public void setVoIPBasicPortEnable(boolean VoIPBasicPortEnable) {
        this.VoIPBasicPortEnable = VoIPBasicPortEnable;
    }

    public void setVoIPBasicRegistrarServer(String VoIPBasicRegistrarServer) {
        this.VoIPBasicRegistrarServer = VoIPBasicRegistrarServer;
    }

    /**
     * Like every setter here, this stores the argument as given; defaults such as 5060 are lost as
     * soon as any value, including 0, is set.
     */
    public void setVoIPBasicRegistrarServerPort(int VoIPBasicRegistrarServerPort) {
        this.VoIPBasicRegistrarServerPort = VoIPBasicRegistrarServerPort;
    }

    public void setVoIPBasicSIPAuthenticationName(String VoIPBasicSIPAuthenticationName) {
        this.VoIPBasicSIPAuthenticationName = VoIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPDisplayName(String VoIPBasicSIPDisplayName) {
        this.VoIPBasicSIPDisplayName = VoIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String VoIPBasicSIPOutboundProxyAddr) {
        this.VoIPBasicSIPOutboundProxyAddr = VoIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyPort(int VoIPBasicSIPOutboundProxyPort) {
        this.VoIPBasicSIPOutboundProxyPort = VoIPBasicSIPOutboundProxyPort;
    }

    public void setVoIPBasicSIPPassword(String VoIPBasicSIPPassword) {
        this.VoIPBasicSIPPassword = VoIPBasicSIPPassword;
    }

    public void setVoIPBasicSIPPrePrxServer(String VoIPBasicSIPPrePrxServer) {
        this.VoIPBasicSIPPrePrxServer = VoIPBasicSIPPrePrxServer;
    }

    public void setVoIPBasicSIPProxyAddr(String VoIPBasicSIPProxyAddr) {
        this.VoIPBasicSIPProxyAddr = VoIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyPort(int VoIPBasicSIPProxyPort) {
        this.VoIPBasicSIPProxyPort = VoIPBasicSIPProxyPort;
    }

    public void setVoIPSIPProtocol(SIPProtocol VoIPSIPProtocol) {
        this.VoIPSIPProtocol = VoIPSIPProtocol;
    }

    @Override
    public String toString() {
        // The leading CRLF makes each object start on its own line when several are concatenated,
        // for example when a list of them is logged.
        return "\r\nVoIPCommon{" +
                "VoIPSIPProtocol=" + VoIPSIPProtocol +
                ", VoIPBasicRegistrarServer='" + VoIPBasicRegistrarServer + '\'' +
                ", VoIPBasicRegistrarServerPort=" + VoIPBasicRegistrarServerPort +
                ", VoIPBasicSIPProxyAddr='" + VoIPBasicSIPProxyAddr + '\'' +
                ", VoIPBasicSIPProxyPort=" + VoIPBasicSIPProxyPort +
                ", VoIPBasicSIPOutboundProxyAddr='" + VoIPBasicSIPOutboundProxyAddr + '\'' +
                ", VoIPBasicSIPOutboundProxyPort=" + VoIPBasicSIPOutboundProxyPort +
                ", VoIPBasicSIPPrePrxServer='" + VoIPBasicSIPPrePrxServer + '\'' +
                ", VoIPBasicSIPAuthenticationName='" + VoIPBasicSIPAuthenticationName + '\'' +
                ", VoIPBasicSIPPassword='" + VoIPBasicSIPPassword + '\'' +
                ", VoIPBasicSIPDisplayName='" + VoIPBasicSIPDisplayName + '\'' +
                ", VoIPBasicPortEnable=" + VoIPBasicPortEnable +
                '}';
    }
}
