package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.Locale;

/**
 * <p>
 * A logger utility class for Android platform. Long messages are split into
 * several log entries.
 * </p>
 * 
 */

public class ULogger {

	/**
	 * Tag used by every overload that takes no explicit tag.
	 */
	private static String tag = "ULog";

	private final static int LEVEL_VERBOSE = 1;

	private final static int LEVEL_DEBUG = 2;

	private static final int LEVEL_INFO = 3;

	private static final int LEVEL_WARN = 4;

	private static final int LEVEL_ERROR = 5;

	/**
	 * Enables / Disables app-wide logging.
	 */
	public static boolean enabled = false;
	
	/**
	 * Messages longer than this many characters are split across several log entries.
	 */
	private static int maxLogLength=2000;

	
	/**
	 * Static methods only; never instantiated.
	 */
	private ULogger() {
	}

	/**
	 * Logs the text on Info level according to the supplied
	 * <i>pattern</i> using the supplied locale and <i>arguments</i> . The
	 * default tag is used.
	 * 
	 * @see java.util.Formatter
	 */
	public static void i(Locale l, String pattern, Object... arguments) {
		// Formatting errors such as a bad pattern or mismatched arguments are caught and logged at
		// Error level, never thrown to the caller.
		try {
			StringBuilder sb = new StringBuilder();
			// The supplied locale controls number and date formatting in the pattern.
			Formatter f = new Formatter(sb, l);
			f.format(pattern, arguments);
			String text = sb.toString();
			i(tag, text, null);
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Debug level according to the supplied
	 * <i>pattern</i> using the supplied locale and <i>arguments</i> . The
	 * default tag is used.
	 * 
	 * @see java.util.Formatter
	 */
	public static void d(Locale l, String pattern, Object... arguments) {
		try {
			StringBuilder sb = new StringBuilder();
			Formatter f = new Formatter(sb, l);
			f.format(pattern, arguments);
			String text = sb.toString();
			d(tag, text, null);
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Error level according to the supplied
	 * <i>pattern</i> using the supplied locale and <i>arguments</i> . The
	 * default tag is used.
	 * 
	 * @see java.util.Formatter
	 */
	public static void e(Locale l, String pattern, Object... arguments) {
		try {
			StringBuilder sb = new StringBuilder();
			Formatter f = new Formatter(sb, l);
			f.format(pattern, arguments);
			String text = sb.toString();
			e(tag, text, null);
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Verbose level according to the supplied
	 * <i>pattern</i> using the supplied locale and <i>arguments</i> . The
	 * default tag is used.
	 * 
	 * @see java.util.Formatter
	 */
	public static void v(Locale l, String pattern, Object... arguments) {
		try {
			StringBuilder sb = new StringBuilder();
			Formatter f = new Formatter(sb, l);
			f.format(pattern, arguments);
			String text = sb.toString();
			v(tag, text, null);
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Warn level according to the supplied <i>pattern</i>
	 * using the supplied locale and <i>arguments</i> . The default tag is
	 * used.
	 * 
	 * @see java.util.Formatter
	 */
	public static void w(Locale l, String pattern, Object... arguments) {
		try {
			StringBuilder sb = new StringBuilder();
			Formatter f = new Formatter(sb, l);
			f.format(pattern, arguments);
			String text = sb.toString();
			w(tag, text, null);
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * <p>
	 * Returns a string representation of stack trace of the supplied throwable.
	 * A printer is used for formatting a stack trace.
	 * </p>
	 * 
	 * @param t
	 *            throwable whose stack trace is going to be printed
	 * @return string representation
	 * @see java.io.PrintWriter
	 */
	public static String stackTraceToString(Throwable t) {
		// Returns "" if printing the trace fails. Both writers are closed in finally, and errors
		// while closing are ignored.
		StringWriter writer = null;
		PrintWriter printer = null;
		try {
			writer = new StringWriter();
			printer = new PrintWriter(writer);
			t.printStackTrace(printer);
			printer.flush();
			writer.flush();
			return writer.toString();
		}
		catch (Throwable e) {
			return "";
		}
		finally {
			try {
				writer.close();
			}
			catch (Throwable ex) {
			}
			try {
				printer.close();
			}
			catch (Throwable ex) {
			}
		}
	}

	/**
	 * Logs the text on Info level. A pattern containing '%' is formatted and
	 * logged with the default tag; otherwise the pattern is used as tag and the
	 * first argument as message.
	 */
	public static void i(String pattern, Object... arguments) {
		try {
			// A '%' in the pattern selects formatting under the default tag. Otherwise the pattern
			// becomes the tag: i("Net", "up") logs "up" under tag "Net", while i("x=%d", 5) logs
			// "x=5" under "ULog".
			if (pattern.contains("%")) {
				StringBuilder sb = new StringBuilder();
				// Without a locale, the Formatter uses the default locale.
				Formatter f = new Formatter(sb);
				f.format(pattern, arguments);
				String text = sb.toString();
				i(tag, text, null);
			}
			else {
				// A null varargs array gives an empty message, which log() skips. An empty array,
				// or a first argument that is not a String, throws here; the catch below logs that
				// exception instead.
				Object arg0=(arguments==null?"":arguments[0]);
				i(pattern, (String)(arg0), null);
			}
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Debug level. A pattern containing '%' is formatted and
	 * logged with the default tag; otherwise the pattern is used as tag and the
	 * first argument as message.
	 */
	public static void d(String pattern, Object... arguments) {
		try {
			if (pattern.contains("%")) {
				StringBuilder sb = new StringBuilder();
				Formatter f = new Formatter(sb);
				f.format(pattern, arguments);
				String text = sb.toString();
				d(tag, text, null);
			}
			else {
				Object arg0=(arguments==null?"":arguments[0]);
				d(pattern, (String)(arg0), null);
			}
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Error level. A pattern containing '%' is formatted and
	 * logged with the default tag; otherwise the pattern is used as tag and the
	 * first argument as message.
	 */
	public static void e(String pattern, Object... arguments) {
		try {
			if (pattern.contains("%")) {
				StringBuilder sb = new StringBuilder();
				Formatter f = new Formatter(sb);
				f.format(pattern, arguments);
				String text = sb.toString();
				e(tag, text, null);
			}
			else {
				Object arg0=(arguments==null?"":arguments[0]);
				e(pattern, (String)(arg0), null);
			}
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Verbose level. A pattern containing '%' is formatted and
	 * logged with the default tag; otherwise the pattern is used as tag and the
	 * first argument as message.
	 */
	public static void v(String pattern, Object... arguments) {
		try {
			if (pattern.contains("%")) {
				StringBuilder sb = new StringBuilder();
				Formatter f = new Formatter(sb);
				f.format(pattern, arguments);
				String text = sb.toString();
				v(tag, text, null);
			}
			else {
				Object arg0=(arguments==null?"":arguments[0]);
				v(pattern, (String)(arg0), null);
			}
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs the text on Warn level. A pattern containing '%' is formatted and
	 * logged with the default tag; otherwise the pattern is used as tag and the
	 * first argument as message.
	 */
	public static void w(String pattern, Object... arguments) {
		try {
			if (pattern.contains("%")) {
				StringBuilder sb = new StringBuilder();
				Formatter f = new Formatter(sb);
				f.format(pattern, arguments);
				String text = sb.toString();
				w(tag, text, null);
			}
			else {
				Object arg0=(arguments==null?"":arguments[0]);
				w(pattern, (String)(arg0), null);
			}
		}
		catch (Throwable e) {
			e(e);
		}
	}

	/**
	 * Logs stack trace of throwable on Info level with the default tag.
	 */
	public static void i(Throwable t) {
		i(tag, null, t);
	}

	/**
	 * Logs stack trace of throwable on Verbose level with the default tag.
	 */
	public static void v(Throwable t) {
		v(tag, null, t);
	}

	/**
	 * Logs stack trace of throwable on Warn level with the default tag.
	 */
	public static void w(Throwable t) {
		w(tag, null, t);
	}

	/**
	 * Logs stack trace of throwable on Debug level with the default tag.
	 */
	public static void d(Throwable t) {
		d(tag, null, t);
	}

	/**
	 * Logs stack trace of throwable on Error level with the default tag.
	 */
	public static void e(Throwable t) {
		e(tag, null, t);
	}

	/**
	 * Logs message and stack trace of throwable on Info level with the default
	 * tag.
	 */
	public static void i(String msg, Throwable t) {
		i(tag, msg, t);
	}

	/**
	 * Logs message and stack trace of throwable on Verbose level with the
	 * default tag.
	 */
	public static void v(String msg, Throwable t) {
		v(tag, msg, t);
	}

	/**
	 * Logs message and stack trace of throwable on Warn level with the default
	 * tag.
	 */
	public static void w(String msg, Throwable t) {
		w(tag, msg, t);
	}

	/**
	 * Logs message and stack trace of throwable on Debug level with the default
	 * tag.
	 */
	public static void d(String msg, Throwable t) {
		d(tag, msg, t);
	}

	/**
	 * Logs message and stack trace of throwable on Error level with the default
	 * tag.
	 */
	public static void e(String msg, Throwable t) {
		e(tag, msg, t);
	}

	/**
	 * Logs the message on Verbose level with the default tag.
	 */
	public static void v(String message) {
		v(tag, message, null);
	}

	/**
	 * Logs the message on Debug level with the default tag.
	 */
	public static void d(String message) {
		d(tag, message, null);
	}

	/**
	 * Logs the message on Info level with the default tag.
	 */
	public static void i(String message) {
		i(tag, message, null);
	}

	/**
	 * Logs the message on Warn level with the default tag.
	 */
	public static void w(String message) {
		w(tag, message, null);
	}

	/**
	 * Logs the message on Error level with the default tag.
	 */
	public static void e(String message) {
		e(tag, message, null);
	}

	/**
	 * Logs the message and stack trace of throwable on Verbose level using the
	 * supplied tag.
	 */
	public static void v(String f, String m, Throwable t) {
		// The enabled check comes after any formatting, so the pattern overloads format their text
		// even when logging is off.
		if (enabled) {
			log(LEVEL_VERBOSE, f, m, t);
		}
	}

	/**
	 * Logs the message and stack trace of throwable on Debug level using the
	 * supplied tag.
	 */
	public static void d(String f, String m, Throwable t) {
		if (enabled) {
			log(LEVEL_DEBUG, f, m, t);
		}
	}

	/**
	 * Logs the message and stack trace of throwable on Info level using the
	 * supplied tag.
	 */
	public static void i(String f, String m, Throwable t) {
		if (enabled) {
			log(LEVEL_INFO, f, m, t);
		}
	}

	/**
	 * Logs the message and stack trace of throwable on Warn level using the
	 * supplied tag.
	 */
	public static void w(String f, String m, Throwable t) {
		if (enabled) {
			log(LEVEL_WARN, f, m, t);
		}
	}

	/**
	 * Logs the message and stack trace of throwable on Error level using the
	 * supplied tag.
	 */
	public static void e(String f, String m, Throwable t) {
		if (enabled) {
			log(LEVEL_ERROR, f, m, t);
		}
	}



	/**
	 * Helper method which prints the message in chunks of at most
	 * maxLogLength characters (up to 100 chunks) and the stack trace using the
	 * supplied tag on specified level.
	 */
	private static void log(int level, String f, String m, Throwable t) {
		
		// A null or empty message skips chunking, but a throwable is still logged below.
		if (!TextUtils.isEmpty(m)) {
			int logMaxSize=maxLogLength;
			int logPageSize=0;
			int logCurrSize=logMaxSize;
			int n=0;
			
			int nm = m.length();
			// At most 100 full chunks are written, so only the first 200,000 characters of a
			// message are logged. Example: 4,500 characters gives [0,2000), [2000,4000), then the
			// tail [4000,4500).
			while(n<100){
				// A message exactly maxLogLength long takes the else branch and is logged as one
				// entry.
				if(nm>logCurrSize){
					
					switch (level) {
					case LEVEL_ERROR:
						Log.e(f, m.substring(logPageSize, logCurrSize));
						break;
					case LEVEL_WARN:
						Log.w(f, m.substring(logPageSize, logCurrSize));
						break;
					case LEVEL_INFO:
						Log.i(f, m.substring(logPageSize, logCurrSize));
						break;
					case LEVEL_DEBUG:
						Log.d(f, m.substring(logPageSize, logCurrSize));
						break;
					case LEVEL_VERBOSE:
						Log.v(f, m.substring(logPageSize, logCurrSize));
						break;
					}	
					logCurrSize=logCurrSize+logMaxSize;
					// The next chunk starts where the previous one ended.
					logPageSize=logCurrSize-logMaxSize;
					n++;
					
				}else{
					switch (level) {
					case LEVEL_ERROR:
						Log.e(f, m.substring(logPageSize, nm));
						break;
					case LEVEL_WARN:
						Log.w(f, m.substring(logPageSize, nm));
						break;
					case LEVEL_INFO:
						Log.i(f, m.substring(logPageSize, nm));
						break;
					case LEVEL_DEBUG:
						Log.d(f, m.substring(logPageSize, nm));
						break;
					case LEVEL_VERBOSE:
						Log.v(f, m.substring(logPageSize, nm));
						break;
					}
					// Any value of 100 or more ends the loop once the tail has been written.
					n=1000;
				}
			}
		}
		// The stack trace is written as one entry and is not split into chunks.
		if (t != null) {
			String trace = stackTraceToString(t);
			if (!TextUtils.isEmpty(trace)) {
				switch (level) {
				case LEVEL_ERROR:
					Log.e(f, trace);
					break;
				case LEVEL_WARN:
					Log.w(f, trace);
					break;
				case LEVEL_INFO:
					Log.i(f, trace);
					break;
				case LEVEL_DEBUG:
					Log.d(f, trace);
					break;
				case LEVEL_VERBOSE:
					Log.v(f, trace);
					break;
				}
			}
		}
	}

}
