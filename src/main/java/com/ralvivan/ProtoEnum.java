/*
 * Contract for types that expose an integer value through getValue.
 */
package com.ralvivan;

public interface ProtoEnum {
	public int getValue();
}
