/*
 * Declares the full operation set of an ONU session: PON type and simulation mode; LOID, EPON,
 * GPON and ITMS authentication; WAN create, modify and delete; VoIP, TR-069, WLAN and WPS;
 * statistics and optical status; and reboot, reset, and factory or register preparation. Methods
 * that reach the ONU declare IOException and InterruptedException. The few that declare no checked
 * exceptions work from an AreaCodeInfo or return the area or status code. OnuChannelHelper casts
 * the IConfigure it hands out to this type to call reset and reboot.
 */
package com.ralvivan;

import com.ralvivan.support.newonu.beans.OpticModuleType;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ONU device API the screens use (as the IConfigure that ONUHelper hands out): its auth, WAN,
 * VoIP, TR-069 and status settings, read from and written to the ONU, with a local copy of the
 * config in the ONU database.
 */
public interface OnuApi extends IConfigure {

    /**
     * Can block and be interrupted; getPonType reads the type back.
     */
    boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException;

    /**
     * Works from an AreaCodeInfo and declares no checked exceptions, unlike getWans, which can
     * throw IOException or InterruptedException.
     */
    Wan getWan(AreaCodeInfo areaCodeInfo);

    boolean reboot() throws IOException, InterruptedException;

    /**
     * Answers with an IConfigure, the type OnuChannelHelper.getConfigure hands out, rather than a
     * flag.
     */
    IConfigure checkBootState() throws IOException, InterruptedException;

    boolean clear() throws IOException, InterruptedException;

    /**
     * WAN create, delete and modify return a Wan.ErrorNO instead of the boolean the other setters
     * return.
     */
    Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException;

    /**
     * Takes the AreaCodeInfo and declares no checked exceptions.
     */
    boolean restoreConfig(AreaCodeInfo areaCodeInfo);

    Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException;

    /**
     * RawWan entries come from the newonu beans and are a different type from the Wan objects
     * getWans returns.
     */
    List<RawWan> getRawWans() throws IOException, InterruptedException;

    boolean isNeedSetConfig() throws IOException, InterruptedException;

    /**
     * Paired with disableMap2Lan further down.
     */
    boolean enableMap2Lan() throws IOException, InterruptedException;

    /**
     * Paired with setAuthPassword; the GPON password has its own pair, getGponPassword and
     * setGponPassword.
     */
    String getAuthPassword() throws IOException, InterruptedException;

    DeviceInfo getDeviceInfo() throws IOException, InterruptedException;

    /**
     * Each auth info getter has a matching setter further down that takes the same bean type; the
     * status getters have no setters.
     */
    EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException;

    EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException;

    GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException;

    GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException;

    String getGponPassword() throws IOException, InterruptedException;

    ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException;

    /**
     * Uses Tr069Config, the same type that buildItmsConfig returns and setItmsConfig takes.
     */
    Tr069Config getItmsConfig() throws IOException, InterruptedException;

    ItmsStatus getItmsStatus() throws IOException, InterruptedException;

    LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException;

    LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException;

    AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException;

    OpticalPower getOpticalPower() throws IOException, InterruptedException;

    AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException;

    /**
     * Paired with setSimulationMode.
     */
    OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException;

    List<TnDevice> getTnDevices() throws IOException, InterruptedException;

    VoIP getVoIP() throws IOException, InterruptedException;

    VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException;

    ArrayList<Wan> getWans() throws IOException, InterruptedException;

    List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException;

    List<WlanInfo> getWlanInfos() throws IOException, InterruptedException;

    /**
     * Declares no checked exceptions, whereas setAreaCodeInfo can throw IOException or
     * InterruptedException.
     */
    AreaCodeInfo getAreaCode();

    boolean isOpticalConnected() throws IOException, InterruptedException;

    WanStatistics getWanStatistics() throws IOException, InterruptedException;

    OnuConst.PonType getPonType() throws IOException, InterruptedException;

    Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException;

    /**
     * The only method here that throws SQLException, and it declares neither IOException nor
     * InterruptedException.
     */
    boolean prepareFactoryConfig() throws SQLException;

    OtherStatistics getOtherStatistics() throws IOException, InterruptedException;

    boolean sendHeartbeat() throws IOException, InterruptedException;

    /**
     * Overloaded by auth type: this one takes LOID auth info and the later one takes GPON auth
     * info; both also take the AreaCodeInfo.
     */
    boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    OpticModuleType getModuleType() throws IOException, InterruptedException;

    boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    /**
     * OnuChannelHelper.reset calls this method, and OnuChannelHelper.reboot calls reboot above.
     */
    boolean reset() throws IOException, InterruptedException;

    Date getNeverExpireDate() throws IOException, InterruptedException;

    boolean setAuthPassword(String password) throws IOException, InterruptedException;

    boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException;

    boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException;

    boolean setGponPassword(String password) throws IOException, InterruptedException;

    boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException;

    boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException;

    boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException;

    boolean setVoIP(VoIP voip) throws IOException, InterruptedException;

    boolean setAreaCodeInfo(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    /**
     * Updates a setting named by field: this one takes a string value, while updatePonType,
     * updateSettingWithPonType and updateBooleanSetting take a PON type, a string plus a PON type,
     * and a boolean.
     */
    boolean updateSetting(String field, String configString) throws IOException, InterruptedException;

    boolean updatePonType(String field, OnuConst.PonType ponType) throws IOException, InterruptedException;

    /**
     * Builds a Tr069Config from an AreaCodeInfo without declaring checked exceptions; the result
     * is the type setItmsConfig accepts.
     */
    Tr069Config buildItmsConfig(AreaCodeInfo areaCodeInfo);

    boolean disableMap2Lan() throws IOException, InterruptedException;

    boolean prepareRegisterConfig(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    boolean updateSettingWithPonType(String field, String configString, OnuConst.PonType ponType) throws IOException, InterruptedException;

    boolean updateBooleanSetting(String field, boolean configBoolean) throws IOException, InterruptedException;

    boolean applyFlag(boolean flag) throws IOException, InterruptedException;

    /**
     * addWlanInfo and changeWlanInfo both take a WlanInfo, the element type of the list
     * getWlanInfos returns.
     */
    boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException;

    boolean setBooleanFlag(String flag, boolean isConfig) throws IOException, InterruptedException;

    boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException;

    /**
     * The WLAN AP state, WPS enable and WPS mode are each read and set as a boolean through a get
     * and set pair.
     */
    boolean getWlanApState() throws IOException, InterruptedException;

    boolean getWpsEnable() throws IOException, InterruptedException;

    boolean getWpsMode() throws IOException, InterruptedException;

    boolean isEnabled() throws IOException, InterruptedException;

    boolean isSupportWlan() throws IOException, InterruptedException;

    /**
     * Returns an int and declares no checked exceptions, unlike the ONU reads around it.
     */
    int getStatusCode();

    boolean setWlanApState(boolean enable) throws IOException, InterruptedException;

    boolean setWpsEnable(boolean enable) throws IOException, InterruptedException;

    boolean setWpsMode(boolean mode) throws IOException, InterruptedException;

    LLIDReleated getLLIDReleated() throws IOException, InterruptedException;

    void registerHandlers(CommandExecutor invoker);

    /**
     * Writes what the ONU reports to the debug log.
     */
    void debugDump() throws IOException, InterruptedException;
}
