/*
 * Drives an ONU device through a CommandManager: each operation looks up a CommandRequest by a
 * CommandId ordinal, executes it with optional arguments and casts the returned Object to the
 * expected type. bindManager must run first, because it stores the manager and registers the
 * numbered handlers on it, and every other device call dereferences that manager. Most overrides
 * call the BaseOnuController version first and then talk to the device. Several writes end with
 * saveDbIfNeeded, and it and the area-code and ITMS identity writes are gated by the firmware date
 * from getNeverExpireDate. getRegisterStatus walks staged registration checks and caches OLT and
 * management-channel success in two flags that register clears.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.ConnReqState;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.InformState;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus.IssueResult;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel;
import com.ralvivan.support.openapi.onu.bean.Wan.WanState;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.DebugFlag;
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Subclass whose overrides send requests to the device through the bound manager; isSupportWlan
 * reports no WLAN support without asking the device.
 */
public final class RemoteOnuController extends BaseOnuController {
	/**
	 * Uses the fully qualified class name from getName, not the simple name, as the log tag.
	 */
	private final String TAG = RemoteOnuController.class.getName();
	/**
	 * Assigned only by bindManager with a non-null argument; every device method needs bindManager
	 * to have run first.
	 */
	private CommandManager manager;
	/**
	 * Cached outcome of the OLT stage of getRegisterStatus; once true that stage is skipped until
	 * register sets it back to false.
	 */
	private boolean oltRegistered = false;
	/**
	 * Cached outcome of the TR069 channel stage of getRegisterStatus; once true the WAN scan and
	 * its 5-second pause are skipped until register clears it.
	 */
	private boolean tr069ChannelReady = false;

	public RemoteOnuController(Context context, ConfigCallback callback) {
		super(context, callback);
	}

	private boolean isFusePon() {
		// Unboxes the device's Boolean reply to EG_GET_FUSE_PON; if the exchange throws
		// IOException or InterruptedException, the trace is printed and true is returned.
		CommandRequest commandRequest = manager.getRequest(CommandId.EG_GET_FUSE_PON
				.ordinal());
		try {
			return (Boolean) manager.execute(commandRequest);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean setPonType(PonType desiredPonType) throws IOException,
			InterruptedException {
		// Base bookkeeping runs first, then the device steps in order: activate the partition for
		// the target type, set the WAN type, rewrite the ITMS identity, wait, and reset.
		super.setPonType(desiredPonType);
		boolean activeMtd = false, setPonTypeOK = false, setItmsOk = false, succ = false;
		CommandRequest commandRequest;
		// activeMtd
		commandRequest = manager.getRequest(CommandId.EG_ACTIVE_PARTITION.ordinal());
		activeMtd = (boolean) manager.execute(commandRequest, desiredPonType);
		// setPonType
		commandRequest = manager
				.getRequest(CommandId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
		setPonTypeOK = (boolean) manager.execute(commandRequest, desiredPonType);
		// replace OUI and serial number
		try {
			// Only the first stored ITMS record is used; a null or empty result just logs a
			// warning, and the PON switch continues without touching the OUI or serial.
			List<ItmsAuthInfo> list = ItmsConfigRepository.queryItmsAuthInfos();
			if (list == null || list.size() == 0) {
				DebugLog.warn(TAG, "没有找到相关的ITMS配置");
			} else {
				ItmsAuthInfo itmsAuthInfo = list.get(0);
				String oui, sn;
				oui = itmsAuthInfo.manufacturerOUI;
				sn = itmsAuthInfo.serialNumber;
				// Any PON type other than EPON or GPON keeps the stored OUI.
				switch (desiredPonType) {
				case EPON:
					oui = "001A07";
					break;
				case GPON:
					oui = "001A06";
					break;
				}
				// The new serial is the constant prefix, then the chosen OUI, then the last six
				// characters of the stored serial. For example, with EPON a serial ending in
				// "A1B2C3" becomes "53454" + "001A07" + "A1B2C3". The stored serial must be at
				// least six characters long or substring throws.
				sn = "53454" + oui
						+ sn.substring(sn.length() - 6, sn.length());
				itmsAuthInfo.manufacturerOUI = oui;
				itmsAuthInfo.serialNumber = sn;
				// Goes through this class's setItmsAuthInfo, so the OUI and serial reach the
				// device only for a factory config or for firmware dated before 160709_2200.
				setItmsAuthInfo(itmsAuthInfo);
			}
		} catch (SQLException e) {
			// Database errors are only printed, and the switch still proceeds to the pause and
			// reset.
			e.printStackTrace();
		}
		// reset
		Thread.sleep(5000);
		// reset returns true whenever it completes, so succ only records that no exception escaped
		// the reset.
		succ = reset();
		// Same as activeMtd && setPonTypeOK && succ; the ITMS rewrite does not affect the result.
		return !(!activeMtd || !setPonTypeOK || !succ);
	}

	@Override
	public boolean reboot() throws IOException, InterruptedException {
		super.reboot();
		CommandRequest commandRequest;
		// The result is the device's acknowledgement of EG_REBOOT; the value of the base reboot
		// call is discarded.
		commandRequest = manager.getRequest(CommandId.EG_REBOOT.ordinal());
		return (boolean) manager.execute(commandRequest);
	}

	@Override
	public ErrorNO createWan(final Wan wan) throws IOException,
			InterruptedException {
		// Rejects a WAN whose service model hasServiceMode finds among the device's current WANs
		// before any create command is sent.
		List<Wan> list = getWans();
		if (hasServiceMode(list, wan))
			return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
		final CommandRequest commandRequest = manager
				.getRequest(CommandId.EG_CREATE_WAN.ordinal());

		ErrorNO error = (ErrorNO) manager.execute(commandRequest, wan);
		// A null reply from the device is treated as a plain FAIL.
		if (error == null)
			error = Wan.ErrorNO.FAIL;
		if (error == Wan.ErrorNO.SUCCESS) {
			// On success the WAN list is read again, and the first device entry with the same
			// service model is handed to the base class, so the base sees the device's version of
			// the new WAN and not the caller's object.
			CommandRequest commandRequestGetWan = manager
					.getRequest(CommandId.EG_GET_WAN_INFO.ordinal());

			ArrayList<Wan> list2 = (ArrayList<Wan>) manager
					.execute(commandRequestGetWan);
			// If that second read returns nothing, the call reports FAIL even though the create
			// command succeeded.
			if (list2 == null || list2.size() == 0)
				return Wan.ErrorNO.FAIL;
			for (Wan w : list2) {
				if (w.getServiceModel() == wan.getServiceModel()) {
					super.createWan(w);
					break;
				}
			}
		}
		// Saving is attempted only after success, and a failed save turns the result into FAIL.
		if (error == Wan.ErrorNO.SUCCESS) {
			if (!saveDbIfNeeded())
				return ErrorNO.FAIL;
		}
		return error;
	}

	@Override
	public boolean disableMap2Lan() throws IOException, InterruptedException {
		return super.disableMap2Lan();
	}

	@Override
	public ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
		List<Wan> list = getWans();
		// A WAN whose service model is absent returns FAIL_WAN_NO_EXIST without sending the delete
		// command; modifyWan treats that code as acceptable.
		if (!hasServiceMode(list, wan))
			return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
		final CommandRequest commandRequest = manager
				.getRequest(CommandId.EG_DEL_WAN.ordinal());

		final ErrorNO error = (ErrorNO) manager.execute(commandRequest, wan);
		// The base-class removal happens only after the device confirms the delete.
		if (error == Wan.ErrorNO.SUCCESS) {
			super.deleteWan(wan);
		}
		if (error == Wan.ErrorNO.SUCCESS) {
			if (!saveDbIfNeeded())
				return ErrorNO.FAIL;
		}
		return error;
	}

	@Override
	protected boolean needsItmsConfig(AreaCodeInfo areaCodeInfo) {
		// The area code argument is ignored: ITMS config is needed exactly when isFusePon is
		// false, so an exchange failure inside isFusePon (which yields true) makes this false.
		return !isFusePon();
	}

	@Override
	public boolean isNeedSetConfig() throws IOException, InterruptedException {
		return super.isNeedSetConfig();
	}

	@Override
	public boolean enableMap2Lan() throws IOException, InterruptedException {
		CommandRequest commandRequest;
		commandRequest = manager
				.getRequest(CommandId.EG_GET_MAPPING_LAN.ordinal());
		// An empty or null mapping from the device falls back to lan0, so the mapping command is
		// always sent with some LAN name.
		String lan = (String) manager.execute(commandRequest);
		if (TextUtils.isEmpty(lan)) {
			lan = "lan0";
		}
		commandRequest = manager
				.getRequest(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
		// The mapping command's reply is ignored, and the return value comes from the base class.
		manager.execute(commandRequest, lan);
		return super.enableMap2Lan();
	}

	@Override
	public String getAuthPassword() throws IOException, InterruptedException {
		final CommandRequest commandRequest = manager
				.getRequest(CommandId.G_GET_GPON_PASSWORD.ordinal());
		return (String) manager.execute(commandRequest);
	}

	@Override
	public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
		super.getDeviceInfo();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_DEV_INFO.ordinal());
		// The base getDeviceInfo value is discarded, and the device's reply is returned.
		return (DeviceInfo) manager.execute(commandRequest);
	}

	@Override
	public EponAuthInfo getEponAuthInfo() throws IOException,
			InterruptedException {
		super.getEponAuthInfo();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_BASE_MAC.ordinal());
		// EPON auth info is built only from the base MAC string the device reports.
		String mac = (String) manager.execute(commandRequest);
		return new EponAuthInfo(mac);
	}

	@Override
	public EponAuthStatus getEponAuthStatus() throws IOException,
			InterruptedException {
		super.getEponAuthStatus();
		// The PON type comes from the app configuration, not from the device; on a mismatch the
		// method returns null without a device query.
		PonType ponType = AppConfig.getInstance().getPonType();

		if (ponType != PonType.EPON)
			return null;
		CommandRequest commandRequest = manager.getRequest(CommandId.E_GET_EPON_REG
				.ordinal());
		return (EponAuthStatus) manager.execute(commandRequest);
	}

	@Override
	public GponAuthInfo getGPONAuthInfo() throws IOException,
			InterruptedException {
		super.getGPONAuthInfo();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.G_GET_GPON_SN.ordinal());
		// Serial and password come from two separate commands and are combined into one object.
		String sn = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.G_GET_GPON_PASSWORD.ordinal());
		String pswd = (String) manager.execute(commandRequest);
		return new GponAuthInfo(sn, pswd);
	}

	@Override
	public GponAuthStatus getGponAuthStatus() throws IOException,
			InterruptedException {
		super.getGponAuthStatus();
		// Like getEponAuthStatus, this checks the app-configured PON type and returns null without
		// querying when it is not GPON.
		PonType ponType = AppConfig.getInstance().getPonType();

		if (ponType != PonType.GPON)
			return null;
		final CommandRequest commandRequest = manager
				.getRequest(CommandId.G_GET_GPON_REG.ordinal());
		return (GponAuthStatus) manager.execute(commandRequest);
	}

	@Override
	public String getGponPassword() throws IOException, InterruptedException {
		return getAuthPassword();
	}

	@Override
	public ItmsAuthInfo getItmsAuthInfo() throws IOException,
			InterruptedException {
		super.getItmsAuthInfo();
		CommandRequest commandRequest;
		// Each of the five identity fields has its own getter command; if any exchange throws, the
		// partly filled object is discarded.
		ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
		commandRequest = manager
				.getRequest(CommandId.EG_GET_CPE_HARDWAREVERSION.ordinal());
		itmsAuthInfo.hardwareVersion = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_CPE_SOFTWAREVERSION.ordinal());
		itmsAuthInfo.softwareVersion = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
		itmsAuthInfo.manufacturerOUI = (String) manager.execute(commandRequest);
		commandRequest = manager.getRequest(CommandId.EG_GET_CPE_MODELNAME.ordinal());
		itmsAuthInfo.modelName = (String) manager.execute(commandRequest);
		commandRequest = manager.getRequest(CommandId.EG_GET_CPE_SN.ordinal());
		itmsAuthInfo.serialNumber = (String) manager.execute(commandRequest);
		return itmsAuthInfo;
	}

	@Override
	public Tr069Config getItmsConfig() throws IOException, InterruptedException {
		super.getItmsConfig();
		CommandRequest commandRequest;
		String ip = null, acsuser = null, acspassword = null, requestuser = null, requestpassword = null;
		// The five TR069 values are read one command at a time, in the same order the Tr069Config
		// constructor takes them.
		commandRequest = manager.getRequest(CommandId.EG_GET_TR069ACS_URL.ordinal());
		ip = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069ACS_USERNAME.ordinal());
		acsuser = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069ACS_PASSWORD.ordinal());
		acspassword = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME
						.ordinal());
		requestuser = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD
						.ordinal());
		requestpassword = (String) manager.execute(commandRequest);
		Tr069Config config = new Tr069Config(ip, acsuser, acspassword,
				requestuser, requestpassword);
		return config;
	}

	@Override
	public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
		super.getItmsStatus();
		InformState state;
		ConnReqState stateConnReq;
		IssueResult result;
		CommandRequest commandRequest;
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069_STATUS_INFORM.ordinal());
		state = (ItmsStatus.InformState) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
		stateConnReq = (ItmsStatus.ConnReqState) manager.execute(commandRequest);

		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
		result = (ItmsStatus.IssueResult) manager.execute(commandRequest);
		// The constructor takes the issue result before the connection-request state, which
		// differs from the order the values are read in.
		ItmsStatus itmsStatus = new ItmsStatus(state, result, stateConnReq);
		return itmsStatus;
	}

	@Override
	public LoidAuthInfo getLoidAuthInfo() throws IOException,
			InterruptedException {
		super.getLoidAuthInfo();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_LOID_INFO.ordinal());
		LoidAuthInfo loidAuthInfo = (LoidAuthInfo) manager.execute(commandRequest);
		String pswd = loidAuthInfo.getPassword();
		// A password that is exactly two double-quote characters is normalised to an empty string;
		// other values are returned unchanged.
		if ("\"\"".equals(pswd)) {
			loidAuthInfo.setPassword("");
		}
		return loidAuthInfo;
	}

	@Override
	public LoidAuthStatus getLoidAuthStatus() throws IOException,
			InterruptedException {
		super.getLoidAuthStatus();
		CommandRequest commandRequest = null;
		// Fuse PON builds use the shared LOID command; otherwise the EPON or GPON variant is
		// chosen from the app-configured PON type.
		if (isFusePon()) {
			commandRequest = manager.getRequest(CommandId.EG_GET_LOID_AUTH.ordinal());
		} else {
			PonType ponType = AppConfig.getInstance().getPonType();
			switch (ponType) {
			case EPON:
				commandRequest = manager.getRequest(CommandId.E_GET_LOID_AUTH.ordinal());
				break;
			case GPON:
				commandRequest = manager.getRequest(CommandId.G_GET_LOID_AUTH.ordinal());
				break;
			}
		}
		return (LoidAuthStatus) manager.execute(commandRequest);
	}

	@Override
	public OpticalPower getOpticalPower() throws IOException,
			InterruptedException {
		super.getOpticalPower();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_LASER_RX.ordinal());
		// Rx and tx power are kept as the raw strings from the device; isOpticalConnected inspects
		// only rx.
		String rx = (String) manager.execute(commandRequest);
		commandRequest = manager.getRequest(CommandId.EG_GET_LASER_TX.ordinal());
		String tx = (String) manager.execute(commandRequest);
		OpticalPower op = new OpticalPower();
		op.setRxPower(rx);
		op.setTxPower(tx);
		return op;
	}

	@Override
	public RegisterProcess getRegisterStatus() throws IOException,
			InterruptedException {
		super.getRegisterStatus();
		DebugLog.debug("mine", "getRegisterStatus: 获取零配置状态");
		// Stage one: until the OLT stage has succeeded once, LOID auth is read on every call, and
		// success is cached in oltRegistered.
		if (!oltRegistered) {
			final LoidAuthStatus.AuthStatus authStatus;
			authStatus = getLoidAuthStatus().getAuthStatus();
			oltRegistered = authStatus == LoidAuthStatus.AuthStatus.SUCCESS;
			if (!oltRegistered) {
				REGISTER_STATE registerState;
				// Each LOID failure maps to its REGISTER_OLT_* state, and unlisted values fall
				// back to REGISTER_OLT_FAIL.
				switch (authStatus) {
				case FAIL:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
					break;
				case FAIL_AUTH_PASSWORD_ERROR:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
					break;
				case FAIL_AUTH_LOID_NOT_EXIST:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
					break;
				case FAIL_AUTH_REGISTER_COMPLETE:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
					break;
				case FAIL_AUTH_LOID_CONFLICT:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
					break;
				default:
					registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
					break;
				}
				DebugLog.debug("mine",
						"getRegisterStatus: OLT注册失败-->" + authStatus.toString());
				// Returns early with a locally built process whose phase is REGISTER_OLT, so the
				// device's register result is not read while the OLT stage fails.
				return buildRegisterProcess(registerState);
			} else {
				DebugLog.debug("mine", "getRegisterStatus: OLT注册成功");
			}
		}
		// Stage two: readiness is decided by the first WAN with the TR069 service model being
		// Connected; any later TR069 WANs are not examined.
		if (!tr069ChannelReady) {
			Wan tr069Wan = null;
			List<Wan> wans = getWans();
			if (wans != null) {
				for (Wan wan : wans) {
					if (wan.getServiceModel() == ServiceModel.TR069) {
						tr069ChannelReady = (wan.getWanState() == WanState.Connected);
						tr069Wan = wan;
						break;
					}
				}
			}
			// No TR069 WAN, a null list, or a WAN that is not connected gives
			// REGISTER_CHANNEL_FAIL, whose phase is DOWN_MANAGER_CHANNEL.
			if (!tr069ChannelReady) {
				DebugLog.debug("mine",
						"getRegisterStatus: 获取管理通道失败:wan-->"
								+ (tr069Wan == null ? "null" : tr069Wan.toString()));
				REGISTER_STATE registerState;
				registerState = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
				return buildRegisterProcess(registerState);
			}
			DebugLog.debug("mine",
					"getRegisterStatus: 获取管理通道成功:wan-->"
							+ (tr069Wan == null ? "null" : tr069Wan.toString()));
			// The 5-second pause happens only on the call where the channel is first seen ready,
			// just before the first device register-status query.
			Thread.sleep(5000);
		}
		CommandRequest commandRequest;
		commandRequest = manager
				.getRequest(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
		// Stage three: with both earlier stages cached as successful, the device's own
		// registration result is returned unchanged.
		return (RegisterProcess) manager.execute(commandRequest);
	}

	@Override
	public SimulationMode getSimulationMode() throws IOException,
			InterruptedException {
		super.getSimulationMode();
		CommandRequest commandRequest;
		commandRequest = manager
				.getRequest(CommandId.EG_GET_SIMULATION_MODE.ordinal());
		return (SimulationMode) manager.execute(commandRequest);
	}

	@Override
	public ArrayList<Wan> getWans() throws IOException, InterruptedException {
		super.getWans();
		Iterator<Wan> iterator;
		// Returns a new list, which is empty when the device reports no WAN info; in that case no
		// name query is made.
		ArrayList<Wan> list = new ArrayList<Wan>();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_WAN_INFO.ordinal());
		ArrayList<Wan> list1 = (ArrayList<Wan>) manager.execute(commandRequest);
		if (list1 == null || list1.size() == 0)
			return list;
		commandRequest = manager.getRequest(CommandId.EG_GET_WAN_NAME.ordinal());
		ArrayList<Wan> list2 = (ArrayList<Wan>) manager.execute(commandRequest);
		if (list2 != null) {
			iterator = list2.iterator();
			while (iterator.hasNext()) {
				Wan w2 = iterator.next();
				for (Wan w1 : list1) {
					// Names are matched by substring. A name entry whose interface name contains
					// an info entry's interface name gives that entry its name; for example
					// "wan1.2" contains "wan1". Only the first matching info entry per name entry
					// is renamed, and a later name entry can overwrite an earlier one.
					if (w2.getInterfaceName().contains(w1.getInterfaceName())) {
						w1.setName(w2.getName());
						break;
					}
				}
			}
		}
		list.addAll(list1);
		return list;
	}

	@Override
	public AreaCodeInfo getAreaCode() {
		// The base value is the fallback. The device is asked only when its firmware date sorts
		// strictly after 170423_0000, so "170501_0930" queries while "170423_0000" does not. Any
		// exception, including a failed cast of the reply, also returns the base value.
		final AreaCodeInfo areaCodeInfo = super.getAreaCode();
		try {
			// Writes OUI and serial to the device only for a factory config, or when firmware is
			// dated before the "160709_2200" threshold. In every other case it returns true
			// without touching the device.
			if (parseVersionDate("170423_0000")
					.compareTo(getNeverExpireDate()) < 0) {
				CommandRequest commandRequest;
				commandRequest = manager.getRequest(CommandId.EG_GET_AREA_CODE.ordinal());
				return (AreaCodeInfo) manager.execute(commandRequest);
			}
		} catch (Exception e) { }
		return areaCodeInfo;
	}

	@Override
	public boolean isOpticalConnected() throws IOException,
			InterruptedException {
		super.isOpticalConnected();
		// Connected means the rx string is non-empty and not "NA" in any letter case; tx power is
		// ignored.
		OpticalPower op = getOpticalPower();
		if (op != null) {
			String rx = op.getRxPower();
			return !(TextUtils.isEmpty(rx) || "NA".equalsIgnoreCase(rx));
		}
		return false;
	}

	@Override
	public WanStatistics getWanStatistics() throws IOException,
			InterruptedException {
		super.getWanStatistics();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_PON_STAT.ordinal());
		return (WanStatistics) manager.execute(commandRequest);
	}

	@Override
	public PonType getPonType() throws IOException, InterruptedException {
		super.getPonType();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_DEV_INFO.ordinal());
		DeviceInfo deviceInfo = (DeviceInfo) manager.execute(commandRequest);
		// The PON type is read from the device info reply, unlike the auth-status getters, which
		// use AppConfig.
		return deviceInfo.ponType;
	}

	@Override
	public LLIDReleated getLLIDReleated() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getLLIDReleated: ");
		LLIDReleated ll = new LLIDReleated();
		CommandRequest commandRequest;
		// The GPON TCONT count and the EPON LLID are both queried whatever the PON type, and
		// GEMPORT is always the string "0".
		commandRequest = manager.getRequest(CommandId.G_GET_PON_TCONT_COUNT.ordinal());
		final String TCONTS = (String) manager.execute(commandRequest);
		commandRequest = manager
				.getRequest(CommandId.E_GET_PON_INFO_LLID.ordinal());
		final String LLID = (String) manager.execute(commandRequest);
		String GEMPORT = "0";
		ll.GEMPORT = GEMPORT;
		ll.TCONTS = TCONTS;
		ll.LLID = LLID;
		return ll;
	}

	@Override
	public ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
		// A modify is a delete then a create. A missing WAN is tolerated, so modify can also add a
		// WAN, but any other delete failure stops before creating.
		ErrorNO errorNO = deleteWan(wan);
		if (errorNO != Wan.ErrorNO.SUCCESS
				&& errorNO != Wan.ErrorNO.FAIL_WAN_NO_EXIST)
			return errorNO;
		errorNO = createWan(wan);
		// createWan already saves on success, so for firmware older than the threshold a second
		// save command is sent here.
		if (errorNO == Wan.ErrorNO.SUCCESS) {
			if (!saveDbIfNeeded())
				return ErrorNO.FAIL;
		}
		return errorNO;
	}

	@Override
	public OtherStatistics getOtherStatistics() throws IOException,
			InterruptedException {
		super.getOtherStatistics();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_TEMPERATURE.ordinal());
		// Temperature, voltage and bias are stored as the raw strings the device returns.
		String temperature = (String) manager.execute(commandRequest);

		commandRequest = manager.getRequest(CommandId.EG_GET_VOLTAGE.ordinal());
		String voltage = (String) manager.execute(commandRequest);

		commandRequest = manager.getRequest(CommandId.EG_GET_BIAS.ordinal());
		String bias = (String) manager.execute(commandRequest);
		OtherStatistics otherStatistics = new OtherStatistics();
		otherStatistics.setTemperature(temperature);
		otherStatistics.setVoltage(voltage);
		otherStatistics.setBias(bias);
		return otherStatistics;
	}

	@Override
	public boolean sendHeartbeat() throws IOException, InterruptedException {
		super.sendHeartbeat();
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_HEARTBEAT.ordinal());
		// Returns the device's acknowledgement of EG_HEARTBEAT.
		return (boolean) manager.execute(commandRequest);
	}

	@Override
	public boolean prepareRegisterConfig(final LoidAuthInfo loidAuthInfo,
			final AreaCodeInfo areaCode) throws IOException,
					InterruptedException {
		// The base preparation result is returned unchanged; on debuggable builds the optical port
		// is also mapped to a LAN, and that call's result is ignored.
		final boolean prepareRegisterConfig = super.prepareRegisterConfig(loidAuthInfo, areaCode);

		if (DebugFlag.isDebuggable())
			this.enableMap2Lan();

		return prepareRegisterConfig;
	}

	@Override
	public int getStatusCode() {
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_GET_RATE
				.ordinal());
		try {
			// Unboxes the EG_GET_RATE reply, or returns -1 when the exchange throws IOException or
			// InterruptedException.
			return (Integer) manager.execute(commandRequest);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public boolean register(LoidAuthInfo loidAuthInfo) throws IOException,
			InterruptedException {
		super.register(loidAuthInfo);
		// Clearing both flags makes the next getRegisterStatus check OLT auth and the TR069
		// channel again from the start.
		oltRegistered = false;
		tr069ChannelReady = false;
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_SET_ACS_REGISTER
				.ordinal());
		return (boolean) manager.execute(commandRequest, loidAuthInfo);
	}

	@Override
	public boolean reset() throws IOException, InterruptedException {
		super.reset();
		boolean flag5VReset = false;
		// The hardware version is read before the reset command; a version containing "V1.0"
		// selects the interface toggle path.
		DeviceInfo deviceInfo = getDeviceInfo();
		if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.hardwareVersion)
				&& deviceInfo.hardwareVersion.contains("V1.0"))
			flag5VReset = true;
		try {
			CommandRequest commandRequest = manager
					.getRequest(CommandId.EG_RESET.ordinal());
			// Both the reply and any exception from the reset command are discarded.
			manager.execute(commandRequest);
		} catch (Exception e) {
		}
		// Toggles the interface off and on with a 1-second gap, or otherwise waits 5 seconds; on
		// either path the method returns true.
		if (flag5VReset) {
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
		final DeviceInfo deviceInfo = getDeviceInfo();
		final String extendVersion = deviceInfo.extendVersion;
		if (!TextUtils.isEmpty(extendVersion)) {
			// extendVersion is trimmed and parsed with the same yyMMdd_HHmm pattern as the
			// thresholds, so values compare in build order; empty or unparsable values fall back
			// to the base class date.
			final String extendVersionDate = extendVersion.trim();
			final SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm",
					Locale.CHINA);
			try {
				return sdf.parse(extendVersionDate);
			} catch (ParseException e) {
			}
		}
		return super.getNeverExpireDate();
	}

	@Override
	public boolean setAuthPassword(String password) throws IOException,
			InterruptedException {
		super.setAuthPassword(password);
		final CommandRequest commandRequest = manager
				.getRequest(CommandId.G_SET_GPON_PASSWORD.ordinal());
		// Unlike setGPONAuthInfo, this writes only the password and does not call saveDbIfNeeded.
		return (Boolean) manager.execute(commandRequest, password);
	}

	@Override
	public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo)
			throws IOException, InterruptedException {
		super.setEponAuthInfo(eponAuthInfo);
		// No device command is sent; only the base update runs before true is returned.
		return true;
	}

	@Override
	public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo)
			throws IOException, InterruptedException {
		// Returns false outside GPON, as read from AppConfig, before even the base update runs.
		if (AppConfig.getInstance().getPonType() != PonType.GPON)
			return false;
		super.setGPONAuthInfo(gponAuthInfo);
		boolean setAuthSnOk = false, passwordOk = false, succ = false;
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.G_SET_GPON_SN.ordinal());
		setAuthSnOk = (boolean) manager.execute(commandRequest,
				gponAuthInfo.getSn());
		commandRequest = manager
				.getRequest(CommandId.G_SET_GPON_PASSWORD.ordinal());
		passwordOk = (boolean) manager.execute(commandRequest,
				gponAuthInfo.getPassword());
		// Short-circuit evaluation means the save is attempted only when both the serial and
		// password writes succeeded.
		succ = setAuthSnOk && passwordOk && saveDbIfNeeded();
		return succ;
	}

	@Override
	public boolean setGponPassword(String password) throws IOException,
			InterruptedException {
		return setAuthPassword(password);
	}

	@Override
	public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo)
			throws IOException, InterruptedException {
		super.setItmsAuthInfo(itmsAuthInfo);

		// The device is written only for a factory config or for firmware dated strictly before
		// 160709_2200; every other case returns true after only the base update.
		if ((itmsAuthInfo.isFactoryConfig())
				|| (parseVersionDate("160709_2200")
						.compareTo(getNeverExpireDate()) > 0)) {
		} else {
			return true;
		}
		CommandRequest commandRequest;
		boolean manufacturerOUIOk = false, serialNumberOk = false, succ = false;
		commandRequest = manager.getRequest(CommandId.EG_SET_CPE_MANUFACTUREROUI
				.ordinal());
		manufacturerOUIOk = (boolean) manager.execute(commandRequest,
				itmsAuthInfo.manufacturerOUI);
		commandRequest = manager.getRequest(CommandId.EG_SET_CPE_SN.ordinal());
		serialNumberOk = (boolean) manager.execute(commandRequest,
				itmsAuthInfo.serialNumber);

		// The save runs only when both the OUI and serial writes report success.
		succ = manufacturerOUIOk && serialNumberOk && saveDbIfNeeded();
		return succ;
	}

	@Override
	public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException,
			InterruptedException {
		super.setItmsConfig(itmsConfig);

		// The current device values are read first, and each field is written only when
		// equalsNonEmpty is false for the current and requested values. The flags start as true,
		// so skipped fields count as success.
		Tr069Config tr069Config = getItmsConfig();

		CommandRequest commandRequest;
		boolean setURLOk = true, actsUserOk = true, acsPasswordOk = true, requestUserOk = true, requestPasswordOk = true, succ = false;

		if (!equalsNonEmpty(tr069Config.getUrl(), itmsConfig.getUrl())) {
			commandRequest = manager.getRequest(CommandId.EG_SET_TR069ACS_URL
					.ordinal());
			setURLOk = (boolean) manager.execute(commandRequest,
					itmsConfig.getUrl());
		}

		if (!equalsNonEmpty(tr069Config.getAcsUser(), itmsConfig.getAcsUser())) {
			commandRequest = manager
					.getRequest(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
			actsUserOk = (boolean) manager.execute(commandRequest,
					itmsConfig.getAcsUser());
		}
		if (!equalsNonEmpty(tr069Config.getAcsPassword(),
				itmsConfig.getAcsPassword())) {
			commandRequest = manager
					.getRequest(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
			acsPasswordOk = (boolean) manager.execute(commandRequest,
					itmsConfig.getAcsPassword());
		}
		if (!equalsNonEmpty(tr069Config.getRequestUser(),
				itmsConfig.getRequestUser())) {
			commandRequest = manager
					.getRequest(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME
							.ordinal());
			requestUserOk = (boolean) manager.execute(commandRequest,
					itmsConfig.getRequestUser());
		}
		if (!equalsNonEmpty(tr069Config.getRequestPassword(),
				itmsConfig.getRequestPassword())) {
			commandRequest = manager
					.getRequest(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD
							.ordinal());
			requestPasswordOk = (boolean) manager.execute(commandRequest,
					itmsConfig.getRequestPassword());
		}
		// The save is attempted only when every write that was needed succeeded.
		succ = setURLOk && actsUserOk && acsPasswordOk && requestUserOk
				&& requestPasswordOk && saveDbIfNeeded();
		return succ;
	}

	@Override
	public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo)
			throws IOException, InterruptedException {
		super.setLoidAuthInfo(loidAuthInfo);
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_SET_LOID_PWD.ordinal());
		// The whole LoidAuthInfo object goes to one command, and the save follows only on success.
		final boolean succ = (boolean) manager.execute(commandRequest,
				loidAuthInfo)
				&& saveDbIfNeeded();
		return succ;
	}

	@Override
	public boolean setSimulationMode(SimulationMode simulationMode)
			throws IOException, InterruptedException {
		super.setSimulationMode(simulationMode);
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_SET_SIMULATION_MODE
				.ordinal());
		// Returns the device's acknowledgement; nothing is saved afterwards.
		return (boolean) manager.execute(commandRequest, simulationMode);
	}

	@Override
	public boolean setAreaCode(AreaCodeInfo areaCode) throws IOException,
			InterruptedException {
		super.setAreaCode(areaCode);
		// firmware dated 170423 or earlier is not given the area code
		if (parseVersionDate("170423_0000").compareTo(getNeverExpireDate()) >= 0)
			return true;
		CommandRequest commandRequest;
		commandRequest = manager.getRequest(CommandId.EG_SET_AREA_CODE.ordinal());
		// For newer firmware the device's reply decides the result, but any exception from the
		// command is swallowed and reported as true.
		try {
			return (boolean) manager.execute(commandRequest, areaCode);
		} catch (final Exception e) {}
		return true;
	}

	/**
	 * Wraps a locally decided state in an anonymous RegisterProcess that derives its phase from
	 * that state. OLT outcomes map to REGISTER_OLT, channel states to DOWN_MANAGER_CHANNEL, and
	 * ACS outcomes to REGISTER_ACS. Business-download states map to DOWN_BUSINESS, REGISTER_OK to
	 * SUCCESS and REGISTER_POK to START, and any other state gives null.
	 */
	private RegisterProcess buildRegisterProcess(
			final REGISTER_STATE registerState) {
		return new RegisterProcess(registerState) {
			@Override
			public REGISTER_PROCESS getRegisterProcess() {
				switch (this.registerState) {
				case REGISTER_POK:
					return AcsRegStatus.REGISTER_PROCESS.START;
				case REGISTER_OLT:
				case REGISTER_OLT_FAIL:
				case REGISTER_OLT_TIMEOUT:
				case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
				case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
				case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
				case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
				case REGISTER_OLT_OK:
					return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;
				case REGISTER_CHANNEL_OK:
				case REGISTER_CHANNEL_FAIL:
					return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
				case REGISTER_OLT_OK_CONNECT_ITMS:
				case REGISTER_NOACCOUNT_LIMITED:
				case REGISTER_NOACCOUNT_NOLIMITED:
				case REGISTER_NOMATCH_LIMITED:
				case REGISTER_NOMATCH_NOLIMITED:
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
				default:
					break;
				}
				return null;
			}
		};
	}

	@Override
	public boolean updateSetting(String fileName, String serverIp) throws IOException, InterruptedException {
		// Plain setting updates always pass GPON as the PON type.
		return updateSettingWithPonType(fileName, serverIp, PonType.GPON);
	}

	@Override
	public boolean updatePonType(String fileName, PonType ponType) throws IOException, InterruptedException {
		// PON type updates use a constant server address in place of a caller-supplied one.
		return updateSettingWithPonType(fileName, "192.168.2.2", ponType);
	}

	@Override
	public boolean updateSettingWithPonType(String fileName, String serverIp, PonType ponType) throws IOException, InterruptedException {
		// The base class is told through updateSetting without the PON type. The TFTP command then
		// gets the type, file name and server, and a 15-second wait follows before the command's
		// result is returned.
		super.updateSetting(fileName, serverIp);
		CommandRequest commandRequest = manager.getRequest(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
		final boolean succ = (Boolean) manager.execute(commandRequest, ponType, fileName, serverIp);
		Thread.sleep(15 * 1000);
		return succ;
	}

	@Override
	public void bindManager(CommandManager manager) {
		// A null manager is ignored, and any previously bound manager stays in place.
		if (manager == null)
			return;
		this.manager = manager;

		// Registers 76 numbered handlers on the new manager, one after another.
		new CommandHandler01().register(manager);
		new CommandHandler02().register(manager);
		new CommandHandler03().register(manager);
		new CommandHandler04().register(manager);
		new CommandHandler05().register(manager);
		new CommandHandler06().register(manager);
		new CommandHandler07().register(manager);
		new CommandHandler08().register(manager);
		new CommandHandler09().register(manager);
		new CommandHandler10().register(manager);
		new CommandHandler11().register(manager);
		new CommandHandler12().register(manager);
		new CommandHandler13().register(manager);
		new CommandHandler14().register(manager);
		new CommandHandler15().register(manager);
		new CommandHandler16().register(manager);
		new CommandHandler17().register(manager);
		new CommandHandler18().register(manager);
		new CommandHandler19().register(manager);
		new CommandHandler20().register(manager);
		new CommandHandler21().register(manager);
		new CommandHandler22().register(manager);
		new CommandHandler23().register(manager);
		new CommandHandler24().register(manager);
		new CommandHandler25().register(manager);
		new CommandHandler26().register(manager);
		new CommandHandler27().register(manager);
		new CommandHandler28().register(manager);
		new CommandHandler29().register(manager);
		new CommandHandler30().register(manager);
		new CommandHandler31().register(manager);
		new CommandHandler32().register(manager);
		new CommandHandler33().register(manager);
		new CommandHandler34().register(manager);
		new CommandHandler35().register(manager);
		new CommandHandler36().register(manager);
		new CommandHandler37().register(manager);
		new CommandHandler38().register(manager);
		new CommandHandler39().register(manager);
		new CommandHandler40().register(manager);
		new CommandHandler41().register(manager);
		new CommandHandler42().register(manager);
		new CommandHandler43().register(manager);
		new CommandHandler44().register(manager);
		new CommandHandler45().register(manager);
		new CommandHandler46().register(manager);
		new CommandHandler47().register(manager);
		new CommandHandler48().register(manager);
		new CommandHandler49().register(manager);
		new CommandHandler50().register(manager);
		new CommandHandler51().register(manager);
		new CommandHandler52().register(manager);
		new CommandHandler53().register(manager);
		new CommandHandler54().register(manager);
		new CommandHandler55().register(manager);
		new CommandHandler56().register(manager);
		new CommandHandler57().register(manager);
		new CommandHandler58().register(manager);
		new CommandHandler59().register(manager);
		new CommandHandler60().register(manager);
		new CommandHandler61().register(manager);
		new CommandHandler62().register(manager);
		new CommandHandler63().register(manager);
		new CommandHandler64().register(manager);
		new CommandHandler65().register(manager);
		new CommandHandler66().register(manager);
		new CommandHandler67().register(manager);
		new CommandHandler68().register(manager);
		new CommandHandler69().register(manager);
		new CommandHandler70().register(manager);
		new CommandHandler71().register(manager);
		new CommandHandler72().register(manager);
		new CommandHandler73().register(manager);
		new CommandHandler74().register(manager);
		new CommandHandler75().register(manager);
		new CommandHandler76().register(manager);

	}

	/**
	 * Unparsable input yields the latest representable Date, which compares after any parsed
	 * firmware date.
	 */
	private static Date parseVersionDate(String versionDate) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmm",
				Locale.CHINA);
		try {
			return sdf.parse(versionDate);
		} catch (ParseException e) {
		}
		return new Date(Long.MAX_VALUE);
	}

	private boolean saveDbIfNeeded() throws IOException, InterruptedException {
		// Firmware dated at or after 170423_0000 returns true without sending a command, so only
		// older firmware receives EG_SET_SAVE_DB. For example, "170101_1200" triggers a save and
		// "170423_0000" does not. getNeverExpireDate re-reads device info on every call.
		if(parseVersionDate("170423_0000")
				.compareTo(getNeverExpireDate()) <= 0)
			return true;

		CommandRequest commandRequest = manager.getRequest(CommandId.EG_SET_SAVE_DB.ordinal());
		return (boolean) manager.execute(commandRequest);
	}

	@Override
	public boolean isSupportWlan() throws IOException, InterruptedException {
		// Answers false directly without querying the device.
		return false;
	}
}
