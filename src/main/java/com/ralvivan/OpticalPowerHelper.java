/*
 * Drives an optical power module over a serial port through one shared instance that owns a
 * CommonCommander. Outgoing commands are framed as 0xAA, a command id, nine payload bytes and
 * 0xBB. Replies start with 0x55 and end with 0x0d, and ResponsePicker cuts the incoming byte
 * stream into those reply frames. init creates and opens the commander, uninit closes it and drops
 * it, and most operations throw when the commander is null. Request operations go through
 * executeWithRetry, which makes up to three attempts. startReading instead registers a callback
 * that turns each streamed frame into a PowerSample for the listener.
 */
package com.ralvivan;

import com.ralvivan.DeviceControl.Model;
import com.ralvivan.support.util.CommandTransceiver;
import com.ralvivan.support.util.CommandTransceiver.ByteUtils;
import com.ralvivan.support.util.CommandTransceiver.NullValue;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.ProtocolTypes.AbortableTransaction.AbortCapability;
import com.ralvivan.support.util.ProtocolTypes.AbortableTransaction.AbortPolicy;
import com.ralvivan.support.util.ProtocolTypes.CallbackTransaction;
import com.ralvivan.support.util.ProtocolTypes.CallbackTransaction.ResponseCallback;
import com.ralvivan.support.util.ProtocolTypes.TimeoutTransaction;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * 光功率组件操作助手类。直接与硬件模块通信，各API同步执行，请在非UI线程中调用。
 * <p>
 * 使用步骤：
 * 1.首先调用{@link #init()}初始化。
 * 2.调用{@link #setPonMode()} 设置为光功率模式
 * 3.调用{@link #setWaveLength(WaveLengthType)}设置波长
 * <p>
 * 4.调用{@link #startReading(PowerListener)}开始读取光功率
 * 5.调用{@link #setReadingState()}设置读取状态
 * <p>
 * 6.返回或退出前调用{@link #stopReading()}
 * 7.最后调用{@link #uninit()}，停止硬件通信服务
 */
public final class OpticalPowerHelper { private static String TAG = "OpticalPowerHelper";
private static OpticalPowerHelper instance = null;
public static final int PON_MODE_OFF = 0;
public static final int PON_MODE_ON = 1;

/**
 * 当前波长类型是否为Pon1270。
 *
 * @return 1，表示是Pon1270；0，表示不是。
 */
public int getWaveLengthType() {
	// This compares the static waveLengthType, which queryDeviceType overwrites with the second
	// payload byte of each SelectFunction reply.
	if(waveLengthType == CommonCommander.AckType.WaveLengthType.Pon1270.getId())
		return 1;
	else
		return 0;
}

/**
 * The field is static and starts at the Pon1270 id until a device-type reply replaces it.
 */
public static byte waveLengthType = CommonCommander.AckType.WaveLengthType.Pon1270.getId();

/**
 * 获取单例操作助手实例
 *
 * @return OpticalPowerHelper实例
 */
public static synchronized OpticalPowerHelper getInstance() {
	if (instance == null)
		instance = new OpticalPowerHelper();
	return instance;
}

private OpticalPowerHelper() {
	commander = null;
	powerRange = null;
	waveLength = null;
}

/**
 * 当前光功率范围
 *
 * @return 光功率范围
 */
public synchronized PowerRange getPowerRange() {
	DebugLog.debug(TAG, "powerRange:" + this.powerRange);
	return this.powerRange;
}

/**
 * 设置为PON光功模式
 *
 * @return 设置成功返回true
 * @throws IOException      通信异常
 * @throws TimeoutException 超时失败无响应
 */
public synchronized boolean setPonMode() throws IOException, TimeoutException {
	Model model = DeviceControl.getInstance().getModel();
	// On these three models the method returns true at once, without querying the device or
	// checking whether init ran.
	if (model == Model.ST306B || model == Model.ST307 || model == Model.ST317) {
		return true;
	}
	DebugLog.debug(TAG, "setPonMode");
	if (commander == null)
		throw new IllegalStateException();
	// A device id other than Pon raises IllegalStateException. executeRetry does not catch that
	// exception, so there is no second attempt. Only IOException and TimeoutException cause a
	// retry.
	return executeWithRetry(new Task<Boolean>() {
		@Override
		public Boolean call() throws TimeoutException, IOException {
			CommonCommander.AckType.DeviceId did = commander.queryDeviceType();
			if (did != CommonCommander.AckType.DeviceId.Pon) {
				throw new IllegalStateException("光功设置失败:状态id-->" + ByteUtils.toHex(did.getId()));
			}
			DebugLog.debug("SDK", "打开光功成功");
			return true;
		}
	});
}

/**
 * 设置当前为读取状态。
 *
 * @throws IOException      通信异常
 * @throws TimeoutException 超时失败无响应
 */
public synchronized void setReadingState() throws IOException, TimeoutException {
	// An uninitialized helper fails here with IllegalArgumentException rather than
	// IllegalStateException.
	if (commander == null)
		throw new IllegalArgumentException();
	executeWithRetry(new Task<NullValue>() {
		@Override
		public NullValue call() throws TimeoutException, IOException {
			commander.setReadingState();
			return null;
		}
	});
}

/**
 * 结束读光功。
 *
 * @throws TimeoutException 超时失败无响应
 * @throws IOException      通信异常
 */
public synchronized void stopReading() throws TimeoutException, IOException, IllegalStateException {
	DebugLog.debug(TAG, "stopReading");
	if (commander == null) throw new IllegalStateException();
	executeWithRetry(new Task<NullValue>() {
		@Override
		public NullValue call() throws TimeoutException, IOException {
			commander.stopReading();
			return null;
		}
	});
}

/**
 * 反初始化，停止服务，释放通信资源。
 */
public synchronized void uninit() {
	DebugLog.debug(TAG, "uninit:in");
	if (commander != null) {
		DebugLog.debug(TAG, "uninit:myCommander!=null");
		commander.close();
		// Clearing the commander makes isInited return false, and later calls that check it will
		// throw until init runs again.
		commander = null;
	}
	DeviceControl.getInstance().release();
	DebugLog.debug(TAG, "uninit:uninit");
	// A failure while serializing or storing PowerLog.KEY is only logged, so it does not escape
	// uninit.
	try {
		String json = JsonUtils.toJson(PowerLog.KEY);
		Prefs.instance().put(json);
	} catch (Exception e) {
		DebugLog.error(TAG, "uninit", e);
	}
}

/**
 * 初始化，开始服务入口
 *
 * @throws IOException      当前API进行中 I/O失败
 * @throws TimeoutException 超时失败无响应
 */
public synchronized void init() throws IOException, TimeoutException {
	DeviceControl.getInstance().reset();
	// A commander left over from an earlier init is closed before it is replaced, so its
	// transceiver is not left running.
	if (commander != null) {
		DebugLog.debug(TAG, "init:myCommander!=null");
		commander.close();
	}
	commander = new CommonCommander();
	try {
		commander.open();
		// A stop command is sent straight after opening the port. It goes through the public
		// method with its three attempts, and the lock is reentrant. If every attempt fails, the
		// catch blocks below call uninit and rethrow.
		stopReading();
        PowerLog.start();
		DebugLog.debug(TAG, "init:success");
	} catch (IOException e) {
		e.printStackTrace();
		DebugLog.debug(TAG, "init:failed");
		uninit();
		throw e;
	} catch (TimeoutException e) {
		e.printStackTrace();
		DebugLog.debug(TAG, "init:failed");
		uninit();
		throw e;
	}
}

/**
 * 判断光功率是否已经完成初始化动作
 *
 * @return true：已经初始化；false：未初始化
 */
public synchronized boolean isInited() {
	DebugLog.debug(TAG, "isInited:" + (commander != null));
	return commander != null;
}

/**
 * 设置波长
 *
 * @param waveLength 指定的波长参数
 * @return 波长设置成功，返回TRUE
 * @throws TimeoutException 超时失败无响应
 * @throws IOException      通信异常
 */
public synchronized boolean setWaveLength(final WaveLengthType waveLength) throws TimeoutException, IOException {
	return executeWithRetry(new Task<Boolean>() {
		@Override
		public Boolean call() throws TimeoutException, IOException {
			// The wavelength field is set before the command is sent, so later samples carry the
			// requested wavelength even when the device rejects it.
			OpticalPowerHelper.this.waveLength = WaveLengthType.fromNanometers(waveLength.getWaveLengthNm());
			final PowerResult result = commander.setWaveLength(waveLength);
			// The range is taken only while powerRange is still null. A Nak carries a null range,
			// so the field stays null until the first Ack arrives, and this method never changes
			// it after that.
			if (powerRange == null)
				powerRange = result.getPowerRange();
			// Success means the reply was an Ack and the wavelength it reports equals the
			// requested one.
			return result.isValid();
		}
	});
}

private PowerRange powerRange;
private WaveLengthType waveLength;
private CommonCommander commander;
private static final int RETRY_COUNT = 3;

private static final <T> T executeWithRetry(Task<T> task) throws IOException, TimeoutException {
	return executeRetry(RETRY_COUNT, task);
}

/**
 * Each attempt returns the task's result at once on success. An IOException or TimeoutException is
 * swallowed except on the last attempt, and any other exception propagates immediately. With a
 * count of 3, attempts 0 and 1 may fail quietly, and a failure on attempt 2 is rethrown. The final
 * null is reached only when the count is zero or less.
 */
private static final <T> T executeRetry(int mayBeCount, Task<T> task) throws IOException, TimeoutException {
	for (int i = 0; i < mayBeCount; i++)
		try {
			return task.call();
		} catch (IOException e) {
			if (i >= mayBeCount - 1)
				throw e;
		} catch (TimeoutException e) {
			if (i >= mayBeCount - 1)
				throw e;
		}
	return null;
}

/**
 * 开始读取光功率，每当收到新数据时回调监听器
 *
 * @param listener 每当有新数据的回调监听器
 * @throws IOException      通信异常
 * @throws TimeoutException 超时失败无响应
 */
public synchronized void startReading(final PowerListener listener) throws IOException, TimeoutException {
	DebugLog.debug(TAG, "test-->startReading:");
	// Unlike the other commands, starting the stream is not wrapped in executeWithRetry.
	if (listener == null || commander == null) throw new IllegalArgumentException();
	commander.startReading(new CommonCommander.FrameListener() {
		@Override
		public void onNewFramePayloadReceived(byte[] payload) {
			DebugLog.debug(TAG, "startReading:onNewFramePayloadReceived:payload:" + ByteUtils.toHex(payload));
			float powerValue;
			// A payload shorter than five bytes is reported as a power of 0.
			if (payload.length >= 5) {
				// 载荷前4字节为小端序浮点数，反转字节顺序后按大端读取
				byte[] reverseBuffer = {payload[3], payload[2], payload[1], payload[0]};
				float f = ByteBuffer.wrap(reverseBuffer).asFloatBuffer().get();
				powerValue = f;
			} else {
				powerValue = 0f;
			}
			// Each sample takes the range and wavelength as they are when the frame arrives, not
			// as they were when reading started.
			final PowerSample sample = new PowerSample(powerRange, waveLength, powerValue);
			DebugLog.warn(TAG, "当前波长：" + String.valueOf(waveLength) + "当前光功值" + powerValue);
			PowerLog.record(waveLength.getWaveLengthNm(), powerValue);
			listener.onNewPowerReceived(sample);
		}
	});
}

/**
 * A unit of work that executeRetry can repeat. Only the two checked exceptions declared here lead
 * to a retry.
 */
interface Task<T> {
	T call() throws TimeoutException, IOException;
}

/**
 * 光功率范围：量程下限 -50 dBm 或 -70 dBm
 */
public enum PowerRange {
	Min50, Min70
}

/**
 * 一次光功率采样：量程、波长和功率值（dBm）
 */
public static final class PowerSample {
	private final PowerRange powerRange;
	private final WaveLengthType waveLengthType;
	private final float power;

	PowerSample(PowerRange powerRange, WaveLengthType waveLengthType, float power) {
		this.powerRange = powerRange;
		this.waveLengthType = waveLengthType;
		this.power = power;
	}

	public WaveLengthType getWaveLengthType() {
		return waveLengthType;
	}

	public float getPower() {
		return power;
	}
}

/**
 * 读取光功回调监听，{@link #startReading(PowerListener)}需要的回调监听器
 */
public static abstract class PowerListener {
	/**
	 * 测试功率值回调
	 *
	 * @param sample 功率采样结果包
	 */
	public abstract void onNewPowerReceived(PowerSample sample);
}

/**
 * A null range marks a Nak reply, and in that case current is null as well.
 */
private final static class PowerResult {
	private final PowerRange range;
	private final WaveLengthType requested, current;

	public PowerResult(PowerRange range, WaveLengthType requested, WaveLengthType current) {
		this.range = range;
		this.requested = requested;
		this.current = current;
	}

	public PowerRange getPowerRange() {
		return range;
	}

	public boolean isValid() {
		return range != null && requested == current;
	}
}

/**
 * Registers one executor per command with the reply types that complete it, plus a fill byte that
 * pads the unused payload bytes. The same picker then parses every reply from the port at 115200
 * baud.
 */
private static class CommonCommander {
	private final ResponsePicker picker = new ResponsePicker();
	private final CommandTransceiver<CommandType, AckType, Response> transceiver;

	public CommonCommander() {
		transceiver = CommandTransceiver.create(DeviceControl.getInstance().getSerialPortPath(), 115200);
		transceiver.register(CommandType.SelectFunction, new RequestCommand(CommandType.SelectFunction, (byte) 0xAA, AckType.SelectFunctionAck));
		transceiver.register(CommandType.SetWaveLength, new RequestCommand(CommandType.SetWaveLength, (byte) 0xAA, AckType.SetWaveLengthAck, AckType.SetWaveLengthNak));
		transceiver.register(CommandType.SetReadingState, new RequestCommand(CommandType.SetReadingState, (byte) 0x00, AckType.SetReadingStateAck));
		transceiver.register(CommandType.StartReading, new StartReadingCommand(AckType.StartReadingAck));
		transceiver.register(CommandType.StopReading, new RequestCommand(CommandType.StopReading, (byte) 0x00, AckType.StopReadingAck));
		transceiver.setParser(picker);
	}

	public synchronized void open() throws IOException {
		this.transceiver.start();
	}

	public AckType.DeviceId queryDeviceType() throws IOException, TimeoutException, IllegalStateException {
		RequestCommand command = (RequestCommand) (this.transceiver.getExecutor(CommandType.SelectFunction));
		// Sends the Pon device-type id as the first payload byte. In the reply, byte 0 identifies
		// the device and byte 1 becomes the static waveLengthType.
		Response response = command.execute(new byte[]{CommandType.DeviceType.Pon.getId()});
		if (response == null)
			throw new TimeoutException("命令没有返回");
		byte id = response.getPayload()[0];
		waveLengthType = response.getPayload()[1];
		try {
			return AckType.DeviceId.fromId(id);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException();
		}
	}

	public void setReadingState() throws IOException, TimeoutException {
		RequestCommand command = (RequestCommand) (this.transceiver.getExecutor(CommandType.SetReadingState));
		Response response = command.execute((byte[]) null);
		DeviceControl deviceControl = DeviceControl.getInstance();
		if (deviceControl != null) {
			Model deviceModel = deviceControl.getModel();
			// On ST317, ST307 and ST306B a missing reply is accepted. On other models it becomes a
			// TimeoutException, which lets executeWithRetry try again.
			if (deviceModel != Model.ST317 && deviceModel != Model.ST307 && deviceModel != Model.ST306B) {
				if (response == null)
					throw new TimeoutException();
			}
		}

	}

	public void stopReading() throws TimeoutException, IOException {
		RequestCommand command = (RequestCommand) (this.transceiver.getExecutor(CommandType.StopReading));
		Response response = command.execute((byte[]) null);
		if (response == null)
			throw new TimeoutException("命令没有返回");
	}

	public synchronized void close() {
		this.transceiver.close();
	}

	public PowerResult setWaveLength(WaveLengthType waveLength) throws TimeoutException, IOException {
		RequestCommand command = (RequestCommand) (this.transceiver.getExecutor(CommandType.SetWaveLength));
		Response response = command.execute(new byte[]{(byte) waveLength.getId()});
		if (response == null)
			throw new TimeoutException("命令没有返回");
		switch (response.getType()) {
			// A Nak yields a result with no range and no current wavelength, so isValid returns
			// false.
			case SetWaveLengthNak:
				return new PowerResult(null, waveLength, null);
			case SetWaveLengthAck:
				byte[] payload = response.getPayload();
				PowerRange range;
				// When the top bit of the first payload byte is set, the range is Min70. For
				// example, 0x98 has bit 7 set, so it gives Min70.
				if ((payload[0] & 0x80) == 0x80) {
					range = PowerRange.Min70;
				} else {
					range = PowerRange.Min50;
				}
				// Bits 3 to 6 hold the wavelength id, so 0x98 gives id 3 (1490 nm).
				final WaveLengthType current = WaveLengthType.values()[(payload[0] & 0x78) >> 3];
				return new PowerResult(range, waveLength, current);
			// Any other reply type is raised as a TimeoutException, so the caller's retry loop
			// treats it like a missing reply.
			default:
				throw new TimeoutException("命令返回错误");
		}
	}

	/**
	 * The listener is wrapped in a ResponseCallback that forwards the payload of every
	 * StartReadingAck frame. execute runs the transaction and returns null without waiting for a
	 * reply.
	 */
	public void startReading(final FrameListener listener) {
		StartReadingCommand command = (StartReadingCommand) (this.transceiver.getExecutor(CommandType.StartReading));
		command.setListener(new ResponseCallback<Response>() {
			@Override
			protected void onResponse(Response r) {
				if (listener != null) {
					byte[] payload = r.getPayload();
					listener.onNewFramePayloadReceived(payload);
				}
			}
		});
		command.execute(null);
	}

	/**
	 * Each request waits with a timeout of 150 and cannot be aborted. After a failure, the
	 * responses collected by the transaction are cleared.
	 */
	private static final class RequestCommand extends TimeoutTransaction<AckType, Response, byte[], Response> {
		RequestFrame frame;

		public RequestCommand(CommandType type, byte b, AckType... ackTypes) {
			super(150, AbortPolicy.Unabort, AbortCapability.Unabortable, ackTypes);
			frame = new RequestFrame(type, b);
		}

		@Override
		protected void onFailed() {
			super.onFailed();
			this.clearResponses();
		}

		@Override
		protected byte[] encodeRequest(byte[] payload) {
			frame.setPayload(payload);
			return frame.toBytes();
		}

		@Override
		protected Response parseResponse(Response response) {
			return response;
		}
	}

	private static final class StartReadingCommand extends CallbackTransaction<AckType, Response, NullValue, NullValue> {
		public StartReadingCommand(AckType... ackTypes) {
			super(ackTypes);
		}

		@Override
		public NullValue execute(NullValue ack) {
			run();
			return null;
		}
	}

	/**
	 * Each command keeps one frame whose nine-byte payload is overwritten on every send. For
	 * SelectFunction with payload {0xDE} and fill 0xAA, the frame is AA DD DE followed by eight AA
	 * bytes and then BB, twelve bytes in all.
	 */
	private static final class RequestFrame extends CommandTransceiver.ByteResponse {
		private final byte commandId, fill;
		private final byte[] payload;

		public RequestFrame(CommandType type, byte fill) {
			payload = new byte[9];
			commandId = type.getId();
			this.fill = fill;
		}

		public void setPayload(byte[] payload) {
			// A null payload is sent as nine fill bytes, and a payload longer than nine bytes is
			// rejected.
			if (payload == null) payload = new byte[0];
			if (payload.length > this.payload.length)
				throw new IllegalArgumentException();
			else {
				for (int i = 0; i < payload.length; i++)
					this.payload[i] = payload[i];
				for (int i = payload.length; i < this.payload.length; i++)
					this.payload[i] = fill;
			}
		}

		@Override
		public byte[] toBytes() {
			ByteUtils.ByteBuilder builder = ByteUtils.newBuilder();
			builder.append((byte) 0xAA);
			builder.append(commandId);
			builder.append(payload);
			builder.append((byte) 0xBB);
			return builder.toByteArray();
		}
	}

	/**
	 * The constructor checks for the 0x55 header and the 0x0d terminator and maps the second byte
	 * to a reply type, rejecting unknown ids. getPayload returns a copy, so callers cannot alter
	 * the stored bytes.
	 */
	static final class Response extends CommandTransceiver.Response<AckType> {
		private final AckType type;
		private final byte[] payload;

		Response(byte[] frame) {
			if (frame == null)
				throw new NullPointerException();
			else if (frame[0] != (byte) 0x55 || frame[frame.length - 1] != 0x0d)
				throw new IllegalArgumentException();
			type = AckType.fromId(frame[1]);
			if (type == null)
				throw new IllegalArgumentException();
			payload = ByteUtils.copyRange(frame, 2, frame.length - 1);
		}

		public byte[] getPayload() {
			return payload.clone();
		}

		@Override
		public AckType getType() {
			return type;
		}
	}

	static final class ResponsePicker extends CommandTransceiver.ResponseParser<Response> {
		private static final String TAG = "OpticalPowerHelper.CommonCommander.ResponsePicker";

		@Override
		public void parse(List<Byte> fromBuffer/*原始数据*/, List<Response> output/*一些有规则的数据包*/) {
			Response response;
			if (DebugLog.isDebug())
				DebugLog.info(TAG, "当前缓冲区字节：" + ByteUtils.toHex(fromBuffer));
			finding_0x55:
			while (true) {
				// Bytes before a 0x55 header are discarded one at a time.
				if (fromBuffer.size() > 0 && fromBuffer.get(0) != 0x55) {
					if (DebugLog.isDebug())
						DebugLog.warn(TAG, "舍弃一个不成帧的字节：" + ByteUtils.toHex(fromBuffer.get(0)));
					DebugLog.warn("test", "fromBuffer.remove0(0)");
					fromBuffer.remove(0);
				} else
					while (true) {
						// Five bytes are the shortest frame, so with fewer bytes parsing stops and
						// the buffer is left as it is.
						if (fromBuffer.size() < 5)
							break finding_0x55;
						// An unknown type byte means this 0x55 was not a real header. It is
						// dropped and the scan starts again.
						AckType type = AckType.fromId(fromBuffer.get(1));
						if (type == null) {
							DebugLog.warn("test", "这个帧头是错误的，移除。");
							fromBuffer.remove(0);
							break;
						}
						DebugLog.info("test", "type.name()-->" + type.name());
						int frameLength = -1;
						// Simple acks are five bytes long. StartReadingAck is eight bytes on
						// ST306B, ST307 and ST317 and nine bytes on other models. CalibrationAck
						// has no case, so frameLength stays -1 and its header is dropped below.
						switch (type) {
							case SelectFunctionAck:
							case SetWaveLengthAck:
							case SetWaveLengthNak:
							case SetReadingStateAck:
							case StopReadingAck:
								frameLength = 5;
								break;
							case StartReadingAck:
								DeviceControl deviceControl = DeviceControl.getInstance();
								if (deviceControl != null) {
									Model deviceModel = deviceControl.getModel();
									if (deviceModel == Model.ST306B || deviceModel == Model.ST307 || deviceModel == Model.ST317) {
										frameLength = 8;
										break;
									}
								}
								frameLength = 9;
								break;
						}
						if (frameLength <= 0) {
							DebugLog.warn("test", "未知长度的帧类型，移除帧头。");
							fromBuffer.remove(0);
							break;
						}
						if (fromBuffer.size() < frameLength) {
							DebugLog.info("test", "帧还没有接收完全[" + frameLength + "]-->" + fromBuffer.size());
							break finding_0x55;
						}
						// On a bad terminator only the leading byte is removed, so a 0x55 later in
						// the bytes can still start a frame.
						if (fromBuffer.get(frameLength - 1) != 0x0d) {
							DebugLog.warn("test", "没有找到正确的结尾");
							fromBuffer.remove(0);
							break;
						}
						DebugLog.info("test", "frameLength-->" + frameLength + ", fromBuffer.size()-->" + fromBuffer.size());
						byte[] frame = ByteUtils.copyRange(fromBuffer, 0, frameLength);
						if (DebugLog.isDebug())
							DebugLog.info(TAG, "当前数据帧frame[" + frameLength + "]-->" + ByteUtils.toHex(frame));
						// The bytes are removed before the Response is built, so a frame that
						// fails validation is discarded rather than parsed again.
						fromBuffer.subList(0, frameLength).clear();
						try {
							response = new Response(frame);
							output.add(response);
							if (DebugLog.isDebug())
								DebugLog.info(TAG, "成帧：" + ByteUtils.toHex(frame));
						} catch (RuntimeException e) {
							e.printStackTrace();
							if (DebugLog.isDebug())
								DebugLog.warn(TAG, "舍弃一个异常的帧：" + ByteUtils.toHex(frame));
						}
						// Returns to the outer loop to look for the next frame in what remains of
						// the buffer.
						break;
					}
			}
		}
	}

	private enum CommandType {
		SelectFunction((byte) 0xDD),
		SetWaveLength((byte) 0xAA),
		SetReadingState((byte) 0xBA),
		StartReading((byte) 0xFF),
		StopReading((byte) 0xBC),
		PrepareCalibration((byte) 0xFA),
		Calibration((byte) 0x20);

		private final byte mId;

		public enum DeviceType {
			Pon(0xDE),
			CableTester(0xDC);
			private final byte mId;

			DeviceType(int id) {
				mId = ((byte) id);
			}

			public byte getId() {
				return this.mId;
			}
		}

		CommandType(byte id) {
			mId = id;
		}

		public byte getId() {
			return this.mId;
		}

	}

	/**
	 * AckType.fromId returns null for an unknown byte, while DeviceId.fromId throws
	 * IllegalArgumentException.
	 */
	private enum AckType {
		SelectFunctionAck((byte) 0xDD),
		SetWaveLengthAck((byte) 0xAA),
		SetWaveLengthNak((byte) 0x55),
		SetReadingStateAck((byte) 0xBA),
		StartReadingAck((byte) 0xBB),
		StopReadingAck((byte) 0xBC),
		CalibrationAck((byte) 0xfa);

		private final byte mId;

		public enum WaveLengthType {
			Pon850((byte) 0xAA),
			Pon1270((byte) 0xBB);
			private final byte mId;

			WaveLengthType(byte b) {
				mId = b;
			}

			public byte getId() {
				return mId;
			}
		}

		public enum DeviceId {
			Pon((byte) 0xDE),
			CableTester((byte) 0xDC),
			Retry((byte) 0xEE);
			private final byte mId;

			DeviceId(int id) {
				mId = ((byte) id);
			}

			public byte getId() {
				return this.mId;
			}

			public static final DeviceId fromId(byte id) {
				DeviceId[] values = DeviceId.values();
				for (int i = 0; i < values.length; i++) {
					if (values[i].getId() == id)
						return values[i];
				}
				throw new IllegalArgumentException();
			}
		}

		AckType(byte id) {
			mId = id;
		}

		public byte getId() {
			return mId;
		}

		public static final AckType fromId(byte id) {
			AckType[] values = AckType.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i].getId() == id) {
					return values[i];
				}
			}
			return null;
		}
	}

	abstract static class FrameListener {
		public abstract void onNewFramePayloadReceived(byte[] payload);
	}
}
}
