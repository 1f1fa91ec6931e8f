package com.ralvivan;

/**
 * The speed module's configuration, as its controller hands it out.
 */
public class SpeedModuleConfig implements ModuleConfig {
}
