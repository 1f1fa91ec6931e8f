/*
 * Holds one callback's log settings as a fluent builder. Each setter changes this instance and
 * returns it, and build returns the same object rather than a copy, so a setter called after build
 * still changes the config already handed out.
 */
package com.ralvivan;

/**
 * Settings of one AppLog message callback: whether it gets messages and the tag it logs under.
 */
public class LogConfigBuilder {
    private boolean enabled = true;
    private String tag = "AppLog";

    public static LogConfigBuilder create() {
        return new LogConfigBuilder();
    }

    public LogConfigBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public LogConfigBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogConfigBuilder build() {
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTag() {
        return tag;
    }
}
