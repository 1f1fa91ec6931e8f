/*
 * Keeps a TCP connection to the speed-test box and splits the incoming bytes into frames for a
 * listener. connect starts a ConnectThread, whose result message drives a Handler that either
 * starts a ReadThread and a FrameParserThread or retries. The read thread copies chunks of up to
 * 64 bytes into a static queue. The parser joins those chunks, cuts out frames between a 0xDD head
 * and a 0xEE 0xFF tail, and passes valid ones to the listener. The listener, queue, parser thread
 * and the readActive and parsingEnabled flags are static, so all instances share them.
 */
package com.ralvivan;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralvivan.support.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpSocketClient implements DataSink {

	private static final String TAG = "TcpSocketClient";

	public final static int CODE_257 = 0x0101;
	public final static int CODE_258 = 0x0102;
	public final static int CODE_259 = 0x0103;
	public final static int CODE_260 = 0x0104;
	public final static int CODE_272 = 0x0110;

	public final static int TYPE_1 = 1;
	public final static int TYPE_2 = 2;

	/**
	 * The speed-test box's address, from the settings speedbox.host and speedbox.port.
	 */
	public String host = System.getProperty("speedbox.host", "13.13.13.1");
	public int port = Integer.getInteger("speedbox.port", 15566);
	/**
	 * Checked by the parser on each pass; while false, the parser discards queued chunks every 100
	 * ms.
	 */
	public static boolean parsingEnabled = false;// 是否用帧解析线程

	/**
	 * Holds up to 50 chunks; the read thread waits in put() while the queue is full, until the
	 * parser drains it.
	 */
	public static ArrayBlockingQueue<byte[]> receiveQueue = new ArrayBlockingQueue<byte[]>(50); //接收到的数据

	private static FrameParserThread parserThread;
	private static NotifyListener listener;
	/**
	 * Set true by the connect handler and the read thread; both parser loops run only while it is
	 * true, so the parser ends once reading stops.
	 */
	public static boolean readActive = false;
	private Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private ConnectThread connectThread;
	private ReadThread readThread;
	private byte[] readBuffer;

	private boolean connected = false;

	boolean retryEnabled = true;

	// 控制相关参数
	int retryCount = 0;
	/**
	 * Connection attempts allowed before giving up, counted by retryCount in the connect handler.
	 */
	int maxRetries = 3;
	boolean readingEnabled = false;

	public TcpSocketClient(NotifyListener listener, int mode) {

		// Replaces the static listener, so the most recent instance's listener receives every
		// notification.
		TcpSocketClient.listener = listener;
		// Each socket read returns at most 64 bytes, so a frame can arrive split across chunks.
		readBuffer = new byte[64];
		connect();// 连接下位机系统
	}

	public boolean isConnected() {
		return connected;
	}

	public void enableParsing() {
		parsingEnabled = true;
	}

	public void startParser() {
		if (parserThread == null) {
			parserThread = new FrameParserThread();
			// enabled before the thread runs: a disabled parser drops what has come in
			parsingEnabled = true;
			parserThread.start();
		}
	}

	public void stopReadThread() {
		if (readThread != null && readThread.isAlive()) {
			readThread.interrupt();
			readThread = null;
			readingEnabled = false;
		}
	}

	public void stopParser() {
		if (parserThread != null) {
			parserThread.interrupt();
			parserThread = null;
			parsingEnabled = false;
		}
	}

	/**
	 * 向下位机发送数据
	 */
	@Override
	public boolean write(final byte[] datas) {
		// Sending runs on a new thread per call, so true only means the stream existed and the
		// data was non-empty; a later IOException is just logged.
		if (outputStream != null && socket != null && datas.length > 0) {

			new Thread() {
				@Override
				public void run() {
					try {
						if (outputStream != null && socket != null
								&& datas.length > 0) {
							outputStream.write(datas);
							Log.d(TAG,"已发送数据："+ByteUtils.toHexString(datas));
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.d(TAG,"数据发送失败"+e);
					}
				}
			}.start();
			return true;
		} else {

			Log.e(TAG,"通道未建立，数据未发送："  );
			return false;
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		// Flags are cleared before the streams close, so the read exception caused by closing the
		// socket is not reported to the listener as a lost connection.
		connected = false;

		if (connectThread != null) {
			if (connectThread.isAlive())
				connectThread.interrupt();
			this.connectThread = null;
		}
		stopReadThread();
		readActive = false;
		readingEnabled = false;
		stopParser();

		// 关闭流
		try {
			closeStreams();
		} catch (IOException e1) {

			e1.printStackTrace();

		}
	}

	public void closeStreams() throws IOException {

		// Each stream is nulled after closing, so repeated calls skip it; an IOException from one
		// close is passed on and leaves the later ones open.
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}

	}

	/**
	 * 连接到下位机系统上
	 * 1.先断开
	 * 2.新建连接
	 * 3.启动
	 */
	public void connect() {
		// 先断开原有连接
		this.disconnect();
		// The Handler binds to the Looper of the thread calling connect, so connect needs a thread
		// with a Looper, and the result handling below runs on it.
		Handler connectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Incremented for every result and reset on success. Example with maxRetries 3:
				// the first failure makes 1 and reconnects, the second makes 2 and reconnects, and
				// the third makes 3, disconnects, sends code 180 and resets to 0.
				retryCount++;
				Logger.info(TAG,"上次没连上服务器，再连一次");
				if (msg.what == 1) {// 连上了
					retryCount = 0;

					// 建立读取线程
					readThread = new ReadThread();
					// readActive is set true before startParser because the parser loop exits at
					// once while it is false.
					readingEnabled = true;
					readThread.start();
					readActive = true;

					// 建立解析线程
					startParser();

					Logger.info(TAG,"连上服务器");

				} else if (retryCount < maxRetries) {
					// 继续尝试
					disconnect();
					connect();
				} else {// 放弃了
					disconnect();
					listener.onNotify(180, 0, 0, null);
					retryCount = 0;
				}

			}
		};

		if (connectThread != null) {
			connectThread = null;
		}
		if (connectThread == null) {
			connectThread = new ConnectThread(connectHandler);
			connectThread.start();
		}
	}

	/**
	 * 读线程
	 * 
	 */
	private class ReadThread extends Thread {

		@Override
		public void run() {
			try {
				// Cleared so bytes from an earlier connection are not parsed with this one.
				receiveQueue.clear();
				int readLength = -1;

				Log.v(TAG, "进入收消息线程 ");
				while (true) {
					readLength = inputStream.read(readBuffer);
					// End of stream while reading is still wanted means the box closed the
					// connection, reported as code 180; a read ended by disconnect is not
					// reported.
					if (-1 == readLength && readingEnabled && !isInterrupted()) {// 服务器主动断开了连接
						connected = false;
						listener.onNotify(180, 0, 0, null);
					}
					if (-1 == readLength || isInterrupted() || !readingEnabled)// 服务器主动断开了连接
						break;

					readActive = true;

					byte[] curReadByte = ByteUtils.copyRange(readBuffer, 0,
							readLength);
					// put blocks while the queue holds 50 chunks, so a stalled parser pauses
					// reading.
					receiveQueue.put(curReadByte);

					if (isInterrupted()) // 本地主动断开了连接
						break;
				}

				readActive = false;

			} catch (Exception e) {
				// Interrupts, and failures after reading was disabled, are not reported; any other
				// read error sends code 180.
				if (readingEnabled && !(e instanceof InterruptedException))
					listener.onNotify(180, 0, 0, null);
				Log.e(TAG, "read e1");
				e.printStackTrace();
				readActive = false;
				readingEnabled = false;
			}

		}
	}

	/**
	 * 连接线程
	 * 
	 */
	public class ConnectThread extends Thread {
		Handler handler;

		public ConnectThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				// The connect below blocks this thread for up to 10 seconds.
				socket = new Socket();
				try {
					//timeout,毫秒单位(为0表示没有超时)
					socket.connect(new InetSocketAddress(host, port), 10000);
					// 获取输入输出流
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();

					// 通知管理线程socket连接服务器上成功
					Message msg = handler.obtainMessage();
					// Message 1 means connected; both failure paths send 2 and release the socket
					// through disconnect.
					msg.what = 1;
					handler.sendMessage(msg);
					connected = true;
				} catch (SocketException e) {

					Log.e(TAG, "失败了" + e.getMessage().toString());
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					// 主动关闭连接（释放socket、stream）
					disconnect();
				}
			} catch (Exception e) {
				Log.i(TAG, "终止Prepare线程出现的异常:" + e.getMessage());

				e.printStackTrace();
				// 通知上层系统
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				// 主动关闭连接（释放相关资源）
				disconnect();
			}
		}
	}

	/**
	 * 帧解析线程
	 * 
	 */
	public static class FrameParserThread extends Thread {
		@Override
		public void interrupt() {
			super.interrupt();
		}

		@Override
		public void run() {
			// Holds the bytes from a head whose tail has not arrived yet; they are prepended to
			// the next chunk.
			byte[] foundPsg = new byte[] {};
			byte[] head = new byte[] { (byte) 0xdd };
			byte[] tail = new byte[] { (byte) 0xee, (byte) 0xff };

			Log.d(TAG, "run flag-->" + readActive);
			while (readActive && !isInterrupted()) {
				if (!parsingEnabled) {// 当解析线程无效状态的后，清空缓冲池
					try {
						Thread.sleep(100);
						receiveQueue.clear();
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

				// 获取接收报文（队列为空时返回null）
				byte[] recDatas = receiveQueue.poll();
				if (recDatas == null) {
					try {
						Thread.sleep(100);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// 充实拼接区
				if (foundPsg.length != 0) {
					recDatas = FrameUtil.concat(foundPsg, recDatas);
					foundPsg = new byte[] {};
				}
				// 解析报文，调用正确回调
				while (readActive && !isInterrupted()) {
					// Example: the chunk 01 DD 05 EE FF 02 has its head at 1 and tail at 3, so the
					// frame is DD through FF (ending at eIndex + 2). Parsing continues on 02,
					// which has no head and is dropped.
					int sIndex = ByteUtils.indexOfBytes(recDatas, head);
					if (sIndex == -1) {
						// Without a head nothing can be kept, so the whole chunk is discarded.
						foundPsg = new byte[] {};
						break;
					}

					int eIndex = ByteUtils.indexOfBytes(recDatas, tail);

					// 这种情况，只有找到头，没找到尾，进入下轮读取
					if (eIndex == -1) {

						// Keeps everything from the head so the next chunk can complete the frame.
						foundPsg = ByteUtils.copyRange(recDatas, sIndex,
								recDatas.length);
						break;
					}

					// 头和尾都找到，且顺序正确
					if (sIndex < eIndex) {
						byte[] curFrame = ByteUtils.copyRange(recDatas, sIndex,
								eIndex + 2);
						// A frame that fails FrameUtil.isValidFrame is skipped but still cut from
						// the buffer.
						boolean isPsgInTegral = FrameUtil.isValidFrame(curFrame);
						if (isPsgInTegral) {
							Logger.debug(TAG,"curFrame[7] ==== "+curFrame[7]);
							// Byte 7 of the frame becomes the notify code; as a signed Java byte,
							// values from 0x80 up arrive negative. The listener is called on this
							// parser thread.
							listener.onNotify(curFrame[7], curFrame.length, 0,
									curFrame);
						}
						// 更新待解析的帧
						recDatas = ByteUtils.copyRange(recDatas, eIndex + 2,
								recDatas.length);
						continue;
					}

					// 尾在头前面，丢弃头之前的数据
					if (eIndex < sIndex) {

						// A tail with no head before it is junk; the bytes before the head are
						// dropped and the search repeats.
						recDatas = ByteUtils.copyRange(recDatas, sIndex,
								recDatas.length);
						continue;
					}

					if (eIndex == sIndex) { // 防止头尾相同时程序死循环
						throw new RuntimeException("帧头尾的标识不能相同");
					}

				}// end while
			}
		}

	}

	@Override
	public void close() {
		this.disconnect();
	}

	/**
	 * Opens the channel on the connection: asks the box for its version and region (0xA9), the
	 * first report of an open channel.
	 */
	@Override
	public void send(Object message) {
		write(FlashLightCommand.GetVersionAndRegion.toBytes());
	}

	public static void setListener(NotifyListener listener) {
		TcpSocketClient.listener = listener;
	}

	public void disableParsing() {
		parsingEnabled = false;
	}

	public void setConnected(boolean isConnceed) {
		this.connected = isConnceed;
	}

}
