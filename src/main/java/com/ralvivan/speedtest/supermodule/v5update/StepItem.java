/*
 * An immutable value for one update step: all three fields are final, so a changed step needs a
 * new StepItem.
 */
package com.ralvivan.speedtest.supermodule.v5update;

/**
 * One line of the update steps: a spinner while progress is not -1, else the icon (a drawable,
 * -1 for none), and the text.
 */
public class StepItem {
    public final int progress;
    public final int icon;
    public final String text;

    public StepItem(int progress, int icon, String text) {
        this.progress = progress;
        this.icon = icon;
        this.text = text;
    }
}
