/*
 * Holds shared constants: a data directory built with the platform separator, two config file
 * names and a working-time key.
 */
package com.ralvivan;

import java.io.File;

public final class OnuPaths {

	
	static final String DATA_DIR = File.separator + "data2" + File.separator + "onu_sys" + File.separator;
	static final String FACTORY_CONFIG_FILE = "factory.cfg";
	static final String USER_CONFIG_FILE = "user.cfg";
	public static final String WORKING_TIME_KEY = "key_onu_working_time";
}
