/*
 * Pairs a power node's path and title with an enabled flag that callers can read and set.
 */
package com.ralvivan;

/**
 * A power node of the handheld, with the title shown for it.
 */
public interface PowerSwitch {
    String getPath();

    String getTitle();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
