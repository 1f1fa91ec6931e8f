/*
 * Nests the Type enum, whose seven constants name kinds of module; their ordinals follow
 * declaration order.
 */
package com.ralvivan;

public class ModuleTypes {
	public static enum Type {
		Pon, Onu, LookFor, Cable, BarCode,SuperM,SuperM2Onu;
	}
}
