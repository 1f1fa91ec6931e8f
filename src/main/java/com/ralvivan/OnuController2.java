/*
 * Implements an ONU device controller on top of a command executor. registerHandlers stores the
 * executor and binds each CommandId to a handler; after that, every operation looks a command up
 * by the enum's ordinal, runs it, and casts the untyped result. Most overrides call the base
 * implementation first and then query or write the device. The flags loidAuthOk and tr069Connected
 * carry progress across repeated getRegisterStatus polls, and register clears them. Write
 * operations persist their changes through saveConfigIfNeeded, whose behaviour, like the area-code
 * handling, depends on how the firmware date from getNeverExpireDate compares with a fixed cutoff.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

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
 * 通过命令执行器与ONU设备通信的实现
 */
public final class OnuController2 extends BaseOnuController {

    /**
     * Log tag holding the fully qualified class name; used by the warning in setPonType and the
     * debug line in getLLIDReleated.
     */
    private final String tag = OnuController2.class.getName();

    /**
     * Assigned only by registerHandlers when given a non-null executor. Every device method
     * dereferences it, so registerHandlers must run before any other call.
     */
    private CommandExecutor invoker;

    /**
     * Caches a successful LOID authentication across getRegisterStatus polls so that later polls
     * skip the LOID query; register sets it back to false.
     */
    private boolean loidAuthOk = false;
    /**
     * Set once the TR069 WAN has been seen in the Connected state; later polls then skip the WAN
     * scan and the five-second wait. register clears it.
     */
    private boolean tr069Connected = false;

    /**
     * Only forwards to the base constructor; no executor exists until registerHandlers is called.
     */
    public OnuController2(Context context, OnuConnection.ConnectionListener listener) {
        super(context, listener);
    }

    /**
     * 查询FUSE_PON状态
     *
     * @return 查询结果，读取失败时返回true
     */
    private boolean isFusePon() {
        // The command is bound in registerHandlers to a MdmStateHandler for the PON FusePon
        // parameter, with a Boolean value table, so the result can be cast to Boolean.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_FUSE_PON.ordinal());
        // The default of TRUE means an IOException or InterruptedException is reported as fuse
        // PON. In that case needsItmsConfig answers false and getLoidAuthStatus uses the generic
        // LOID query.
        Boolean result = Boolean.TRUE;
        try {
            result = (Boolean) invoker.execute(command);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        // The base call comes first. After it, the type is written by two templates: "psp set
        // ActivePartition %s" and "psp set RdpaWanType %s". Both results are kept and combined at
        // the end.
        super.setPonType(ponType);
        OnuCommand command = invoker.getCommand(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean ok1 = (boolean) invoker.execute(command, ponType);
        OnuCommand commandv2 = invoker.getCommand(CommandId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean ok2 = (boolean) invoker.execute(commandv2, ponType);

        // Rewrites the stored ITMS identity to match the new PON type. Only the first row returned
        // by itmsAuthDao is used.
        try {
            List<ItmsAuthInfo> itmsAuths = this.itmsAuthDao.queryAll();
            // 列表不为空
            if (itmsAuths != null && itmsAuths.size() != 0) {
                // 获取itms配置信息
                ItmsAuthInfo itmsConfig = itmsAuths.get(0);
                String oldOui = itmsConfig.manufacturerOUI;
                String oldSn = itmsConfig.serialNumber;
                String realOui = oldOui;
                // Only EPON and GPON get a new OUI; any other PonType keeps the stored OUI.
                switch (ponType) {
                    case EPON:
                        realOui = "001A07";
                        break;
                    case GPON:
                        realOui = "001A06";
                        break;
                }
                // 获取SN后六位
                String realSuffix = oldSn.substring(oldSn.length() - 6);
                // 构建新的SN
                String realSn = "53454" + realOui + realSuffix;
                itmsConfig.manufacturerOUI = realOui;
                itmsConfig.serialNumber = realSn;
                // Writes the updated row through setItmsAuthInfo. That method only pushes OUI and
                // SN to the device for factory config or older firmware, and its return value is
                // not used here.
                setItmsAuthInfo(itmsConfig);
            } else {
                // With no stored ITMS row only a warning is logged; the partition change and the
                // reset below still happen.
                DebugLog.warn(tag, "\u6ca1\u6709\u627e\u5230\u76f8\u5173\u7684ITMS\u914d\u7f6e");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //reset
        Thread.sleep(5000);
        boolean ok3 = reset();

        return ok1 && ok2 && ok3;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        // The base reboot runs first, then the device reboot command is issued; its boolean result
        // is returned as is.
        super.reboot();
        OnuCommand command = invoker.getCommand(CommandId.EG_REBOOT.ordinal());
        return (boolean) invoker.execute(command);
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // The service mode is checked against the live list from getWans, so a second WAN with a
        // service mode already present is rejected before any device command.
        if (hasServiceMode(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        OnuCommand command = invoker.getCommand(CommandId.EG_CREATE_WAN.ordinal());
        // The executor's result is cast to Wan.ErrorNO; a null result is normalised to FAIL on the
        // next line.
        Wan.ErrorNO err = (Wan.ErrorNO) invoker.execute(command, wan);
        if (err == null)
            err = Wan.ErrorNO.FAIL;
        // After a successful create, the raw WAN info list is read again (without the name merge
        // that getWans does). The first entry whose service model matches is passed to base
        // createWan, so the base records the device's entry rather than the argument.
        if (err == Wan.ErrorNO.SUCCESS) {
            OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> wans = (ArrayList<Wan>) invoker.execute(command1);
            if (wans != null && wans.size() != 0) {
                for (Wan name : wans) {
                    if (name.getServiceModel() == wan.getServiceModel()) {
                        super.createWan(name);
                        break;
                    }

                }
            } else {
                // If the device reports success but then returns no WANs, the call is reported as
                // FAIL and the base list is left unchanged.
                return Wan.ErrorNO.FAIL;
            }
        }
        // Only a successful create is persisted; a failed save turns the result into FAIL even
        // though the WAN exists on the device.
        if (err == Wan.ErrorNO.SUCCESS) {
            if (!saveConfigIfNeeded()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return err;
    }

    @Override
    public boolean disableMap2Lan() throws IOException, InterruptedException {
        return super.disableMap2Lan();
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        // A missing service mode gives FAIL_WAN_NO_EXIST without a device call; modifyWan relies
        // on this code to go on and create the WAN.
        if (!hasServiceMode(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        OnuCommand command = invoker.getCommand(CommandId.EG_DEL_WAN.ordinal());
        Wan.ErrorNO err = (Wan.ErrorNO) invoker.execute(command, wan);
        // The base WAN record is removed only after the device confirms the delete.
        if (err == Wan.ErrorNO.SUCCESS) {
            super.deleteWan(wan);
        }
        // Persists a successful delete; a failed save turns the result into FAIL.
        if (err == Wan.ErrorNO.SUCCESS) {
            if (!saveConfigIfNeeded()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return err;
    }

    @Override
    protected boolean needsItmsConfig(AreaCodeInfo areaCodeInfo) {
        // The area code is ignored; only the fuse PON flag decides. Because a failed read counts
        // as fuse PON, a read failure here means no ITMS configuration.
        return !isFusePon();
    }

    @Override
    public boolean isNeedSetConfig() throws IOException, InterruptedException {
        return super.isNeedSetConfig();
    }

    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        // Reads the currently mapped LAN. TextUtils.isEmpty treats both null and "" as empty, so
        // either falls back to "lan0".
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_MAPPING_LAN.ordinal());
        String lan = (String) invoker.execute(command1);
        if (TextUtils.isEmpty(lan))
            lan = "lan0";
        OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        // The result of the set command is ignored; the return value comes from the base
        // enableMap2Lan.
        invoker.execute(command0, lan);
        return super.enableMap2Lan();
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        // Reads the ONT Password parameter; getGponPassword delegates here, so both return the
        // same value.
        OnuCommand command = invoker.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return (String) invoker.execute(command);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        // The base result is discarded and a fresh device query is returned. getPonType, reset and
        // getNeverExpireDate also rely on this query, so each of their calls costs a device round
        // trip.
        super.getDeviceInfo();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DEV_INFO.ordinal());
        return (DeviceInfo) invoker.execute(command);
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // EPON auth info is built only from the PON BaseMac parameter.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_BASE_MAC.ordinal());
        String eponMac = (String) invoker.execute(command);
        return new EponAuthInfo(eponMac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        // The PON type comes from the DeviceSession singleton, not from the device. For any type
        // other than EPON this returns null, so callers must handle null.
        if (DeviceSession.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        OnuCommand command = invoker.getCommand(CommandId.E_GET_EPON_REG.ordinal());
        EponAuthStatus status = (EponAuthStatus) invoker.execute(command);
        return status;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        // Reads the ONT SerialNumber and then the Password as two separate commands; either may
        // come back null and is passed on unchanged.
        OnuCommand command0 = invoker.getCommand(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) invoker.execute(command0);
        OnuCommand command = invoker.getCommand(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String pwd = (String) invoker.execute(command);
        return new GponAuthInfo(sn, pwd);
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        // Returns null unless the session PON type is GPON, mirroring getEponAuthStatus.
        if (DeviceSession.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        OnuCommand command = invoker.getCommand(CommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus status = (GponAuthStatus) invoker.execute(command);
        return status;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return this.getAuthPassword();
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        // Fills a new ItmsAuthInfo with five separate reads of the DeviceInfo parameters. Fields
        // not read here keep their defaults.
        ItmsAuthInfo itms = new ItmsAuthInfo();
        OnuCommand command4 = invoker.getCommand(CommandId.EG_GET_CPE_HARDWAREVERSION.ordinal());
        String hardwareVersion = (String) invoker.execute(command4);
        itms.hardwareVersion = hardwareVersion;
        OnuCommand command3 = invoker.getCommand(CommandId.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        String softwareVersion = (String) invoker.execute(command3);
        itms.softwareVersion = softwareVersion;
        OnuCommand command5 = invoker.getCommand(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String oui = (String) invoker.execute(command5);
        itms.manufacturerOUI = oui;
        OnuCommand command2 = invoker.getCommand(CommandId.EG_GET_CPE_MODELNAME.ordinal());
        String modelName = (String) invoker.execute(command2);
        itms.modelName = modelName;
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_CPE_SN.ordinal());
        String sn = (String) invoker.execute(command1);
        itms.serialNumber = sn;
        return itms;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        // Reads the five ManagementServer parameters one by one. setItmsConfig uses this result as
        // the baseline to decide which fields need writing.
        OnuCommand command5 = invoker.getCommand(CommandId.EG_GET_TR069ACS_URL.ordinal());
        String url = (String) invoker.execute(command5);
        OnuCommand command1 = invoker.getCommand(CommandId.EG_GET_TR069ACS_USERNAME.ordinal());
        String user = (String) invoker.execute(command1);

        OnuCommand command2 = invoker.getCommand(CommandId.EG_GET_TR069ACS_PASSWORD.ordinal());
        String passwd = (String) invoker.execute(command2);

        OnuCommand command3 = invoker.getCommand(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String requestUser = (String) invoker.execute(command3);

        OnuCommand command4 = invoker.getCommand(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String requestPasswd = (String) invoker.execute(command4);

        return new Tr069Config(url, user, passwd, requestUser, requestPasswd);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuCommand commandv3 = invoker.getCommand(CommandId.EG_GET_TR069_STATUS_INFORM.ordinal());
        // Each of the three TR069 status reads goes through a MdmStateHandler, which maps the raw
        // value onto the enum values given at registration.
        ItmsStatus.InformState informState = (ItmsStatus.InformState) invoker.execute(commandv3);

        OnuCommand commandv4 = invoker.getCommand(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connState = (ItmsStatus.ConnReqState) invoker.execute(commandv4);

        OnuCommand commandv5 = invoker.getCommand(CommandId.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = (ItmsStatus.IssueResult) invoker.execute(commandv5);

        return new ItmsStatus(informState, issueResult, connState);

    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo loidAuthInfo = (LoidAuthInfo) invoker.execute(command);
        String pwd = loidAuthInfo.getPassword();
        // The device can report an empty LOID password as the literal two-character string of
        // quotes; it is normalised to "" so callers see a truly empty password.
        if ("\"\"".equals(pwd)) {
            loidAuthInfo.setPassword("");
        }
        return loidAuthInfo;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuCommand command = null;
        // Fuse PON uses the generic PON LoidAuthenticationStates query. Otherwise EPON uses the
        // X_CTC_OAM LOID query, and GPON uses the command bound by LoidAuthQuery.
        if (this.isFusePon()) { // PON熔断
            command = invoker.getCommand(CommandId.EG_GET_LOID_AUTH.ordinal());
        } else {
            // For a session PON type other than EPON or GPON, command stays null and is handed to
            // execute as is.
            switch (DeviceSession.getInstance().getPonType()) {
                case EPON:
                    command = invoker.getCommand(CommandId.E_GET_LOID_AUTH.ordinal());
                    break;
                case GPON:
                    command = invoker.getCommand(CommandId.G_GET_LOID_AUTH.ordinal());
                    break;
            }
        }
        LoidAuthStatus loidStatus = (LoidAuthStatus) invoker.execute(command);
        return loidStatus;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        // Receive and transmit power are kept as the device's strings; isOpticalConnected treats
        // an empty or "NA" receive value as no light.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_LASER_RX.ordinal());
        String rx = (String) invoker.execute(command);
        OnuCommand command0 = invoker.getCommand(CommandId.EG_GET_LASER_TX.ordinal());
        String tx = (String) invoker.execute(command0);
        OpticalPower power = new OpticalPower();
        power.setRxPower(rx);
        power.setTxPower(tx);
        return power;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        // Polled in three stages: LOID authentication, then the TR069 management WAN, then the
        // device's own register result. A failing stage returns a locally built RegisterProcess at
        // once. A passing stage is cached in a flag, so the next poll starts at the first stage
        // not yet passed.
        super.getRegisterStatus();
        DebugLog.debug("mine", "getRegisterStatus: \u83b7\u53d6\u96f6\u914d\u7f6e\u72b6\u6001");
        if (!loidAuthOk) {
            LoidAuthStatus loidAuthStatus = this.getLoidAuthStatus();
            LoidAuthStatus.AuthStatus status = loidAuthStatus.getAuthStatus();
            loidAuthOk = status == LoidAuthStatus.AuthStatus.SUCCESS;
            if (!loidAuthOk) {
                // REGISTER_OLT_FAIL is the default for any auth status not listed below. For
                // example, a status of FAIL maps to REGISTER_OLT_FAIL, which buildRegisterProcess
                // places in the REGISTER_OLT phase.
                AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                switch (status) {
                    case FAIL:
                        state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_PASSWORD_ERROR:
                        state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        state = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                }

                DebugLog.debug("mine", "getRegisterStatus: OLT\u6ce8\u518c\u5931\u8d25-->" + status.toString());
                return buildRegisterProcess(state);
            } else {
                DebugLog.debug("mine", "getRegisterStatus: OLT\u6ce8\u518c\u6210\u529f");
            }
        }
        // Only the first WAN whose service model is TR069 is considered. If there is none, wan
        // stays null, the flag stays false, REGISTER_CHANNEL_FAIL is returned and "null" is
        // logged.
        if (!tr069Connected) {
            Wan wan = null;
            List<Wan> wans = this.getWans();
            if (wans != null) {
                for (Wan tmp : wans) {
                    if (tmp.getServiceModel() == Wan.ServiceModel.TR069) {
                        wan = tmp;
                        tr069Connected = wan.getWanState() == Wan.WanState.Connected;
                        break;
                    }
                }
            }

            if (!tr069Connected) {
                AcsRegStatus.REGISTER_STATE state = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                DebugLog.debug("mine", "getRegisterStatus: \u83b7\u53d6\u7ba1\u7406\u901a\u9053\u5931\u8d25:wan-->" + ((wan != null) ? wan.toString() : "null"));
                return buildRegisterProcess(state);
            } else {
                DebugLog.debug("mine", "getRegisterStatus: \u83b7\u53d6\u7ba1\u7406\u901a\u9053\u6210\u529f:wan-->" + ((wan != null) ? wan.toString() : "null"));
            }
            // The five-second wait happens only on the poll that first sees the TR069 WAN
            // connected; later polls skip this block entirely.
            Thread.sleep(5000);
        }
        // Reached only when both earlier stages have passed; the device's register result is
        // returned without any local mapping.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        AcsRegStatus.RegisterProcess status = (AcsRegStatus.RegisterProcess) invoker.execute(command);
        return status;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        OnuCommand commandv5 = invoker.getCommand(CommandId.EG_GET_SIMULATION_MODE.ordinal());
        OnuConst.SimulationMode mode = (OnuConst.SimulationMode) invoker.execute(commandv5);
        return mode;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        // Always returns a new list, empty when the device reports no WANs, so callers need no
        // null check.
        ArrayList<Wan> wans = new ArrayList<>();
        OnuCommand command2 = invoker.getCommand(CommandId.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> wanArrayList = (ArrayList<Wan>) invoker.execute(command2);
        if (wanArrayList != null && wanArrayList.size() != 0) {
            // The second query supplies display names. Each named entry copies its name into the
            // first info entry whose interface name it contains. For example, named "ppp0.1"
            // matches info "ppp0". A later named entry can overwrite a name set by an earlier one.
            OnuCommand command0 = invoker.getCommand(CommandId.EG_GET_WAN_NAME.ordinal());
            ArrayList<Wan> allWanArrayList = (ArrayList<Wan>) invoker.execute(command0);
            if (allWanArrayList != null) {
                for (Wan alWan : allWanArrayList) {
                    for (Wan wanArr : wanArrayList) {
                        if (alWan.getInterfaceName().contains(wanArr.getInterfaceName())) {
                            String eModelName = alWan.getName();
                            wanArr.setName(eModelName);
                            break;
                        }
                    }
                }
            }
            wans.addAll(wanArrayList);
        }
        return wans;
    }

    @Override
    public AreaCodeInfo getAreaCode() {
        // parseDate reads "170423_0000" as yyMMdd_HHmm, which is 23 April 2017 at 00:00. Firmware
        // dated on or before it keeps the base value. For example, "170101_1200" returns local,
        // while "180101_0000" queries the device.
        AreaCodeInfo local = super.getAreaCode();
        try {
            Date basicVersionDate = parseDate("170423_0000");
            boolean isABVersion = basicVersionDate.compareTo(this.getNeverExpireDate()) >= 0 ? true : false;
            if (isABVersion)
                return local;
            OnuCommand command0 = invoker.getCommand(CommandId.EG_GET_AREA_CODE.ordinal());
            AreaCodeInfo device = (AreaCodeInfo) invoker.execute(command0);
            return device;
        } catch (Exception e) {
        }
        return local;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        // Light is present only when the receive power string is non-empty and not "NA" in any
        // case; for example, "-18.5" counts as connected.
        OpticalPower power = this.getOpticalPower();
        if (power != null) {
            String rx = power.getRxPower();
            return !TextUtils.isEmpty(rx) && !"NA".equalsIgnoreCase(rx);
        }
        return false;
    }

    @Override
    public boolean isSupportWlan() throws IOException, InterruptedException {
        // Always false, with no device query.
        return false;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_PON_STAT.ordinal());
        WanStatistics statistics = (WanStatistics) invoker.execute(command);
        return statistics;
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        // Unlike the auth status getters, this reads the PON type from the device info rather than
        // from DeviceSession.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_DEV_INFO.ordinal());
        DeviceInfo device = (DeviceInfo) invoker.execute(command);
        return device.ponType;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        DebugLog.debug(tag, "getLLIDReleated: ");
        // Reads both the GPON TCONT count and the EPON LLID whatever the PON type. GEMPORT is
        // always the fixed string "0".
        LLIDReleated llidReleated = new LLIDReleated();
        OnuCommand command = invoker.getCommand(CommandId.G_GET_PON_TCONT_COUNT.ordinal());
        String GPON_TCONTS = (String) invoker.execute(command);
        OnuCommand command2 = invoker.getCommand(CommandId.E_GET_PON_INFO_LLID.ordinal());
        String EPON_LLID = (String) invoker.execute(command2);
        llidReleated.GEMPORT = "0";
        llidReleated.TCONTS = GPON_TCONTS;
        llidReleated.LLID = EPON_LLID;
        return llidReleated;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // A modify is a delete followed by a create. FAIL_WAN_NO_EXIST is tolerated, so modifying
        // a missing WAN creates it; any other delete error is returned without creating.
        Wan.ErrorNO errorNO = this.deleteWan(wan);
        if (errorNO == Wan.ErrorNO.SUCCESS || errorNO == Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            errorNO = this.createWan(wan);
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                // createWan already saves on success, so this issues a second save when saving
                // applies.
                if (!this.saveConfigIfNeeded()) {
                    errorNO = Wan.ErrorNO.FAIL;
                }
            }

        }
        return errorNO;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuCommand commandv4 = invoker.getCommand(CommandId.EG_GET_TEMPERATURE.ordinal());
        String temperature = (String) invoker.execute(commandv4);

        OnuCommand commandv5 = invoker.getCommand(CommandId.EG_GET_VOLTAGE.ordinal());
        String voltage = (String) invoker.execute(commandv5);

        OnuCommand commandv6 = invoker.getCommand(CommandId.EG_GET_BIAS.ordinal());
        String bias = (String) invoker.execute(commandv6);

        OtherStatistics statistics = new OtherStatistics();
        statistics.setTemperature(temperature);
        statistics.setVoltage(voltage);
        statistics.setBias(bias);
        return statistics;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuCommand command = invoker.getCommand(CommandId.EG_HEARTBEAT.ordinal());
        boolean ok = (boolean) invoker.execute(command);
        return ok;
    }

    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loid, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        // Debuggable builds also map the optical side to a LAN; the result of enableMap2Lan does
        // not affect the return value.
        boolean saveDb = super.prepareRegisterConfig(loid, areaCodeInfo);
        if (DebugFlag.isDebuggable()) {
            enableMap2Lan();
        }
        return saveDb;
    }


    @Override
    public int getStatusCode() {
        // The rate query result is unboxed to int. IOException and InterruptedException are only
        // printed, and -1 is returned.
        OnuCommand command = invoker.getCommand(CommandId.EG_GET_RATE.ordinal());
        try {
            return (int) invoker.execute(command);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean register(LoidAuthInfo loid) throws IOException, InterruptedException {
        super.register(loid);

        // Clears both flags so that the next getRegisterStatus poll starts again from the LOID
        // stage.
        loidAuthOk = false;
        tr069Connected = false;

        // A single setpv writes Loid, Password and X_Register 1 together; the LoidActionHandler
        // fills the two %s from the LoidAuthInfo.
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_ACS_REGISTER.ordinal());
        boolean ok = (boolean) invoker.execute(command, loid);
        return ok;
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();

        // The hardware version is read before the reset. A version containing "V1.0" selects the
        // interface toggle instead of the plain wait.
        DeviceInfo info = this.getDeviceInfo();
        boolean needSlowBoot = false;
        if(info!=null) {
            String hardware = info.hardwareVersion;
            needSlowBoot = !TextUtils.isEmpty(hardware) && hardware.contains("V1.0");
        }
        // Any failure of the reset command is swallowed; the method returns true unless the device
        // info read or a sleep throws.
        try {
            OnuCommand command1 = invoker.getCommand(CommandId.EG_RESET.ordinal());
            invoker.execute(command1);
        } catch (Exception e) {
        }

        // Slow path: calls InterfaceToggler.disable, waits one second, then calls enable. The
        // other path waits five seconds.
        if (needSlowBoot) {
            InterfaceToggler.disable();
            Thread.sleep(1000);
            InterfaceToggler.enable();
        } else {
            Thread.sleep(5000);
        }

        return true;
    }

    @Override
    public Date getNeverExpireDate() throws IOException, InterruptedException {
        // Each call queries device info. The firmware date is the trimmed extendVersion parsed as
        // yyMMdd_HHmm; for example, "170501_0930" gives 1 May 2017 at 09:30. An empty value or a
        // parse failure falls back to the base date.
        DeviceInfo info = this.getDeviceInfo();
        String extVer = info.extendVersion;

        if (!TextUtils.isEmpty(extVer)) {
            String dateString = extVer.trim();
            // DateFormat.parse(String) may stop before the end of the input, so extra text after a
            // matching date prefix is ignored.
            SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                Date date = fmt.parse(dateString);
                return date;
            } catch (ParseException e) {
            }
        }
        return super.getNeverExpireDate();
    }

    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        // Only the GPON password is written and no save follows, unlike setGPONAuthInfo.
        OnuCommand command = invoker.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) invoker.execute(command, password);
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        // EPON auth info is stored only by the base class; no device command is sent and the
        // result is always true.
        super.setEponAuthInfo(eponAuthInfo);
        return true;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException {
        // A session type other than GPON returns false before the base class stores anything.
        if (DeviceSession.getInstance().getPonType() != OnuConst.PonType.GPON) return false;
        super.setGPONAuthInfo(info);
        OnuCommand command1 = invoker.getCommand(CommandId.G_SET_GPON_SN.ordinal());
        boolean ok1 = (boolean) invoker.execute(command1, info.getSn());
        OnuCommand command0 = invoker.getCommand(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean ok0 = (boolean) invoker.execute(command0, info.getPassword());
        // Both writes run even if the first fails. The save is evaluated only when both succeed,
        // because && short-circuits.
        return ok1 && ok0 && saveConfigIfNeeded();
    }

    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        return this.setAuthPassword(password);
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsAuthInfo);
        boolean bFactoryConfig = itmsAuthInfo.isFactoryConfig();
        boolean canSet = true;
        // parseDate reads "160709_2200" as 9 July 2016 at 22:00. Device writes happen only for
        // factory config or firmware dated strictly before that. Otherwise the method returns true
        // after the base call alone.
        if (bFactoryConfig || parseDate("160709_2200").compareTo(this.getNeverExpireDate()) > 0) {
            canSet = true;
        } else {
            return true;
        }

        // SN修改
        boolean itmsResult;
        OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        itmsResult = (boolean) invoker.execute(command0, itmsAuthInfo.manufacturerOUI);

        OnuCommand command1 = invoker.getCommand(CommandId.EG_SET_CPE_SN.ordinal());
        boolean result = (boolean) invoker.execute(command1, itmsAuthInfo.serialNumber);

        // The save runs only if both the OUI and the SN writes succeed, because && short-circuits.
        return canSet && itmsResult && result && saveConfigIfNeeded();
    }

    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);
        // The device's current TR069 settings are read first. Each of the five fields is written
        // only when equalsNonEmpty does not report the current and requested values as equal. A
        // field that is not written counts as success.
        Tr069Config local = getItmsConfig();
        boolean result0 = true;
        boolean topResult = false;
        if (!equalsNonEmpty(local.getUrl(), config.getUrl())) {
            OnuCommand command0 = invoker.getCommand(CommandId.EG_SET_TR069ACS_URL.ordinal());
            result0 = (boolean) invoker.execute(command0, config.getUrl());
        }

        boolean result1 = true;
        if (!equalsNonEmpty(local.getAcsUser(), config.getAcsUser())) {
            OnuCommand command1 = invoker.getCommand(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            result1 = (boolean) invoker.execute(command1, config.getAcsUser());
        }

        boolean result2 = true;
        if (!equalsNonEmpty(local.getAcsPassword(), config.getAcsPassword())) {
            OnuCommand command2 = invoker.getCommand(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            result2 = (boolean) invoker.execute(command2, config.getAcsPassword());
        }

        boolean result3 = true;
        if (!equalsNonEmpty(local.getRequestUser(), config.getRequestUser())) {
            OnuCommand command3 = invoker.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            result3 = (boolean) invoker.execute(command3, config.getRequestUser());
        }

        boolean result4 = true;
        if (!equalsNonEmpty(local.getRequestPassword(), config.getRequestPassword())) {
            OnuCommand command4 = invoker.getCommand(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            result4 = (boolean) invoker.execute(command4, config.getRequestPassword());
        }

        // The save runs only if every individual write succeeded.
        return result0 && result1 && result2 && result3 && result4 && saveConfigIfNeeded();
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loid) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loid);
        // LoidActionHandler fills the Loid and Password placeholders from loid; the save runs only
        // if the set command succeeds.
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_LOID_PWD.ordinal());
        return (boolean) invoker.execute(command, loid) && saveConfigIfNeeded();
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        // The mode is written through the SimulationMode template; no save follows.
        OnuCommand commandv1 = invoker.getCommand(CommandId.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) invoker.execute(commandv1, mode);
    }

    @Override
    public boolean setAreaCodeInfo(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        super.setAreaCodeInfo(areaCodeInfo);
        // Uses the same cutoff as getAreaCode. Firmware on or before 23 April 2017 at 00:00 keeps
        // the area code only in the base and returns true.
        Date basicVersionDate = parseDate("170423_0000");
        boolean isABVersion = basicVersionDate.compareTo(this.getNeverExpireDate()) >= 0 ? true : false;
        if (isABVersion)
            return true;
        OnuCommand command = invoker.getCommand(CommandId.EG_SET_AREA_CODE.ordinal());
        try {
            return (boolean) invoker.execute(command, areaCodeInfo);
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Wraps a state in an anonymous RegisterProcess whose getRegisterProcess maps the state to a
     * phase. It reads registerState, which the superclass constructor receives. For example,
     * REGISTER_CHANNEL_FAIL gives DOWN_MANAGER_CHANNEL, and a state not listed gives null.
     */
    private AcsRegStatus.RegisterProcess buildRegisterProcess(AcsRegStatus.REGISTER_STATE state) {
        return new AcsRegStatus.RegisterProcess(state) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                switch (this.registerState) {
                    case REGISTER_POK:
                        return AcsRegStatus.REGISTER_PROCESS.START;
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_OK:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return AcsRegStatus.REGISTER_PROCESS.SUCCESS;
                }
                return null;
            }
        };
    }

    @Override
    public boolean updateSetting(String path, String ip) throws IOException, InterruptedException {
        // Plain setting updates always pass GPON as the type written before the TFTP fetch.
        return updateSettingWithPonType(path, ip, OnuConst.PonType.GPON);
    }

    @Override
    public boolean updatePonType(String path, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Uses a fixed TFTP server IP; only the PON type and the path come from the caller.
        return updateSettingWithPonType(path, "192.168.2.2", ponType);
    }

    @Override
    public boolean updateSettingWithPonType(String path, String ip, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Calls the base updateSetting rather than the base updateSettingWithPonType. The three %s
        // in the TFTP template take ponType, path and ip in that order.
        super.updateSetting(path, ip);
        OnuCommand command = invoker.getCommand(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean ok = (boolean) invoker.execute(command, ponType, path, ip);
        // Sleeps fifteen seconds after the command, whether it succeeded or not.
        Thread.sleep(15000);
        return ok;
    }

    @Override
    public void registerHandlers(CommandExecutor invoker) {
        // A null executor is ignored and leaves any earlier one in place. Otherwise it is stored
        // and every CommandId used in this class is bound. ActionHandler templates take their %s
        // values from the extra arguments passed to execute, in order.
        if (invoker != null) {
            this.invoker = invoker;
            // 注册各命令的实现
            new HeartbeatCommand().register(invoker);
            new RebootHandler().register(invoker);
            new ActionHandler(CommandId.EG_RESET, "reset").register(invoker);
            new SaveDbCommand().register(invoker);
            new ActionHandler(CommandId.EG_ACTIVE_PARTITION, "psp set ActivePartition %s").register(invoker);
            new ActionHandler(CommandId.EG_SET_PSP_SET_RDPAWANTYPE, "psp set RdpaWanType %s").register(invoker);
            new ActionHandler(CommandId.EG_TFTP_UPDATE_VERSION, "psp set RdpaWanType %s && tftp -g -r %s %s")
                    .register(invoker);
            new MdmDeviceInfoHandler().register(invoker);
            new MdmAreaCodeHandler().register(invoker);
            new AreaCodeSetHandler().register(invoker);
            new MdmGetHandler(CommandId.EG_GET_CPE_HARDWAREVERSION, MdmGetHandler.DEVICE_INFO + "HardwareVersion")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_CPE_SOFTWAREVERSION, MdmGetHandler.DEVICE_INFO + "SoftwareVersion")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_CPE_MANUFACTUREROUI, MdmGetHandler.DEVICE_INFO + "ManufacturerOUI")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_CPE_MODELNAME, MdmGetHandler.DEVICE_INFO + "ModelName").register(invoker);
            new MdmGetHandler(CommandId.EG_GET_CPE_SN, MdmGetHandler.DEVICE_INFO + "SerialNumber").register(invoker);
            new ActionHandler(CommandId.EG_SET_CPE_MANUFACTUREROUI,
                    "mdm setpv " + MdmGetHandler.DEVICE_INFO + "ManufacturerOUI %s").register(invoker);
            new ActionHandler(CommandId.EG_SET_CPE_SN, "mdm setpv " + MdmGetHandler.DEVICE_INFO + "SerialNumber %s")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TR069ACS_URL, MdmGetHandler.MANAGEMENT_SERVER + "URL").register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TR069ACS_USERNAME, MdmGetHandler.MANAGEMENT_SERVER + "Username")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TR069ACS_PASSWORD, MdmGetHandler.MANAGEMENT_SERVER + "Password")
                    .register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME,
                    MdmGetHandler.MANAGEMENT_SERVER + "ConnectionRequestUsername").register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD,
                    MdmGetHandler.MANAGEMENT_SERVER + "ConnectionRequestPassword").register(invoker);
            new ActionHandler(CommandId.EG_SET_TR069ACS_URL, "mdm setpv " + MdmGetHandler.MANAGEMENT_SERVER + "URL %s")
                    .register(invoker);
            new ActionHandler(CommandId.EG_SET_TR069ACS_USERNAME,
                    "mdm setpv " + MdmGetHandler.MANAGEMENT_SERVER + "Username %s").register(invoker);
            new ActionHandler(CommandId.EG_SET_TR069ACS_PASSWORD,
                    "mdm setpv " + MdmGetHandler.MANAGEMENT_SERVER + "Password %s").register(invoker);
            new ActionHandler(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME,
                    "mdm setpv " + MdmGetHandler.MANAGEMENT_SERVER + "ConnectionRequestUsername %s").register(invoker);
            new ActionHandler(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD,
                    "mdm setpv " + MdmGetHandler.MANAGEMENT_SERVER + "ConnectionRequestPassword %s").register(invoker);
            new MdmStateHandler(CommandId.EG_GET_TR069_STATUS_INFORM, MdmGetHandler.MANAGEMENT_SERVER + "X_InformStatus",
                    ItmsStatus.InformState.values()).register(invoker);
            new MdmStateHandler(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE,
                    MdmGetHandler.MANAGEMENT_SERVER + "X_ConnReqStatus", ItmsStatus.ConnReqState.values()).register(invoker);
            new MdmStateHandler(CommandId.EG_GET_TR069_STATUS_ISSUERESULT, MdmGetHandler.MANAGEMENT_SERVER + "X_IssueResult",
                    ItmsStatus.IssueResult.values()).register(invoker);
            new MdmRegisterResultHandler().register(invoker);
            // The register template sets the LOID, the password and X_Register 1 in one setpv, so
            // registering also stores the credentials.
            new LoidActionHandler(CommandId.EG_SET_ACS_REGISTER, "mdm setpv " + MdmGetHandler.LOID + "Loid %s "
                    + MdmGetHandler.LOID + "Password %s " + MdmGetHandler.MANAGEMENT_SERVER + "X_Register 1").register(invoker);
            new MdmLoidInfoHandler().register(invoker);
            new LoidActionHandler(CommandId.EG_SET_LOID_PWD, "mdm setpv " + MdmGetHandler.LOID + "Loid %s "
                    + MdmGetHandler.LOID + "Password %s").register(invoker);
            new LoidAuthQuery().register(invoker);
            // EPON LOID status uses the X_CTC_OAM path, while the fuse PON query below uses the
            // generic PON object; getLoidAuthStatus chooses between them.
            new MdmLoidAuthHandler(CommandId.E_GET_LOID_AUTH, "InternetGatewayDevice.X_CTC_OAM.LOID.AuthenticationStates")
                    .register(invoker);
            new MdmLoidAuthHandler(CommandId.EG_GET_LOID_AUTH, MdmGetHandler.PON + "LoidAuthenticationStates")
                    .register(invoker);
            new MdmStateHandler(CommandId.EG_GET_FUSE_PON, MdmGetHandler.PON + "FusePon", new Boolean[]{false, true})
                    .register(invoker);
            new MdmGetHandler(CommandId.G_GET_GPON_SN, MdmGetHandler.ONT + "SerialNumber").register(invoker);
            new MdmGetHandler(CommandId.G_GET_GPON_PASSWORD, MdmGetHandler.ONT + "Password").register(invoker);
            new ActionHandler(CommandId.G_SET_GPON_SN, "mdm setpv " + MdmGetHandler.ONT + "SerialNumber %s").register(invoker);
            new ActionHandler(CommandId.G_SET_GPON_PASSWORD, "mdm setpv " + MdmGetHandler.ONT + "Password %s").register(invoker);
            // GPON and EPON registration are both read by MdmPonRegisterHandler, from the ONT and
            // PON objects respectively; the boolean distinguishes the two.
            new MdmPonRegisterHandler(CommandId.G_GET_GPON_REG, MdmGetHandler.ONT, true).register(invoker);
            new MdmPonRegisterHandler(CommandId.E_GET_EPON_REG, MdmGetHandler.PON, false).register(invoker);
            new MdmGetHandler(CommandId.EG_GET_BASE_MAC, MdmGetHandler.PON + "BaseMac").register(invoker);
            new MdmGetHandler(CommandId.E_GET_PON_INFO_LLID, MdmGetHandler.PON + "LLID").register(invoker);
            new MdmGetHandler(CommandId.G_GET_PON_TCONT_COUNT, MdmGetHandler.ONT + "TcontNum").register(invoker);
            new LaserRxPowerCommand().register(invoker);
            new LaserTxPowerCommand().register(invoker);
            new MdmGetHandler(CommandId.EG_GET_TEMPERATURE, MdmGetHandler.PON + "Temperature").register(invoker);
            new MdmGetHandler(CommandId.EG_GET_VOLTAGE, MdmGetHandler.PON + "SupplyVoltage").register(invoker);
            new MdmGetHandler(CommandId.EG_GET_BIAS, MdmGetHandler.PON + "BiasCurrent").register(invoker);
            new MdmRateHandler().register(invoker);
            new MdmPonStatsHandler().register(invoker);
            // Reading and writing MappingLan both go through the PON object; enableMap2Lan reads
            // and then writes it back.
            new MdmGetHandler(CommandId.EG_GET_MAPPING_LAN, MdmGetHandler.PON + "MappingLan").register(invoker);
            new ActionHandler(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN, "mdm setpv " + MdmGetHandler.PON + "MappingLan %s")
                    .register(invoker);
            new MdmStateHandler(CommandId.EG_GET_SIMULATION_MODE, MdmGetHandler.PON + "SimulationMode",
                    OnuConst.SimulationMode.values()).register(invoker);
            new ActionHandler(CommandId.EG_SET_SIMULATION_MODE, "mdm setpv " + MdmGetHandler.PON + "SimulationMode %s")
                    .register(invoker);
            // The WAN handlers serve getWans, createWan and deleteWan; EG_GET_WAN_NAME supplies
            // the names merged in getWans.
            new WanShowHandler().register(invoker);
            new MdmWanNameHandler().register(invoker);
            new WanAddHandler().register(invoker);
            new WanDeleteHandler().register(invoker);
        }

    }

    /**
     * 按 yyMMdd_HHmm 解析日期
     *
     * @param dateString
     * @return 解析失败时返回最大日期
     */
    private static Date parseDate(String dateString) {
        // A new SimpleDateFormat is created on each call because SimpleDateFormat is not
        // thread-safe. The fixed cutoffs passed in by this class always parse.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            Date date = fmt.parse(dateString);
            return date;
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);// never expire
        }
    }

    private boolean saveConfigIfNeeded() throws IOException, InterruptedException {
        Date basicVersionDate = parseDate("170423_0000");
        // Firmware dated on or after 23 April 2017 at 00:00 skips the save and returns true. For
        // example, "170501_0930" skips it, while "170101_1200" sends the save command and returns
        // its result.
        boolean isAAVersion = basicVersionDate.compareTo(this.getNeverExpireDate()) <= 0 ? true : false;
        if (isAAVersion) {
            return true;
        }
        OnuCommand commandv1 = invoker.getCommand(CommandId.EG_SET_SAVE_DB.ordinal());
        return (boolean) invoker.execute(commandv1);
    }
}
