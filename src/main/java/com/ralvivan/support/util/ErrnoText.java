/*
 * Turns an errno number into readable text by searching a fixed enum of common Linux errors.
 */
package com.ralvivan.support.util;

/**
 * Text for the error numbers that the serial calls of SerialPort.NativeFunctions leave in errno.
 */
public final class ErrnoText {

	private ErrnoText() {
	}

	/**
	 * The Linux errno values a tty open, termios or select call can fail with.
	 */
	public enum Errors {
		EPERM(1, "Operation not permitted"),
		ENOENT(2, "No such file or directory"),
		EINTR(4, "Interrupted system call"),
		EIO(5, "I/O error"),
		ENXIO(6, "No such device or address"),
		EBADF(9, "Bad file descriptor"),
		EAGAIN(11, "Try again"),
		ENOMEM(12, "Out of memory"),
		EACCES(13, "Permission denied"),
		EBUSY(16, "Device or resource busy"),
		ENODEV(19, "No such device"),
		EINVAL(22, "Invalid argument"),
		ENOTTY(25, "Not a typewriter");

		/**
		 * The kernel's number for the error; describe matches on this value, not on the ordinal.
		 */
		private final int errno;
		private final String text;

		Errors(int errno, String text) {
			this.errno = errno;
			this.text = text;
		}

		/**
		 * "13 EACCES Permission denied"; a number not listed here is given as the number alone.
		 */
		public static String describe(int errno) {
			// A linear search over the 13 constants; values() returns a new array on each call,
			// which costs little at this size.
			for (Errors error : values()) {
				if (error.errno == errno) {
					return errno + " " + error.name() + " " + error.text;
				}
			}
			// Numbers that are not listed, such as 3 or a negative value, come back as bare
			// decimal text, for example "3".
			return String.valueOf(errno);
		}
	}
}
