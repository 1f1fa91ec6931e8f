package com.ralvivan;

/**
 * The box's frame channel under the name the He-check, Qing-check, PON and super-module power code
 * uses: all its members are SerialWriter's.
 */
public class ReceiveThreadController extends SerialWriter {
}
