/*
 * An implementation hooks into its link only when registerListener is called.
 */
package com.ralvivan;

/**
 * A module controller that takes the frames of its link: registerListener installs its listener
 * on the link.
 */
public interface BaseController {

    void registerListener();
}
