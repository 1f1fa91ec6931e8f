/*
 * Sends every message to android.util.Log and, when file output is on and a path is set, also
 * appends it to a per-day file with a timestamp and a level letter. All the level methods end up
 * in write(int, String, Object); the short and long names (d/debug/log/write, i/info, w/warn,
 * e/error) differ only in name. The path and the flag are volatile statics, read without locking,
 * so any thread can change them. Only the file append itself is serialized.
 */
package com.ralvivan;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide log: every line goes to android.util.Log and, once a log path is set and file output
 * is on, to a dated file (log_yyyy-MM-dd.txt) in that path.
 */
public final class Logger {
    private static volatile String logPath;
    private static volatile boolean fileEnabled;

    private Logger() {
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static void setFileEnabled(boolean enabled) {
        fileEnabled = enabled;
    }

    public static void verbose(String tag, Object msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void write(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object msg) {
        write(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, Object msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object msg, Throwable t) {
        // The trace comes after a newline, so the message and its trace form one log entry.
        write(Log.ERROR, tag, msg + "\n" + stackTrace(t));
    }

    static String stackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Writes one line at the given android.util.Log level. */
    public static void write(int level, String tag, Object msg) {
        // A Throwable passed as msg is logged as its full stack trace instead of its toString; a
        // null msg becomes the text "null".
        String text = msg instanceof Throwable ? stackTrace((Throwable) msg) : String.valueOf(msg);
        Log.println(level, tag, text);
        // The volatile path is read once, so the null check and the file use see the same value
        // even if setLogPath runs in between.
        String path = logPath;
        if (!fileEnabled || path == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(path);
        // The directory is created on every write; if that fails, it shows up only as the
        // IOException caught below.
        dir.mkdirs();
        File file = new File(dir, "log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        // Both stamps come from the same Date, so a line written at midnight goes to the file of
        // the day its own timestamp shows.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // Locks on the class so that lines from different threads are appended whole and do not
        // interleave.
        synchronized (Logger.class) {
            try (FileWriter out = new FileWriter(file, true)) {
                // The level letter comes from the level's offset from VERBOSE, clamped to 0..5.
                // For example, Log.WARN (5) minus VERBOSE (2) gives 3, which is W; ASSERT (7)
                // gives 5, which is A.
                out.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - Log.VERBOSE))) + "/" + tag + ": " + text + "\n");
            } catch (IOException e) {
                // A failed append is reported to logcat only, never back through write, so it
                // cannot recurse.
                Log.w("Logger", "cannot write " + file + ": " + e);
            }
        }
    }
}
