/*
 * Declares the one accessor through which implementers supply OnuSettings.
 */
package com.ralvivan;

public interface ConfigSource {
	
	OnuSettings getSettings();
}
