/*
 * Runs busybox network commands through ShellCommand.exec2, reads and writes small files, and
 * checks whether hosts are reachable. Command arguments pass through checkArgument before being
 * concatenated into a command line. Each boolean command wrapper decides success by scanning the
 * returned output lines for an error text. File paths first go through DeviceControl.path, and
 * failures in echo and cat are logged rather than thrown.
 */
package com.ralvivan.support.util;

import android.annotation.TargetApi;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.DeviceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public final class BusyBoxUtils {
	private final static String TAG = "BusyBox";

	/**
	 * Accepts only ASCII letters, digits, space and . : - _ / %, so quotes, semicolons and other
	 * shell metacharacters throw; null is returned unchanged.
	 */
	private static String checkArgument(String value) {
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9') || ".:-_/% ".indexOf(c) >= 0))
					throw new IllegalArgumentException(
							"illegal character in argument: " + value);
			}
		}
		return value;
	}

	public static List<String> busyboxIfconfig() {
		return ShellCommand.exec2("busybox ifconfig");
	}

	public static List<String> busyboxRoute() {
		return ShellCommand.exec2("busybox route");
	}

	public static final class Route {

		public static List<String> deleteDefaultRoute(String gatewayIp) {
			return ShellCommand.exec2("busybox route del default "
					+ checkArgument(gatewayIp));
		}

		public static boolean addDefaultRoute(String gatewayIp, String dev) {

			List<String> returns = ShellCommand.exec2(String.format(
					"busybox route add default gw %s  %s", checkArgument(gatewayIp),
					checkArgument(dev)));

			// No output counts as success. Otherwise, only a line containing "No such process"
			// means failure, and any other output still returns true.
			if (returns.size() == 0) {
				return true;
			}

			for (String r : returns) {
				if (r.contains("No such process")) {
					return false;
				}
			}
			return true;
		}
	}

	public static final class Ifconfig {
		public static List<String> ifconfigEth0() {
			return ShellCommand.exec2("busybox ifconfig eth0");
		}

		public static List<String> configureEth0(String ip4Address,
				String ipNetMask) {
			// The netmask clause is appended only when ipNetMask is non-null.
			return ShellCommand.exec2((String.format(
					"busybox ifconfig eth0 %s", checkArgument(ip4Address)))
					+ (ipNetMask != null ? (" netmask " + checkArgument(ipNetMask)) : ""));
		}

		public static final class Eth0Link {
			public static boolean bringDown() {
				List<String> returns = ShellCommand
						.exec2("busybox ifconfig eth0 down");

				// As in bringUp and setMacAddress, failure is recognised only by a line containing
				// "ifconfig:"; empty or other output counts as success.
				if (returns.size() == 0) {
					return true;
				}

				for (String r : returns) {
					if (r.contains("ifconfig:")) {
						return false;
					}
				}
				return true;
			}

			public static boolean bringUp() {
				List<String> returns = ShellCommand
						.exec2("busybox ifconfig eth0 up");

				if (returns.size() == 0) {
					return true;
				}

				for (String r : returns) {
					if (r.contains("ifconfig:")) {
						return false;
					}
				}
				return true;
			}

			public static boolean setMacAddress(String macAddress) {
				List<String> returns = ShellCommand
						.exec2("busybox ifconfig eth0 hw ether "
								+ checkArgument(macAddress));

				if (returns.size() == 0) {
					return true;
				}

				for (String r : returns) {
					if (r.contains("ifconfig:")) {
						return false;
					}
				}
				return true;
			}
		}

	}

	@TargetApi(19)
	public static void echo(String value, String path) {

		// TextUtils.isEmpty rejects null and "" alike.
		if (TextUtils.isEmpty(value))
			throw new IllegalArgumentException("value can't be null or blank");

		if (TextUtils.isEmpty(path))
			throw new IllegalArgumentException("path can't be null or blank");

		path = DeviceControl.path(path);
		File file = new File(path);

		// A missing or unwritable file is logged and the call returns normally, so callers cannot
		// tell a skipped write from a completed one.
		if (!file.exists()) {
			Log.e(TAG, "echo: 文件不存在-->" + path);
			return;
		}

		if (!file.canWrite()) {
			Log.e(TAG, "echo: 文件没有写权限" + path);
			return;
		}

		long start = SystemClock.elapsedRealtime();
		// 写入值
		try (FileOutputStream fileOutputStream = new FileOutputStream(path);) {
			// Writes the string in the platform default charset with no trailing newline; write
			// errors are logged, not thrown.
			fileOutputStream.write(value.getBytes());
			fileOutputStream.flush();

		} catch (Exception e) {
			Log.e(TAG, "echo: ", e);
		}
		long end = SystemClock.elapsedRealtime();
		Log.d(TAG, "写入:" + value + ", 耗时为：" + (end - start) + "ms" + " " + " path:" + path);
	}


	public static String[] catLines(String path) {
		// Splits on the system line separator, or "\r\n" if that property is unset; split drops
		// trailing empty strings, and an empty file yields one empty element.
		return cat(path).split(System.getProperty("line.separator", "\r\n"));
	}

	/**
	 * echo cat
	 * 
	 * @param path
	 *            : 文件路径
	 * @return 返回文件的内容 , 出现异常情况返回空字符串
	 */
	@TargetApi(19)
	public static String cat(String path) {

		if (TextUtils.isEmpty(path))
			throw new IllegalArgumentException("path can't be null or blank");

		path = DeviceControl.path(path);
		File file = new File(path);
		// A missing or unreadable file gives "", the same result as an empty file.
		if (!file.exists()) {
			Log.e(TAG, "cat: 文件不存在-->" + path);
			return "";
		}

		if (!file.canRead()) {
			Log.e(TAG, "cat: 文件没有写权限" + path);
			return "";
		}
		long start = SystemClock.elapsedRealtime();
		// 读取值
		byte[] bytes = new byte[128];
		StringBuilder stringBuilder = new StringBuilder();
		try (FileInputStream fileInputStream = new FileInputStream(path);) {
			int len;
			// read returns -1 at end of stream, and each chunk is decoded on its own in the
			// default charset. After an IOException, the text read so far is still returned.
			while ((len = fileInputStream.read(bytes)) >= 0) {
				stringBuilder.append(new String(Arrays.copyOf(bytes, len)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String value = stringBuilder.toString();
		long end = SystemClock.elapsedRealtime();
		Log.d(TAG, "读取:<" + value + "> 耗时为：" + (end - start) + "ms" + " " + " path:" + path);
		return value;
	}

	public static boolean ping(String serverIp, int timeOut) {
		boolean isReachable = false;
		// Timeouts under 3000 ms are raised to 3000, so a timeOut of 1000 allows up to 3 s per
		// probe.
		if (timeOut < 3000) {
			timeOut = 3000;
		}
		InetAddress address;

		try {
			address = InetAddress.getByName(serverIp);
		} catch (UnknownHostException e) {
			Log.e(TAG, "ping: 地址不合法", e);
			return false;
		}

		try {
			// ICMP测试
			long startTime = System.currentTimeMillis();

			// Retries every 500 ms until the host is reachable or timeOut has passed since the
			// start; one isReachable call can itself block for timeOut, so a failing ping can take
			// close to twice timeOut.
			while (System.currentTimeMillis() - startTime < timeOut) {
				Log.e(TAG, "超时时间：" + timeOut);

				isReachable = address.isReachable(timeOut);

				Log.e(TAG, "当前返回AP连接状态：" + isReachable);

				if (isReachable) {
					break;

				}

				Thread.sleep(500);

			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return isReachable;
	}

	public static boolean canConnect(String serverIp, int port, int timeout) {
		InetSocketAddress inetSocketAddress;
		try {
			// A port outside 0..65535 makes this constructor throw IllegalArgumentException, which
			// is not caught here.
			inetSocketAddress = new InetSocketAddress(serverIp, port);
			// The socket is closed whether or not connect throws.
			try (Socket socket = new Socket()) {
				socket.connect(inetSocketAddress, timeout);
			}
			// Reached only if connect finished within timeout, where 0 means no limit; an
			// unresolved host, a refused connection or a timeout all end in false.
			return true;
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
