/*
 * Holds three byte constants with the values 1, 2 and 3.
 */
package com.ralvivan;

public final class ProtocolCodes {
 public static final byte codeOne = 1;
 public static final byte codeTwo = 2;

 public static final byte codeThree= 3;
}
