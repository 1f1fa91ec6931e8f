/*
 * Runs a shell command as a child process and collects its output lines, and can also report each
 * line to an Android Handler as it arrives. execAgent picks the program by device model, execSh
 * always uses sh -c, and exec2 is execAgent without a callback. In both runners, stdout is drained
 * on a helper thread and stderr on the calling thread, which then joins the helper. Per-thread
 * debug flags, set and cleared by the calling thread, turn on logging and timing for calls made
 * from that thread.
 */
package com.ralvivan.support.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ralvivan.DeviceControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ShellCommand {

	private final static boolean DEBUG = true;
	private final static String TAG = "CommShell";

	/**
	 * Keyed by Thread, so setDebug on one thread has no effect on calls made from another. An
	 * entry stays until clearDebug runs on the same thread.
	 */
	private static final ConcurrentHashMap<Thread, Boolean> debugThreads = new ConcurrentHashMap<Thread, Boolean>();

	public static void setDebug(boolean debug) {
		debugThreads.put(Thread.currentThread(), debug);
	}

	public static void clearDebug() {
		debugThreads.remove(Thread.currentThread());
	}

	/**
	 * Blocks the caller while the process's output is read. Lines go to callback as they are read
	 * and are returned together at the end, and callback may be null.
	 */
	public static List<String> execAgent(String shellCommand, Handler callback) {
		Boolean b = debugThreads.get(Thread.currentThread());
		boolean debug = (b == null) ? false : b;
		if (debug) {
			DebugLog.info(TAG, "postShellComm :" + shellCommand);
		}
		long beginNanoSecond = 0;
		if (debug) {
			// Holds elapsedRealtime in milliseconds; the completion log subtracts it and prints
			// the result as ms.
			beginNanoSecond = SystemClock.elapsedRealtime();
		}
		String[] cmd = null;
		// The listed models run the command through sh. All others run it through the agent binary
		// with a fresh UUID per call. Both are the device's programs, under the device root.
		switch (DeviceControl.getInstance().getModel()) {
		case ST306B:
		case ST307:
		case ST317:
			cmd = new String[] { DeviceControl.path("/system/bin/sh"), "-c", shellCommand };
			break;
		default:
			cmd = new String[] { DeviceControl.path("/system/bin/senteragent"), UUID.randomUUID().toString(), shellCommand };
			break;

		}

		// outStrings is filled only by the helper thread and errStrings only by this thread, so
		// each list has a single writer. The join below comes before either list is read.
		List<String> strings = new ArrayList<String>();
		List<String> outStrings = new ArrayList<String>();
		List<String> errStrings = new ArrayList<String>();
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String buf;

			// stdout is read on its own thread while stderr is read below, so a command that
			// fills one pipe while the other is still open does not block both sides.
			Thread stdoutReader = new Thread() {
				@Override
				public void run() {
					String buf;
					try {
						while (true) {
							buf = stdout.readLine();
							if (buf == null) {
								break;

							} else {
								if (debug) {
									DebugLog.info(TAG, "postShellComm :" + shellCommand + ":" + buf);
								}
								if (callback != null) {
									Message m = new Message();
									m.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", buf);
									m.setData(bundle);
									// Lines from both streams go to the same Handler with what = 1
									// and the key Result, so a receiver cannot tell stdout from
									// stderr. Messages from the two threads may interleave in any
									// order.
									callback.sendMessage(m);
								}
								outStrings.add(buf);
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
						if (debug) {
							DebugLog.error(TAG, "postShellComm :" + shellCommand + ":" + e.toString());
						}
					}
				}
			};
			stdoutReader.start();

			try {
				while (true) {
					buf = stderr.readLine();
					if (buf == null) {
						break;

					} else {
						if (debug) {
							DebugLog.info(TAG, "postShellComm :err:" + shellCommand + ":" + buf);
						}
						if (callback != null) {
							Message m = new Message();
							m.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("Result", buf);
							m.setData(bundle);
							callback.sendMessage(m);
						}

						errStrings.add(buf);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (debug) {
					DebugLog.error(TAG, "postShellComm :err:" + shellCommand + ":" + e.toString());
				}
			}
			try {
				// Normally waits until stdout reaches end of stream, so outStrings is complete
				// before it is copied. If the wait is interrupted, the interrupt flag is set again
				// for the caller.
				stdoutReader.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

		} catch (IOException e1) {
			// If the process cannot be started, the error is only printed or logged, and an empty
			// list is returned.
			e1.printStackTrace();

			if (debug) {
				DebugLog.error(TAG, "postShellComm :err:" + shellCommand + ":" + e1);
			}
		}

		// The result holds every stdout line followed by every stderr line, not the order in which
		// the process wrote them.
		strings.addAll(outStrings);
		strings.addAll(errStrings);
		if (debug) {
			DebugLog.info(TAG, "postShellComm :" + shellCommand + " completed:expensed "
					+ (SystemClock.elapsedRealtime() - beginNanoSecond) + "ms");
		}
		return strings;
	}

	public static List<String> exec2(String shellCommand) {
		return execAgent(shellCommand, null);
	}

	/**
	 * Follows the same flow as execAgent, except the command always runs through sh -c, with sh
	 * found on the process's PATH rather than through DeviceControl.path.
	 */
	public static List<String> execSh(String shellCommand, Handler callback) {
		Boolean b = debugThreads.get(Thread.currentThread());
		boolean debug = (b == null) ? false : b;
		if (debug) {
			DebugLog.info(TAG, "postShellComm :" + shellCommand);
		}
		long beginNanoSecond = 0;
		if (debug) {
			beginNanoSecond = SystemClock.elapsedRealtime();
		}
		String[] cmd = null;
		cmd = new String[] { "sh", "-c", shellCommand };

		List<String> strings = new ArrayList<String>();
		List<String> outStrings = new ArrayList<String>();
		List<String> errStrings = new ArrayList<String>();
		Process process;
		try {
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String buf;

			// stdout is read on its own thread while stderr is read below, so a command that
			// fills one pipe while the other is still open does not block both sides.
			Thread stdoutReader = new Thread() {
				@Override
				public void run() {
					String buf;
					try {
						while (true) {
							buf = stdout.readLine();
							if (buf == null) {
								break;

							} else {
								if (debug) {
									DebugLog.info(TAG, "postShellComm :" + shellCommand + ":" + buf);
								}
								if (callback != null) {
									Message m = new Message();
									m.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("Result", buf);
									m.setData(bundle);
									callback.sendMessage(m);
								}
								outStrings.add(buf);
							}
						}

					} catch (IOException e) {
						e.printStackTrace();
						if (debug) {
							DebugLog.error(TAG, "postShellComm :" + shellCommand + ":" + e.toString());
						}
					}
				}
			};
			stdoutReader.start();

			try {
				while (true) {
					buf = stderr.readLine();
					if (buf == null) {
						break;

					} else {
						if (debug) {
							DebugLog.info(TAG, "postShellComm :err:" + shellCommand + ":" + buf);
						}
						if (callback != null) {
							Message m = new Message();
							m.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("Result", buf);
							m.setData(bundle);
							callback.sendMessage(m);
						}

						errStrings.add(buf);
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				if (debug) {
					DebugLog.error(TAG, "postShellComm :err:" + shellCommand + ":" + e.toString());
				}
			}
			try {
				stdoutReader.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}

		} catch (IOException e1) {
			e1.printStackTrace();

			if (debug) {
				DebugLog.error(TAG, "postShellComm :err:" + shellCommand + ":" + e1);
			}
		}

		strings.addAll(outStrings);
		strings.addAll(errStrings);
		if (debug) {
			DebugLog.info(TAG, "postShellComm :" + shellCommand + " completed:expensed "
					+ (SystemClock.elapsedRealtime() - beginNanoSecond) + "ms");
		}
		return strings;
	}

}
