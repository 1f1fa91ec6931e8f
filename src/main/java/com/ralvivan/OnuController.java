/*
 * Drives an optical network unit through one shared command executor. Each operation looks up one
 * or more commands by OnuCommandId ordinal, runs them with arguments, and casts the reply to the
 * expected bean, Boolean, String or Wan.ErrorNO. registerCommandModules must run first, because it
 * stores the executor and registers the command modules that every lookup relies on. Most
 * overrides call the base-class method first and then talk to the device, and reads that need
 * several commands merge the replies into one bean. The WAN list is cached for three seconds, and
 * the WAN create, modify and delete paths mark it dirty so the next read reloads it. Several
 * checks read the PON type or IPTV service from DeviceSession, and getDeviceInfo writes a flag
 * back into it.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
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
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.DebugFlag;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared bookkeeping comes from BaseOnuManager, along with the base versions that most overrides
 * call first and helpers such as hasServiceMode and equalsNonEmpty; the class is final, so device
 * behaviour here changes only through the registered command modules.
 */
public final class OnuController extends BaseOnuManager {
    private final String tag = OnuController.class.getName();
    /**
     * Null until registerCommandModules assigns it; nearly every method below dereferences it to
     * look up and run commands.
     */
    CommandExecutor commandExecutor;
    /**
     * Lifetime of cachedWans in milliseconds; getWans reloads only when strictly more than this
     * has passed since wansCacheTime.
     */
    private final long cacheTimeoutMs = 3000;
    /**
     * getWans hands this same list to callers rather than a copy, so every caller shares it;
     * volatile makes the reference visible across threads, not the list's contents.
     */
    private volatile ArrayList<Wan> cachedWans;
    /**
     * Wall-clock time in milliseconds of the last WAN-info load, compared against cacheTimeoutMs.
     */
    private volatile long wansCacheTime;
    /**
     * Starts true so the first getWans always queries the device; createWan, modifyWan and
     * deleteWan set it again after changing WANs.
     */
    private volatile boolean wansDirty = true;


    /**
     * The command executor is not given here; it arrives later through registerCommandModules.
     */
    public OnuController(Context context, OnuClient.ConnectionListener listener) {
        super(context, listener);
    }

    /**
     * Switches the active partition for the given PON type, rewrites the stored ITMS identity to
     * match that type, then resets the device. It returns false when the partition command fails,
     * or, when a stored ITMS record exists, when the identity write fails. Otherwise it returns
     * the result of reset, which comes back true after a ten-second wait.
     */
    @Override
    public boolean setPonType(OnuConst.PonType type) throws IOException, InterruptedException {
        // The base call runs before any device command, and its return value is ignored.
        super.setPonType(type);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_ACTIVE_PARTITION.ordinal());
        // This partition result stands alone as the outcome when the repository query throws or
        // finds no record.
        boolean result = (Boolean) commandExecutor.execute(onuCommand, type);
        try {
            // Only the first stored record is used; a null or empty query result just logs a
            // warning and leaves result as the partition outcome.
            List<ItmsAuthInfo> query = ItmsConfigRepository.queryItmsAuthInfos();
            if (query == null || query.size() == 0) {
                DebugLog.warn(this.tag, "没有找到相关的ITMS配置");
            } else {
                // rebuild the ITMS serial number with the OUI of the selected PON type
                ItmsAuthInfo infoDb = query.get(0);
                // The stored OUI is kept for PON types other than EPON and GPON, so the serial
                // then keeps its old OUI part.
                String oui = infoDb.manufacturerOUI;
                String oldSN = infoDb.serialNumber;
                switch (type) {
                    case EPON:
                        oui = "534545";
                        break;
                    case GPON:
                        oui = "534547";
                        break;
                    default:
                        break;
                }
                // The new serial is a fixed prefix, then the chosen OUI, then the last six
                // characters of the old serial; for an old serial ending in 123456 the tail kept
                // is 123456. A serial shorter than six characters makes substring throw
                // StringIndexOutOfBoundsException, which is not caught here.
                String newSN = "53656" + oui + oldSN.substring(oldSN.length() - 6);
                // The repository object is changed in place before being written, so it now
                // carries the new OUI and serial.
                infoDb.manufacturerOUI = oui;
                // In the combined expression that follows, setItmsAuthInfo is evaluated before
                // result, so the identity is written even when the partition command failed.
                // setItmsAuthInfo also reads the device first when the record lacks a hardware
                // version, software version or model name.
                infoDb.serialNumber = newSN;
                // Once a stored ITMS record exists, success needs both the partition command and
                // the write of the rebuilt OUI and serial to succeed.
                result = this.setItmsAuthInfo(infoDb) && result;
            }
        } catch (SQLException e1) {
            // A database failure is printed and swallowed, and the method still goes on to reset
            // when the partition command succeeded.
            e1.printStackTrace();
        }
        if (!result) {
            return false;
        }
        // Reset runs only after every earlier step reported success, and it blocks for about ten
        // seconds.
        if (!reset()) {
            return false;
        }
        return true;
    }

    /**
     * Sends the WAN DHCP state command with key and value as its two arguments and returns the
     * device's Boolean reply; updateBooleanSetting has the same argument shape but sends the
     * relay-state command instead.
     */
    @Override
    public boolean setBooleanFlag(String key, boolean value) throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_WAN_DHCP_STATE.ordinal());
        return (Boolean) commandExecutor.execute(onuCommand, key, value);
    }

    /**
     * Base bookkeeping runs first, then the reboot command; the Boolean returned is the command's
     * own reply.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_REBOOT.ordinal());
        return (Boolean) commandExecutor.execute(onuCommand);
    }

    /**
     * Base bookkeeping runs first, then the clear command, whose Boolean reply is returned as is.
     */
    @Override
    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        OnuCommand onuCommand = this.commandExecutor.getCommand(OnuCommandId.EG_CLEAR.ordinal());
        return (Boolean) commandExecutor.execute(onuCommand);
    }

    /**
     * Refuses a WAN whose service mode already appears in the current list, then either rewrites
     * the TR069 WAN or creates a new one. Both paths mark the cache dirty, so the next getWans
     * queries the device again.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // The list comes from getWans, so it may be the cached copy up to three seconds old;
        // hasServiceMode is the base-class check.
        if (hasServiceMode(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        // A TR069 WAN is never created: its index is forced to "1" and the existing TR069 WAN is
        // modified instead. This pairs with deleteWan, which treats index "1" as already deleted.
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            Wan.ErrorNO result = null;
            wan.setIndex("1");
            // The cache is marked dirty before the command runs, so even an exception from execute
            // leaves the next getWans reloading.
            wansDirty = true;
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_MODIFY_TR069_WAN.ordinal());
            result = (Wan.ErrorNO) commandExecutor.execute(onuCommand, wan);
            return result;

        } else {
            // Other service models go through the create command, and its ErrorNO reply is
            // returned unchanged whatever the follow-up below does.
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_CREATE_WAN.ordinal());
            Wan.ErrorNO errorNO = (Wan.ErrorNO) commandExecutor.execute(onuCommand, wan);
            wansDirty = true;
            // Only a successful IPTV creation triggers the follow-up. The raw list is read with
            // the LAN-mode command, and the first raw entry with IPTV service gets its relay flag
            // set to true through updateBooleanSetting. That Boolean result is ignored, and later
            // IPTV entries are left alone.
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                if (wan.getServiceModel() == Wan.ServiceModel.IPTV) {
                    List<RawWan> wans = getRawWans();
                    for (RawWan r : wans) {
                        if (r.serviceModel == Wan.ServiceModel.IPTV) {
                            updateBooleanSetting(r.getIdentifier(), true);
                            break;
                        }
                    }
                }
            }
            return errorNO;
        }
    }

    /**
     * The device command runs before the base call, and only the command's reply is returned; the
     * base method's outcome does not affect it.
     */
    @Override
    public boolean disableMap2Lan() throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand);
        super.disableMap2Lan();
        return result;
    }

    /**
     * Returns FAIL_WAN_NO_EXIST when the WAN's service mode is absent from the current list,
     * before any command is sent.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        if (!hasServiceMode(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        // Index "1" is reported as deleted without sending a command or marking the cache dirty,
        // so the WAN at that index stays on the device and in the cache.
        if ("1".equals(wan.getIndex())) {
            return Wan.ErrorNO.SUCCESS;
        } else {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_DEL_WAN_INSTANCE.ordinal());
            // Dirty is set before execute, so the next getWans reloads even if the delete command
            // throws.
            wansDirty = true;
            return (Wan.ErrorNO) commandExecutor.execute(onuCommand, wan);
        }
    }

    /**
     * Any area code other than Common needs ITMS configuration, and a null info counts as not
     * needing it.
     */
    @Override
    protected boolean needsItmsConfig(AreaCodeInfo areaCodeInfo) {
        if (areaCodeInfo == null) {
            return false;
        } else if (areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        return super.isNeedSetConfig();
    }

    /**
     * Mirror of disableMap2Lan: the device command first, then the base call, returning only the
     * command's reply.
     */
    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand);
        super.enableMap2Lan();
        return result;
    }

    /**
     * Returns the string read by the ONU password command; the base call's return value is
     * discarded.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        super.getAuthPassword();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        String password = (String) commandExecutor.execute(onuCommand);
        return password;
    }

    /**
     * Reads the extended version and the PON type with two commands and returns a new DeviceInfo
     * holding only extendVersion, operator and ponType. As a side effect it stores in
     * DeviceSession whether the build timestamp is at or after a fixed cutoff while the operator
     * matches a fixed code, ignoring case. The flag is recomputed on every call, including the
     * calls made by getOperator.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        DeviceInfo device = new DeviceInfo();

        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        // This reply is used only as a source of fields; the method returns the new device object,
        // not this one.
        DeviceInfo deviceInfo = (DeviceInfo) commandExecutor.execute(onuCommand);

        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) commandExecutor.execute(onuCommand1);

        String extendVer = deviceInfo.extendVersion;
        // Long.MAX_VALUE is the default when no build timestamp can be read. isBeforeCutoff
        // returns true for it, so an unreadable version leaves the session flag depending on the
        // operator alone.
        Date retainDate = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVer)) {
            // The version must split on underscores into exactly three parts, the third a
            // twelve-digit yyyyMMddHHmm timestamp. A value of the form A_B_ followed by such
            // digits yields that instant, while two or four parts keep the default.
            String[] splitExtendVer = extendVer.trim().split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmm",
                    Locale.CHINA);
            // A malformed timestamp throws ParseException, which the catch below swallows, so the
            // default date is kept.
            try {
                if (splitExtendVer.length == 3) {
                    retainDate = simpleDateFormat.parse(splitExtendVer[2]);
                }
            } catch (ParseException e) {

            }
        }

        device.extendVersion = deviceInfo.extendVersion;
        device.operator = deviceInfo.operator;
        device.ponType = ponType;
        DeviceSession.getInstance().setCmccItms((isBeforeCutoff(retainDate)
                && device.operator.equalsIgnoreCase("cmcc")));
        return device;
    }

    /**
     * Wraps the base MAC read from the device in a new EponAuthInfo; unlike getEponAuthStatus, no
     * PON type check is made.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.E_GET_BASE_MAC.ordinal());
        String base_mac = (String) commandExecutor.execute(onuCommand);
        EponAuthInfo eponAuthInfo = new EponAuthInfo(base_mac);
        return eponAuthInfo;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        // The check reads the PON type held in DeviceSession, not the device, so it returns null
        // whenever the session type is anything but EPON.
        if (DeviceSession.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) commandExecutor.execute(onuCommand);
    }

    /**
     * Reads the serial and then the password with two commands and pairs them; no PON type check
     * is made, unlike setGPONAuthInfo.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.G_GET_GPON_SN.ordinal());
        String gpon_sn = (String) commandExecutor.execute(onuCommand);
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.G_GET_GPON_PASSWORD.ordinal());
        String gpon_password = (String) commandExecutor.execute(onuCommand1);
        GponAuthInfo gponAuthInfo = new GponAuthInfo(gpon_sn, gpon_password);
        return gponAuthInfo;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        // Gated on the session PON type the same way getEponAuthStatus is, and returns null
        // outside GPON.
        if (DeviceSession.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        // The result merges two replies: the PON ID and registration status come from the
        // registration command, and the authentication state comes from the status command, which
        // is issued first.
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        OnuCommand onuCommand3 = commandExecutor.getCommand(OnuCommandId.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus Status = (GponAuthStatus) commandExecutor.execute(onuCommand3);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus Reg = (GponAuthStatus) commandExecutor.execute(onuCommand);
        gponAuthStatus.setPonId(Reg.getPonId());
        gponAuthStatus.setRegStatus(Reg.getRegStatus());
        gponAuthStatus.setRegisterAuthState(Status.getRegisterAuthState());
        return gponAuthStatus;
    }

    /**
     * Same password read that getGPONAuthInfo performs, without the serial.
     */
    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.G_GET_GPON_PASSWORD.ordinal());
        String gpon_password = (String) commandExecutor.execute(onuCommand1);
        return gpon_password;
    }

    /**
     * Builds a new record from three reads: hardware version, software version and model name from
     * the device-info command, then serial number and OUI from their own commands. setItmsAuthInfo
     * calls this to fill in missing version fields.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();

        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo Itmsinfo = (ItmsAuthInfo) commandExecutor.execute(onuCommand1);

        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String sn = (String) commandExecutor.execute(onuCommand);

        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) commandExecutor.execute(onuCommand2);
        itmsAuthInfo.hardwareVersion = Itmsinfo.hardwareVersion;
        itmsAuthInfo.softwareVersion = Itmsinfo.softwareVersion;
        itmsAuthInfo.modelName = Itmsinfo.modelName;
        itmsAuthInfo.serialNumber = sn;
        itmsAuthInfo.manufacturerOUI = oui;
        return itmsAuthInfo;

    }

    /**
     * setItmsConfig reads the current settings through this method to compare them against the
     * requested ones.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_GET_ITMSCONFIG.ordinal());
        Tr069Config tr069Config = (Tr069Config) commandExecutor.execute(onuCommand2);
        return tr069Config;
    }

    /**
     * Combines the inform and request states from the CWMP entry with the issue result from the
     * device-account entry. The constructor takes them in the order inform, issue, request.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_ENTRY_CWMP.ordinal());
        ItmsStatus cwmp = (ItmsStatus) commandExecutor.execute(onuCommand1);
        String informState = cwmp.getInformState();
        String reqState = cwmp.getReqState();

        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus deviceAccount = (ItmsStatus) commandExecutor.execute(onuCommand);
        String inStance = deviceAccount.getIssueResult();

        ItmsStatus itmsStatus = new ItmsStatus(informState, inStance, reqState);
        return itmsStatus;
    }

    /**
     * The session's PON type, not a fresh device read, is passed to the command as its argument.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        OnuConst.PonType ponType = DeviceSession.getInstance().getPonType();
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) commandExecutor.execute(onuCommand1, ponType);
        return loidAuthInfo;
    }

    /**
     * One status read, with no PON type gate.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        LoidAuthStatus loidAuthStatus = (LoidAuthStatus) commandExecutor.execute(onuCommand1);
        return loidAuthStatus;
    }

    /**
     * Derives the operator from markers in the extended version string, checked in a fixed order
     * so the first marker found wins. An empty version or no marker falls back to the base class.
     * Because it goes through getDeviceInfo, each call sends two commands and refreshes the
     * session flag.
     */
    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        DeviceInfo deviceInfo = this.getDeviceInfo();
        String extendVersion = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            if (extendVersion.contains("CMCC"))
                return AreaCodeInfo.Operator.CMCC;
            else if (extendVersion.contains("CTCC"))
                return AreaCodeInfo.Operator.CTCC;
            else if (extendVersion.contains("CUCC"))
                return AreaCodeInfo.Operator.CUCC;
        }
        return super.getOperator();
    }

    /**
     * The optical power bean comes from the first DDMI read; getOtherStatistics uses the second.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DDMI1.ordinal());
        OpticalPower opticalPower = (OpticalPower) commandExecutor.execute(onuCommand);
        return opticalPower;
    }

    /**
     * Walks the registration stages in order: OLT, then the ACS connection channel, then
     * completion. A later stage is queried only when the previous one reports its OK state. The
     * method returns the reply of the last stage queried, so the caller sees where the process
     * stopped.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        DebugLog.debug(tag, "getRegisterStatus: acs reg olt");
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        AcsRegStatus.RegisterProcess regProceOlt = (AcsRegStatus.RegisterProcess) commandExecutor.execute(onuCommand);
        if (regProceOlt.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            DebugLog.debug(tag, "getRegisterStatus: acs reg acsconn");
            OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            regProceOlt = (AcsRegStatus.RegisterProcess) commandExecutor.execute(onuCommand1);
            if (regProceOlt.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                DebugLog.debug(tag, "getRegisterStatus: acs reg complete");
                OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                regProceOlt = (AcsRegStatus.RegisterProcess) commandExecutor.execute(onuCommand2);
                DebugLog.debug(tag, "getRegisterStatus: acs reg return completereg");
            } else {
                DebugLog.debug(tag, "getRegisterStatus: acs reg return tr069");
            }
        } else {
            DebugLog.debug(tag, "getRegisterStatus: acs reg return loidauth");
        }
        return regProceOlt;
    }

    /**
     * Reports IPTV as soon as any bound WAN carries IPTV or OTHER service. Unbound WANs are
     * ignored, and an empty list yields INTERNET.
     */
    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        ArrayList<Wan> wans = getWans();
        for (Wan wan : wans) {
            if (wan.bind) {
                // OTHER counts as IPTV here, matching setSimulationMode, which applies the OTHER
                // pattern when the session has no IPTV service.
                if (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER) {
                    return OnuConst.SimulationMode.IPTV;
                }
            }
        }

        return OnuConst.SimulationMode.INTERNET;
    }

    /**
     * Merges five reads into the object returned by the basic-common command: the SIP domain from
     * the advanced-common read, the SIP account fields and port enable from the first basic entry,
     * and the H.248 fields from the H.248 common and first-entry reads. Unlike most getters here,
     * it makes no base-class call.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP commonVoIP = (VoIP) commandExecutor.execute(onuCommand);
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP entryVoIP = (VoIP) commandExecutor.execute(onuCommand1);
        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP AdvancedCommonVoIP = (VoIP) commandExecutor.execute(onuCommand2);
        commonVoIP.setVoIPAdvancedSIPDomain(AdvancedCommonVoIP.getVoIPAdvancedSIPDomain());
        commonVoIP.setVoIPBasicSIPDisplayNumber(entryVoIP.getVoIPBasicSIPDisplayNumber());
        commonVoIP.setVoIPBasicSIPAuthenticationName(entryVoIP.getVoIPBasicSIPAuthenticationName());
        commonVoIP.setVoIPBasicSIPPassword(entryVoIP.getVoIPBasicSIPPassword());
        commonVoIP.setVoIPBasicSIPDisplayName(entryVoIP.getVoIPBasicSIPDisplayName());
        commonVoIP.setVoIPBasicPortEnable(entryVoIP.isVoIPBasicPortEnable());


        // The H.248 common read supplies every H.248 field except the physical termination ID,
        // which comes from the first H.248 entry.
        OnuCommand onuCommand3 = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP H248VoIP = (VoIP) commandExecutor.execute(onuCommand3);
        OnuCommand onuCommand4 = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP H248VoipEntry = (VoIP) commandExecutor.execute(onuCommand4);
        commonVoIP.setVoIPH248DeviceID(H248VoIP.getVoIPH248DeviceID());
        commonVoIP.setVoIPH248MGPort(H248VoIP.getVoIPH248MGPort());
        commonVoIP.setVoIPH248MGControler(H248VoIP.getVoIPH248MGControler());
        commonVoIP.setVoIPH248MGControlerPort(H248VoIP.getVoIPH248MGControlerPort());
        commonVoIP.setVoIPH248SBMGControler(H248VoIP.getVoIPH248SBMGControler());
        commonVoIP.setVoIPH248SBMGControlerPort(H248VoIP.getVoIPH248SBMGControlerPort());
        commonVoIP.setVoIPH248EphemeralTermIDNum(H248VoIP.getVoIPH248EphemeralTermIDNum());
        commonVoIP.setVoIPH248EphemeralTermIDUniform(H248VoIP.isVoIPH248EphemeralTermIDUniform());
        commonVoIP.setVoIPH248PhysicalTermID(H248VoipEntry.getVoIPH248PhysicalTermID());
        DebugLog.debug(tag, "getVoIP: " + commonVoIP.toString());
        return commonVoIP;
    }

    /**
     * When VoIP is disabled, the status command is skipped and initializing is returned, so a
     * disabled service reports initializing.
     */
    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIP_ENABLE.ordinal());
        boolean enable = (Boolean) commandExecutor.execute(onuCommand1);
        if (enable) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_VOIP_STATUS.ordinal());
            return (VoIPCommon.VoipStatus) commandExecutor.execute(onuCommand);
        }
        return VoIPCommon.VoipStatus.initializing;
    }

    /**
     * Serves the WAN list from the cache unless it is dirty, missing, or older than
     * cacheTimeoutMs. After a load at time 0, a call at 2000 ms returns the cached list and a call
     * at 3001 ms reloads. At exactly 3000 ms the cache is still used, because the test is strictly
     * greater.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        // A new empty list, returned only when a fresh load comes back null or empty; every other
        // path returns the shared cached list.
        ArrayList<Wan> snapshot = new ArrayList<>();
        // reload the WAN list when it was changed, never loaded or the cache has expired
        if (wansDirty || cachedWans == null || System.currentTimeMillis() - wansCacheTime > cacheTimeoutMs) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_WAN_INFO.ordinal());
            cachedWans = (ArrayList<Wan>) commandExecutor.execute(onuCommand);
            // Time and dirty flag are updated before the emptiness check, so an empty reply is
            // also served from the cache until it expires.
            wansCacheTime = System.currentTimeMillis();
            wansDirty = false;
            // A null reply leaves cachedWans null, and because the cache test checks for null, the
            // next call reloads even though the dirty flag was cleared.
            if (cachedWans == null || cachedWans.size() == 0) {
                return snapshot;
            }
            snapshot.addAll(cachedWans);
        }
        if (cachedWans == null) {
            cachedWans = new ArrayList<Wan>();
        }
        return cachedWans;
    }

    /**
     * Reads the DHCP state that applyFlag writes through the matching set command.
     */
    @Override
    public boolean isEnabled() throws IOException, InterruptedException {
        final OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DHCP_STATE.ordinal());
        final boolean enable = (Boolean) commandExecutor.execute(onuCommand);
        return enable;
    }

    /**
     * The base call runs first; the Boolean returned is the optical-state command's reply.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_OPTICAL_STATE.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand);
        return result;
    }

    /**
     * Picks between two retransmission-statistics commands by build timestamp. Builds dated at or
     * after a fixed cutoff use the second command, and older ones use the first. The date comes
     * from getNeverExpireDate, which costs one device read.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        OnuCommand onuCommand = null;
        Date newDate = getNeverExpireDate();
        Date newStandDate = parseDate("201706300000");
        if (newStandDate.compareTo(newDate) <= 0) {
            onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_PON_RTX_STATIC2.ordinal());
            return (WanStatistics) commandExecutor.execute(onuCommand);
        } else {
            onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_PON_RTX_STATIC.ordinal());
            return (WanStatistics) commandExecutor.execute(onuCommand);
        }
    }

    /**
     * Queries the device on every call; several other methods rely instead on the PON type held in
     * DeviceSession.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) commandExecutor.execute(onuCommand);
        return ponType;
    }

    /**
     * Three independent string reads copied into the public fields of a new bean; no base-class
     * call is made.
     */
    @Override
    public LLIDReleated getLlidRelated() throws IOException, InterruptedException {
        DebugLog.debug(tag, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_GET_GEMPORT.ordinal());
        String gemport = (String) commandExecutor.execute(onuCommand1);
        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_GET_TCONTS.ordinal());
        String tconts = (String) commandExecutor.execute(onuCommand2);
        OnuCommand onuCommand3 = commandExecutor.getCommand(OnuCommandId.EG_GET_LLID.ordinal());
        String llid = (String) commandExecutor.execute(onuCommand3);
        llidReleated.GEMPORT = gemport;
        llidReleated.TCONTS = tconts;
        llidReleated.LLID = llid;
        return llidReleated;
    }

    /**
     * Marks the cache dirty first, then sends a TR069 WAN straight to its own command. For other
     * WANs, PPPoE and static addressing first send a connection-specific command whose reply is
     * discarded. Every non-TR069 WAN then gets the VLAN command, and its ErrorNO is the method's
     * result.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        wansDirty = true;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) commandExecutor.execute(onuCommand, wan);
        }
        switch (wan.getNetModel()) {
            case PPPOE:
                OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_MODIFY_PPPOE_WAN.ordinal());
                commandExecutor.execute(onuCommand1, wan);
                break;
            case STATIC:
                OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_MODIFY_NET_INFO_WAN.ordinal());
                commandExecutor.execute(onuCommand2, wan);
                break;
            // Net models other than PPPoE and static skip straight to the VLAN command.
            default:
                break;
        }
        OnuCommand onuCommand0 = commandExecutor.getCommand(OnuCommandId.EG_MODIFY_VLAN_WAN.ordinal());
        return (Wan.ErrorNO) commandExecutor.execute(onuCommand0, wan);
    }

    /**
     * The second DDMI read; getOpticalPower uses the first.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DDMI2.ordinal());
        OtherStatistics otherStatistics = (OtherStatistics) commandExecutor.execute(onuCommand);
        return otherStatistics;
    }

    /**
     * The base call runs first; the heartbeat command's Boolean reply is returned.
     */
    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_HEARTBEAT.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand);
        return result;
    }

    /**
     * Only the base preparation decides the result. In debuggable builds the optical-to-LAN
     * mapping is also switched on, and its outcome is ignored.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        if (DebugFlag.isDebuggable())
            enableMap2Lan();
        return result;
    }

    /**
     * Sends the ACS registration command, ignoring the LOID argument beyond the base call;
     * getRegisterStatus reads the staged progress afterwards.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_ACS_REGISTE.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand);
        return result;
    }

    /**
     * Sends the reset command without checking its reply, then blocks the calling thread for ten
     * seconds. It returns true unless interrupted, in which case InterruptedException propagates.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_RESET.ordinal());
        commandExecutor.execute(onuCommand);
        Thread.sleep(10000);
        return true;
    }

    /**
     * Returns the build timestamp parsed from the third underscore-separated part of the extended
     * version, by the same rules getDeviceInfo uses. When the version is empty, has a different
     * number of parts, or holds a timestamp that fails to parse, the base class supplies the date.
     */
    @Override
    public Date getNeverExpireDate() throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) commandExecutor.execute(onuCommand);
        String extendVer = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendVer)) {
            String[] splitExtendVer = extendVer.trim().split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmm",
                    Locale.CHINA);
            try {
                if (splitExtendVer.length == 3) {
                    return simpleDateFormat.parse(splitExtendVer[2]);
                }
            } catch (ParseException e) {

            }
        }
        return super.getNeverExpireDate();
    }

    /**
     * Writes the password, then commits and saves the database as three commands, all sent even
     * after an earlier one fails; the result is true only when all three succeed.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        OnuCommand onuCommand3 = commandExecutor.getCommand(OnuCommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean result1 = (Boolean) commandExecutor.execute(onuCommand3, password);
        OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean result2 = (Boolean) commandExecutor.execute(onuCommand1);
        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_SET_SAVE_DB.ordinal());
        boolean result3 = (Boolean) commandExecutor.execute(onuCommand2);
        return result1 && result2 && result3;
    }

    /**
     * Writes the MAC from the given info as the base MAC and returns the device's reply.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo authInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(authInfo);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_BASE_MAC.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand, authInfo.getMac());
        return result;
    }

    /**
     * Returns false before even the base call unless the session PON type is GPON. Serial and
     * password are both written even if the first write fails, and no commit or save command
     * follows, unlike setAuthPassword.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        if (DeviceSession.getInstance().getPonType() != com.ralvivan.support.openapi.onu.OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        String gpon_sn = gponAuthInfo.getSn();
        String gpon_pw = gponAuthInfo.getPassword();
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.G_SET_GPON_SN.ordinal());
        boolean result1 = (Boolean) commandExecutor.execute(onuCommand, gpon_sn);
        OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean result2 = (Boolean) commandExecutor.execute(onuCommand2, gpon_pw);
        return result1 && result2;
    }

    /**
     * No PON type check here, unlike setGPONAuthInfo.
     */
    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        super.setGponPassword(password);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand, password);
        return result;
    }

    /**
     * Writes the OUI and then the serial number to the device, returning true only when both
     * succeed. If any of hardware version, software version or model name is empty, all three are
     * first replaced from a device read. This changes the caller's object before the base call
     * sees it.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo.softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo oldItmsAuthInfo = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = oldItmsAuthInfo.hardwareVersion;
            itmsAuthInfo.softwareVersion = oldItmsAuthInfo.softwareVersion;
            itmsAuthInfo.modelName = oldItmsAuthInfo.modelName;
        }
        super.setItmsAuthInfo(itmsAuthInfo);
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;
        // An empty OUI or serial sends nothing and returns false, although the base call has
        // already run.
        if (!TextUtils.isEmpty(oui) && !TextUtils.isEmpty(sn)) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean result1 = (Boolean) commandExecutor.execute(onuCommand, oui);
            // The serial is written only after the OUI write succeeded, so a failed OUI write
            // leaves the serial unwritten.
            if (result1) {
                OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
                boolean result2 = (Boolean) commandExecutor.execute(onuCommand1, sn);
                return result2;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Reads the current TR069 settings and writes only the fields that equalsNonEmpty does not
     * consider equal to the requested ones. Every differing field is written even if an earlier
     * write failed. Commit and save follow only when at least one field was written. Each flag
     * starts true, so a request matching the device returns true without sending any write.
     */
    @Override
    public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException {
        super.setItmsConfig(itmsConfig);
        Tr069Config tr069Config = getItmsConfig();
        boolean needCommit = false;
        boolean result1 = true;
        boolean result2 = true;
        boolean result3 = true;
        boolean result4 = true;
        boolean requestPasswordResult = true;

        if (!equalsNonEmpty(tr069Config.getUrl(), itmsConfig.getUrl())) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_TR069ACS_URL.ordinal());
            result1 = (Boolean) commandExecutor.execute(onuCommand, itmsConfig.getUrl());
            needCommit = true;
        }
        if (!equalsNonEmpty(tr069Config.getAcsUser(), itmsConfig.getAcsUser())) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            result2 = (Boolean) commandExecutor.execute(onuCommand, itmsConfig.getAcsUser());
            needCommit = true;
        }
        if (!equalsNonEmpty(tr069Config.getAcsPassword(), itmsConfig.getAcsPassword())) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            result3 = (Boolean) commandExecutor.execute(onuCommand, itmsConfig.getAcsPassword());
            needCommit = true;
        }
        if (!equalsNonEmpty(tr069Config.getRequestUser(), itmsConfig.getRequestUser())) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result4 = (Boolean) commandExecutor.execute(onuCommand, itmsConfig.getRequestUser());
            needCommit = true;
        }
        if (!equalsNonEmpty(tr069Config.getRequestPassword(), itmsConfig.getRequestPassword())) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            requestPasswordResult = (Boolean) commandExecutor.execute(onuCommand, itmsConfig.getRequestPassword());
            needCommit = true;
        }
        boolean result5 = result1 && result2 && result3 && result4 && requestPasswordResult;
        boolean result6 = true;
        boolean result7 = true;
        // Commit and save run together, and both run even if a field write failed; their replies
        // are folded into the result.
        if (needCommit) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            result6 = (Boolean) commandExecutor.execute(onuCommand);
            OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_SET_SAVE_DB.ordinal());
            result7 = (Boolean) commandExecutor.execute(onuCommand1);
        }
        result5 = result5 && result6 && result7;
        return result5;
    }

    /**
     * An empty LOID is skipped, and because result1 starts false, the method then returns false
     * even if the password was written. An empty password is skipped without affecting the result,
     * so a present LOID with an empty password returns true when the LOID write succeeds.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        boolean result1 = false;
        boolean result2 = true;
        String strLOID = loidAuthInfo.getLoid();
        String strPassword = loidAuthInfo.getPassword();
        if (!TextUtils.isEmpty(strLOID)) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            result1 = (Boolean) commandExecutor.execute(onuCommand, strLOID);
        }
        if (!TextUtils.isEmpty(strPassword)) {
            OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            result2 = (Boolean) commandExecutor.execute(onuCommand, strPassword);
        }
        return result1 && result2;
    }

    /**
     * Chooses a name pattern from the mode and sends the LAN-mode command for each WAN whose
     * interface name contains it. Only the reply for the last matching WAN decides the result, and
     * with no match errorNO stays FAIL, giving false.
     */
    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        boolean result = false;
        Wan.ErrorNO errorNO = Wan.ErrorNO.FAIL;
        String wanNamePattern = Wan.ServiceModel.INTERNET.toString();
        // The default label sits above INTERNET and falls through into it, so any mode other than
        // IPTV uses the INTERNET pattern.
        switch (mode) {
            default:
            case INTERNET:
                wanNamePattern = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                // The IPTV mode uses the IPTV service name only when the session reports IPTV
                // service, otherwise the OTHER name; getSimulationMode counts both as IPTV.
                if (DeviceSession.getInstance().hasIptvService()) {
                    wanNamePattern = Wan.ServiceModel.IPTV.toString();
                } else {
                    wanNamePattern = Wan.ServiceModel.OTHER.toString();
                }
                break;
        }
        // The WAN list may be the cached copy up to three seconds old, and this method does not
        // mark it dirty.
        ArrayList<Wan> wans = getWans();
        for (Wan wan : wans) {
            if (wan.getInterfaceName().contains(wanNamePattern)) {
                OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_LANMODE.ordinal());
                errorNO = (Wan.ErrorNO) commandExecutor.execute(onuCommand, wan);
            }
        }
        result = (errorNO == Wan.ErrorNO.SUCCESS);

        return result;
    }

    /**
     * Applies the settings for the protocol the VoIP object names, one command per field in a
     * fixed order. It returns false at the first command that reports failure, so the later
     * fields, the commit and the database save are not sent. Each branch starts with the protocol
     * command and ends with a commit and then the save; an unknown protocol returns false without
     * sending anything.
     */
    @Override
    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {
        switch (voIP.getVoIPSIPProtocol()) {
            case SIP:
                OnuCommand onuCommand0 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean result = (Boolean) commandExecutor.execute(onuCommand0, voIP);
                if (!result) return false;
                final OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand, voIP);
                if (!result) return false;
                final OnuCommand onuCommand1 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand1, voIP);
                if (!result) return false;
                final OnuCommand onuCommand2 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand2, voIP);
                if (!result) return false;
                final OnuCommand onuCommand3 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand3, voIP);
                if (!result) return false;
                final OnuCommand onuCommand4 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand4, voIP);
                if (!result) return false;
                final OnuCommand onuCommand5 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand5, voIP);
                if (!result) return false;
                final OnuCommand onuCommand6 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand6, voIP);
                if (!result) return false;
                final OnuCommand onuCommand7 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand7, voIP);
                if (!result) return false;
                final OnuCommand onuCommand8 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand8, voIP);
                if (!result) return false;
                final OnuCommand onuCommand9 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand9, voIP);
                if (!result) return false;
                final OnuCommand onuCommand10 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand10, voIP);
                if (!result) return false;
                final OnuCommand onuCommand11 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand11);
                if (!result) return false;
                final OnuCommand onuCommand12 = commandExecutor.getCommand(OnuCommandId.EG_SET_SAVE_DB.ordinal());
                result = (Boolean) commandExecutor.execute(onuCommand12);
                if (!result) return false;
                return true;
            // IMS SIP adds the SIP domain and the display number to the plain SIP sequence, and
            // also commits the advanced settings before saving.
            case IMSSIP:
                OnuCommand onuCommand13 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean result1 = (Boolean) commandExecutor.execute(onuCommand13, voIP);
                if (!result1) return false;
                OnuCommand onuCommand14 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand14, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand15 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand15, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand16 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand16, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand17 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand17, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand18 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand18, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand19 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand19, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand20 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand20, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand21 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand21, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand22 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand22, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand23 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand23, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand24 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand24, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand25 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand25, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand26 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand26, voIP);
                if (!result1) return false;
                final OnuCommand onuCommand27 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand27);
                if (!result1) return false;
                final OnuCommand onuCommand28 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand28);
                if (!result1) return false;
                final OnuCommand onuCommand29 = commandExecutor.getCommand(OnuCommandId.EG_SET_SAVE_DB.ordinal());
                result1 = (Boolean) commandExecutor.execute(onuCommand29);
                if (!result1) return false;
                return true;
            // H.248 sends the protocol command and then the H.248 fields. It commits both the
            // basic and the H.248 settings, and passes the VoIP object to the H.248 commit and the
            // save, unlike the SIP branches.
            case H248:
                OnuCommand onuCommand30 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                boolean result2 = (Boolean) commandExecutor.execute(onuCommand30, voIP);
                if (!result2) return false;
                OnuCommand onuCommand31 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand31, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand32 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand32, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand33 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand33, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand34 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand34, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand35 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand35, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand36 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand36, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand37 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand37, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand38 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand38, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand39 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand39, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand40 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand40);
                if (!result2) return false;
                final OnuCommand onuCommand41 = commandExecutor.getCommand(OnuCommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand41, voIP);
                if (!result2) return false;
                final OnuCommand onuCommand42 = commandExecutor.getCommand(OnuCommandId.EG_SET_SAVE_DB.ordinal());
                result2 = (Boolean) commandExecutor.execute(onuCommand42, voIP);
                if (!result2) return false;
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads raw WAN entries with the LAN-mode command and bypasses the WAN cache; createWan uses
     * it to find the IPTV entry's identifier.
     */
    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_GET_LANMODE.ordinal());
        return (List<RawWan>) commandExecutor.execute(onuCommand);
    }

    /**
     * Only the IP is passed to the TFTP update command, and the version reaches the base call
     * alone. The thread then sleeps fifteen seconds before returning the command's reply.
     */
    @Override
    public boolean updateSetting(String version, String ip) throws IOException, InterruptedException {
        super.updateSetting(version, ip);
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (Boolean) commandExecutor.execute(onuCommand, ip);
        Thread.sleep(15000);
        return result;
    }

    /**
     * The PON type is not used; the update always goes through updateSetting with a fixed server
     * address.
     */
    @Override
    public boolean updatePonType(String version, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return updateSetting(version, "192.168.2.2");
    }

    /**
     * Ignores the PON type and behaves exactly like updateSetting.
     */
    @Override
    public boolean updateSettingWithPonType(String version, String ip, OnuConst.PonType ponType)
            throws IOException, InterruptedException {
        return updateSetting(version, ip);
    }

    /**
     * Writes the DHCP state that isEnabled reads back, using the flag as the new state.
     */
    @Override
    public boolean applyFlag(boolean isRdsmv) throws IOException, InterruptedException {
        final OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_DHCP_STATE.ordinal());
        return (Boolean) commandExecutor.execute(onuCommand, isRdsmv);
    }

    /**
     * WLAN is reported as unsupported without asking the device.
     */
    @Override
    public boolean isSupportWlan() throws IOException, InterruptedException {
        return false;
    }

    /**
     * Sends the WAN relay-state command with key and value; createWan passes the identifier of a
     * raw IPTV WAN as the key.
     */
    @Override
    public boolean updateBooleanSetting(String key, boolean value) throws IOException, InterruptedException {
        OnuCommand onuCommand = commandExecutor.getCommand(OnuCommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return (Boolean) commandExecutor.execute(onuCommand, key, value);
    }

    /**
     * Parses a twelve-digit yyyyMMddHHmm string. On failure it returns the Long.MAX_VALUE date,
     * which compares later than any real date.
     */
    private static Date parseDate(final String input) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            return sdf.parse(input);
        } catch (ParseException ignore) {
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * Stores the executor and registers each command module on it in numeric order, from 01 to
     * 106; every getCommand lookup elsewhere depends on this having run. A null executor is
     * ignored and leaves any earlier executor in place.
     */
    @Override
    public void registerCommandModules(CommandExecutor commandExecutor) {
        if (commandExecutor != null) {
            this.commandExecutor = commandExecutor;
            new CommandModule01().register(commandExecutor);
            new CommandModule02().register(commandExecutor);
            new CommandModule03().register(commandExecutor);
            new CommandModule04().register(commandExecutor);
            new CommandModule05().register(commandExecutor);
            new CommandModule06().register(commandExecutor);
            new CommandModule07().register(commandExecutor);
            new CommandModule08().register(commandExecutor);
            new CommandModule09().register(commandExecutor);
            new CommandModule10().register(commandExecutor);
            new CommandModule11().register(commandExecutor);
            new CommandModule12().register(commandExecutor);
            new CommandModule13().register(commandExecutor);
            new CommandModule14().register(commandExecutor);
            new CommandModule15().register(commandExecutor);
            new CommandModule16().register(commandExecutor);
            new CommandModule17().register(commandExecutor);
            new CommandModule18().register(commandExecutor);
            new CommandModule19().register(commandExecutor);
            new CommandModule20().register(commandExecutor);
            new CommandModule21().register(commandExecutor);
            new CommandModule22().register(commandExecutor);
            new CommandModule23().register(commandExecutor);
            new CommandModule24().register(commandExecutor);
            new CommandModule25().register(commandExecutor);
            new CommandModule26().register(commandExecutor);
            new CommandModule27().register(commandExecutor);
            new CommandModule28().register(commandExecutor);
            new CommandModule29().register(commandExecutor);
            new CommandModule30().register(commandExecutor);
            new CommandModule31().register(commandExecutor);
            new CommandModule32().register(commandExecutor);
            new CommandModule33().register(commandExecutor);
            new CommandModule34().register(commandExecutor);
            new CommandModule35().register(commandExecutor);
            new CommandModule36().register(commandExecutor);
            new CommandModule37().register(commandExecutor);
            new CommandModule38().register(commandExecutor);
            new CommandModule39().register(commandExecutor);
            new CommandModule40().register(commandExecutor);
            new CommandModule41().register(commandExecutor);
            new CommandModule42().register(commandExecutor);
            new CommandModule43().register(commandExecutor);
            new CommandModule44().register(commandExecutor);
            new CommandModule45().register(commandExecutor);
            new CommandModule46().register(commandExecutor);
            new CommandModule47().register(commandExecutor);
            new CommandModule48().register(commandExecutor);
            new CommandModule49().register(commandExecutor);
            new CommandModule50().register(commandExecutor);
            new CommandModule51().register(commandExecutor);
            new CommandModule52().register(commandExecutor);
            new CommandModule53().register(commandExecutor);
            new CommandModule54().register(commandExecutor);
            new CommandModule55().register(commandExecutor);
            new CommandModule56().register(commandExecutor);
            new CommandModule57().register(commandExecutor);
            new CommandModule58().register(commandExecutor);
            new CommandModule59().register(commandExecutor);
            new CommandModule60().register(commandExecutor);
            new CommandModule61().register(commandExecutor);
            new CommandModule62().register(commandExecutor);
            new CommandModule63().register(commandExecutor);
            new CommandModule64().register(commandExecutor);
            new CommandModule65().register(commandExecutor);
            new CommandModule66().register(commandExecutor);
            new CommandModule67().register(commandExecutor);
            new CommandModule68().register(commandExecutor);
            new CommandModule69().register(commandExecutor);
            new CommandModule70().register(commandExecutor);
            new CommandModule71().register(commandExecutor);
            new CommandModule72().register(commandExecutor);
            new CommandModule73().register(commandExecutor);
            new CommandModule74().register(commandExecutor);
            new CommandModule75().register(commandExecutor);
            new CommandModule76().register(commandExecutor);
            new CommandModule77().register(commandExecutor);
            new CommandModule78().register(commandExecutor);
            new CommandModule79().register(commandExecutor);
            new CommandModule80().register(commandExecutor);
            new CommandModule81().register(commandExecutor);
            new CommandModule82().register(commandExecutor);
            new CommandModule83().register(commandExecutor);
            new CommandModule84().register(commandExecutor);
            new CommandModule85().register(commandExecutor);
            new CommandModule86().register(commandExecutor);
            new CommandModule87().register(commandExecutor);
            new CommandModule88().register(commandExecutor);
            new CommandModule89().register(commandExecutor);
            new CommandModule90().register(commandExecutor);
            new CommandModule91().register(commandExecutor);
            new CommandModule92().register(commandExecutor);
            new CommandModule93().register(commandExecutor);
            new CommandModule94().register(commandExecutor);
            new CommandModule95().register(commandExecutor);
            new CommandModule96().register(commandExecutor);
            new CommandModule97().register(commandExecutor);
            new CommandModule98().register(commandExecutor);
            new CommandModule99().register(commandExecutor);
            new CommandModule100().register(commandExecutor);
            new CommandModule101().register(commandExecutor);
            new CommandModule102().register(commandExecutor);
            new CommandModule103().register(commandExecutor);
            new CommandModule104().register(commandExecutor);
            new CommandModule105().register(commandExecutor);
            new CommandModule106().register(commandExecutor);
        }
    }

    /**
     * Returns true when retainDate is at or after a fixed cutoff instant, so the Long.MAX_VALUE
     * default from getDeviceInfo yields true.
     */
    private boolean isBeforeCutoff(Date retainDate) {
        Date newStandDate = parseDate("201804020000");
        return newStandDate.compareTo(retainDate) <= 0;
    }

    /**
     * A fixed code that does not depend on device state.
     */
    @Override
    public int getStatusCode() {
        return 1000;
    }
}
