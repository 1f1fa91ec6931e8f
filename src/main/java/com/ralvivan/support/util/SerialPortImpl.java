/*
 * Opens a serial device through NativeFunctions, puts it in raw mode with a chosen speed and
 * optional character size, parity and stop bits, and wraps the native fd in a FileDescriptor.
 * close unwraps that FileDescriptor and closes the native fd. select maps FileDescriptors to
 * native ints, waits through native select, then maps the ready ints back to the caller's objects
 * inside a SelectResult. TermiosHelper edits c_cflag bits of the Termios that open later applies
 * with tcsetattr.
 */
package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;

import com.ralvivan.support.util.SerialPort.NativeFunctions;
import com.ralvivan.support.util.SerialPort.NativeFunctions.Tcsetattr;
import com.ralvivan.support.util.SerialPort.NativeFunctions.V0.Termios;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

public class SerialPortImpl {

	/**
	 * Passes no framing options, so character size, parity and stop bits stay as cfmakeraw left
	 * them.
	 */
	static FileDescriptor open(String path, int baudrate, int openFlag)
			throws IOException, IllegalStateException {

		return open(path, baudrate, openFlag, null, null, null);
	}

	/**
	 * Opens and wraps the device without reading or writing its termios settings; a null baudrate
	 * skips the speed check.
	 */
	private FileDescriptor openTest(String path, Integer baudrate,
			int openFlag, CSize cSize, Parity parity, StopBits stopBits)
			throws IOException, IllegalStateException {
		final int speedFlag;

		if (null != baudrate
				&& ((speedFlag = NativeFunctions.xGetSpeedFlag(baudrate))) == -1) {
			throw new IllegalArgumentException();
		}

		// 打开设备
		int fdTtyS = NativeFunctions.open(path, openFlag);
		if (fdTtyS == -1) {
			throw new IOException("无法打开串口");
		}
		FileDescriptor fdController = (NativeFunctions
				.xCreateCorrespondingFileDescriptorByFd(fdTtyS));

		if (null == fdController) {
			throw new IllegalStateException("串口无法被封装");
		}
		return fdController;
	}

	/**
	 * Each array may be null or empty. Within one array, a native fd seen twice throws
	 * IllegalArgumentException, because a second entry would overwrite the first in its cache and
	 * the results could not map back to both.
	 */
	static SelectResult select(FileDescriptor[] fdsReading,
			FileDescriptor[] fdsWriting, FileDescriptor[] fdsErrored,
			long second, long microSecond) {
		// Each cache is keyed by native fd so the ints reported ready can be turned back into the
		// exact FileDescriptor objects the caller passed.
		HashMap<Integer, FileDescriptor> readingFdsCache = new HashMap<Integer, FileDescriptor>();
		HashMap<Integer, FileDescriptor> writingFdsCache = new HashMap<Integer, FileDescriptor>();
		HashMap<Integer, FileDescriptor> erroredFdsCache = new HashMap<Integer, FileDescriptor>();

		if (null != fdsReading && fdsReading.length > 0) {
			for (FileDescriptor readingFd : fdsReading) {
				if (null == readingFd || false == readingFd.valid()) {
					throw new IllegalArgumentException();
				}
				int fd = (NativeFunctions
						.xPeekFdFromCorrespondingFileDescriptor(readingFd));
				if (readingFdsCache.containsKey(fd)) {
					throw new IllegalArgumentException();
				}
				readingFdsCache.put(fd, readingFd);
			}
		}
		if (null != fdsWriting && fdsWriting.length > 0) {
			for (FileDescriptor writingFd : fdsWriting) {
				if (false == writingFd.valid()) {
					throw new IllegalArgumentException();
				}
				int fd = (NativeFunctions
						.xPeekFdFromCorrespondingFileDescriptor(writingFd));
				if (writingFdsCache.containsKey(fd)) {
					throw new IllegalArgumentException();
				}
				writingFdsCache.put(fd, writingFd);
			}
		}
		if (null != fdsErrored && fdsErrored.length > 0) {
			for (FileDescriptor erroredFd : fdsErrored) {
				if (false == erroredFd.valid()) {
					throw new IllegalArgumentException();
				}
				int fd = (NativeFunctions
						.xPeekFdFromCorrespondingFileDescriptor(erroredFd));
				if (erroredFdsCache.containsKey(fd)) {
					throw new IllegalArgumentException();
				}
				erroredFdsCache.put(fd, erroredFd);
			}
		}

		// A category with no descriptors is passed to the native call as null rather than a
		// zero-length array.
		int[] fds_reading = null, fds_writing = null, fds_errored = null;
		if (!readingFdsCache.isEmpty()) {
			Integer[] tmpCache = readingFdsCache.keySet().toArray(
					new Integer[] {});
			fds_reading = new int[tmpCache.length];
			for (int i = 0; i < fds_reading.length; i++) {
				fds_reading[i] = tmpCache[i].intValue();
			}
		}
		if (!writingFdsCache.isEmpty()) {
			Integer[] tmpCache = writingFdsCache.keySet().toArray(
					new Integer[] {});
			fds_writing = new int[tmpCache.length];
			for (int i = 0; i < fds_writing.length; i++) {
				fds_writing[i] = tmpCache[i].intValue();
			}
		}
		if (!erroredFdsCache.isEmpty()) {
			Integer[] tmpCache = erroredFdsCache.keySet().toArray(
					new Integer[] {});
			fds_errored = new int[tmpCache.length];
			for (int i = 0; i < fds_errored.length; i++) {
				fds_errored[i] = tmpCache[i].intValue();
			}
		}

		int r;
		// The native call fills up to three arrays: ready for read, ready for write and errored,
		// in that order; any may stay null.
		int[][] readyFdsList = new int[3][];
		// A return of 0 becomes Timeout and a negative one becomes Failed; both carry no lists.
		if ((r = NativeFunctions.select(fds_reading, fds_writing,
				fds_errored, second, microSecond, readyFdsList)) <= 0) {
			return new SelectResult(SelectResult.States.ValueOf(r), null, null, null);
		}
		final FileDescriptor[] readyReadingFDesList;
		if (null == readyFdsList[0] || readyFdsList[0].length <= 0) {

			readyReadingFDesList = null;
		} else {
			readyReadingFDesList = new FileDescriptor[readyFdsList[0].length];

			for (int i = 0; i < readyReadingFDesList.length; i++) {
				// Ready ints are looked up only in the cache of their own category; e.g. reading
				// fds wrapping 5 and 7 with a report of [7] give back the object passed for 7.
				readyReadingFDesList[i] = readingFdsCache.get(readyFdsList[0][i]);
			}
		}

		final FileDescriptor[] readyWritingFDesList;
		if (null == readyFdsList[1] || readyFdsList[1].length <= 0) {

			readyWritingFDesList = null;
		} else {
			readyWritingFDesList = new FileDescriptor[readyFdsList[1].length];

			for (int i = 0; i < readyWritingFDesList.length; i++) {
				readyWritingFDesList[i] = writingFdsCache.get(readyFdsList[1][i]);
			}
		}

		final FileDescriptor[] readyErroredFDesList;
		if (null == readyFdsList[2] || readyFdsList[2].length <= 0) {

			readyErroredFDesList = null;
		} else {
			readyErroredFDesList = new FileDescriptor[readyFdsList[2].length];

			for (int i = 0; i < readyErroredFDesList.length; i++) {
				readyErroredFDesList[i] = erroredFdsCache.get(readyFdsList[2][i]);
			}
		}

		return new SelectResult(SelectResult.States.ValueOf(r), readyReadingFDesList,
				readyWritingFDesList, readyErroredFDesList);
	}

	/**
	 * Immutable result whose null lists become the shared empty array. Every accessor except
	 * getState throws IllegalStateException unless the state is Succeed.
	 */
	static final class SelectResult extends
			com.ralvivan.support.util.SerialPort.SelectResult {
		private static final FileDescriptor[] empty = new FileDescriptor[] {};
		private final FileDescriptor[] readyForRead;
		private final FileDescriptor[] readyForWrite;
		private final FileDescriptor[] errorOccurred;
		private final State state;

		@Override
		public FileDescriptor[] getFdsErrorOccurred() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}

			// Hands out a copy, so callers cannot alter the stored array.
			return errorOccurred.clone();
		}

		@Override
		public FileDescriptor[] getFdsReadyForRead() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}

			return readyForRead.clone();
		}

		@Override
		public FileDescriptor[] getFdsReadyForWrite() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}

			return readyForWrite.clone();
		}

		@Override
		public com.ralvivan.support.util.SerialPort.SelectResult.State getState() {
			return state;
		}

		@Override
		public boolean isSomeFilesErrorOccurrd() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}
			return (errorOccurred != null && errorOccurred.length != 0);
		}

		@Override
		public boolean isSomeFilesReadyForRead() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}
			return (readyForRead != null && readyForRead.length != 0);
		}

		@Override
		public boolean isSomeFilesReadyForWrite() {
			if (state != com.ralvivan.support.util.SerialPort.SelectResult.State.Succeed) {
				throw new IllegalStateException("Select没有任何文件就绪");
			}
			return (readyForWrite != null && readyForWrite.length != 0);
		}

		private SelectResult(State state, FileDescriptor[] readyForRead,
				FileDescriptor[] readyForWrite, FileDescriptor[] errorOccurred) {
			if (state == null) {
				throw new NullPointerException();
			}
			this.state = state;
			this.readyForRead = readyForRead != null ? readyForRead : empty;
			this.readyForWrite = readyForWrite != null ? readyForWrite : empty;
			this.errorOccurred = errorOccurred != null ? errorOccurred : empty;
		}

		/**
		 * Maps the native select return value: positive becomes Succeed, 0 becomes Timeout and
		 * negative becomes Failed; e.g. ValueOf(2) gives Succeed.
		 */
		private static class States {
			public final static State ValueOf(int value) {
				if (value > 0) {
					return State.Succeed;
				} else if (value == 0) {
					return State.Timeout;
				} else {
					return State.Failed;
				}
			}
		}
	}

	/**
	 * Steps run in a fixed order: validate speed, open, tcgetattr, cfmakeraw, apply framing, set
	 * both speeds, flush input, tcsetattr, flush both queues, then wrap.
	 */
	static FileDescriptor open(String path, int baudrate, int openFlag,
			CSize cSize, Parity parity, StopBits stopBits)
			throws IOException, IllegalStateException {
		final int speedFlag;

		// An unsupported baudrate fails before the device is opened, so there is nothing to close.
		if (((speedFlag = NativeFunctions.xGetSpeedFlag(baudrate))) == -1) {
			throw new IllegalArgumentException();
		}

		// 打开设备
		int fdTtyS;
		if ((fdTtyS = NativeFunctions.open(path, openFlag)) == -1) {
			if (DebugLog.isEnabled()) {
				DebugLog.log(TAG, "无法打开串口:" + path + " errono:"
						+ NativeFunctions.errno());
			}
			throw new IOException("无法打开串口: errono:" + NativeFunctions.errno());
		}

		Termios termios = new Termios();
		// The native fd is closed before throwing, so a failed read of settings does not keep the
		// device open.
		if (NativeFunctions.tcgetattr(fdTtyS, termios) != 0) {
			NativeFunctions.close(fdTtyS);
			throw new IOException("无法对串口:" + path + " 执行tcgetattr:错误码为："
					+ ErrnoText.Errors.describe(NativeFunctions.errno()));
		}
		// cfmakeraw runs before the helper, so any requested size, parity or stop bits override
		// the raw-mode defaults.
		NativeFunctions.cfmakeraw(termios);
		if (cSize != null || parity != null || stopBits != null) {
			TermiosHelper termiosHelper = new TermiosHelper(termios);
			if (cSize != null) {
				termiosHelper.setBits(cSize);
			}
			if (parity != null) {
				termiosHelper.setParity(parity);
			}
			if (stopBits != null) {
				termiosHelper.setStopBits(stopBits);
			}

		}
		// Input and output speeds are set to the same flag.
		NativeFunctions.cfsetispeed(termios, speedFlag);
		NativeFunctions.cfsetospeed(termios, speedFlag);
		NativeFunctions.tcflush(fdTtyS, 0);// TCIFLUSH
		// TCSANOW applies the settings at once; on failure the fd is closed before throwing, as
		// with tcgetattr.
		if (NativeFunctions.tcsetattr(fdTtyS, Tcsetattr.TCSANOW, termios) != 0) {
			NativeFunctions.close(fdTtyS);
			throw new IOException("无法对串口:" + path + " 执行tcsetattr:错误码为："
					+ ErrnoText.Errors.describe(NativeFunctions.errno()));
		}
		// Discards both pending input and unsent output after the new settings are in place; the
		// return value is ignored.
		NativeFunctions.tcflush(fdTtyS, 2);// TCIOFLUSH
		FileDescriptor res = NativeFunctions
				.xCreateCorrespondingFileDescriptorByFd(fdTtyS);

		if (null == res) {
			throw new IllegalStateException("串口无法被封装");
		}

		return res;
	}

	/**
	 * A null or invalid descriptor is ignored; otherwise its native int is extracted and closed.
	 */
	static void close(FileDescriptor fd) {
		if (null != fd && fd.valid()) {
			NativeFunctions.close(NativeFunctions
					.xPeekFdFromCorrespondingFileDescriptor(fd));
		}
	}

	/**
	 * Mutates the given Termios in place; changes only reach the device once open passes it to
	 * tcsetattr.
	 */
	public final static class TermiosHelper {
		private final Termios termios;

		TermiosHelper(Termios termios) {
			if (termios == null) {
				throw new NullPointerException();
			}
			this.termios = termios;
		}

		/**
		 * Clears the whole CSIZE field before ORing in the new size, so no old size bits remain;
		 * e.g. from CS8 (0x30), CSize7 clears 0x30 and sets 0x20.
		 */
		void setBits(CSize cSize) {
			switch (cSize) {
			case CSize5:
				termios.c_cflag = (termios.c_cflag & (~CSize.CSIZE))
						| CSize.CS5;
				break;
			case CSize6:
				termios.c_cflag = (termios.c_cflag & (~CSize.CSIZE))
						| CSize.CS6;
				break;
			case CSize7:
				termios.c_cflag = (termios.c_cflag & (~CSize.CSIZE))
						| CSize.CS7;
				break;
			case CSize8:
				termios.c_cflag = (termios.c_cflag & (~CSize.CSIZE))
						| CSize.CS8;
				break;
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * All three parity bits are cleared first, so every case starts from no parity and Non
		 * leaves them clear. Mark sets PARENB, PARODD and CMSPAR; Space sets PARENB and CMSPAR.
		 */
		void setParity(Parity parity) {
			termios.c_cflag = (termios.c_cflag & (~Parity.PARENB));
			termios.c_cflag = (termios.c_cflag & (~Parity.PARODD));
			termios.c_cflag = (termios.c_cflag & (~Parity.CMSPAR));
			switch (parity) {
			case Non:
				break;
			case Odd:
				termios.c_cflag |= Parity.PARENB | Parity.PARODD;
				break;
			case Event:
				termios.c_cflag |= Parity.PARENB;
				break;
			case Mark:
				termios.c_cflag |= Parity.PARENB | Parity.PARODD | Parity.CMSPAR;
				break;
			case Space:
				termios.c_cflag |= Parity.PARENB | Parity.CMSPAR;
				break;
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * StopBits1 clears CSTOPB and StopBits2 sets it; other c_cflag bits are untouched.
		 */
		void setStopBits(StopBits stopBits) {
			switch (stopBits) {
			case StopBits1:
				termios.c_cflag &= (~StopBits.CSTOPB);
				break;
			case StopBits2:
				termios.c_cflag |= StopBits.CSTOPB;
				break;
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * These are c_cflag masks; CSIZE has the same value as CS8 because it spans both bits of
		 * the size field.
		 */
		public enum CSize {
			CSize5, CSize6, CSize7, CSize8;

			private final static int CS5 = 0x00000000;
			private final static int CS6 = 0x00000010;
			private final static int CS7 = 0x00000020;
			private final static int CS8 = 0x00000030;
			private final static int CSIZE = 0x00000030;
		}

		public enum Parity {
			Non, Odd, Event, Mark, Space;
			private final static int PARENB  = 0x00000100;
			private final static int PARODD  = 0x00000200;
			private final static int CMSPAR  = 0x40000000;
		}

		public enum StopBits {
			StopBits1, StopBits2;

			private final static int CSTOPB = 0x00000040;
		}
	}

	/**
	 * Log tag passed to DebugLog when the device cannot be opened.
	 */
	private final static String TAG = "SerialPortImpl";
}
