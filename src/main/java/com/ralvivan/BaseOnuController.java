/*
 * Gives an ONU controller base that answers most device queries with fixed values (null, empty
 * lists, false, true or -1) and keeps configuration in local tables reached through DAOs built
 * from the Android context. WAN, TR-069, LOID, ITMS-auth and area-code records carry an IS_FACTORY
 * flag, and each setter uses that flag to decide whether a save wipes every row or only the
 * non-factory ones. WAN writes go through saveWan: deleteWanRecords removes matching rows first,
 * then persistWan stores the static-IP or PPPoE sub-record and then the WAN itself. restoreConfig
 * runs the TR-069, WAN and LOID restores in that order, and prepareRegisterConfig clears WANs,
 * creates the area WAN, sets LOID or GPON password, then TR-069. Subclasses decide, through
 * needsItmsConfig, whether an area gets the TR-069 config and its WAN.
 */
package com.ralvivan;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.OpticModuleType;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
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
import com.ralvivan.support.util.DebugLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must supply needsItmsConfig, which gates both the TR-069 step and the WAN step of
 * restoreConfig; the other OnuApi methods here are defaults they may override.
 */
public abstract class BaseOnuController implements OnuApi {

	private static final String TAG = "com.ralvivan.k10";

	/**
	 * Each DAO is created once in the constructor with the same context and reused by every method
	 * below.
	 */
	private DeviceInfoDaoManager deviceInfoDao;
	private Tr069Dao tr069Dao;
	protected ItmsAuthInfoDao itmsAuthDao;
	private LoidAuthInfoProvider loidAuthDao;
	private WanDao wanDao;
	private NetInfoDao netInfoDao;
	private PppoeDao pppoeDao;
	private AreaCodeDao areaCodeDao;

	private Context context;
	/**
	 * Stored for subclasses; no method in this class calls it.
	 */
	protected OnuConnection.ConnectionListener callback;

	public BaseOnuController(Context context, OnuConnection.ConnectionListener callback) {
		this.context = context;
		this.callback = callback;
		deviceInfoDao = new DeviceInfoDaoManager(context);
		tr069Dao = new Tr069Dao(context);
		itmsAuthDao = new ItmsAuthInfoDao(context);
		loidAuthDao = new LoidAuthInfoProvider(context);
		wanDao = new WanDao(context);
		netInfoDao = new NetInfoDao(context);
		pppoeDao = new PppoeDao(context);
		areaCodeDao = new AreaCodeDao(context);
	}

	/**
	 * Decides per area whether restoreItms writes a TR-069 config and restoreWanFromArea writes
	 * the area WAN; when false both steps count as successful without touching storage.
	 */
	protected abstract boolean needsItmsConfig(AreaCodeInfo areaCodeInfo);

	@Override
	public boolean setPonType(OnuConst.PonType ponType) throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "setPonType: type-->" + ponType.name());
		return false;
	}

	@Override
	public Wan getWan(AreaCodeInfo areaCodeInfo) {
		// Builds the area's WAN without saving it; createWan or modifyWan must be called to
		// persist it.
		return WanFactory.buildWan(areaCodeInfo);
	}

	@Override
	public boolean reboot() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "reboot: ");
		return false;
	}

	@Override
	public IConfigure checkBootState() throws IOException, InterruptedException {
		IConfigure iConfigure;
		// isNeedSetConfig returns true in this class, so the reset branch is taken unless a
		// subclass overrides it.
		if (this.isNeedSetConfig()) {
			DebugLog.debug(TAG, "acs reset");
			ONUHelper onuHelper = ONUHelper.getInstance(context);
			onuHelper.reset();
			// Re-initialises the helper with the session's PON type; any result other than SUCCESS
			// makes this method return null, so callers must check for null before using the
			// result.
			boolean initSuccess = onuHelper.init(DeviceSession.getInstance().getPonType(), false) == OnuConst.ErrorNO.SUCCESS;
			if (initSuccess) {
				iConfigure = onuHelper.getConfigure();
			} else {
				return null;
			}
		} else {
			// No reset needed, so this controller serves as its own IConfigure.
			iConfigure = this;
		}
		return iConfigure;
	}

	@Override
	public boolean clear() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "clear: ");
		return false;
	}

	@Override
	public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
		// A null WAN is rejected before any table is touched.
		if (wan == null) {
			return Wan.ErrorNO.FAIL;
		} else {
			DebugLog.debug(TAG, "createWan: wan-->" + wan.toString());
			try {
				// saveWan replaces records matching this WAN instead of adding a duplicate; an
				// SQLException is printed and mapped to FAIL, so this class never returns
				// FAIL_SERVICE_MODE_ALREADY_EXISTED.
				saveWan(wan);
				return Wan.ErrorNO.SUCCESS;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return Wan.ErrorNO.FAIL;
	}

	/**
	 * Synchronized, so two restores on the same controller run one after another and their deletes
	 * and saves on shared tables do not interleave.
	 */
	@Override
	public final synchronized boolean restoreConfig(
			AreaCodeInfo areaCodeInfo) {
		// With no area given, the stored area code is used, or an empty AreaCodeInfo when the
		// table is empty or the query fails.
		if (areaCodeInfo == null) {
			areaCodeInfo = getAreaCode();
		}
		// USER mode makes restoreLoid read only rows whose IS_FACTORY is false.
		RestoreMode userRestore = RestoreMode.USER;
		// Each step runs even when an earlier one returned false, which is only logged; an
		// exception skips the remaining steps and is logged too.
		try {
			boolean tr069Restored = restoreItms(areaCodeInfo);
			if (!tr069Restored) {
				DebugLog.error(TAG, "restoreItms error:areaCodeInfo-->"
						+ areaCodeInfo);
			}
			boolean wanRestored = restoreWanFromArea(areaCodeInfo,userRestore);
			if (!wanRestored) {
				DebugLog.error(TAG, "restoreWan error:areaCodeInfo-->"
						+ areaCodeInfo);
			}
			boolean loidRestored = restoreLoid(userRestore);	
			if(!loidRestored){
				DebugLog.error(TAG, "restoreLoid error:areaCodeInfo-->"
						+ areaCodeInfo);
			}
		} catch (Exception e) {
			DebugLog.printException(TAG+":restoreConfig", e);
		}

		// The result is true in every case, so callers cannot learn from it whether any step
		// failed.
		return true;
	}

	@Override
	public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "deleteWan: ");
		try {
			// Deletes the matching WAN rows and their sub-records; an SQLException is printed and
			// reported as FAIL.
			deleteWanRecords(wan);
			return Wan.ErrorNO.SUCCESS;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Wan.ErrorNO.FAIL;
	}

	@Override
	public List<RawWan> getRawWans() throws IOException, InterruptedException {
		// No raw WAN source exists at this level, so an empty list is returned rather than null.
		return new ArrayList<RawWan>();
	}

	@Override
	public boolean isNeedSetConfig() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "isNeedSetConfig: ");
		// Always true here, which makes checkBootState reset and re-initialise the helper.
		return true;
	}

	@Override
	public boolean enableMap2Lan() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "map2LanOn");
		return true;
	}

	@Override
	public String getAuthPassword() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getAuthPassword: ");
		return "";
	}

	@Override
	public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getDeviceInfo: ");
		return null;
	}

	@Override
	public EponAuthInfo getEponAuthInfo() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getEponAuthInfo: ");
		return null;
	}

	@Override
	public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getEponAuthStatus: ");
		return null;
	}

	@Override
	public GponAuthInfo getGPONAuthInfo() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getGPONAuthInfo: ");
		return null;
	}

	@Override
	public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getGponAuthStatus: ");
		return null;
	}

	@Override
	public String getGponPassword() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getGponPassword: ");
		return "";
	}

	@Override
	public ItmsAuthInfo getItmsAuthInfo() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getItmsAuthInfo: ");
		return null;
	}

	@Override
	public Tr069Config getItmsConfig() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getItmsConfig: ");
		return null;
	}

	@Override
	public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getItmsStatus: ");
		return null;
	}

	@Override
	public LoidAuthInfo getLoidAuthInfo() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getLoidAuthInfo: ");
		return null;
	}

	@Override
	public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getLoidAuthStatus: ");
		// Returns a new status set to FAIL_AUTH_INIT rather than null, so callers always get an
		// object to inspect.
		LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
		loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
		return loidAuthStatus;
	}

	@Override
	public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
		// The operator is fixed to CTCC regardless of stored area data.
		AreaCodeInfo.Operator operator = AreaCodeInfo.Operator.CTCC;
		return operator;
	}

	@Override
	public OpticalPower getOpticalPower() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getOpticalPower: ");
		return null;
	}

	@Override
	public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
		DebugLog.info(TAG, "getRegisterStatus: ");
		return null;
	}

	@Override
	public OnuConst.SimulationMode getSimulationMode() throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "getSimulationMode: ");
		return null;
	}

	@Override
	public List<TnDevice> getTnDevices() throws IOException,
			InterruptedException {
		return new ArrayList<TnDevice>();
	}

	@Override
	public VoIP getVoIP() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getVoIP: ");
		return null;
	}

	@Override
	public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getVoipStatus: ");
		return null;
	}

	@Override
	public ArrayList<Wan> getWans() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getWans: ");
		// Returns null, so both prepareRegisterConfig variants skip their WAN-deletion loop unless
		// a subclass overrides this.
		return null;
	}

	@Override
	public List<WirelessDevice> getWirelessDevices() throws IOException,
			InterruptedException {
		return new ArrayList<WirelessDevice>();
	}

	@Override
	public List<WlanInfo> getWlanInfos() throws IOException,
			InterruptedException {
		return new ArrayList<WlanInfo>();
	}

	@Override
	public AreaCodeInfo getAreaCode() {
		DebugLog.debug(TAG, "getAreaCode: ");
		// This empty object is the result when the table has no rows or the query throws.
		AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
		try {
			List<AreaCodeInfo> areaCodes = areaCodeDao.queryAll();
			if (areaCodes.size() == 0) {
				return areaCodeInfo;
			} else {
				// Only the first row is used; setAreaCodeInfo keeps the table to at most one row.
				return areaCodes.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areaCodeInfo;
	}

	@Override
	public boolean isOpticalConnected() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "isOpticalConnected");
		return false;
	}

	@Override
	public WanStatistics getWanStatistics() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getWanStatistics: ");
		return null;
	}

	@Override
	public OnuConst.PonType getPonType() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getPonType: ");
		return null;
	}

	@Override
	public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "modifyWan: ");
		try {
			saveWan(wan);
			return Wan.ErrorNO.SUCCESS;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Wan.ErrorNO.FAIL;
	}

	@Override
	public boolean prepareFactoryConfig() throws SQLException {
		// Empties the device-info, TR-069, LOID, WAN, net-info and PPPoE tables; area-code and
		// ITMS-auth rows are left alone. An SQLException propagates to the caller.
		List<DeviceInfo> deviceInfoList = deviceInfoDao.queryAll();
		deviceInfoDao.deleteAll(deviceInfoList);
		List<Tr069Config> tr069Configs = tr069Dao.queryAll();
		tr069Dao.deleteAll(tr069Configs);
		List<LoidAuthInfo> loidAuthInfos = loidAuthDao.queryAll();
		loidAuthDao.deleteAll(loidAuthInfos);
		List<Wan> wans = wanDao.queryAll();
		wanDao.deleteAll(wans);
		List<Wan.NetInfo> netInfos = netInfoDao.queryAll();
		netInfoDao.deleteAll(netInfos);
		List<Wan.PPPoE> pppoes = pppoeDao.queryAll();
		pppoeDao.deleteAll(pppoes);
		return true;
	}

	@Override
	public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "getOtherStatistics: ");
		return null;
	}

	@Override
	public boolean sendHeartbeat() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "sendHeartbeat: ");
		return false;
	}

	@Override
	public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo,
			AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
		ArrayList<Wan> wans = getWans();
		if (wans != null) {
			for (Wan wan : wans) {
				DebugLog.debug(TAG, "acs delete wan");
				// WANs with the TR069 service model are kept; the first failed delete aborts
				// before any new WAN is created.
				if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
					Wan.ErrorNO errorNO = deleteWan(wan);
					DebugLog.debug(TAG, "prepareRegisterConfig: delete wan" + errorNO.toString());
					if (errorNO != Wan.ErrorNO.SUCCESS) {
						return false;
					}
				}
			}
		}

		// FAIL_SERVICE_MODE_ALREADY_EXISTED is accepted like SUCCESS, so a WAN already present
		// with that service model does not stop registration.
		Wan.ErrorNO errorNO = createWan(WanFactory.buildWan(areaCodeInfo));
		DebugLog.debug(TAG, "prepareRegisterConfig: createWan" + errorNO.toString());
		if (errorNO != Wan.ErrorNO.SUCCESS && errorNO != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
			return false;
		}
		DebugLog.debug(TAG, "acs create wan");
		if (!setLoidAuthInfo(loidAuthInfo)) {
			return false;
		}
		DebugLog.debug(TAG, "acs set loid");
		// The TR-069 config is written last, and its result becomes the method's result.
		boolean isItmsSet = setItmsConfig(WanFactory.buildTr069Config(areaCodeInfo));
		DebugLog.debug(TAG, "acs set itms");
		return isItmsSet;
	}

	@Override
	public OpticModuleType getModuleType() throws IOException, InterruptedException {
		return OpticModuleType.SFF;
	}

	@Override
	public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "acs register: ");
		return false;
	}

	@Override
	public boolean reset() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "reset: ");
		return true;
	}

	@Override
	public Date getNeverExpireDate() throws IOException, InterruptedException {
		// Long.MAX_VALUE milliseconds after the epoch gives the latest date Date can represent,
		// used as a never-expiring marker.
		Date date = new Date(Long.MAX_VALUE);
		return date;
	}

	@Override
	public boolean setAuthPassword(String password) throws IOException, InterruptedException {
		// TextUtils.isEmpty is true for both null and "", so either throws the unchecked
		// InvalidParameterException; otherwise nothing is stored and true is returned.
		if (TextUtils.isEmpty(password)) {
			throw new InvalidParameterException("password can not be null!");
		}
		DebugLog.debug(TAG, "setAuthPassword: ");
		return true;
	}

	@Override
	public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "setEponAuthInfo: ");
		return false;
	}

	@Override
	public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "setGPONAuthInfo: ");
		return false;
	}

	@Override
	public boolean setGponPassword(String password) throws IOException, InterruptedException {
		if (TextUtils.isEmpty(password)) {
			throw new InvalidParameterException("password can not be null!");
		}
		DebugLog.debug(TAG, "setGponPassword: ");
		return true;
	}

	@Override
	public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "setItmsAuthInfo-->" + itmsAuthInfo.toString());
		try {
			// Deletes every row sharing this record's IS_FACTORY value before saving, so a factory
			// save leaves user rows intact and the reverse holds too.
			List<ItmsAuthInfo> list = itmsAuthDao.queryForEq(
					"IS_FACTORY", itmsAuthInfo.isFactoryConfig());
			itmsAuthDao.deleteAll(list);
			itmsAuthDao.save(itmsAuthInfo);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "setItmsConfig: ");
		try {
			// A factory config clears every TR-069 row; non-factory rows are then removed in any
			// case. After a factory save only the new row remains, while a user save keeps
			// existing factory rows beside it.
			if (tr069Config.isFactoryConfig()) {
				List<Tr069Config> tr069Configs = tr069Dao.queryAll();
				if (tr069Configs != null) {
					tr069Dao.deleteAll(tr069Configs);
				}
			}
			List<Tr069Config> tr069Configs = tr069Dao.queryForEq(
					"IS_FACTORY", false);
			if (tr069Configs != null) {
				for (Tr069Config config : tr069Configs) {
					tr069Dao.delete(config);
				}
			}
			tr069Dao.save(tr069Config);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "setLoidAuthInfo: ");
		try {
			// Same pattern as setItmsConfig: a factory record clears the whole LOID table, a user
			// record clears only non-factory rows, so factory rows survive user saves.
			if (loidAuthInfo.isFactoryConfig()) {
				List<LoidAuthInfo> loidAuthInfos = loidAuthDao.queryAll();
				loidAuthDao.deleteAll(loidAuthInfos);
			} else {
				List<LoidAuthInfo> loidAuthInfos = loidAuthDao.queryForEq(
						"IS_FACTORY", false);
				if (loidAuthInfos != null) {
					for (LoidAuthInfo info : loidAuthInfos) {
						loidAuthDao.delete(info);
					}
				}
			}
			// An empty or null LOID is replaced on the caller's object with the fixed value shown
			// before saving.
			if (TextUtils.isEmpty(loidAuthInfo.getLoid())) {
				loidAuthInfo.setLoid("100001000");
			}
			loidAuthDao.save(loidAuthInfo);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "setSimulationMode: ");
		return false;
	}

	@Override
	public boolean setVoIP(VoIP voip) throws IOException, InterruptedException {
		DebugLog.debug(TAG, "setVoIP: ");
		return false;
	}

	@Override
	public boolean setAreaCodeInfo(AreaCodeInfo areaCodeInfo) throws IOException,
			InterruptedException {
		DebugLog.debug(TAG, "setAreaCode: ");
		try{
			// Every existing row is removed first, which keeps the table to a single area code
			// that getAreaCode reads back.
			List<AreaCodeInfo> areaCodeInfos = areaCodeDao.queryAll();
			if(areaCodeInfos != null){
				areaCodeDao.deleteAll(areaCodeInfos);
			}
			areaCodeDao.save(areaCodeInfo);
			return true;
		} catch (SQLException e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateSetting(String field, String configString) throws IOException, InterruptedException {
		DebugLog.debug(TAG,"update: ");
		return false;
	}

	@Override
	public boolean updatePonType(String field, OnuConst.PonType ponType) throws IOException, InterruptedException {
		DebugLog.debug(TAG,"update PonType: ");
		return false;
	}

	/**
	 * For a factory WAN the WAN, PPPoE and net-info tables are emptied completely; for a user WAN
	 * only non-factory rows equal to the argument are removed, together with their PPPoE or static
	 * net-info sub-record.
	 */
	private void deleteWanRecords(Wan wan) throws SQLException {
		if (wan.isFactoryConfig()) {
			List<Wan> wans = wanDao.queryAll();
			if (wans != null) {
				wanDao.deleteAll(wans);
			}
			List<Wan.PPPoE> pppoes = pppoeDao.queryAll();
			if (pppoes != null) {
				pppoeDao.deleteAll(pppoes);
			}
			List<Wan.NetInfo> netInfos = netInfoDao.queryAll();
			if (netInfos != null) {
				netInfoDao.deleteAll(netInfos);
			}
		} else {
			List<Wan> wans = wanDao.queryForEq(
					"IS_FACTORY", false);
			if (wans != null) {
				for (Wan origin : wans) {
					// Which rows count as the same WAN depends on Wan.equals; several equal rows
					// are all deleted.
					if (origin.equals(wan)) {
						if(origin.getNetModel() == Wan.NetModel.PPPOE){
							pppoeDao.delete(origin.getPppoe());
						} else if(origin.getNetModel() == Wan.NetModel.STATIC){
							netInfoDao.delete(origin.getNetInfo());
						}
						wanDao.delete(origin);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the area needs no TR-069 config, so skipping counts as success in
	 * restoreConfig.
	 */
	private boolean restoreItms(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
		if(needsItmsConfig(areaCodeInfo)){
			Tr069Config tr069Config = WanFactory
					.buildTr069Config(areaCodeInfo);
			return setItmsConfig(tr069Config);
		}
		return true;
	}

	@Override
	public Tr069Config buildItmsConfig(AreaCodeInfo areaCodeInfo) {
		// Uses the same builder as restoreItms but only returns the config; nothing is saved.
		Tr069Config config=WanFactory.buildTr069Config(areaCodeInfo);
		return config;
	}

	/**
	 * Delete-then-insert lets createWan and modifyWan share this path without leaving duplicate
	 * rows.
	 */
	private Wan saveWan(Wan wan) throws SQLException {
		deleteWanRecords(wan);
		return persistWan(wan);
	}

	private Wan persistWan(Wan wan) throws SQLException {
		Wan.NetInfo netInfo = null;
		Wan.PPPoE pppoe = null;
		// A static WAN's net info is saved and then read back by its five address fields to get
		// the stored row; a PPPoE WAN's credentials are read back by user and password. Any other
		// net model leaves both sub-records null.
		if (wan.getNetModel() == Wan.NetModel.STATIC) {
			netInfoDao.save(wan.getNetInfo());
			Wan.NetInfo originWanInfo = wan.getNetInfo();
			String ip = originWanInfo.getIp();
			String mask = originWanInfo.getMask();
			String gateway = originWanInfo.getGateway();
			String dns1 = originWanInfo.getDns1();
			String dns2 = originWanInfo.getDns2();
			netInfoDao.save(originWanInfo);
			netInfo = netInfoDao.queryFirst(new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"},
					new String[]{ip, mask, gateway, dns1, dns2});
		} else if (wan.getNetModel() == Wan.NetModel.PPPOE) {
			pppoeDao.save(wan.getPppoe());
			String user = wan.pppoe.getUser();
			String password = wan.pppoe.getPassword();
			pppoe = pppoeDao.queryFirst(new String[]{"user", "password"}, new String[]{user, password});
		}
		// Both fields are always set, so a WAN keeps at most one sub-record; for example a PPPOE
		// WAN is saved with a null net info even if it carried one.
		wan.setPppoe(pppoe);
		wan.setNetInfo(netInfo);
		wanDao.save(wan);
		return wan;
	}

	@Override
	public void debugDump() throws IOException, InterruptedException {
		// In this class getPonType, getLoidAuthInfo and getWans all return null, so the dump shows
		// null values unless overridden.
		DebugLog.debug(TAG, "debugDump: ponType-->" + getPonType() + ", loid-->" + getLoidAuthInfo()
				+ ", wans-->" + getWans());
	}

	@Override
	public boolean disableMap2Lan() throws IOException, InterruptedException {
		DebugLog.debug(TAG, "map2LanOff");
		return true;
	}

	/**
	 * restoreConfig passes only USER; restoreLoid maps FACTORY to IS_FACTORY true and every other
	 * mode to false.
	 */
	public enum RestoreMode {FACTORY, USER, ZERO}

	/**
	 * True only when the first string is non-empty and equal to the second: ("a","a") gives true,
	 * ("","") and ("a",null) give false.
	 */
	protected final boolean equalsNonEmpty(String localTable, String awsConfig) {
		if (TextUtils.isEmpty(localTable) || !localTable.equals(awsConfig)) {
			return false;
		}
		return true;
	}

	/**
	 * Same sequence as the LOID variant, except the credential step calls setGponPassword, which
	 * here only checks that the password is non-empty and throws InvalidParameterException
	 * otherwise.
	 */
	@Override
	public boolean prepareRegisterConfig(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
		ArrayList<Wan> wans = getWans();
		if (wans != null) {
			for (Wan wan : wans) {
				DebugLog.debug(TAG, "acs delete wan");
				if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
					Wan.ErrorNO errorNO = deleteWan(wan);
					DebugLog.debug(TAG, "prepareRegisterConfig: delete wan" + errorNO.toString());
					if (errorNO != Wan.ErrorNO.SUCCESS) {
						return false;
					}
				}
			}
		}

		Wan.ErrorNO errorNO = createWan(WanFactory.buildWan(areaCodeInfo));
		DebugLog.debug(TAG, "prepareRegisterConfig: createWan" + errorNO.toString());
		if (errorNO != Wan.ErrorNO.SUCCESS && errorNO != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED) {
			return false;
		}
		DebugLog.debug(TAG, "acs create wan");
		if (!setGponPassword(gponAuthInfo.getPassword())) {
			return false;
		}
		DebugLog.debug(TAG, "acs set loid");
		boolean isItmsSet = setItmsConfig(WanFactory.buildTr069Config(areaCodeInfo));
		DebugLog.debug(TAG, "acs set itms");
		return isItmsSet;
	}

	@Override
	public boolean updateSettingWithPonType(String field, String configString, OnuConst.PonType ponType) throws IOException, InterruptedException {
		return false;
	}

	/**
	 * True when any WAN in the list shares the service model of the given WAN; a null list, a null
	 * WAN or an empty list gives false.
	 */
	protected boolean hasServiceMode(List<Wan> wans, Wan itmsWan) {
		if (wans == null || itmsWan == null) {
			return false;
		}

		for (Wan wan : wans) {
			if (wan.getServiceModel() == itmsWan.getServiceModel()) {
				return true;
			}
		}
		return false;
	}

	private boolean restoreWanFromArea(AreaCodeInfo areaCodeInfo,
			RestoreMode restoreMode) throws IOException, InterruptedException {
		boolean restored = false;
		// Starting from SUCCESS makes the result true when the area needs no WAN.
		Wan.ErrorNO errorNo = Wan.ErrorNO.SUCCESS;
		if(needsItmsConfig(areaCodeInfo)){
			Wan wan = WanFactory.buildWan(areaCodeInfo);
			// The area WAN is written with index "1" through modifyWan, which replaces matching
			// rows first.
			wan.setIndex("1");
			errorNo=modifyWan(wan);
		}
		// modifyWan here yields only SUCCESS or FAIL; accepting FAIL_SERVICE_MODE_ALREADY_EXISTED
		// matters only for subclasses that override it.
		restored = restored || errorNo == Wan.ErrorNO.SUCCESS
				|| errorNo == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
		return restored;
	}

	/**
	 * Restores the first stored LOID record of the given mode, or a default one if none is stored.
	 */
	private boolean restoreLoid(RestoreMode reportMode)
			throws IOException, InterruptedException {
		boolean factory = reportMode == RestoreMode.FACTORY;
		try {
			List<LoidAuthInfo> configs = loidAuthDao.queryForEq(
					"IS_FACTORY", factory);
			LoidAuthInfo config = null;
			if (configs == null || configs.size() == 0) {
				// With no stored row, a new record with the fixed values shown is saved instead.
				config = new LoidAuthInfo("10000100","000000");
			} else {
				config = configs.get(0);
			}
			// setLoidAuthInfo clears rows by the chosen record's own factory flag before saving it
			// again, so the restored record stays as the only one of its kind.
			return setLoidAuthInfo(config);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public boolean updateBooleanSetting(String field, boolean configBoolean) throws IOException, InterruptedException {
		return true;
	}

	@Override
	public boolean applyFlag(boolean flag) throws IOException,
			InterruptedException {
		return true;
	}

	@Override
	public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException,
			InterruptedException {
		return false;
	}

	@Override
	public boolean setBooleanFlag(String flag, boolean isConfig) throws IOException, InterruptedException {
		return true;
	}

	@Override
	public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException,
			InterruptedException {
		return false;
	}

	@Override
	public boolean getWlanApState() throws IOException, InterruptedException {
		return false;
	}

	@Override
	public boolean getWpsEnable() throws IOException, InterruptedException {
		return false;
	}

	@Override
	public boolean getWpsMode() throws IOException, InterruptedException {
		return false;
	}

	@Override
	public boolean isEnabled() throws IOException, InterruptedException {
		return true;
	}

	/**
	 * WLAN and WPS support is absent at this level: queries report false and setters report
	 * failure.
	 */
	@Override
	public boolean isSupportWlan() throws IOException, InterruptedException {
		return false;
	}

	@Override
	public int getStatusCode() {
		// -1 is the fixed status code when no subclass supplies one.
		return -1;
	}

	@Override
	public boolean setWlanApState(boolean enable) throws IOException,
			InterruptedException {
		return false;
	}

	@Override
	public boolean setWpsEnable(boolean enable) throws IOException,
			InterruptedException {
		return false;
	}

	@Override
	public boolean setWpsMode(boolean mode) throws IOException,
			InterruptedException {
		return false;
	}
}
