/*
 * A static facade over SerialPortImpl. open and close delegate directly, while selectForReading
 * converts a millisecond timeout into seconds and microseconds for select and reduces the
 * SelectResult to an array. Attribution carries the same six values the longer open takes.
 * NativeFunctions passes each C call straight through to NativeSerial. A port must be opened
 * before its FileDescriptor is given to selectForReading or close.
 */
package com.ralvivan.support.util;

import com.ralvivan.stub.NativeSerial;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.CSize;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.Parity;
import com.ralvivan.support.util.SerialPortImpl.TermiosHelper.StopBits;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Serial ports of the handheld: opens a tty in raw mode at a baud rate (258 = O_RDWR | O_NOCTTY is
 * the usual flags value), closes it, and waits until descriptors can be read. SerialPortImpl does
 * the work over the C library calls of {@link NativeFunctions}.
 */
public final class SerialPort {

	private SerialPort() {
	}

	/**
	 * Opens the port raw at the given speed, keeping the character size, parity and stop bits that
	 * raw mode sets. An unsupported speed throws IllegalArgumentException.
	 */
	public static FileDescriptor open(String path, int baudrate, int flags)
			throws IOException, IllegalStateException {
		return SerialPortImpl.open(path, baudrate, flags);
	}

	/**
	 * Opens the port raw at the given speed; a non-null csize, parity or stopBits replaces what raw
	 * mode sets.
	 */
	public static FileDescriptor open(String path, int baudrate, int flags, CSize csize,
			Parity parity, StopBits stopBits) throws IOException, IllegalStateException {
		return SerialPortImpl.open(path, baudrate, flags, csize, parity, stopBits);
	}

	/**
	 * Closes the port; null or already closed descriptors are ignored.
	 */
	public static void close(FileDescriptor fd) {
		SerialPortImpl.close(fd);
	}

	/**
	 * Waits up to timeoutMs for any of the descriptors to become readable and returns those that
	 * are: an empty array on timeout, null when select fails (NativeFunctions.errno() tells why).
	 */
	public static FileDescriptor[] selectForReading(int timeoutMs, FileDescriptor... fds) {
		// Only the read set is watched. The timeout is split into whole seconds and the rest in
		// microseconds: 2500 ms gives 2 seconds and 500 * 1000 = 500000 microseconds.
		SelectResult result = SerialPortImpl.select(fds, null, null, timeoutMs / 1000,
				(timeoutMs % 1000) * 1000L);
		switch (result.getState()) {
		case Succeed:
			// The ready set is read only here, the one state in which SelectResult allows it.
			return result.getFdsReadyForRead();
		case Timeout:
			return new FileDescriptor[0];
		default:
			// Returns null rather than an empty array, so a failed select is not mistaken for a
			// timeout.
			return null;
		}
	}

	/**
	 * Waits up to timeoutMs for the descriptor to become readable; true when it is.
	 */
	public static boolean selectForReading(FileDescriptor fd, long timeoutMs) {
		// timeoutMs is narrowed to int first. A timeout (empty array) and a failure (null) both
		// give false, so this overload cannot tell them apart.
		FileDescriptor[] readable = selectForReading((int) timeoutMs, fd);
		return readable != null && readable.length > 0;
	}

	/**
	 * How a port is to be opened: its path, speed, open(2) flags and (null = as raw mode sets)
	 * character size, parity and stop bits.
	 */
	public static final class Attribution {
		/**
		 * Every field is final and set once by the constructor.
		 */
		private final String path;
		/**
		 * The baud rate, under the field's own spelling.
		 */
		private final int bandrate;
		private final int flags;
		private final CSize csize;
		private final Parity parity;
		private final StopBits stopBits;

		public Attribution(String path, int bandrate, int flags, CSize csize, Parity parity,
				StopBits stopBits) {
			this.path = path;
			this.bandrate = bandrate;
			this.flags = flags;
			this.csize = csize;
			this.parity = parity;
			this.stopBits = stopBits;
		}

		public String path() {
			return path;
		}

		public int bandrate() {
			return bandrate;
		}

		public int flags() {
			return flags;
		}

		public CSize csize() {
			return csize;
		}

		public Parity parity() {
			return parity;
		}

		public StopBits stopBits() {
			return stopBits;
		}
	}

	/**
	 * What one select call found. The fd getters and is* checks throw IllegalStateException unless
	 * the state is Succeed.
	 */
	public abstract static class SelectResult {
		public enum State {
			Succeed, Timeout, Failed
		}

		public abstract State getState();

		public abstract FileDescriptor[] getFdsReadyForRead();

		public abstract FileDescriptor[] getFdsReadyForWrite();

		public abstract FileDescriptor[] getFdsErrorOccurred();

		public abstract boolean isSomeFilesReadyForRead();

		public abstract boolean isSomeFilesReadyForWrite();

		public abstract boolean isSomeFilesErrorOccurrd();
	}

	/**
	 * The C library's serial calls on raw fds (open(2), close(2), select(2), termios(3)), plus the
	 * wrapping of an fd in a FileDescriptor. A call that fails returns -1 (null for the wrappers)
	 * and leaves its error number for errno(). The calls are served by {@link NativeSerial}.
	 */
	public static final class NativeFunctions {

		private NativeFunctions() {
		}

		/**
		 * Returns the raw int fd. Read errno() right after a failing call, since a later native
		 * call may replace it.
		 */
		public static int open(String path, int flags) {
			return NativeSerial.open(path, flags);
		}

		public static int close(int fd) {
			return NativeSerial.close(fd);
		}

		public static int errno() {
			return NativeSerial.errno();
		}

		/**
		 * select(2) over the three fd sets (null = not watched) with a timeout; fills ready[0..2]
		 * with the ready fds of each set and returns their count, 0 on timeout, -1 on failure.
		 */
		public static int select(int[] reading, int[] writing, int[] errored, long second,
				long microSecond, int[][] ready) {
			// The caller must allocate ready with at least three rows, because the call fills
			// ready[0], ready[1] and ready[2] for the reading, writing and errored sets.
			return NativeSerial.select(reading, writing, errored, second, microSecond, ready);
		}

		public static int tcgetattr(int fd, V0.Termios termios) {
			// Fills the given Termios from the tty. The usual order is tcgetattr, cfmakeraw,
			// cfsetispeed and cfsetospeed, then tcsetattr.
			return NativeSerial.tcgetattr(fd, termios);
		}

		public static int tcsetattr(int fd, int optionalActions, V0.Termios termios) {
			return NativeSerial.tcsetattr(fd, optionalActions, termios);
		}

		public static void cfmakeraw(V0.Termios termios) {
			// Changes only the Java object; nothing reaches the tty until tcsetattr is called with
			// it.
			NativeSerial.cfmakeraw(termios);
		}

		public static int cfsetispeed(V0.Termios termios, int speedFlag) {
			// speedFlag is the termios constant from xGetSpeedFlag, not the baud rate itself: pass
			// xGetSpeedFlag(115200), not 115200.
			return NativeSerial.cfsetispeed(termios, speedFlag);
		}

		public static int cfsetospeed(V0.Termios termios, int speedFlag) {
			return NativeSerial.cfsetospeed(termios, speedFlag);
		}

		/**
		 * queueSelector: 0 TCIFLUSH, 1 TCOFLUSH, 2 TCIOFLUSH.
		 */
		public static int tcflush(int fd, int queueSelector) {
			return NativeSerial.tcflush(fd, queueSelector);
		}

		/**
		 * The termios speed constant (B9600, B115200, ...) of a baud rate; -1 if there is none.
		 */
		public static int xGetSpeedFlag(int baudrate) {
			// Callers should check for -1 before handing the result to cfsetispeed or cfsetospeed.
			return NativeSerial.speedFlag(baudrate);
		}

		public static FileDescriptor xCreateCorrespondingFileDescriptorByFd(int fd) {
			return NativeSerial.fileDescriptorOf(fd);
		}

		public static int xPeekFdFromCorrespondingFileDescriptor(FileDescriptor fd) {
			return NativeSerial.fdOf(fd);
		}

		/**
		 * optional_actions of tcsetattr.
		 */
		public static final class Tcsetattr {
			/**
			 * TCSANOW applies the change at once; TCSADRAIN waits until pending output has been
			 * sent; TCSAFLUSH also waits and then discards unread input.
			 */
			public static final int TCSANOW = 0;
			public static final int TCSADRAIN = 1;
			public static final int TCSAFLUSH = 2;

			private Tcsetattr() {
			}
		}

		public static final class V0 {
			private V0() {
			}

			/**
			 * struct termios: the mode flags and control characters of a tty.
			 */
			public static final class Termios {
				public int c_iflag;
				public int c_oflag;
				public int c_cflag;
				public int c_lflag;
				public byte c_line;
				/**
				 * Final, so the 32-byte array cannot be replaced, only its bytes changed; each
				 * index is one of the tty's control-character slots.
				 */
				public final byte[] c_cc = new byte[32];
				public int c_ispeed;
				public int c_ospeed;
			}
		}
	}
}
