/*
 * Renders a throwable and then each of its causes into one string through a PrintWriter, returning
 * null for a null argument or if writing fails.
 */
package com.ralvivan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class StackTraceFormatter {

	/**
	 * 将异常堆栈信息转换为字符串
	 * 
	 * @param tr
	 * @return
	 */
	public static String stackTraceToString(Throwable tr) {

		String rstString = null;

		if (null == tr)
			return null;

		try {

			Writer sw = new StringWriter();

			PrintWriter pr = new PrintWriter(sw);
			tr.printStackTrace(pr);

			// printStackTrace already prints the Caused by sections, so each cause's trace appears
			// again below.
			tr = tr.getCause();
			while (null != tr) {
				tr.printStackTrace(pr);
				tr = tr.getCause();
			}

			rstString = sw.toString();

			pr.close();
			sw.close();

		} catch (Exception e) {
		}

		return rstString;

	}

}
