package com.ralvivan;

/**
 * The speed module's settings, as its controller hands it out.
 */
public class SpeedModuleSettings implements ModuleSettings {
}
