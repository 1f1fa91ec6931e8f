/*
 * Carries out each ONU device operation by looking up commands in a CommandExecutor by CommandId
 * ordinal, running them, and casting the untyped result to the expected bean or boolean.
 * registerHandlers binds the executor and registers handlers that pair ids with device shell
 * commands such as flash get/set, diag and wan. Many operations call the matching superclass
 * method and then run one or more commands. Several branch on the PON type held in DeviceSession
 * and return null, true or false for the other type without sending a command. Composite
 * operations chain commands: getters merge two reads, createWan re-reads the WAN list, and
 * modifyWan deletes and then recreates.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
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
import com.ralvivan.support.openapi.onu.bean.Wan.ErrorNO;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Onu command manager
 */
public final class DefaultOnuManager extends BaseOnuController {

	/**
	 * Each command method looks commands up here by CommandId ordinal, so an id used below only
	 * resolves if one of the handlers registered in registerHandlers added it.
	 */
	private CommandExecutor executor;

	/**
	 * The executor is assigned only in registerHandlers, so that call must come before any command
	 * method or each one fails on a null executor.
	 */
	public DefaultOnuManager(Context context, OnuConnection.ConnectionListener l) {
		super(context, l);
	}

	/**
	 * Registers all supported commands with the given executor.
	 */
	@Override
	public void registerHandlers(CommandExecutor commandExecutor) {
		// A null argument registers nothing and leaves any executor already set unchanged.
		if (commandExecutor != null) {
			executor = commandExecutor;
			new HeartbeatCommand().register(executor);
			new RebootHandler().register(executor);
			new ActionHandler(CommandId.EG_RESET, "reset").register(executor);
			new FlashDeviceInfoHandler().register(executor);
			// The same handler class serves two ids with different flash keys: the first reads
			// MODEL_NAME, HW_VERSION and SW_VERSION, the second CWMP_OUI and CWMP_SN, and
			// getItmsAuthInfo merges both results.
			new FlashItmsInfoHandler(CommandId.EG_GET_ITMS_INFO, "flash get MODEL_NAME HW_VERSION SW_VERSION")
					.register(executor);
			new FlashItmsInfoHandler(CommandId.EG_GET_TR069_OUISN, "flash get CWMP_OUI CWMP_SN").register(executor);
			new ActionHandler(CommandId.EG_SET_TR069_OUI, "flash set CWMP_OUI %s").register(executor);
			new ActionHandler(CommandId.EG_SET_TR069_SN, "flash set CWMP_SN %s").register(executor);
			new FlashTr069Handler(CommandId.EG_GET_TR069ACS_INFO,
					"flash get CWMP_ACS_URL CWMP_ACS_USERNAME CWMP_ACS_PASSWD").register(executor);
			new FlashTr069Handler(CommandId.EG_GET_TR069REQUEST_INFO, "flash get CWMP_CONREQ_USERNAME CWMP_CONREQ_PASSWD")
					.register(executor);
			new FlashItmsStatusHandler().register(executor);
			new LoidActionHandler(CommandId.EG_SET_ACS_REGISTE, "register %s %s").register(executor);

			new FlashLoidInfoHandler().register(executor);
			new ActionHandler(CommandId.EG_SET_LOID, "flash set LOID %s").register(executor);
			new ActionHandler(CommandId.EG_SET_LOID_PWD, "flash set LOID_PASSWD %s").register(executor);
			new FlashLoidAuthHandler().register(executor);
			// These two registrations differ only in id and flag, with false for the EPON id and
			// true for the GPON id.
			new FlashAuthStatusHandler(CommandId.E_GET_AUTHSTATUS, false).register(executor);
			new FlashAuthStatusHandler(CommandId.G_GET_AUTHSTATUS, true).register(executor);
			new FlashGetHandler(CommandId.E_GET_MAC, "flash get ELAN_MAC").register(executor);
			new ActionHandler(CommandId.E_SET_MAC, "flash set ELAN_MAC %s").register(executor);
			new FlashGetHandler(CommandId.G_GET_SN_PREFIX, "flash get GPON_SN_PREFIX").register(executor);
			new FlashGetHandler(CommandId.G_GET_SN, "flash get GPON_SN").register(executor);
			new FlashGetHandler(CommandId.G_GET_SN_PWD, "flash get GPON_PASSWD").register(executor);
			new ActionHandler(CommandId.G_SET_SN_PREFIX, "flash set GPON_SN_PREFIX %s").register(executor);
			new ActionHandler(CommandId.G_SET_SN, "flash set GPON_SN %s").register(executor);
			new ActionHandler(CommandId.G_SET_SN_PWD, "flash set GPON_PASSWD %s").register(executor);

			new FlashStatisticsHandler(CommandId.EG_GET_OPTICAL_POWER, "diag get RxPower TxPower").register(executor);
			// isOpticalConnected casts this result to boolean, and getSimulationMode casts the
			// LAN_MODE result to SimulationMode.
			new FlashGetHandler(CommandId.EG_GET_OPTICAL_STATE, "diag get OpticalState", new Boolean[]{false, true})
					.register(executor);
			new FlashStatisticsHandler(CommandId.EG_GET_OTHER_LINK_STATE, "diag get Temperature SupplyVoltage TxBiasCurrent")
					.register(executor);
			new FlashStatisticsHandler(CommandId.G_GET_GEMSTAT_INFO, "diag show gem").register(executor);
			new FlashStatisticsHandler(CommandId.E_GET_PON_MAC_STAT, "diag show mac").register(executor);
			new FlashGetHandler(CommandId.EG_GET_LANMODE, "flash get LAN_MODE", SimulationMode.values()).register(executor);
			new ActionHandler(CommandId.EG_SET_LANMODE, "flash set LAN_MODE %s").register(executor);

			new WanListHandler().register(executor);
			new WanInstanceHandler().register(executor);
			new WanAddHandler().register(executor);
			// deleteWan passes wan.getInterfaceName() as the argument to this action.
			new ActionHandler(CommandId.EG_DEL_WAN_INSTANCE, "wan delete %s").register(executor);

		}
	}

	@Override
	public boolean reboot() throws IOException, InterruptedException {
		// The superclass hook runs first, then the executor's result is unboxed as the success
		// flag.
		super.reboot();
		OnuCommand command = executor
				.getCommand(CommandId.EG_REBOOT.ordinal());
		return (boolean) executor.execute(command);
	}

	@Override
	public ErrorNO createWan(Wan wan) throws IOException, InterruptedException {

		// getWans issues one index query plus one query per instance, so a service mode that is
		// already present is refused before the create command is sent.
		if (hasServiceMode(getWans(), wan)) {
			return ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
		}

		OnuCommand command = executor
				.getCommand(CommandId.EG_CREATE_WAN.ordinal());
		ErrorNO errorNO = (ErrorNO) executor.execute(command, wan);

		if (ErrorNO.SUCCESS == errorNO) {
			// re-read the list so that the newly created wan is included
			ArrayList<Wan> wans = getWans();
			// A successful create that is followed by an empty or null re-read is reported as
			// FAIL.
			if (wans == null || wans.size() == 0) {
				return ErrorNO.FAIL;
			}
			// Only the first WAN whose service model matches is passed to super.createWan, so the
			// superclass receives the copy read back from the device rather than the caller's
			// object. If none match, nothing is passed and SUCCESS is still returned.
			for (Wan w : wans) {
				if (w.getServiceModel() == wan.getServiceModel()) {
					super.createWan(w);
					break;
				}
			}
		}
		return errorNO;
	}

	@Override
	public ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
		// The superclass is told before the device delete runs; the boolean result maps true to
		// SUCCESS and false to FAIL.
		super.deleteWan(wan);
		OnuCommand command = executor
				.getCommand(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
		return (boolean) executor.execute(command, wan.getInterfaceName()) ? ErrorNO.SUCCESS
				: ErrorNO.FAIL;
	}

	@Override
	public boolean isNeedSetConfig()
			throws IOException, InterruptedException {
		return super.isNeedSetConfig();
	}

	@Override
	public DeviceInfo getDeviceInfo() throws IOException,
			InterruptedException {
		super.getDeviceInfo();
		OnuCommand execute = executor
				.getCommand(CommandId.EG_GET_DEVICE_INFO.ordinal());
		return (DeviceInfo) executor.execute(execute);
	}

	@Override
	public EponAuthInfo getEponAuthInfo()
			throws IOException, InterruptedException {
		super.getEponAuthInfo();
		OnuCommand getMacCommand = executor
				.getCommand(CommandId.E_GET_MAC.ordinal());
		// The ELAN_MAC flash value is wrapped as-is, and unlike the EPON status getter there is no
		// PON type check here.
		String mac = (String) executor.execute(getMacCommand);
		return new EponAuthInfo(mac);
	}

	@Override
	public EponAuthStatus getEponAuthStatus() throws IOException,
			InterruptedException {
		// Returns null without calling the superclass when the session's PON type is anything
		// other than EPON, including GPON or null.
		if (PonType.EPON != DeviceSession.getInstance().getPonType()) {
			return null;
		}
		super.getEponAuthStatus();
		OnuCommand execute = executor
				.getCommand(CommandId.E_GET_AUTHSTATUS.ordinal());
		return (EponAuthStatus) executor.execute(execute);
	}

	@Override
	public GponAuthInfo getGPONAuthInfo()
			throws IOException, InterruptedException {
		if (PonType.GPON != DeviceSession.getInstance().getPonType()) {
			return null;
		}
		super.getGPONAuthInfo();
		OnuCommand gsnprefix = executor
				.getCommand(CommandId.G_GET_SN_PREFIX.ordinal());
		String sn_prefix = (String) executor.execute(gsnprefix);
		OnuCommand gsn = executor
				.getCommand(CommandId.G_GET_SN.ordinal());
		String sn = (String) executor.execute(gsn);
		OnuCommand gpwd = executor
				.getCommand(CommandId.G_GET_SN_PWD.ordinal());
		String pwd = (String) executor.execute(gpwd);
		// The GPON serial is stored as a prefix plus a remainder and joined here. For example,
		// "ABCD" and "12345678" give "ABCD12345678", which setGPONAuthInfo splits back after four
		// characters.
		return new GponAuthInfo(sn_prefix + sn, pwd);
	}

	@Override
	public GponAuthStatus getGponAuthStatus() throws IOException,
			InterruptedException {
		if (PonType.GPON != DeviceSession.getInstance().getPonType()) {
			return null;
		}
		super.getGponAuthStatus();
		OnuCommand execute = executor
				.getCommand(CommandId.G_GET_AUTHSTATUS.ordinal());
		return (GponAuthStatus) executor.execute(execute);
	}

	@Override
	public ItmsAuthInfo getItmsAuthInfo() throws IOException,
			InterruptedException {
		super.getItmsAuthInfo();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_ITMS_INFO.ordinal());
		ItmsAuthInfo itmsAuthInfo = (ItmsAuthInfo) executor.execute(command);
		OnuCommand gOutInfo = executor
				.getCommand(CommandId.EG_GET_TR069_OUISN.ordinal());
		ItmsAuthInfo outItmsAuthInfo = (ItmsAuthInfo) executor
				.execute(gOutInfo);
		// Only serialNumber and manufacturerOUI are copied from the second read; the model and
		// version fields come from the first.
		itmsAuthInfo.serialNumber = outItmsAuthInfo.serialNumber;
		itmsAuthInfo.manufacturerOUI = outItmsAuthInfo.manufacturerOUI;
		return itmsAuthInfo;
	}

	@Override
	public Tr069Config getItmsConfig() throws IOException,
			InterruptedException {
		super.getItmsConfig();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_TR069ACS_INFO.ordinal());
		Tr069Config config = (Tr069Config) executor.execute(command);

		OnuCommand gUser = executor
				.getCommand(CommandId.EG_GET_TR069REQUEST_INFO.ordinal());
		Tr069Config uesr = (Tr069Config) executor.execute(gUser);

		// The same merge is used here: the ACS URL and credentials come from the first read, and
		// only the connection-request user and password are copied from the second.
		config.setRequestUser(uesr.getRequestUser());
		config.setRequestPassword(uesr.getRequestPassword());

		return config;
	}

	@Override
	public ItmsStatus getItmsStatus() throws IOException,
			InterruptedException {
		super.getItmsStatus();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_TR069_STATUS.ordinal());
		return (ItmsStatus) executor.execute(command);
	}

	@Override
	public LoidAuthInfo getLoidAuthInfo() throws IOException,
			InterruptedException {
		super.getLoidAuthInfo();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_LOID_AUTH_INFO.ordinal());
		return (LoidAuthInfo) executor.execute(command);
	}

	@Override
	public LoidAuthStatus getLoidAuthStatus() throws IOException,
			InterruptedException {
		super.getLoidAuthStatus();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_LOID_AUTH_STATE.ordinal());
		return (LoidAuthStatus) executor.execute(command);
	}

	@Override
	public OpticalPower getOpticalPower() throws IOException,
			InterruptedException {
		super.getOpticalPower();
		OnuCommand execute = executor
				.getCommand(CommandId.EG_GET_OPTICAL_POWER.ordinal());
		OpticalPower opticalPower = (OpticalPower) executor.execute(execute);
		return opticalPower;
	}

	@Override
	public SimulationMode getSimulationMode() throws IOException,
			InterruptedException {
		super.getSimulationMode();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_LANMODE.ordinal());
		return (SimulationMode) executor.execute(command);
	}

	@Override
	public ArrayList<Wan> getWans() throws IOException, InterruptedException {
		super.getWans();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_WAN_INDEX.ordinal());
		ArrayList<String> ins = (ArrayList<String>) executor.execute(command);
		ArrayList<Wan> wans = new ArrayList<Wan>();

		OnuCommand gInfo = executor
				.getCommand(CommandId.EG_GET_WAN_INSTANCE.ordinal());
		// One instance query runs per index string; null results are dropped, so the list can be
		// shorter than the index list.
		for (String str : ins) {
			Wan wan = (Wan) executor.execute(gInfo, str);
			if (wan != null) {
				wans.add(wan);
			}
		}
		return wans;
	}

	@Override
	public boolean isOpticalConnected() throws IOException,
			InterruptedException {
		super.isOpticalConnected();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_OPTICAL_STATE.ordinal());
		return (boolean) executor.execute(command);
	}

	@Override
	public WanStatistics getWanStatistics() throws IOException,
			InterruptedException {
		super.getWanStatistics();
		// A GPON session reads GEM statistics, and any other type, EPON included, reads PON MAC
		// statistics.
		boolean gpon = PonType.GPON == DeviceSession.getInstance().getPonType();
		OnuCommand command = executor
				.getCommand(gpon ? CommandId.G_GET_GEMSTAT_INFO.ordinal()
						: CommandId.E_GET_PON_MAC_STAT.ordinal());
		return (WanStatistics) executor.execute(command);
	}

	@Override
	public PonType getPonType() throws IOException, InterruptedException {
		super.getPonType();
		OnuCommand execute = executor
				.getCommand(CommandId.EG_GET_ITMS_INFO.ordinal());
		ItmsAuthInfo itmsAuthInfo = (ItmsAuthInfo) executor
				.execute(execute);
		// The type is derived from the device's model name rather than from DeviceSession: a name
		// containing "X460" gives EPON and every other name gives GPON.
		return itmsAuthInfo.modelName.contains("X460") ? PonType.EPON
				: PonType.GPON;
	}

	@Override
	public ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {

		// If the delete fails, create is skipped and the delete's error is returned. If the delete
		// succeeds but the create fails, the WAN stays deleted.
		ErrorNO errorNO = deleteWan(wan);

		if (errorNO != ErrorNO.SUCCESS) {
			return errorNO;
		}

		return createWan(wan);
	}

	@Override
	protected boolean needsItmsConfig(AreaCodeInfo areaCodeInfo) {
		// Returns false for every area code, including null.
		return false;
	}

	@Override
	public OtherStatistics getOtherStatistics() throws IOException,
			InterruptedException {
		super.getOtherStatistics();
		OnuCommand command = executor
				.getCommand(CommandId.EG_GET_OTHER_LINK_STATE.ordinal());
		return (OtherStatistics) executor.execute(command);
	}

	@Override
	public LLIDReleated getLLIDReleated() throws IOException,
			InterruptedException {
		// Returns null without contacting the device; no LLID command is registered in
		// registerHandlers.
		return null;
	}

	@Override
	public boolean sendHeartbeat() throws IOException, InterruptedException {
		super.sendHeartbeat();
		OnuCommand command = executor
				.getCommand(CommandId.EG_HEARTBEAT.ordinal());
		return (boolean) executor.execute(command);
	}

	@Override
	public boolean register(LoidAuthInfo loidAuthInfo) throws IOException,
			InterruptedException {

		super.register(loidAuthInfo);
		OnuCommand command = executor
				.getCommand(CommandId.EG_SET_ACS_REGISTE.ordinal());
		// The whole LoidAuthInfo is passed as the single argument to the "register %s %s" handler.
		return (boolean) executor.execute(command, loidAuthInfo);

	}

	@Override
	public boolean reset() throws IOException, InterruptedException {

		super.reset();
		OnuCommand command = executor
				.getCommand(CommandId.EG_RESET.ordinal());
		// The execute result is ignored and the thread blocks for 5000 ms; true is returned
		// whatever the device answered, and an interrupt during the sleep throws
		// InterruptedException.
		executor.execute(command);
		Thread.sleep(5000);
		return true;
	}

	@Override
	public boolean setEponAuthInfo(EponAuthInfo info)
			throws IOException, InterruptedException {
		super.setEponAuthInfo(info);
		// The superclass receives the info before the PON check; on GPON it reports success
		// without writing the MAC.
		if (PonType.GPON == DeviceSession.getInstance().getPonType()) {
			return true;
		}
		OnuCommand setPonMacCommand = executor
				.getCommand(CommandId.E_SET_MAC.ordinal());
		return (boolean) executor.execute(setPonMacCommand, info.getMac());
	}

	@Override
	public boolean setGPONAuthInfo(GponAuthInfo info)
			throws IOException, InterruptedException {
		if (PonType.GPON != DeviceSession.getInstance().getPonType()) {
			return false;
		}
		super.setGPONAuthInfo(info);

		String sn = info.getSn();
		String pwd = info.getPassword();

		// The serial must have at least four characters, or substring throws
		// StringIndexOutOfBoundsException; "ABCD12345678" splits into "ABCD" and "12345678".
		String sn_p = sn.substring(0, 4);
		String sn_s = sn.substring(4);

		OnuCommand gsnp = executor
				.getCommand(CommandId.G_SET_SN_PREFIX.ordinal());
		boolean result = (boolean) executor.execute(gsnp, sn_p);

		OnuCommand gsns = executor
				.getCommand(CommandId.G_SET_SN.ordinal());
		// Non-short-circuit &= means the serial is written even if the prefix write failed; the
		// result stays true only if both writes succeed.
		result &= (boolean) executor.execute(gsns, sn_s);

		// A null or empty password leaves the stored one untouched, and the result then reflects
		// only the two serial writes.
		if (TextUtils.isEmpty(pwd)) {
			return result;
		}

		OnuCommand gpwd = executor
				.getCommand(CommandId.G_SET_SN_PWD.ordinal());
		return result & (boolean) executor.execute(gpwd, pwd);
	}

	@Override
	public boolean setItmsAuthInfo(ItmsAuthInfo info)
			throws IOException, InterruptedException {
		// If any one of the three fields is missing, a device read overwrites all three, even
		// those that were already set.
		if (TextUtils.isEmpty(info.hardwareVersion)
				|| TextUtils.isEmpty(info.softwareVersion)
				|| TextUtils.isEmpty(info.modelName)) {
			ItmsAuthInfo ii = getItmsAuthInfo();
			info.hardwareVersion = ii.hardwareVersion;
			info.softwareVersion = ii.softwareVersion;
			info.modelName = ii.modelName;
		}
		super.setItmsAuthInfo(info);

		String oui = info.manufacturerOUI;
		String sn = info.serialNumber;

		// The superclass has already received the info when this returns false; nothing is written
		// to the device in that case.
		if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) {
			return false;
		}

		OnuCommand outOui = executor
				.getCommand(CommandId.EG_SET_TR069_OUI.ordinal());
		boolean changeOUi = (boolean) executor.execute(outOui, oui);

		// The serial write runs only after a successful OUI write, so a failed OUI leaves the
		// serial unchanged.
		if (!changeOUi) {
			return false;
		}
		OnuCommand outSn = executor.getCommand(CommandId.EG_SET_TR069_SN.ordinal());
		return (boolean) executor.execute(outSn, sn);
	}

	@Override
	public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo)
			throws IOException, InterruptedException {
		super.setLoidAuthInfo(loidAuthInfo);
		String loid = loidAuthInfo.getLoid();
		String loidPwd = loidAuthInfo.getPassword();
		OnuCommand gloid = executor
				.getCommand(CommandId.EG_SET_LOID.ordinal());
		boolean loidResult = (boolean) executor.execute(gloid, loid);

		// Starts as true so that a blank password, which is skipped, does not fail the call; the
		// LOID itself is written even if empty.
		boolean loidPwdResult = true;

		if (!TextUtils.isEmpty(loidPwd)) {
			OnuCommand gloidpwd = executor
					.getCommand(CommandId.EG_SET_LOID_PWD.ordinal());
			loidPwdResult = (boolean) executor.execute(gloidpwd, loidPwd);
		}
		return loidResult && loidPwdResult;
	}

	@Override
	public boolean setSimulationMode(SimulationMode simulationMode)
			throws IOException, InterruptedException {
		super.setSimulationMode(simulationMode);
		OnuCommand gmode = executor
				.getCommand(CommandId.EG_SET_LANMODE.ordinal());
		// The SimulationMode value itself is the argument to the "flash set LAN_MODE %s" action.
		return (boolean) executor.execute(gmode, simulationMode);
	}

	@Override
	public int getStatusCode() {
		// A fixed value returned without contacting the device.
		return 100;
	}

	@Override
	public boolean setItmsConfig(Tr069Config tr069Config) throws IOException,
			InterruptedException {
		// Returns true without calling the superclass or sending any command.
		return true;
	}

	@Override
	public boolean setPonType(PonType ponType) throws IOException,
			InterruptedException {
		// Only the superclass is updated; no device command is sent.
		super.setPonType(ponType);
		return true;
	}

}
