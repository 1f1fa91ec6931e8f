/*
 * Drives an ONU device by turning each controller operation into commands that are looked up by
 * CommandId ordinal in a CommandExecutor and run with the operation's arguments. It then merges,
 * checks or combines the typed results. registerHandlers must run first with a non-null executor,
 * because every device call goes through the invoker field it sets. WAN reads go through a cache
 * that WAN create, delete and modify calls mark dirty, and that otherwise expires after three
 * seconds. PON-type checks read the DeviceSession singleton, and device-info reads set its
 * platform flag. A build stamp parsed from the extended version string chooses between two
 * statistics commands.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.OpticModuleType;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator;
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
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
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
 * Most overrides call the BaseOnuController version first and then talk to the device, returning
 * only the device result. Every cast on an executor result relies on the handler for that
 * CommandId returning that type. A null result from a boolean command makes the unboxing cast
 * throw NullPointerException.
 */
public final class OnuDeviceImpl extends BaseOnuController {

    /**
     * Executor that resolves CommandId ordinals to command objects. It stays null until
     * registerHandlers receives a non-null executor, and every device call dereferences it.
     */
    CommandExecutor invoker;
    private final String logTag = OnuDeviceImpl.class.getName();
    /**
     * Last WAN list fetched from the device. getWans hands this same list object to callers, so
     * changes a caller makes to it are seen by later cached reads until the next fetch replaces
     * it.
     */
    private volatile ArrayList<Wan> cachedWans;
    /**
     * Wall-clock time in milliseconds of the last WAN fetch, measured against wansCacheTimeoutMs.
     */
    private volatile long wansCacheTime;
    /**
     * Starts true so the first getWans always fetches. createWan, deleteWan and modifyWan set it
     * again, so the next read reflects their changes instead of a cached list younger than three
     * seconds.
     */
    private volatile boolean wansDirty = true;
    /**
     * Cache lifetime. A list fetched at t=0 is reused for a read at t=2500 ms and fetched again
     * for a read at t=3100 ms, because the check is elapsed <= 3000.
     */
    private final long wansCacheTimeoutMs = 3000;

    /**
     * Hands the context and the abnormal-state listener to the base controller. The instance
     * cannot reach the device until registerHandlers supplies an executor.
     */
    public OnuDeviceImpl(Context ctx, OnuConnection.ConnectionListener extenalAbnormalStateListener) {
        super(ctx, extenalAbnormalStateListener);
    }

    /**
     * Switches the device partition to the requested PON type, rewrites the stored ITMS identity
     * to match, then resets the device. The partition command result seeds the outcome. The ITMS
     * step runs only when the DAO returns at least one record. reset runs only if everything so
     * far succeeded, because && short-circuits. A SQLException is printed and leaves the partition
     * result as the outcome.
     */
    @Override
    public boolean setPonType(PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);
        OnuCommand command = invoker.getCommand(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean s = (Boolean) invoker.execute(command, ponType);
        try {
            // Only the first stored record is used; any further records are ignored.
            List<ItmsAuthInfo> all = itmsAuthDao.queryAll();
            if (all != null && all.size() != 0) {
                ItmsAuthInfo itmsAuthInfo = all.get(0);
                String manufacturerOUI = itmsAuthInfo.manufacturerOUI;
                String serialNumber = itmsAuthInfo.serialNumber;
                // Only GPON and EPON pick a new OUI. For any other PON type the record keeps the
                // OUI it already had.
                switch (ponType) {
                    case GPON:
                        manufacturerOUI = "534547";
                        break;
                    case EPON:
                        manufacturerOUI = "534545";
                }
                // The new serial keeps the last six characters of the stored one: for a
                // ten-character serial, substring(4) yields characters five to ten. The stored
                // serial needs at least six characters, or substring throws
                // StringIndexOutOfBoundsException.
                String s1 = serialNumber.substring(serialNumber.length() - 6);
                // The rebuilt serial is the fixed prefix, then the chosen OUI, then those six
                // characters. Its length is the prefix length plus the OUI length plus six.
                String ss = "53656" + manufacturerOUI + s1;
                // Both fields are written back into the record object, which setItmsAuthInfo then
                // sends to the device. That call sits on the left of &&, so it runs even when the
                // partition command has already failed.
                itmsAuthInfo.manufacturerOUI = manufacturerOUI;
                itmsAuthInfo.serialNumber = ss;
                // With a stored record, both the partition command and the ITMS write must succeed.
                s = setItmsAuthInfo(itmsAuthInfo) && s;
            } else {
                // With no stored record, only the partition result counts toward the outcome.
                DebugLog.warn(logTag, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // reset always returns true after a ten-second pause, so the outcome equals s. The pause
        // only happens when s is true.
        if (s && reset()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        // Sends the whole WlanInfo to the add command. changeWlanInfo sends the same type through
        // the change command instead.
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_INFO_ADD.ordinal());
        return (Boolean) invoker.execute(command, wlanInfo);
    }

    /**
     * Sets the DHCP state of the one WAN named by the wan string. applyFlag instead sends a
     * device-wide DHCP state without a WAN name.
     */
    @Override
    public boolean setBooleanFlag(String wan, boolean flag) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_WAN_DHCP_STATE.ordinal());
        return (boolean) invoker.execute(command, wan, flag);
    }

    /**
     * The base reboot is called before the command is sent, so it runs even when sending the
     * reboot then throws.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuCommand command = invoker.getCommand(CommandId.EG_REBOOT.ordinal());
        return (Boolean) invoker.execute(command);
    }

    @Override
    public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_INFO_CHANGE.ordinal());
        return (Boolean) invoker.execute(command, wlanInfo);
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        super.clear();
        OnuCommand command = invoker.getCommand(CommandId.EG_CLEAR.ordinal());
        return (Boolean) invoker.execute(command);
    }

    /**
     * Creates a WAN unless one with the same service model already exists. A TR069 WAN is never
     * created: the caller's Wan object is forced to index "1" and that WAN is modified instead.
     * Other models use the create command. After a successful IPTV create, the first raw WAN
     * reporting the IPTV model gets DHCP relay enabled through updateBooleanSetting.
     */
    @Override
    public ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // getWans may serve a list up to three seconds old, so the duplicate check sees the device
        // as of that read.
        ArrayList<Wan> wans = getWans();
        // 检查是否有相同的业务模型
        if (hasServiceMode(wans, wan)) {
            return ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        // 如果是添加一个 tr069连接，那么wan应该是index=1的哪一个
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            wan.setIndex("1");
            // Marked dirty before the command is sent, so even a modify that throws forces the
            // next getWans to fetch.
            wansDirty = true;
            OnuCommand command = invoker.getCommand(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            return (ErrorNO) invoker.execute(command, wan);
        } else {
            OnuCommand command = invoker.getCommand(CommandId.EG_CREATE_WAN.ordinal());
            ErrorNO n = (ErrorNO) invoker.execute(command, wan);
            // Here dirty is set after the command returns, so an exception from execute leaves the
            // cache untouched. A returned failure code still marks it dirty.
            wansDirty = true;
            if (n == ErrorNO.SUCCESS) {
                if (wan.getServiceModel() == Wan.ServiceModel.IPTV) {
                    // The raw list comes from a fresh LAN mode query rather than from the WAN
                    // cache.
                    List<RawWan> rawWans = getRawWans();
                    for (RawWan raw : rawWans) {
                        if (raw.serviceModel == Wan.ServiceModel.IPTV) {
                            String s = raw.getName();
                            // The relay update's boolean is ignored, and SUCCESS is returned as
                            // soon as the first IPTV raw WAN is found. If none is found, the loop
                            // ends and the create result n, which is SUCCESS at this point, is
                            // returned.
                            updateBooleanSetting(s, true);
                            return ErrorNO.SUCCESS;
                        }
                    }
                }
            }
            return n;
        }
    }

    /**
     * Sends the device command first and calls the base version only afterwards, so a throwing
     * command skips the base call. The device result is returned and the base result is dropped.
     */
    @Override
    public boolean disableMap2Lan() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean r = (boolean) invoker.execute(command);
        super.disableMap2Lan();
        return r;
    }

    /**
     * Decides whether ITMS settings must be pushed. It returns false for null area info or the
     * Common area code, and true for every other area code.
     */
    @Override
    protected boolean needsItmsConfig(AreaCodeInfo areaCodeInfo) {
        if (areaCodeInfo == null) {
            return false;
        } else {
            return areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common;
        }
    }

    /**
     * Deletes a WAN only when getWans holds one with the same service model, and returns
     * FAIL_WAN_NO_EXIST otherwise. A Wan at index "1" gets SUCCESS with no command sent and no
     * cache invalidation, so that WAN stays on the device while the caller sees success.
     */
    @Override
    public ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        ArrayList<Wan> wans = getWans();
        if (!hasServiceMode(wans, wan)) {
            return ErrorNO.FAIL_WAN_NO_EXIST;
        }
        // tr069的wan不能删除 1
        if ("1".equals(wan.getIndex())) {
            return ErrorNO.SUCCESS;
        }
        OnuCommand command = invoker.getCommand(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
        // Dirty is set before sending, so the next getWans refetches even if the delete command
        // throws.
        wansDirty = true;
        return (ErrorNO) invoker.execute(command, wan);
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        return super.isNeedSetConfig();
    }

    /**
     * Same order as disableMap2Lan: device command first, then the base call, with the device
     * result returned.
     */
    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean r = (boolean) invoker.execute(command);
        super.enableMap2Lan();
        return r;
    }

    /**
     * Reads the ONU authentication password through its own command. getGponPassword reads through
     * G_GET_GPON_PASSWORD instead.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        super.getAuthPassword();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return (String) invoker.execute(command);
    }

    /**
     * Builds a fresh DeviceInfo with three fields: the extended version and operator from the
     * extended-version query, and the PON type from a separate PON-type query. No other field of
     * the query result is copied. As a side effect it sets the DeviceSession platform flag. The
     * flag is true only when the build stamp is not before a fixed cutoff and the operator matches
     * one fixed code, ignoring case.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        DeviceInfo di = new DeviceInfo();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) invoker.execute(command);
        OnuCommand command1 = invoker.getCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        PonType ponType = (PonType) invoker.execute(command1);
        String extendDevVersion = deviceInfo.extendVersion;
        // Defaults to the latest representable date, so a missing or unparsable build stamp counts
        // as after the cutoff in isAfterCutoff.
        Date date = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendDevVersion)) {
            // After trimming, the stamp must be the third of exactly three underscore-separated
            // parts. "AB_CD_" plus twelve digits splits into three parts, and the third is parsed
            // as yyyyMMddHHmm. "AB_CD", or any four-part string, leaves the default date.
            String[] split = extendDevVersion.trim().split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (split.length == 3) {
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over
                    // instead of failing, and characters after the parsed stamp are ignored. Only
                    // text it cannot read raises ParseException, which is swallowed and keeps the
                    // default date.
                    date = simpleDateFormat.parse(split[2]);
                }

            } catch (ParseException e) {
            }
        }

        di.extendVersion = deviceInfo.extendVersion;
        di.operator = deviceInfo.operator;
        di.ponType = ponType;

        // The operator must be non-null whenever the date check passes, since equalsIgnoreCase is
        // called on it. When the date check fails, && skips that call.
        DeviceSession.getInstance().setCmccPlatform(isAfterCutoff(date) && di
                .operator.equalsIgnoreCase("cmcc"));

        return (di);
    }

    /**
     * Wraps the device base MAC in a new EponAuthInfo. setEponAuthInfo writes the same value back
     * through the base MAC command.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuCommand command = invoker.getCommand(CommandId.E_GET_BASE_MAC.ordinal());
        String mac = (String) invoker.execute(command);
        return new EponAuthInfo(mac);
    }

    /**
     * Returns null without touching the device unless the session reports EPON. The check reads
     * DeviceSession, not the device, so callers must handle null.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (DeviceSession.getInstance().getPonType() != PonType.EPON) {
            return null;
        }
        OnuCommand command = invoker.getCommand(CommandId.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) invoker.execute(command);
    }

    /**
     * Reads the SN and the password with two separate commands and pairs them in a new
     * GponAuthInfo. The password command is the same one getGponPassword uses.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        OnuCommand command = invoker.getCommand(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) invoker.execute(command);
        OnuCommand password = invoker.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String pw = (String) invoker.execute(password);
        return new GponAuthInfo(sn, pw);
    }

    /**
     * Returns null unless the session reports GPON. Otherwise it merges two queries into a new
     * object: PON id and registration status from the registration query, and register auth state
     * from the auth status query. No other field of either result is copied.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (DeviceSession.getInstance().getPonType() != PonType.GPON) {
            return null;
        }
        GponAuthStatus gponAuthStatus = new GponAuthStatus();

        OnuCommand command = invoker.getCommand(CommandId.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus gas = (GponAuthStatus) invoker.execute(command);

        OnuCommand command1 = invoker.getCommand(CommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus gas1 = (GponAuthStatus) invoker.execute(command1);

        gponAuthStatus.setPonId(gas1.getPonId());
        gponAuthStatus.setRegStatus(gas1.getRegStatus());
        gponAuthStatus.setRegisterAuthState(gas.getRegisterAuthState());

        return (gponAuthStatus);
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();
        OnuCommand command = invoker.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String pw = (String) invoker.execute(command);
        return pw;
    }

    /**
     * Assembles ITMS identity from three queries. Hardware version, software version and model
     * name come from the ITMS info query. Serial number and manufacturer OUI come from their own
     * commands, so any serial or OUI in the first result is ignored.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo itmsAuthInfo1 = (ItmsAuthInfo) invoker.execute(command);

        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String sn = (String) invoker.execute(command1);

        OnuCommand command2 = invoker.getCommand(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) invoker.execute(command2);


        itmsAuthInfo.hardwareVersion = itmsAuthInfo1.hardwareVersion;
        itmsAuthInfo.softwareVersion = itmsAuthInfo1.softwareVersion;
        itmsAuthInfo.modelName = itmsAuthInfo1.modelName;
        itmsAuthInfo.serialNumber = sn;
        itmsAuthInfo.manufacturerOUI = oui;

        return itmsAuthInfo;
    }

    /**
     * Returns the device's TR069 config as its handler builds it. setItmsConfig reads it to decide
     * which fields need writing.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_ITMSCONFIG.ordinal());
        return (Tr069Config) invoker.execute(command);
    }

    /**
     * Combines two entries into a new ItmsStatus. Inform state and request state come from the
     * CWMP entry, and the issue result from the device account entry, passed to the constructor in
     * that order.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_ENTRY_CWMP.ordinal());
        ItmsStatus itmsStatus = (ItmsStatus) invoker.execute(command);
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus itmsStatus1 = (ItmsStatus) invoker.execute(command1);

        return new ItmsStatus(itmsStatus.getInformState(), itmsStatus1.getIssueResult(), itmsStatus.getReqState());
    }

    /**
     * Passes the session's PON type rather than a fresh device query, so the result depends on
     * DeviceSession having been updated for the current device.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo logAuthInfo = (LoidAuthInfo) invoker.execute(command, DeviceSession.getInstance().getPonType());
        return logAuthInfo;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (LoidAuthStatus) invoker.execute(command);
    }

    /**
     * Runs the full getDeviceInfo, which costs two device commands and also updates the session
     * platform flag. It then looks for three fixed operator codes in the extended version using
     * case-sensitive contains. The codes are checked in a fixed order, so the first match wins
     * when a string holds more than one. With no match, or an empty version, it falls back to the
     * base operator.
     */
    @Override
    public Operator getOperator() throws IOException, InterruptedException {

        DeviceInfo deviceInfo = getDeviceInfo();
        String eVer = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(eVer)) {
            if (eVer.contains("CMCC")) {
                return Operator.CMCC;
            } else if (eVer.contains("CTCC")) {
                return Operator.CTCC;
            } else if (eVer.contains("CUCC")) {
                return Operator.CUCC;
            }
        }
        return super.getOperator();
    }

    /**
     * Reads the first DDMI block as optical power. getOtherStatistics reads the second block.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DDMI1.ordinal());
        return (OpticalPower) invoker.execute(command);
    }

    /**
     * Walks the registration stages in order and stops at the first unfinished one. The connection
     * stage is queried only after the OLT stage reports REGISTER_OLT_OK, and the complete stage
     * only after the connection stage reports REGISTER_CHANNEL_OK. Example: OLT OK but channel not
     * OK costs two commands and returns the connection-stage result, the furthest stage reached.
     */
    @Override
    public RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        DebugLog.info(logTag, "getRegisterStatus: acs reg olt");
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        RegisterProcess rp1 = (RegisterProcess) invoker.execute(command);
        if (rp1.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            DebugLog.info(logTag, "getRegisterStatus: acs reg acsconn");
            OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            RegisterProcess rp2 = (RegisterProcess) invoker.execute(command1);
            if (rp2.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                DebugLog.info(logTag, "getRegisterStatus: acs reg complete");
                OnuCommand command3 = invoker.getCommand(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                RegisterProcess rp3 = (RegisterProcess) invoker.execute(command3);
                DebugLog.info(logTag, "getRegisterStatus: acs reg return completereg");

                return rp3;
            }
            DebugLog.info(logTag, "getRegisterStatus: acs reg return tr069");
            return rp2;
        }
        DebugLog.info(logTag, "getRegisterStatus: acs reg return loidauth");
        return rp1;
    }

    /**
     * Reports IPTV as soon as any bound WAN has the IPTV or OTHER service model. Unbound WANs are
     * skipped. An empty list, or one with no such bound WAN, yields INTERNET.
     */
    @Override
    public SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        ArrayList<Wan> wans = getWans();
        for (Wan wan : wans) {
            if (!wan.bind) {
                continue;
            }

            if (wan.serviceModel == ServiceModel.IPTV || wan.serviceModel == ServiceModel.OTHER) {
                return SimulationMode.IPTV;
            }
        }

        return SimulationMode.INTERNET;
    }

    /**
     * The unchecked cast trusts the handler to return a List of TnDevice. A wrong element type
     * only surfaces as ClassCastException when a caller reads an element.
     */
    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_TN_DEVICES_DISPLAY.ordinal());
        return (List<TnDevice>) invoker.execute(command);
    }

    /**
     * Collects VoIP settings from five reads, all sent before anything is returned, and merges
     * them into the object from the basic common read. The SIP domain comes from the advanced
     * common read. Display number, auth name, password, display name and port enable come from
     * basic entry 0. The H.248 controller and term settings come from the H.248 common read. The
     * physical term id comes from H.248 entry 0.
     */
    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP voIP2 = (VoIP) invoker.execute(command);
        OnuCommand command0 = invoker.getCommand(CommandId.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP voIP6 = (VoIP) invoker.execute(command0);
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP voIP3 = (VoIP) invoker.execute(command1);
        voIP2.setVoIPAdvancedSIPDomain(voIP3.getVoIPAdvancedSIPDomain());
        voIP2.setVoIPBasicSIPDisplayNumber(voIP6.getVoIPBasicSIPDisplayNumber());
        voIP2.setVoIPBasicSIPAuthenticationName(voIP6.getVoIPBasicSIPAuthenticationName());
        voIP2.setVoIPBasicSIPPassword(voIP6.getVoIPBasicSIPPassword());
        voIP2.setVoIPBasicSIPDisplayName(voIP6.getVoIPBasicSIPDisplayName());
        voIP2.setVoIPBasicPortEnable(voIP6.isVoIPBasicPortEnable());

        OnuCommand command4 = invoker.getCommand(CommandId.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP voIP4 = (VoIP) invoker.execute(command4);

        OnuCommand command5 = invoker.getCommand(CommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP voIP5 = (VoIP) invoker.execute(command5);

        voIP2.setVoIPH248DeviceID(voIP4.getVoIPH248DeviceID());
        voIP2.setVoIPH248MGPort(voIP4.getVoIPH248MGPort());
        voIP2.setVoIPH248MGControler(voIP4.getVoIPH248MGControler());
        voIP2.setVoIPH248MGControlerPort(voIP4.getVoIPH248MGControlerPort());
        voIP2.setVoIPH248SBMGControler(voIP4.getVoIPH248SBMGControler());
        voIP2.setVoIPH248SBMGControlerPort(voIP4.getVoIPH248SBMGControlerPort());
        voIP2.setVoIPH248EphemeralTermIDNum(voIP4.getVoIPH248EphemeralTermIDNum());
        voIP2.setVoIPH248EphemeralTermIDUniform(voIP4.isVoIPH248EphemeralTermIDUniform());

        voIP2.setVoIPH248PhysicalTermID(voIP5.getVoIPH248PhysicalTermID());

        DebugLog.info(logTag, "getVoIP: " + voIP2.toString());

        return (voIP2);
    }

    /**
     * Checks the enable flag first. A disabled VoIP returns initializing without sending the
     * status command, so callers see the same value as for a line that is still starting.
     */
    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_VOIP_ENABLE.ordinal());
        boolean voipEnable = (boolean) invoker.execute(command);
        if (voipEnable) {
            OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_VOIP_STATUS.ordinal());
            return (VoIPCommon.VoipStatus) invoker.execute(command1);
        } else {
            return VoIPCommon.VoipStatus.initializing;
        }
    }

    /**
     * Serves the WAN list from cachedWans while it is clean and younger than wansCacheTimeoutMs,
     * and refetches otherwise. A fetch that returns null or an empty list gives the caller a new
     * empty list. A null fetch leaves cachedWans null, so the next call fetches again, while an
     * empty list is cached. In every other case the returned list is the cache object itself.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> wans = new ArrayList<>();
        if (!wansDirty && cachedWans != null) {
            // Fresh cache: nothing to do here. Control falls to the end, which returns cachedWans.
            if (System.currentTimeMillis() - wansCacheTime <= wansCacheTimeoutMs) {

            } else {
                // Expired but clean: refetch and restart the clock.
                OnuCommand command = invoker.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
                cachedWans = (ArrayList<Wan>) invoker.execute(command);
                wansCacheTime = System.currentTimeMillis();
                wansDirty = false;
                if (cachedWans == null || cachedWans.size() == 0) return wans;
                else if (cachedWans != null) {
                    wans.addAll(cachedWans);
                }
            }
        } else {
            // Dirty or never fetched: fetch and clear the dirty flag.
            OnuCommand command = invoker.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
            cachedWans = (ArrayList<Wan>) invoker.execute(command);
            wansCacheTime = System.currentTimeMillis();
            wansDirty = false;
            if (cachedWans == null || cachedWans.size() == 0) return wans;
        }
        if (cachedWans == null) {
            cachedWans = new ArrayList<>();
        }
        wans = cachedWans;
        return wans;
    }


    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal());
        return (List<WirelessDevice>) invoker.execute(command);
    }

    /**
     * Reads whether the wireless access point is on. setWlanApState writes the same setting.
     */
    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_AP_DIAPALY.ordinal());
        return (Boolean) invoker.execute(command);
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_INFO_DISPLAY.ordinal());
        return (List<WlanInfo>) invoker.execute(command);
    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal());
        return (Boolean) invoker.execute(command);

    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_WPS_MODE_DISPLAY.ordinal());
        return (Boolean) invoker.execute(command);
    }

    /**
     * Reads the device-wide DHCP state, the value that applyFlag writes.
     */
    @Override
    public boolean isEnabled() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DHCP_STATE.ordinal());
        return (Boolean) invoker.execute(command);

    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_OPTICAL_STATE.ordinal());
        return (Boolean) invoker.execute(command);
    }

    /**
     * True when osDate is at or after the fixed cutoff stamp, because compareTo <= 0 means the
     * cutoff is not later than osDate. A date equal to the cutoff counts as after. The default
     * latest date used for unparsable versions always passes.
     */
    private boolean isAfterCutoff(Date osDate) {
        Date cutoffDate = parseVersionDate("201804020000");
        return (cutoffDate.compareTo(osDate) <= 0);
    }

    /**
     * Chooses the statistics command by firmware build date. getNeverExpireDate issues an
     * extended-version query and returns the parsed stamp, falling back to the base date. When the
     * fixed threshold is not later than that date the newer command is used, otherwise the older
     * one. Either way the call costs two device commands.
     */
    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();

        Date cutoffDate = getNeverExpireDate();

        if (parseVersionDate("201706300000").compareTo(cutoffDate) <= 0) {
            OnuCommand command;
            // use new command rtxStatic2 to replace rtxStatic in new version
            command = invoker.getCommand(CommandId.EG_GET_PON_RTX_STATIC2.ordinal());
            return (WanStatistics) invoker.execute(command);
        } else {
            OnuCommand command = invoker.getCommand(CommandId.EG_GET_PON_RTX_STATIC.ordinal());
            return (WanStatistics) invoker.execute(command);
        }
    }

    @Override
    public boolean isSupportWlan() throws IOException, InterruptedException {
        return false;
    }

    /**
     * Queries the device directly. The EPON and GPON status getters instead gate on the session
     * value.
     */
    @Override
    public PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuCommand command = invoker.getCommand(CommandId.EG_CHECK_PON_TYPE.ordinal());
        return (PonType) invoker.execute(command);
    }

    @Override
    public int getStatusCode() {
        return 1000;
    }

    /**
     * Fills one LLIDReleated from three independent string queries for GEM port, T-CONTs and LLID.
     * All three are sent whatever the PON type.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        DebugLog.info(logTag, "getLLIDReleated: ");
        LLIDReleated lLIDReleated = new LLIDReleated();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_GEMPORT.ordinal());
        String GEMPORT = (String) invoker.execute(command);
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_TCONTS.ordinal());
        String TCONTS = (String) invoker.execute(command1);
        OnuCommand command2 = invoker.getCommand(CommandId.EG_GET_LLID.ordinal());
        String LLID = (String) invoker.execute(command2);

        lLIDReleated.GEMPORT = GEMPORT;
        lLIDReleated.TCONTS = TCONTS;
        lLIDReleated.LLID = LLID;


        return lLIDReleated;
    }

    /**
     * TR069 WANs go only through the TR069 modify command. For other WANs, PPPOE and STATIC net
     * models first send their own modify command, whose result is ignored. Every non-TR069 WAN
     * then gets the VLAN modify, whose result is returned. Example: a STATIC WAN costs two
     * commands and reports only the VLAN step, while a WAN of any other net model costs one.
     */
    @Override
    public ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // Dirty is set first, so the cache is invalidated even when a command later throws.
        wansDirty = true;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            OnuCommand command = invoker.getCommand(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            return (ErrorNO) invoker.execute(command, wan);
        }

        switch (wan.getNetModel()) {
            default:
                break;
            case PPPOE:
                OnuCommand command = invoker.getCommand(CommandId.EG_MODIFY_PPPOE_WAN.ordinal());
                invoker.execute(command, wan);
                break;
            case STATIC:
                OnuCommand command2 = invoker.getCommand(CommandId.EG_MODIFY_NET_INFO_WAN.ordinal());
                invoker.execute(command2, wan);
                break;
        }
        OnuCommand command3 = invoker.getCommand(CommandId.EG_MODIFY_VLAN_WAN.ordinal());
        return (ErrorNO) invoker.execute(command3, wan);
    }

    /**
     * Reads the second DDMI block as other statistics.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();

        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DDMI2.ordinal());
        return (OtherStatistics) invoker.execute(command);
    }

    /**
     * The base heartbeat runs first, then the device heartbeat result is returned.
     */
    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuCommand command = invoker.getCommand(CommandId.EG_HEARTBEAT.ordinal());
        return (Boolean) invoker.execute(command);
    }

    /**
     * Returns the base result unchanged. Only when DebugFlag reports a debuggable build does it
     * also turn on optical mapping to LAN, and that call's result is ignored.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        boolean prepareRegisterConfig = super.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        if (DebugFlag.isDebuggable()) {
            enableMap2Lan();
        }
        return prepareRegisterConfig;
    }

    @Override
    public OpticModuleType getModuleType() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SFP_MODE_DISPLAY.ordinal());
        return (OpticModuleType) invoker.execute(command);
    }

    /**
     * The loidAuthInfo argument goes only to the base call. The device command takes no arguments,
     * triggers ACS registration and returns its boolean.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_ACS_REGISTE.ordinal());
        return (Boolean) invoker.execute(command);
    }

    /**
     * Sends the reset command, ignores its result, and blocks the calling thread for ten seconds
     * before reporting true, so it must run on a thread that may block. An interrupt during the
     * wait propagates as InterruptedException.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuCommand command = invoker.getCommand(CommandId.EG_RESET.ordinal());
        invoker.execute(command);
        Thread.sleep(10000);
        return true;
    }

    /**
     * Parses the build stamp with the same three-part rule as getDeviceInfo. Unlike getDeviceInfo,
     * it falls back to the base date rather than the latest date when the string is empty, does
     * not have exactly three parts, or fails to parse.
     */
    @Override
    public Date getNeverExpireDate() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) invoker.execute(command);
        String extendDevVersion = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendDevVersion)) {
            String[] split = extendDevVersion.trim().split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (split.length == 3) {
                    return simpleDateFormat.parse(split[2]);
                }
            } catch (ParseException e) {
                return super.getNeverExpireDate();
            }
        }
        return super.getNeverExpireDate();
    }

    /**
     * Sets the password, commits the GPON ONU settings, then saves the database. Each result is
     * stored before they are combined, so every command runs even after an earlier failure. True
     * means all three succeeded.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean s = (Boolean) invoker.execute(command, password);
        OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean s1 = (Boolean) invoker.execute(command3);
        OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
        boolean s2 = (Boolean) invoker.execute(command2);
        return s && s1 && s2;
    }

    /**
     * Writes only the MAC taken from ei. getEponAuthInfo reads the same value back.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo ei) throws IOException, InterruptedException {
        super.setEponAuthInfo(ei);
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_BASE_MAC.ordinal());
        return (Boolean) invoker.execute(command, ei.getMac());
    }

    /**
     * Returns false, before even the base call, unless the session reports GPON. The SN and
     * password go through separate commands. The password is written even when the SN write
     * failed, and true needs both.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        if (DeviceSession.getInstance().getPonType() != PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        String sn = gponAuthInfo.getSn();
        String password = gponAuthInfo.getPassword();
        OnuCommand command = invoker.getCommand(CommandId.G_SET_GPON_SN.ordinal());
        boolean b = (boolean) invoker.execute(command, sn);
        OnuCommand command1 = invoker.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean b1 = (boolean) invoker.execute(command1, password);
        return b && b1;
    }

    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        super.setGponPassword(password);
        OnuCommand command = invoker.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return (Boolean) invoker.execute(command, password);
    }

    /**
     * If any of hardware version, software version or model name is empty, all three are replaced
     * with device values read by getItmsAuthInfo. That costs three queries and overwrites even the
     * non-empty fields in the caller's object. An empty OUI or serial returns false after the base
     * call, with no device write. The OUI is written before the serial, and a failed OUI write
     * stops there, so the result is the serial write's result.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) || TextUtils.isEmpty(itmsAuthInfo
                .softwareVersion) || TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo itmsAuthInfo1 = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = itmsAuthInfo1.hardwareVersion;
            itmsAuthInfo.softwareVersion = itmsAuthInfo1.softwareVersion;
            itmsAuthInfo.modelName = itmsAuthInfo1.modelName;
        }
        super.setItmsAuthInfo(itmsAuthInfo);
        String oui = itmsAuthInfo.manufacturerOUI;
        String sn = itmsAuthInfo.serialNumber;
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) {
            return false;
        } else {
            OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean b2 = (boolean) invoker.execute(command2, oui);
            if (!b2) return false;
            OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
            boolean b3 = (boolean) invoker.execute(command3, sn);
            return b3;
        }
    }

    /**
     * Reads the current TR069 config and writes only the fields that equalsNonEmpty reports as
     * differing, in the order URL, ACS user, ACS password, request user, request password. Commit
     * and database save run only if at least one field was written. Skipped steps count as
     * success, so unchanged input returns true after a single read. Example: if only the URL
     * differs, one read, one write, the commit and the save make four commands.
     */
    @Override
    public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException {
        super.setItmsConfig(itmsConfig);
        // 获取当前已经配置好的配置信息如果有变化才更新
        Tr069Config itmsConfig1 = getItmsConfig();
        boolean s0 = true, s1 = true, s2 = true, s3 = true, b1 = true, b2 = true, b3 = true;
        boolean needSave = false;

        if (!equalsNonEmpty(itmsConfig1.getUrl(), itmsConfig.getUrl())) {
            needSave = true;
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_URL.ordinal());
            s0 = (boolean) invoker.execute(command0, itmsConfig.getUrl());
        }

        if (!equalsNonEmpty(itmsConfig1.getAcsUser(), itmsConfig.getAcsUser())) {
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            needSave = true;
            s1 = (boolean) invoker.execute(command0, itmsConfig.getAcsUser());
        }

        if (!equalsNonEmpty(itmsConfig1.getAcsPassword(), itmsConfig.getAcsPassword())) {
            needSave = true;
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            s2 = (boolean) invoker.execute(command0, itmsConfig.getAcsPassword());
        }
        if (!equalsNonEmpty(itmsConfig1.getRequestUser(), itmsConfig.getRequestUser())) {
            needSave = true;
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            s3 = (boolean) invoker.execute(command0, itmsConfig.getRequestUser());
        }

        if (!equalsNonEmpty(itmsConfig1.getRequestPassword(), itmsConfig.getRequestPassword())) {
            needSave = true;
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            b1 = (boolean) invoker.execute(command0, itmsConfig.getRequestPassword());
        }


        if (needSave) {
            OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            b2 = (boolean) invoker.execute(command3);
            OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
            b3 = (boolean) invoker.execute(command2);
        }

        return s0 && s1 && s2 && s3 && b1 && b2 && b3;
    }

    /**
     * An empty LOID leaves s1 false, so the call fails even if a password is written. An empty
     * password is skipped and counts as success. Example: a LOID with an empty password sends one
     * command and returns that command's result.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        String loid = loidAuthInfo.getLoid();
        String password = loidAuthInfo.getPassword();

        boolean s1 = false;
        if (!TextUtils.isEmpty(loid)) {
            OnuCommand command = invoker.getCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            s1 = (boolean) invoker.execute(command, loid);
        }

        boolean s2 = true;
        if (!TextUtils.isEmpty(password)) {
            OnuCommand command1 = invoker.getCommand(CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            s2 = (boolean) invoker.execute(command1, password);
        }

        return s1 && s2;
    }

    /**
     * Maps the mode to a service model text: INTERNET for INTERNET and OTHER for IPTV. It then
     * sends the LAN mode command for every cached WAN whose interface name contains that text or
     * the literal IPTV. Only the last command's result decides the outcome, and with no matching
     * WAN r stays FAIL, so the call returns false. Example: if the INTERNET text is INTERNET, WANs
     * named A_INTERNET and B_IPTV both get the command, and B's result is returned.
     */
    @Override
    public boolean setSimulationMode(SimulationMode mode) throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        ErrorNO r = ErrorNO.FAIL;
        String s = ServiceModel.INTERNET.toString();
        switch (mode) {
            case INTERNET:
                s = ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                s = ServiceModel.OTHER.toString();
                break;
        }
        ArrayList<Wan> wans = getWans();
        for (Wan wan : wans) {
            String interfaceName = wan.getInterfaceName();
            if (interfaceName.contains(s) || interfaceName.contains("IPTV")) {
                OnuCommand command = invoker.getCommand(CommandId.EG_SET_LANMODE.ordinal());
                r = (ErrorNO) invoker.execute(command, wan);
            }
        }
        return r == ErrorNO.SUCCESS;
    }

    /**
     * Writes VoIP settings field by field for the protocol the VoIP object names. It stops with
     * false at the first command that reports failure, without undoing earlier writes. Each path
     * commits and then saves the database last, so the save happens only after every write and
     * commit succeeded. Any other protocol reaches the default branch and returns false without
     * sending anything.
     */
    @Override
    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {

        switch (voIP.getVoIPSIPProtocol()) {
            default:
                break;
            // SIP path: twelve field writes from protocol to port enable, then the basic commit
            // and the save, fourteen commands on full success.
            case SIP: {
                OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) invoker.execute(command2, voIP)) {
                    return false;
                }

                OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) invoker.execute(command3, voIP)) {
                    return false;
                }

                OnuCommand command4 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) invoker.execute(command4, voIP)) {
                    return false;
                }

                OnuCommand command5 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(command5, voIP)) {
                    return false;
                }

                OnuCommand command6 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(command6, voIP)) {
                    return false;
                }

                OnuCommand command7 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(command7, voIP)) {
                    return false;
                }

                OnuCommand command8 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(command8, voIP)) {
                    return false;
                }
                OnuCommand command9 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) invoker.execute(command9, voIP)) {
                    return false;
                }

                OnuCommand command10 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) invoker.execute(command10, voIP)) {
                    return false;
                }

                OnuCommand command11 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) invoker.execute(command11, voIP)) {
                    return false;
                }

                OnuCommand command12 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) invoker.execute(command12, voIP)) {
                    return false;
                }
                OnuCommand command13 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) invoker.execute(command13, voIP)) {
                    return false;
                }
                OnuCommand command14 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(command14)) {
                    return false;
                }
                OnuCommand command15 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(command15)) {
                    return false;
                }
                return true;
            }

            // IMSSIP path: the SIP path plus the SIP domain after the protocol, the display number
            // after the pre-proxy server, and the advanced commit after the basic commit,
            // seventeen commands on full success.
            case IMSSIP: {
                OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) invoker.execute(command2, voIP)) {
                    return false;
                }

                OnuCommand command16 = invoker.getCommand(CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(Boolean) invoker.execute(command16, voIP)) {
                    return false;
                }


                OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(Boolean) invoker.execute(command3, voIP)) {
                    return false;
                }

                OnuCommand command4 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(Boolean) invoker.execute(command4, voIP)) {
                    return false;
                }

                OnuCommand command5 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(command5, voIP)) {
                    return false;
                }

                OnuCommand command6 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(command6, voIP)) {
                    return false;
                }

                OnuCommand command7 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(Boolean) invoker.execute(command7, voIP)) {
                    return false;
                }

                OnuCommand command8 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(Boolean) invoker.execute(command8, voIP)) {
                    return false;
                }

                OnuCommand command9 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(Boolean) invoker.execute(command9, voIP)) {
                    return false;
                }

                OnuCommand command17 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(Boolean) invoker.execute(command17, voIP)) {
                    return false;
                }

                OnuCommand command10 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(Boolean) invoker.execute(command10, voIP)) {
                    return false;
                }

                OnuCommand command11 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(Boolean) invoker.execute(command11, voIP)) {
                    return false;
                }

                OnuCommand command12 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(Boolean) invoker.execute(command12, voIP)) {
                    return false;
                }

                OnuCommand command13 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(Boolean) invoker.execute(command13, voIP)) {
                    return false;
                }

                OnuCommand command14 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(command14)) {
                    return false;
                }


                OnuCommand command18 = invoker.getCommand(CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(command18)) {
                    return false;
                }

                OnuCommand command15 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(command15)) {
                    return false;
                }

                return true;
            }

            // H248 path: the protocol and nine H.248 writes, then the basic commit, the H.248
            // commit and the save, thirteen commands on full success. Unlike the other paths, its
            // last two commands also receive the VoIP object.
            case H248:
                OnuCommand command = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(Boolean) invoker.execute(command, voIP)) {
                    return false;
                }

                OnuCommand command19 = invoker.getCommand(CommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(Boolean) invoker.execute(command19, voIP)) {
                    return false;
                }

                OnuCommand command20 = invoker.getCommand(CommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(Boolean) invoker.execute(command20, voIP)) {
                    return false;
                }

                OnuCommand command21 = invoker.getCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(Boolean) invoker.execute(command21, voIP)) {
                    return false;
                }

                OnuCommand command22 = invoker.getCommand(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(Boolean) invoker.execute(command22, voIP)) {
                    return false;
                }

                OnuCommand command23 = invoker.getCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(Boolean) invoker.execute(command23, voIP)) {
                    return false;
                }

                OnuCommand command24 = invoker.getCommand(CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(Boolean) invoker.execute(command24, voIP)) {
                    return false;
                }

                OnuCommand commandh248EphemeralTermIDUniform = invoker.getCommand(CommandId
                        .EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(Boolean) invoker.execute(commandh248EphemeralTermIDUniform, voIP)) {
                    return false;
                }

                OnuCommand commandh248EphemeralTermIDNum = invoker.getCommand(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM
                        .ordinal());
                if (!(Boolean) invoker.execute(commandh248EphemeralTermIDNum, voIP)) {
                    return false;
                }

                OnuCommand commandh248PhysicalTermID = invoker.getCommand(CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(Boolean) invoker.execute(commandh248PhysicalTermID, voIP)) {
                    return false;
                }

                OnuCommand command25 = invoker.getCommand(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(command25)) {
                    return false;
                }

                OnuCommand commandh248Commit = invoker.getCommand(CommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!(Boolean) invoker.execute(commandh248Commit, voIP)) {
                    return false;
                }

                OnuCommand command26 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(Boolean) invoker.execute(command26, voIP)) {
                    return false;
                }
                return true;
        }
        // Reached only through the default branch, for a protocol with no handling here.
        return false;
    }

    @Override
    public boolean setWlanApState(boolean wlanApState) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_AP_SET.ordinal());
        return (Boolean) invoker.execute(command, wlanApState);
    }

    @Override
    public boolean setWpsEnable(boolean wpsEnable) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_WPS_ENABLE_SET.ordinal());
        return (Boolean) invoker.execute(command, wpsEnable);
    }

    /**
     * pinMode is passed straight to the WPS mode command. getWpsMode reads the same setting back
     * as a boolean.
     */
    @Override
    public boolean setWpsMode(boolean pinMode) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_WLAN_WPS_MODE_SET.ordinal());
        return (Boolean) invoker.execute(command, pinMode);
    }

    /**
     * Reads WANs through the LAN mode query and bypasses the WAN cache, so every call reaches the
     * device.
     */
    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_LANMODE.ordinal());
        return (List<RawWan>) invoker.execute(command);
    }

    /**
     * Only ip reaches the TFTP update command; path goes to the base call alone. The thread then
     * blocks fifteen seconds before returning the command's result, whatever that result was.
     */
    @Override
    public boolean updateSetting(String path, String ip) throws IOException, InterruptedException {
        super.updateSetting(path, ip);
        OnuCommand command = invoker.getCommand(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean upgradeResult = (Boolean) invoker.execute(command, ip);
        Thread.sleep(15000);
        return upgradeResult;
    }

    /**
     * Ignores ponType and always updates from a fixed TFTP host address, with the same
     * fifteen-second wait as updateSetting.
     */
    @Override
    public boolean updatePonType(String path, PonType ponType) throws IOException, InterruptedException {
        return updateSetting(path, "192.168.2.2");
    }

    /**
     * Ignores ponType and behaves exactly like updateSetting.
     */
    @Override
    public boolean updateSettingWithPonType(String path, String ip, PonType
            ponType) throws IOException, InterruptedException {
        return updateSetting(path, ip);
    }

    /**
     * Writes the device-wide DHCP state that isEnabled reads, with no WAN name attached.
     */
    @Override
    public boolean applyFlag(boolean flag) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_DHCP_STATE.ordinal());
        return (boolean) invoker.execute(command, flag);
    }

    /**
     * Turns DHCP relay on or off for the named WAN. createWan uses it to enable relay on a newly
     * created IPTV WAN.
     */
    @Override
    public boolean updateBooleanSetting(String wan, boolean enabled) throws IOException, InterruptedException {
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return (boolean) invoker.execute(command, wan, enabled);
    }

    /**
     * Installs the executor and has one handler object per supported command register itself on
     * it. The commands that the other methods fetch by CommandId come from this executor. A null
     * executor returns at once and leaves any earlier executor in place. Calling again with
     * another executor sends all later commands through it, with fresh handlers registered there.
     */
    @Override
    public void registerHandlers(CommandExecutor invoker) {
        if (invoker == null) return;

        // Stored before any handler registers, so the field is already set even if a later
        // register call throws.
        this.invoker = invoker;

        HeartbeatCommand heartbeatHandler = new HeartbeatCommand();
        heartbeatHandler.register(invoker);

        CheckPonTypeHandler checkPonTypeHandler = new CheckPonTypeHandler();
        checkPonTypeHandler.register(invoker);

        ActivePartitionHandler activePartitionHandler = new ActivePartitionHandler();
        activePartitionHandler.register(invoker);

        RebootHandler rebootHandler = new RebootHandler();
        rebootHandler.register(invoker);

        ResetHandler resetHandler = new ResetHandler();
        resetHandler.register(invoker);

        ClearHandler clearHandler = new ClearHandler();
        clearHandler.register(invoker);

        DeviceExtendVersionHandler deviceExtendVersionHandler = new DeviceExtendVersionHandler();
        deviceExtendVersionHandler.register(invoker);

        ItmsAuthInfoQuery deviceItmsAuthInfoHandler = new ItmsAuthInfoQuery();
        deviceItmsAuthInfoHandler.register(invoker);

        DeviceSerialNumberHandler deviceSerialNumberHandler = new DeviceSerialNumberHandler();
        deviceSerialNumberHandler.register(invoker);

        GetManufacturerOuiHandler getManufacturerOuiHandler = new GetManufacturerOuiHandler();
        getManufacturerOuiHandler.register(invoker);

        SetManufacturerOuiHandler setManufacturerOuiHandler = new SetManufacturerOuiHandler();
        setManufacturerOuiHandler.register(invoker);

        SetManufacturerSnHandler setManufacturerSnHandler = new SetManufacturerSnHandler();
        setManufacturerSnHandler.register(invoker);

        GetBaseMacHandler getBaseMacHandler = new GetBaseMacHandler();
        getBaseMacHandler.register(invoker);

        SetBaseMacHandler setBaseMacHandler = new SetBaseMacHandler();
        setBaseMacHandler.register(invoker);

        AuthStatusCommand eponAuthStatusHandler = new AuthStatusCommand();
        eponAuthStatusHandler.register(invoker);

        GetGponSnHandler getGponSnHandler = new GetGponSnHandler();
        getGponSnHandler.register(invoker);

        SetGponSnHandler setGponSnHandler = new SetGponSnHandler();
        setGponSnHandler.register(invoker);

        GetGponPasswordHandler getGponPasswordHandler = new GetGponPasswordHandler();
        getGponPasswordHandler.register(invoker);

        SetGponPasswordHandler setGponPasswordHandler = new SetGponPasswordHandler();
        setGponPasswordHandler.register(invoker);

        GponAuthStatusHandler gponAuthStatusHandler = new GponAuthStatusHandler();
        gponAuthStatusHandler.register(invoker);

        GponRegisterHandler gponRegisterHandler = new GponRegisterHandler();
        gponRegisterHandler.register(invoker);

        GetLoidAuthInfoHandler getLoidAuthInfoHandler = new GetLoidAuthInfoHandler();
        getLoidAuthInfoHandler.register(invoker);

        SetLoidCommand setLoidHandler = new SetLoidCommand();
        setLoidHandler.register(invoker);

        LoidPasswordCommand setLoidPasswordHandler = new LoidPasswordCommand();
        setLoidPasswordHandler.register(invoker);

        LoidAuthStatusCommand loidAuthStatusHandler = new LoidAuthStatusCommand();
        loidAuthStatusHandler.register(invoker);

        GetItmsConfigHandler getItmsConfigHandler = new GetItmsConfigHandler();
        getItmsConfigHandler.register(invoker);

        SetAcsUrlHandler setAcsUrlHandler = new SetAcsUrlHandler();
        setAcsUrlHandler.register(invoker);

        SetAcsUsernameHandler setAcsUsernameHandler = new SetAcsUsernameHandler();
        setAcsUsernameHandler.register(invoker);

        SetAcsPasswordHandler setAcsPasswordHandler = new SetAcsPasswordHandler();
        setAcsPasswordHandler.register(invoker);

        SetRequestUsernameHandler setRequestUsernameHandler = new SetRequestUsernameHandler();
        setRequestUsernameHandler.register(invoker);

        SetRequestPasswordHandler setRequestPasswordHandler = new SetRequestPasswordHandler();
        setRequestPasswordHandler.register(invoker);

        ItmsConfigCommitHandler itmsConfigCommitHandler = new ItmsConfigCommitHandler();
        itmsConfigCommitHandler.register(invoker);

        CwmpEntryHandler cwmpEntryHandler = new CwmpEntryHandler();
        cwmpEntryHandler.register(invoker);

        DeviceAccountEntryHandler deviceAccountEntryHandler = new DeviceAccountEntryHandler();
        deviceAccountEntryHandler.register(invoker);

        AcsRegisterOltHandler acsRegisterOltHandler = new AcsRegisterOltHandler();
        acsRegisterOltHandler.register(invoker);

        AcsRegisterConnHandler acsRegisterConnHandler = new AcsRegisterConnHandler();
        acsRegisterConnHandler.register(invoker);

        AcsRegisterCompleteHandler acsRegisterCompleteHandler = new AcsRegisterCompleteHandler();
        acsRegisterCompleteHandler.register(invoker);

        AcsRegisterHandler acsRegisterHandler = new AcsRegisterHandler();
        acsRegisterHandler.register(invoker);

        WanInfoHandler wanInfoHandler = new WanInfoHandler();
        wanInfoHandler.register(invoker);

        CreateWanHandler createWanHandler = new CreateWanHandler();
        createWanHandler.register(invoker);

        DeleteWanHandler deleteWanHandler = new DeleteWanHandler();
        deleteWanHandler.register(invoker);

        ModifyTr069WanHandler modifyTr069WanHandler = new ModifyTr069WanHandler();
        modifyTr069WanHandler.register(invoker);

        ModifyPppoeWanHandler modifyPppoeWanHandler = new ModifyPppoeWanHandler();
        modifyPppoeWanHandler.register(invoker);

        WanChangeCommand modifyNetInfoWanHandler = new WanChangeCommand();
        modifyNetInfoWanHandler.register(invoker);

        ModifyVlanWanHandler modifyVlanWanHandler = new ModifyVlanWanHandler();
        modifyVlanWanHandler.register(invoker);

        GetLanModeHandler getLanModeHandler = new GetLanModeHandler();
        getLanModeHandler.register(invoker);

        WanActiveCommand setLanModeHandler = new WanActiveCommand();
        setLanModeHandler.register(invoker);

        OpticalPowerHandler opticalPowerHandler = new OpticalPowerHandler();
        opticalPowerHandler.register(invoker);

        OtherStatisticsHandler otherStatisticsHandler = new OtherStatisticsHandler();
        otherStatisticsHandler.register(invoker);

        OpticalStateHandler opticalStateHandler = new OpticalStateHandler();
        opticalStateHandler.register(invoker);

        PonRtxStaticHandler ponRtxStaticHandler = new PonRtxStaticHandler();
        ponRtxStaticHandler.register(invoker);

        SfpModeHandler sfpModeHandler = new SfpModeHandler();
        sfpModeHandler.register(invoker);

        WanStatisticsCommand ponRtxStatic2Handler = new WanStatisticsCommand();
        ponRtxStatic2Handler.register(invoker);

        VoipEnableHandler voipEnableHandler = new VoipEnableHandler();
        voipEnableHandler.register(invoker);

        VoipStatusHandler voipStatusHandler = new VoipStatusHandler();
        voipStatusHandler.register(invoker);

        VoipBasicCommonHandler voipBasicCommonHandler = new VoipBasicCommonHandler();
        voipBasicCommonHandler.register(invoker);

        VoipBasicEntryHandler voipBasicEntryHandler = new VoipBasicEntryHandler();
        voipBasicEntryHandler.register(invoker);


        SipProtocolHandler sipProtocolHandler = new SipProtocolHandler();
        sipProtocolHandler.register(invoker);


        RegistServerHandler registServerHandler = new RegistServerHandler();
        registServerHandler.register(invoker);


        RegistServerPortHandler registServerPortHandler = new RegistServerPortHandler();
        registServerPortHandler.register(invoker);


        SipProxyAddrHandler sipProxyAddrHandler = new SipProxyAddrHandler();
        sipProxyAddrHandler.register(invoker);


        SipProxyAddrPortHandler sipProxyAddrPortHandler = new SipProxyAddrPortHandler();
        sipProxyAddrPortHandler.register(invoker);


        SipOutboundProxyAddrHandler sipOutboundProxyAddrHandler = new SipOutboundProxyAddrHandler();
        sipOutboundProxyAddrHandler.register(invoker);


        SipOutboundProxyAddrPortHandler sipOutboundProxyAddrPortHandler = new SipOutboundProxyAddrPortHandler();
        sipOutboundProxyAddrPortHandler.register(invoker);


        SipPreProxyServerHandler sipPreProxyServerHandler = new SipPreProxyServerHandler();
        sipPreProxyServerHandler.register(invoker);


        SipDisplayNumberHandler sipDisplayNumberHandler = new SipDisplayNumberHandler();
        sipDisplayNumberHandler.register(invoker);


        SipAuthNameHandler sipAuthNameHandler = new SipAuthNameHandler();
        sipAuthNameHandler.register(invoker);


        SipPasswordHandler sipPasswordHandler = new SipPasswordHandler();
        sipPasswordHandler.register(invoker);


        SipDisplayNameHandler sipDisplayNameHandler = new SipDisplayNameHandler();
        sipDisplayNameHandler.register(invoker);


        VoipPortEnableHandler voipPortEnableHandler = new VoipPortEnableHandler();
        voipPortEnableHandler.register(invoker);


        VoipBasicCommitHandler voipBasicCommitHandler = new VoipBasicCommitHandler();
        voipBasicCommitHandler.register(invoker);


        VoipAdvancedCommonHandler voipAdvancedCommonHandler = new VoipAdvancedCommonHandler();
        voipAdvancedCommonHandler.register(invoker);


        VoIpSipDomainCommand sipDomainHandler = new VoIpSipDomainCommand();
        sipDomainHandler.register(invoker);


        VoipAdvancedCommitHandler voipAdvancedCommitHandler = new VoipAdvancedCommitHandler();
        voipAdvancedCommitHandler.register(invoker);


        H248CommonHandler h248CommonHandler = new H248CommonHandler();
        h248CommonHandler.register(invoker);


        H248EntryHandler h248EntryHandler = new H248EntryHandler();
        h248EntryHandler.register(invoker);


        H248LineStatusHandler h248LineStatusHandler = new H248LineStatusHandler();
        h248LineStatusHandler.register(invoker);


        VoipLineStatusHandler voipLineStatusHandler = new VoipLineStatusHandler();
        voipLineStatusHandler.register(invoker);


        H248DeviceIdHandler h248DeviceIdHandler = new H248DeviceIdHandler();
        h248DeviceIdHandler.register(invoker);


        VoipMgPortCommand h248MgPortHandler = new VoipMgPortCommand();
        h248MgPortHandler.register(invoker);


        H248MgControllerHandler h248MgControllerHandler = new H248MgControllerHandler();
        h248MgControllerHandler.register(invoker);


        H248MgControllerPortHandler h248MgControllerPortHandler = new H248MgControllerPortHandler();
        h248MgControllerPortHandler.register(invoker);


        H248StandbyControllerHandler h248StandbyControllerHandler = new H248StandbyControllerHandler();
        h248StandbyControllerHandler.register(invoker);


        VoIPMgcPortCommand h248StandbyControllerPortHandler = new VoIPMgcPortCommand();
        h248StandbyControllerPortHandler.register(invoker);


        H248TermIdUniformHandler h248TermIdUniformHandler = new H248TermIdUniformHandler();
        h248TermIdUniformHandler.register(invoker);


        H248TermIdNumHandler h248TermIdNumHandler = new H248TermIdNumHandler();
        h248TermIdNumHandler.register(invoker);


        H248PhysicalTermIdHandler h248PhysicalTermIdHandler = new H248PhysicalTermIdHandler();
        h248PhysicalTermIdHandler.register(invoker);


        H248CommitHandler h248CommitHandler = new H248CommitHandler();
        h248CommitHandler.register(invoker);


        SaveDbCommand saveDbHandler = new SaveDbCommand();
        saveDbHandler.register(invoker);


        VoipRegisterStatusHandler voipRegisterStatusHandler = new VoipRegisterStatusHandler();
        voipRegisterStatusHandler.register(invoker);


        GetAuthPasswordHandler getAuthPasswordHandler = new GetAuthPasswordHandler();
        getAuthPasswordHandler.register(invoker);


        SetAuthPasswordHandler setAuthPasswordHandler = new SetAuthPasswordHandler();
        setAuthPasswordHandler.register(invoker);


        CommitGponOnuHandler commitGponOnuHandler = new CommitGponOnuHandler();
        commitGponOnuHandler.register(invoker);


        WlanInfoDisplayHandler wlanInfoDisplayHandler = new WlanInfoDisplayHandler();
        wlanInfoDisplayHandler.register(invoker);
        WlanAddCommand wlanInfoAddHandler = new WlanAddCommand();
        wlanInfoAddHandler.register(invoker);


        WlanInfoChangeHandler wlanInfoChangeHandler = new WlanInfoChangeHandler();
        wlanInfoChangeHandler.register(invoker);


        WlanApDisplayHandler wlanApDisplayHandler = new WlanApDisplayHandler();
        wlanApDisplayHandler.register(invoker);


        WlanApSetHandler wlanApSetHandler = new WlanApSetHandler();
        wlanApSetHandler.register(invoker);


        WpsEnableDisplayCommand wpsEnableDisplayHandler = new WpsEnableDisplayCommand();
        wpsEnableDisplayHandler.register(invoker);


        WpsEnableCommand wpsEnableSetHandler = new WpsEnableCommand();
        wpsEnableSetHandler.register(invoker);


        WpsModeDisplayHandler wpsModeDisplayHandler = new WpsModeDisplayHandler();
        wpsModeDisplayHandler.register(invoker);

        WpsModeSetHandler wpsModeSetHandler = new WpsModeSetHandler();
        wpsModeSetHandler.register(invoker);

        WlanDhcpDevicesHandler wlanDhcpDevicesHandler = new WlanDhcpDevicesHandler();
        wlanDhcpDevicesHandler.register(invoker);


        TnDevicesHandler tnDevicesHandler = new TnDevicesHandler();
        tnDevicesHandler.register(invoker);


        GetDhcpStateHandler getDhcpStateHandler = new GetDhcpStateHandler();
        getDhcpStateHandler.register(invoker);


        SetDhcpStateHandler setDhcpStateHandler = new SetDhcpStateHandler();
        setDhcpStateHandler.register(invoker);

        WanDhcpStateHandler wanDhcpStateHandler = new WanDhcpStateHandler();
        wanDhcpStateHandler.register(invoker);

        WanDhcpRelayHandler wanDhcpRelayHandler = new WanDhcpRelayHandler();
        wanDhcpRelayHandler.register(invoker);


        GemPortHandler gemPortHandler = new GemPortHandler();
        gemPortHandler.register(invoker);

        TcontsHandler tcontsHandler = new TcontsHandler();
        tcontsHandler.register(invoker);

        LlidHandler llidHandler = new LlidHandler();
        llidHandler.register(invoker);


        MappingToLanOnHandler mappingToLanOnHandler = new MappingToLanOnHandler();
        mappingToLanOnHandler.register(invoker);


        Wan2LanOffCommand mappingToLanOffHandler = new Wan2LanOffCommand();
        mappingToLanOffHandler.register(invoker);


        TftpUpdateHandler tftpUpdateHandler = new TftpUpdateHandler();
        tftpUpdateHandler.register(invoker);

        LanStatusHandler lanStatusHandler = new LanStatusHandler();
        lanStatusHandler.register(invoker);

        WanStatusHandler wanStatusHandler = new WanStatusHandler();
        wanStatusHandler.register(invoker);

        DiagnosticsHandler diagnosticsHandler = new DiagnosticsHandler();
        diagnosticsHandler.register(invoker);

        MaintenanceHandler maintenanceHandler = new MaintenanceHandler();
        maintenanceHandler.register(invoker);
    }

    /**
     * Parses a yyyyMMddHHmm stamp with a formatter created per call, so no SimpleDateFormat
     * instance is shared between threads. Text that cannot be parsed maps to the latest
     * representable date, which compares as later than any real stamp.
     */
    private static Date parseVersionDate(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            return simpleDateFormat.parse(s);
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

}
