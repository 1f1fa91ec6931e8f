/*
 * Two-value enum distinguishing the BACK side from the FRONT side.
 */
package com.ralvivan;

public enum PanelSide {
	BACK, FRONT
}
