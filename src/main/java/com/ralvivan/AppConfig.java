package com.ralvivan;

/**
 * The app's settings as ConfigStore keeps them, as JSON, in factory.cfg and user.cfg.
 */
public class AppConfig {
}
