package com.ralvivan;

/**
 * A payload that a PayloadCodec could not check.
 */
public class CodecException extends Exception {
}
