package com.ralvivan;

import android.annotation.SuppressLint;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperModuleManager implements ModuleFactory.ModuleCallbacks{
	private ModuleHost state;
	private static String TAG = "SuperManagerST116";
	private static SuperModuleOpenApi.ModuleInitUiCallback moduleCallback;
	private static Protocol remoteListener;
	/**
	 * Static, so it is shared by all instances. The constructor clears it; init and isRunning set
	 * it, which ends the polling loop in startReceiving.
	 */
	private static boolean stopped = false;

	public SuperModuleManager(ModuleHost state,SuperModuleOpenApi.ModuleInitUiCallback moduleCallback2) {
		this.state = state;
		SuperModuleManager.moduleCallback = moduleCallback2;
		stopped = false;
	}

	/**
	 * The controller of the module initialised last (for SuperModuleOpenApi); null before init and
	 * after destroy(callback).
	 */
	private static ModuleFactory.ModuleCallbacks module;

	/**
	 * Builds the controller of the process and powers its module on; the callback then gets the
	 * module's properties, or a timeout when the module does not answer.
	 */
	public static void init(SuperModuleConst.ProcessEnum processEnum,
			SuperModuleOpenApi.ModuleInitUiCallback callback) throws InterruptedException {
		module = ModuleFactory.create(processEnum, SuperModuleNetSetManager.watchModuleProperty(callback));
		if (module != null) {
			// A controller's stop() powers the module on and starts waiting for its answer.
			module.stop();
		}
	}

	/**
	 * Powers the module off; the callback given to init gets the power-off report.
	 */
	public static void destroy() throws InterruptedException {
		if (module != null) {
			module.isRunning();
		}
	}

	/**
	 * Powers the module off, reports it to the callback given here and drops the controller.
	 */
	public static void destroy(SuperModuleOpenApi.ModuleInitUiCallback callback) throws InterruptedException {
		if (module != null) {
			module.init(callback);
			module = null;
		}
	}

	/**
	 * The network side (own AP, remote AP, network settings) of the module initialised last; null
	 * before init or while the module has not answered.
	 */
	public static ModuleState getNetworkController() {
		return module == null ? null : module.getTask();
	}

	/**
	 * The packet capture of the module initialised last; null before init.
	 */
	public static DumpController getDumpController() {
		return module == null ? null : module.getReport();
	}

	/**
	 * Has the module update its firmware by itself; false when it cannot or nothing is initialised.
	 */
	public static boolean updateFirmwareByItself() throws InterruptedException {
		return module != null && module.isReady();
	}

	/**
	 * The module's firmware check code: 0 when no update is needed (also when nothing is
	 * initialised).
	 */
	public static int checkFirmwareUpdate() throws InterruptedException {
		return module == null ? 0 : module.getProgress();
	}

	/**
	 * Tells the module to update from the firmware the app pushed (the file list as JSON).
	 */
	public static boolean notifyFirmwareUpdate(String firmwareFiles) throws InterruptedException {
		return module != null && module.configure(firmwareFiles);
	}

	@Override
	public ModuleConfig getConfig() {
		return new SpeedModuleConfig();
	}

	@Override
	public ModuleState getTask() {
		// No handler before the module answered the first poll.
		return remoteListener == null ? null : new NetworkSetManager(remoteListener);
	}

	@Override
	public void registerListener() {
		SerialWriter.setNotifyListener(new ForwardListener());
	}

	/**
	 * Has the module download its firmware update by itself (FirmwareUpdateByItself); true when it
	 * answers 1 (downloaded; the update is taken as the check said).
	 */
	@Override
	public boolean isReady() throws InterruptedException {
		try {
			return SerialWriter.sendAndReceive(FlashLightCommand.FirmwareUpdateByItself.toBytes(), 60000)[8] == 1;
		} catch (IOException e) {
			Logger.warn(TAG, "firmware update: " + e);
			return false;
		}
	}
	
	/**
	 * Polls the module on a background thread and returns immediately.
	 */
	@SuppressLint("CheckResult")
	public static void startReceiving() {
		new Thread(){
			public void run() {
				byte[] confirmFrame = null;
				// Only timeouts advance count. After 10 timed-out waits of 2000 ms, each followed
				// by a 500 ms pause, count reaches 11 and a timeout is reported.
				int count = 1;
				byte[] confirmFrame2 = FlashLightCommand.GetVersionAndRegion
						.toBytes();
				// only a timeout counts as a failed attempt
				while (count < 11 && !stopped) {
					try {
						confirmFrame = SerialWriter.sendAndReceive(confirmFrame2,
								2000);
						if (confirmFrame != null) {
							Logger.debug(TAG, "shoudao");
							break;
						}
					} catch (SocketTimeoutException e) {
						Logger.debug(TAG, "chaoshi");
						count++;
					} catch (IOException e) {
						// Any other I/O error ends polling without reporting anything.
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// If polling ended through stopped or an I/O error, nothing is reported.
				if (count >= 11) {
					moduleCallback.reportState(0xE1, "timeout");
				} else 
				if (confirmFrame != null) {
					// The protocol handler is chosen from the reply frame, and byte 7 of that
					// frame is passed as the command.
					remoteListener = ProtocolFactory
							.createHandler(confirmFrame);
					remoteListener
							.setListener(new ModuleNotifyListener());
					remoteListener.onNotify(confirmFrame[7], confirmFrame.length, 0,
							confirmFrame);
				}
			}
			
		}.start();
	}

	@Override
	public boolean isRunning() throws InterruptedException {
		// Sets stopped first so an active polling loop exits before power-off; always returns
		// true.
		stopped = true;
		if (state.isPoweredOff()) {
			moduleCallback.powerOffReport();

		}
		return true;
	}

	@Override
	public void stop() throws InterruptedException {
		// The forwarding listener is installed before power-on and before polling starts.
		registerListener();
		if (state.isPoweredOn()) {
			startReceiving();
		}
	}

	@Override
	public DumpController getReport() {
		return new TcpDumpControl();
	}

	private static class ModuleNotifyListener extends ProtocolListener {

		@Override
		public void onResult(int cmd, int filePkCount, int toralDataSize, Object data) {
			switch (cmd) {
			case -87:
				if(moduleCallback!=null)
				{
					// filePkCount is stored before the info is reported; sendCurrentTime runs even
					// when moduleCallback is null.
					SpeedModuleResult.filePkCount = filePkCount;
					moduleCallback.speedModulePropertyReport((SpeedModuleInfo.DeviceInfo2) data);
					Logger.info(TAG,"\u5411\u754c\u9762\u8fd4\u6a21\u5757\u6982\u8981\u4fe1\u606f");
				}
					sendCurrentTime();
				// the speed tests of the process (SpeedTestManager's facade) go to this module now
				SpeedTestManagerBase.instance = (SpeedModuleResult) module.startTest(null);
				break;
			case -31: // 未返回超时
				moduleCallback.reportState(0xE1, "\u6a21\u5757\u8d85\u65f6\u672a\u8fd4\u56de");
				break;
			}
		}
	}
	private static void sendCurrentTime() {
		JSONObject obj = new JSONObject();
		Date dates = new Date();
		// Fourteen digits from year down to second, in the default time zone.
		String format = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String currentTime = sdf.format(dates);
		JSONObject totalObject = new JSONObject();
		try {
			obj.put("time", currentTime);
			// Sends {"param":{"time":...}}. If building the JSON fails, a frame is still sent with
			// what was built.
			totalObject.put("param", obj);
		} catch (JSONException e1) {
			Logger.info(TAG,"\u4e0b\u53d1\u65f6\u95f4\uff0cjson\u5f02\u5e38\u4e86");
			e1.printStackTrace();
		}
		
		Logger.info(TAG,"\u53d1\u51fa\u53bb\u7684\u65f6\u95f4\u53c2\u6570"+currentTime);	
		byte[] confirmFrame = FlashLightCommand.GetCurrentTimeOrder
				.buildWithText(totalObject.toString());
		
		try {
			SerialWriter.send(confirmFrame);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	public class ForwardListener implements NotifyListener {
		@Override
		public void onNotify(int i, int summ, int length, Object data) {
				// Forwards every serial notification to the handler most recently set by
				// startReceiving (dropped while none is set yet), but the poll's reply:
				// startReceiving hands that to the new handler.
				Protocol handler = SuperModuleManager.this.remoteListener;
				if (handler != null && i != FlashLightCommand.GetVersionAndRegion.toBytes()[7])
					handler.onNotify(i, summ, length, data);
		}
	}

	@Override
	public ModuleSettings getSettings() {
		return new SpeedModuleSettings();
	}

	@Override
	public ModuleResult startTest(SpeedTestOpenApi.UICallback cb) {
		// Uses the handler from the most recent successful poll.
		return new SpeedModuleResult(remoteListener,cb);
	}

	@Override
	public boolean init(SuperModuleOpenApi.ModuleInitUiCallback callback)
			throws InterruptedException {
		stopped = true;
		if (state.isPoweredOff()) {
			callback.powerOffReport();
		}
		return true;
	}

	@Override
	public ModuleStatus getStatus() {
		return null;
	}

	/**
	 * Asks the module whether its firmware server offers an update (FirmwareCheck): 0 none, 1 an
	 * update taken at once, 2 one taken when the box restarts; -1 when the module does not answer.
	 */
	@Override
	public int getProgress() throws InterruptedException {
		try {
			return SerialWriter.sendAndReceive(FlashLightCommand.FirmwareCheck.toBytes(), 10000)[8];
		} catch (IOException e) {
			Logger.warn(TAG, "firmware check: " + e);
			return -1;
		}
	}

	/**
	 * Tells the module to update from the firmware files the app put on its FTP server: 0x2E with
	 * {"param":<the file list>}; true when the module answers 1 (update taken).
	 */
	@Override
	public boolean configure(String configuration) throws InterruptedException {
		try {
			byte[] answer = SerialWriter.sendAndReceive(
					PacketBuilder.buildCmd2E("{\"param\":" + configuration + "}"), 10000);
			return answer[8] == 1;
		} catch (IOException e) {
			Logger.warn(TAG, "firmware update notice: " + e);
			return false;
		}
	}

}
