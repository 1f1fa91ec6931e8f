/*
 * Returns a file in one directory whose whole name matches a regular expression, or null if none
 * does.
 */
package com.ralvivan.support.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class FileUtils {
	public static File findFile(String dir, String name) {
		File[] files = new File(dir).listFiles(new RegexFileFilter(name));

		// listFiles gives null if dir is not a readable directory. With several matches, which one
		// comes first depends on the listing order.
		return (files == null || files.length == 0) ? null : files[0];
	}

	private static class RegexFileFilter implements FilenameFilter {

		private Pattern pattern;

		RegexFileFilter(String regex) {
			this.pattern = Pattern.compile(regex);
		}

		@Override
		public boolean accept(File dir, String name) {
			return this.pattern.matcher(name).matches();
		}

	}
}
