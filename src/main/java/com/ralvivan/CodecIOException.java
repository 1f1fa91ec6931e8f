/*
 * Checked IOException subtype that adds no fields, constructors or methods.
 */
package com.ralvivan;

import java.io.IOException;

@SuppressWarnings("serial")
public final class CodecIOException extends IOException {
}
