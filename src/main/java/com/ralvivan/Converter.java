/*
 * Declares a serializable conversion that builds a Codec from a ByteReader.
 */
package com.ralvivan;

import java.io.Serializable;

public interface Converter extends Serializable {
	Codec convert(ByteReader br);
}
