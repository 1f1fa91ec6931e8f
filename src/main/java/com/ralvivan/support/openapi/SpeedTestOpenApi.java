/*
 * Static facade for network speed testing. Lifecycle calls go to SpeedTestManager: manager and
 * module set-up, environment, agency and result upload. Network setup and starting or stopping a
 * test go to SpeedTestController. The getParamTo* factories build the Netconfigurate subtypes that
 * setNetWork accepts, and NetSpeedTestConfigBean carries the order string for startSpeedTest.
 * Progress and results come back through the UICallback registered with initSpeedModule or
 * setCallback.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.ApConnectBean;
import com.ralvivan.DhcpNetconfigurate;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.NetConfiguration;
import com.ralvivan.SpeedTestController;
import com.ralvivan.SpeedTestManager;
import com.ralvivan.StaticNetconfigurate;

import java.io.IOException;

import org.json.JSONObject;

public final class SpeedTestOpenApi {

	/**
	 * Implemented by the caller. ReportTest carries a code and a message; speedTestResultReport
	 * carries a code and the result bean.
	 */
	public static abstract class UICallback {
		public abstract void ReportTest(int what,String msg);
		/**
		 * 返回测速结果
		 * @param netSpeedTestResultBean 具体参照{@link SpeedTestResult}
		 */
		public abstract void speedTestResultReport(int what, final SpeedTestResult netSpeedTestResultBean);
		/**
		 * 返回模块参数，具体参照{@link SpeedModuleProperty}
		 */
		@Deprecated
		public abstract void speedModulePropertyReport(SpeedModuleProperty speedModuleProperty);
		@Deprecated
		public abstract void powerOffReport();
	}


	/**
	 * 枚举,定义设备速率类型,目前支持的为百兆，千兆，百兆以上
	 */
	public enum DeviceSpeedType
	{
		/**
		 * 设备为百兆
		 */
		FE,
		/**
		 * 设备为百兆以上
		 */
		GEQ,
		/**
		 * 设备为千兆
		 */
		GE

	}

	//版本
	public enum VersionEnum {
		//旧版本
		LEGACYVERSION,
		NORMALQVERSION

	}



	/*
	 *协议栈支持的环境
	 */
	public enum EnvironmentEnum {
		/**
		 * 蓝牙
		 */
		BT,
		/*
		* ap-wifi
		 */
		APWIFI
	}

	/**
	 * Empty subtype that gives speedModulePropertyReport a speed-specific parameter type.
	 */
	public abstract static class SpeedModuleProperty extends SuperModuleOpenApi.SuperModuleProperty {
	}

	/**
	 * 测速结果
	 */
	public static class SpeedTestResult {
		/**
		 * Gson maps this field to the JSON key "speedResult"; it defaults to an empty string
		 * rather than null.
		 */
		@SerializedName(value = "speedResult")
		public String speedResult = "";
	}

	/**
	 * 网络配置
	 */
	public static class Netconfigurate extends SuperModuleNetSetOpenApi.BaseNetconfigurate {

	}

	/**
	 * Wraps the order string that startSpeedTest hands to the controller. getParamToNetST is a
	 * static shortcut for the constructor.
	 */
	public static class NetSpeedTestConfigBean {

		public String speedTestOrder = "";

		public NetSpeedTestConfigBean(String speedTestOrder) {
			this.speedTestOrder = speedTestOrder;
		}

		public static NetSpeedTestConfigBean getParamToNetST(String speedTestOrder) {
			return new NetSpeedTestConfigBean(speedTestOrder);
		}
	}

	/**
	 * ApConnectBean takes password before encrType, the reverse of this method's parameter order,
	 * with two nulls before channel.
	 */
	public static Netconfigurate getParamToAp(String ssid, String encrType, String password, String username, String APuserPassword, String channel) {

		return new ApConnectBean(ssid, password, encrType, null, null, channel);
	}

	public static Netconfigurate getParamToDHCP() {
		return new DhcpNetconfigurate();
	}

	public static Netconfigurate getParamToStaticIP(String ip, String gw, String netMask, String dns) throws IllegalStateException {
		return new StaticNetconfigurate(ip, gw, netMask, dns);
	}

	public static Netconfigurate getParamToPPPoe(String username, String password) throws IllegalStateException {
		return new NetConfiguration(username, password);
	}

	public static void InitSpeedManager() throws IOException {
		SpeedTestManager.initManager();
	}

	/**
	 * worktype is passed straight to SpeedTestManager.destroyModule; the deprecated overload below
	 * always passes 0.
	 */
	public static boolean destroySpeedModule(int worktype) throws IOException {
		return SpeedTestManager.destroyModule(worktype);
	}

	@Deprecated
	public static boolean destroySpeedModule() throws IOException {
		return SpeedTestManager.destroyModule(0);
	}

	/**
	 * Tears down the manager itself, whereas destroySpeedModule targets a module.
	 */
	public static boolean destroySpeedManager() {
		return SpeedTestManager.destroy();
	}

	/**
	 * @param uiCallback UI 回调
	 * @return true: 成功
	 */
	public static boolean initSpeedModule(UICallback uiCallback)
	{
		// Registers the callback as part of module set-up; setCallback can replace it later.
		return SpeedTestManager.initModule(uiCallback);
	}

	public static boolean checkIfHaveQModule(VersionEnum version) {
		// Asks the manager whether a Q module exists for the given VersionEnum.
		return SpeedTestManager.hasQModule(version);
	}

	public static void updateAgency(String controllerServer) {
		 // Takes an explicit server string and calls updateAgencyWith; the no-argument overload
		 // further down calls refreshAgency instead.
		 SpeedTestManager.updateAgencyWith(controllerServer);
	}

	/**
	 * 初始化协议栈
	 *
	 * @throws IOException 初始化失败抛出异常
	 */
	public static void InitSpeedManager(SuperModuleConst.ProcessEnum pe) throws IOException {
		// This overload, which takes a ProcessEnum, calls initSpeedManager, while the no-argument
		// InitSpeedManager calls initManager.
		SpeedTestManager.initSpeedManager(pe);
	}

	/**
	 * 设置环境
	 */
	public static void InitEnvironment(EnvironmentEnum environment)
	{
		SpeedTestManager.initEnvironment(environment);
	}

	/**
	 * 获取imei
	 */
	public static String getIMEI(){

		return SpeedTestManager.getImei();
	}

	/**
	 * 设置休眠时间
	 */
	public static void setSleeepTime(int  sleeepTime) {

		SpeedTestManager.setSleepTime(sleeepTime);
	}

	public static void askRegionAndVer() {
		SpeedTestManager.requestRegionAndVer();
	}

	public static void handConnect (){
		SpeedTestManager.connect();
	}
	/**
	 * 获取当前设备是百兆 还是千兆
	 * <p>
	 *
	 * @return 百兆/千兆
	 */
	public static DeviceSpeedType checkDeviceSpeedType() {

		return SpeedTestManager.getDeviceSpeedType();
	}

	public static void setCallback(UICallback uiCallback) {
		// Sets the UICallback on the manager directly, as an alternative to passing it through
		// initSpeedModule.
		SpeedTestManager.setUiCallback(uiCallback);
	}

	public static void upLoadSpeedTestResult() {

		SpeedTestManager.uploadResult();
	}

	public static boolean setNetWork(Netconfigurate netconfigurate) throws Exception {
		// Accepts any of the objects built by the getParamTo* factories and returns the
		// controller's result.
		return SpeedTestController.setNetWork(netconfigurate);
	}

	/**
	 * 传入speedTestOrder,启动测速
	 *
	 * @param speedTestBean SpeedTestConfigBean对象实例
	 * @return 测速启动成功返回true，否则返回false
	 * @throws Exception 出现异常
	 */
	public static boolean startSpeedTest(NetSpeedTestConfigBean speedTestBean) throws Exception {
		// Returns whatever SpeedTestController.startTest reports for the given order bean.
		return SpeedTestController.startTest(speedTestBean);

	}
   public static void updateAgency() {
	    SpeedTestManager.refreshAgency();
   }
	public static boolean stopSpeedTest() {
		return SpeedTestController.stopTest();
	}

	/**
	 * Hands the JSON object to the manager and returns its boolean result.
	 */
	public static boolean transparentTransfer(JSONObject jsonObject) {
		return SpeedTestManager.transparentTransfer(jsonObject);

	}
}
