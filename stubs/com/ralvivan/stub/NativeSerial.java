// Stand-in for the native serial library behind SerialPort.NativeFunctions (JNI calls of open(2),
// close(2), select(2) and termios(3) on the handheld's ttys): plain Java over the files of the path,
// or over the pty of the module stand-in that sits on it.
package com.ralvivan.stub;

import com.ralvivan.support.util.SerialPort.NativeFunctions.V0.Termios;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Opens the given path as a file (a pty, a FIFO or a plain file all work; a missing path fails
 * with ENOENT as a missing tty would), hands out small fd numbers for it, keeps each fd's termios
 * as the app last set it, and answers select from the bytes that can be read. Every fd counts as
 * writable; none reports an error condition. Descriptors that this class did not open or watch
 * are unknown to it (EBADF).
 */
public final class NativeSerial {
    /**
     * Numbers start at 100 and only grow, so a closed fd's number is never handed out again,
     * unlike open(2), which returns the lowest number not in use.
     */
    private static final int ENOENT = 2;
    private static final int EBADF = 9;
    private static final int EACCES = 13;
    private static final int EINVAL = 22;
    private static final int O_ACCMODE = 3;
    private static final int O_RDONLY = 0;
    private static final int CBAUD = 010017;
    private static final int CSIZE = 060;
    private static final int CS8 = 060;
    private static final int PARENB = 0400;
    private static final int VTIME = 5;
    private static final int VMIN = 6;
    /** Baud rates in the order of their Linux speed constants B0..B38400, then B57600..B4000000. */
    private static final int[] LOW_SPEEDS = {0, 50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800,
            2400, 4800, 9600, 19200, 38400};
    private static final int[] HIGH_SPEEDS = {57600, 115200, 230400, 460800, 500000, 576000,
            921600, 1000000, 1152000, 1500000, 2000000, 2500000, 3000000, 3500000, 4000000};
    private static final int CBAUDEX = 010000;

    private static final Map<Integer, Port> PORTS = new ConcurrentHashMap<Integer, Port>();
    private static final AtomicInteger NEXT_FD = new AtomicInteger(100);
    private static final ThreadLocal<Integer> ERRNO = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    /** Descriptors of other kinds that select can watch (the test host's local sockets). */
    private static final Map<Integer, BooleanSupplier> WATCHED = new ConcurrentHashMap<Integer, BooleanSupplier>();
    private static final Map<FileDescriptor, Integer> WATCHED_FDS = new ConcurrentHashMap<FileDescriptor, Integer>();
    private static final AtomicInteger NEXT_WATCHED = new AtomicInteger(-1000);

    private NativeSerial() {
    }

    /**
     * Lets select watch a descriptor of another kind, readable while the supplier says so. The
     * descriptor gets a number of its own that no OS file has (a negative one), so it is valid.
     */
    public static void watch(FileDescriptor descriptor, BooleanSupplier readable) {
        int fd = NEXT_WATCHED.getAndDecrement();
        try {
            Field number = FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            number.setInt(descriptor, fd);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WATCHED.put(fd, readable);
        WATCHED_FDS.put(descriptor, fd);
    }

    private static final class Port {
        final String path;
        final RandomAccessFile file;
        final FileInputStream input;
        final Termios termios = new Termios();
        SerialModules.Link link;

        Port(String path, RandomAccessFile file) throws IOException {
            this.path = path;
            this.file = file;
            this.input = new FileInputStream(file.getFD());
            termios.c_cflag = 13 /* B9600 */ | CS8;
            termios.c_ispeed = 9600;
            termios.c_ospeed = 9600;
        }

        int available() {
            try {
                return input.available();
            } catch (IOException e) {
                return -1;
            }
        }
    }

    private static int fail(int errno) {
        ERRNO.set(errno);
        return -1;
    }

    public static int errno() {
        return ERRNO.get();
    }

    /**
     * A path where {@link SerialModules} has a module stand-in opens that module's pty instead.
     */
    public static int open(String path, int flags) {
        SerialModules.Link link;
        try {
            link = path == null ? null : SerialModules.open(path);
        } catch (IOException e) {
            return fail(EACCES);
        }
        String file = link == null ? path : link.tty;
        if (file == null || !new File(file).exists()) {
            return fail(ENOENT);
        }
        // Only read-only is told apart: O_WRONLY also opens for reading and writing, and every
        // other flag (O_NONBLOCK, O_NOCTTY, O_CREAT and the rest) is ignored, so a missing path
        // fails with ENOENT even where open(2) with O_CREAT would create it.
        String mode = (flags & O_ACCMODE) == O_RDONLY ? "r" : "rw";
        try {
            Port port = new Port(path, new RandomAccessFile(file, mode));
            port.link = link;
            int fd = NEXT_FD.getAndIncrement();
            PORTS.put(fd, port);
            return fd;
        } catch (IOException e) {
            if (link != null) {
                link.close();
            }
            return fail(EACCES);
        }
    }

    public static int close(int fd) {
        Port port = PORTS.remove(fd);
        if (port == null) {
            return fail(EBADF);
        }
        try {
            port.file.close();
        } catch (IOException e) {
            // The descriptor is gone either way, as after close(2).
        }
        if (port.link != null) {
            port.link.close();
        }
        return 0;
    }

    /**
     * Polls every 10 ms until a reading fd has bytes or the timeout passes.
     */
    public static int select(int[] reading, int[] writing, int[] errored, long second,
            long microSecond, int[][] ready) {
        for (int[] set : new int[][] {reading, writing, errored}) {
            if (set != null) {
                for (int fd : set) {
                    if (!PORTS.containsKey(fd) && !WATCHED.containsKey(fd)) {
                        return fail(EBADF);
                    }
                }
            }
        }
        // Microseconds below a whole millisecond are dropped, so a 500 µs timeout polls once and
        // returns at once where select(2) would wait it out, and a negative timeout returns 0
        // after one poll where select(2) fails with EINVAL.
        long deadline = System.currentTimeMillis() + second * 1000 + microSecond / 1000;
        while (true) {
            List<Integer> readable = new ArrayList<Integer>();
            if (reading != null) {
                for (int fd : reading) {
                    Port port = PORTS.get(fd);
                    BooleanSupplier watched = WATCHED.get(fd);
                    if (port == null && watched == null) {
                        return fail(EBADF);
                    }
                    // A plain file at its end has nothing available and so is never ready here,
                    // while select(2) always reports a regular file readable.
                    if (port != null ? port.available() > 0 : watched.getAsBoolean()) {
                        readable.add(fd);
                    }
                }
            }
            int count = readable.size() + (writing == null ? 0 : writing.length);
            if (count > 0) {
                ready[0] = toArray(readable);
                ready[1] = writing == null ? null : writing.clone();
                ready[2] = null;
                return count;
            }
            if (System.currentTimeMillis() >= deadline) {
                return 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return fail(4 /* EINTR */);
            }
        }
    }

    private static int[] toArray(List<Integer> list) {
        if (list.isEmpty()) {
            return null;
        }
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static int tcgetattr(int fd, Termios termios) {
        Port port = PORTS.get(fd);
        if (port == null) {
            return fail(EBADF);
        }
        copy(port.termios, termios);
        return 0;
    }

    public static int tcsetattr(int fd, int optionalActions, Termios termios) {
        Port port = PORTS.get(fd);
        if (port == null) {
            return fail(EBADF);
        }
        if (optionalActions < 0 || optionalActions > 2) {
            return fail(EINVAL);
        }
        // The settings are only stored: speed, framing and raw mode never reach the opened file,
        // and TCSADRAIN and TCSAFLUSH neither wait for output nor drop waiting input as
        // tcsetattr(3) does.
        copy(termios, port.termios);
        return 0;
    }

    /** The termios settings the port was last given (for a test to check speed and framing). */
    public static Termios termiosOf(String path) {
        for (Port port : PORTS.values()) {
            if (port.path.equals(path)) {
                Termios copy = new Termios();
                copy(port.termios, copy);
                return copy;
            }
        }
        return null;
    }

    private static void copy(Termios from, Termios to) {
        to.c_iflag = from.c_iflag;
        to.c_oflag = from.c_oflag;
        to.c_cflag = from.c_cflag;
        to.c_lflag = from.c_lflag;
        to.c_line = from.c_line;
        System.arraycopy(from.c_cc, 0, to.c_cc, 0, to.c_cc.length);
        to.c_ispeed = from.c_ispeed;
        to.c_ospeed = from.c_ospeed;
    }

    /** As glibc's cfmakeraw: no input or output processing, no echo, 8 data bits, no parity. */
    public static void cfmakeraw(Termios t) {
        t.c_iflag &= ~(01 | 02 | 010 | 040 | 0100 | 0200 | 0400 | 02000);
        t.c_oflag &= ~01;
        t.c_lflag &= ~(010 | 0100 | 02 | 01 | 0100000);
        t.c_cflag &= ~(CSIZE | PARENB);
        t.c_cflag |= CS8;
        t.c_cc[VMIN] = 1;
        t.c_cc[VTIME] = 0;
    }

    public static int cfsetispeed(Termios t, int speedFlag) {
        int baud = baudOf(speedFlag);
        if (baud < 0) {
            return fail(EINVAL);
        }
        t.c_cflag = (t.c_cflag & ~CBAUD) | speedFlag;
        t.c_ispeed = baud;
        return 0;
    }

    public static int cfsetospeed(Termios t, int speedFlag) {
        int baud = baudOf(speedFlag);
        if (baud < 0) {
            return fail(EINVAL);
        }
        t.c_cflag = (t.c_cflag & ~CBAUD) | speedFlag;
        t.c_ospeed = baud;
        return 0;
    }

    /** Drops the bytes waiting to be read for TCIFLUSH (0) and TCIOFLUSH (2); output is not queued. */
    public static int tcflush(int fd, int queueSelector) {
        Port port = PORTS.get(fd);
        if (port == null) {
            return fail(EBADF);
        }
        if (queueSelector < 0 || queueSelector > 2) {
            return fail(EINVAL);
        }
        if (queueSelector != 1) {
            try {
                int waiting;
                while ((waiting = port.input.available()) > 0) {
                    port.input.skip(waiting);
                }
            } catch (IOException e) {
                return fail(EBADF);
            }
        }
        return 0;
    }

    /** The Linux termios speed constant of a baud rate, -1 if there is none. */
    public static int speedFlag(int baudrate) {
        for (int i = 0; i < LOW_SPEEDS.length; i++) {
            if (LOW_SPEEDS[i] == baudrate) {
                return i;
            }
        }
        for (int i = 0; i < HIGH_SPEEDS.length; i++) {
            if (HIGH_SPEEDS[i] == baudrate) {
                return CBAUDEX | (i + 1);
            }
        }
        return -1;
    }

    private static int baudOf(int speedFlag) {
        if (speedFlag >= 0 && speedFlag < LOW_SPEEDS.length) {
            return LOW_SPEEDS[speedFlag];
        }
        int high = speedFlag & ~CBAUDEX;
        if ((speedFlag & CBAUDEX) != 0 && high >= 1 && high <= HIGH_SPEEDS.length) {
            return HIGH_SPEEDS[high - 1];
        }
        return -1;
    }

    public static FileDescriptor fileDescriptorOf(int fd) {
        Port port = PORTS.get(fd);
        if (port == null) {
            ERRNO.set(EBADF);
            return null;
        }
        try {
            return port.file.getFD();
        } catch (IOException e) {
            ERRNO.set(EBADF);
            return null;
        }
    }

    public static int fdOf(FileDescriptor descriptor) {
        Integer watched = WATCHED_FDS.get(descriptor);
        if (watched != null) {
            return watched;
        }
        for (Map.Entry<Integer, Port> entry : PORTS.entrySet()) {
            try {
                if (entry.getValue().file.getFD() == descriptor) {
                    return entry.getKey();
                }
            } catch (IOException e) {
                // closed meanwhile
            }
        }
        return fail(EBADF);
    }
}
